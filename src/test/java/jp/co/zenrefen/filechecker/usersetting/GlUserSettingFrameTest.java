/*
 * Checks the global package's user settings window: the saved activation code and language must be
 * in place after a restart, and a code with characters other than letters and digits is refused.
 * openFrame builds the frame and calls setDefaultValue, which loads the stored values into its
 * fields. save returns whether the values were stored. Whether they were or not, it reports
 * through a dialog whose text DialogAnswerer records.
 */
package jp.co.zenrefen.filechecker.usersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.DialogAnswerer;
import jp.co.zenrefen.filechecker.TestApplication;
import jp.co.zenrefen.filechecker.config.UserConfig;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class GlUserSettingFrameTest {

	@Rule
	public DialogAnswerer answerer = new DialogAnswerer();

	@Before
	public void setUp() throws Exception {
		// Package 1 is the global one; it is restarted before each test.
		TestApplication.start(1);
	}

	private GlUserSettingFrame openFrame() {
		GlUserSettingFrame frame = new GlUserSettingFrame();
		frame.initialize();
		frame.setDefaultValue();
		return frame;
	}

	private static JTextField code(GlUserSettingFrame frame) {
		return (JTextField) ScreenUtils.getChildComponent(frame.getMainPanel(), "activationCd");
	}

	private static JComboBox language(GlUserSettingFrame frame) {
		return (JComboBox) ScreenUtils.getChildComponent(frame.getMainPanel(), "language");
	}

	@Test
	public void savedCodeAndLanguageAreUsedAtTheNextStart() throws Exception {
		GlUserSettingFrame frame = openFrame();
		// Six languages are offered, and English is selected when nothing is saved yet.
		assertEquals(6, language(frame).getItemCount());
		assertEquals("English", language(frame).getSelectedItem());
		code(frame).setText("USAB1234");
		language(frame).setSelectedItem("Nederlands");
		assertTrue(frame.save());
		assertEquals(Arrays.asList(ApplicationUtils.getMessage("message.V100.settingSaved")), answerer.getTexts());

		Application application = TestApplication.restart(1);
		UserConfig saved = application.getContext().getConfig().getUserConfig();
		// "USAB1234" is entered but "UsAB1234" is expected back, with area "Us", so the saved
		// code's first two letters are expected in that case pattern.
		assertEquals("UsAB1234", saved.getActivationCode());
		assertEquals("nl", saved.getLocaleName());
		assertEquals("Us", saved.getArea());
		GlUserSettingFrame next = openFrame();
		assertEquals("UsAB1234", code(next).getText());
		assertEquals("Nederlands", language(next).getSelectedItem());
		next.dispose();
	}

	@Test
	public void codeWithOtherThanLettersAndDigitsIsRefused() throws Exception {
		GlUserSettingFrame frame = openFrame();
		code(frame).setText("US-1234");
		assertFalse(frame.save());
		frame.dispose();
		assertEquals(Arrays.asList(ApplicationUtils.getMessage("message.error.404")), answerer.getTexts());
		// A new UserConfig still reads an empty code, so the refused value was never stored.
		assertEquals("", new UserConfig().getActivationCode());
	}
}
