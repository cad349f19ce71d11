/*
 * Checks how the program reads its command line. A duplicate user-settings start only shows the
 * already-running message, which the DialogAnswerer rule answers with OK and records. Each
 * argument form sets the context's startup mode and the names it carries. The parsing test loads
 * the global package once and then calls parseParameter again and again on the same application,
 * so each call overwrites the mode in the one context that it reads back.
 */
package jp.co.zenrefen.filechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;

import org.junit.Rule;
import org.junit.Test;

public class ApplicationTest {

	@Rule
	public DialogAnswerer answerer = new DialogAnswerer();

	@Test
	public void duplicateStartShowsTheAlreadyRunningMessage() throws Exception {
		Application.getInstance().run(0, new String[] { "-userSettingDuplicate" });
		// Comparing the whole list means the run must open exactly this one dialog. The second
		// check pins the Japanese text that message.error.005 has in package 0.
		assertEquals(Arrays.asList(ApplicationUtils.getMessage("message.error.005")), answerer.getTexts());
		assertEquals("ユーザー設定画面はすでに起動しています。", answerer.getTexts().get(0));
	}

	@Test
	public void argumentsChooseTheStartMode() throws Exception {
		Application application = TestApplication.start(1);
		ApplicationContext context = application.getContext();

		// Expected modes: no arguments 0, -userSettingDuplicate 1, a folder and maker 10,
		// -autodrive 20, -autodriveGalleryBox 21.
		application.parseParameter(new String[0]);
		assertEquals(0, context.getStartupMode());

		application.parseParameter(new String[] { "-userSettingDuplicate" });
		assertEquals(1, context.getStartupMode());

		application.parseParameter(new String[] { "/data/book", "maker-7" });
		assertEquals(10, context.getStartupMode());
		assertEquals("/data/book", context.getTargetDirectoryName());
		assertEquals("maker-7", context.getMadeByIdentifier());

		application.parseParameter(new String[] { "-autodrive", "/data/auto.xml" });
		assertEquals(20, context.getStartupMode());
		assertEquals("/data/auto.xml", context.getAutoDriveInstructionFileName());

		application.parseParameter(new String[] { "-autodriveGalleryBox", "/data/box.xml" });
		assertEquals(21, context.getStartupMode());

		for (String mode : new String[] { "-autodrive", "-autodriveGalleryBox" }) {
			// fail is inside the try but throws an AssertionError, which the ApplicationException
			// catch does not take. So a mode that is accepted without its file still fails the
			// test.
			try {
				application.parseParameter(new String[] { mode });
				fail(mode + " without a file must be refused");
			} catch (ApplicationException e) {
				assertEquals("message.error.001", e.getMessageId());
			}
		}
	}
}
