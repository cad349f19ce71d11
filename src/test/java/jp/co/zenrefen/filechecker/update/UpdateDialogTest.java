package jp.co.zenrefen.filechecker.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import jp.co.zenrefen.filechecker.DialogAnswerer;
import jp.co.zenrefen.filechecker.TestApplication;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The update check of the Japanese package (area "jp") against the update server stand-in
 * (stubs/update-server, served on port 18080 as the shipped filechecker_version.xml names it).
 */
public class UpdateDialogTest {

	@Rule
	public DialogAnswerer answerer = new DialogAnswerer();

	private HttpServer server;
	private UpdateDialog dialog;

	@Before
	public void setUp() throws Exception {
		TestApplication.start(0);
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			// stop(0) does not wait, so port 18080 is free for the next test.
			server.stop(0);
		}
		if (dialog != null) {
			dialog.dispose();
		}
	}

	/**
	 * Serves the files of stubs/update-server on localhost:18080, as the README's python3 command does.
	 */
	private void startStandIn() throws Exception {
		final File folder = new File("stubs/update-server");
		// The server listens on loopback only. A backlog of 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under the served folder. A missing file answers 404.
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			// A length of -1 sends no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	/**
	 * Creates the dialog and runs its check on the EDT, as UpdateDialog.checkNewVersion does.
	 */
	private boolean versionCheck() throws Exception {
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				dialog = UpdateDialogFactory.createUpdateDialog();
				return dialog.versionCheck();
			}
		});
		// FutureTask keeps any exception from the check. invokeAndWait then returns normally, and
		// get rethrows it wrapped in ExecutionException.
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	@Test
	public void newerVersionIsOfferedWithItsDescription() throws Exception {
		startStandIn();
		assertTrue(versionCheck());
		assertEquals("ファイルチェッカー 3.0.1（日本版）：不具合を修正しました。", dialog.textAreaDescription.getText());
		assertEquals(ApplicationUtils.getMessage("message.V102.label.message01.01"), dialog.labelMessage01.getText());
		assertEquals(ApplicationUtils.getMessage("message.V102.label.message02.01", new Object[] { "3.0.0", "3.0.1" }),
				dialog.labelMessage02.getText());
		assertTrue(dialog.buttonDownload.isVisible());
		// A found newer version shows no message dialog.
		assertTrue(answerer.getTexts().isEmpty());
	}

	@Test
	public void unreachableServerShowsMessage108() throws Exception {
		// nothing listens on 18080; showErrorMessage stays true, as for the settings window's Update button
		assertFalse(versionCheck());
		assertEquals(Arrays.asList(ApplicationUtils.getMessage("message.error.108")), answerer.getTexts());
	}
}
