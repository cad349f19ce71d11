/*
 * Drives the order option windows of both packages, with no user, from a checked folder to a
 * written order PDF. start stores the user settings and the target folder, and open runs the
 * folder check and fills the option fields. select and text reach widgets by component name.
 * pressOk answers the save dialog through DialogAnswerer, presses OK and waits for the output
 * thread's report. The frame subclasses catch the end of output and hand its result to the test
 * thread through a CountDownLatch. TestPdf then reads the file back for page counts, media boxes,
 * the header checksum and the order values written in it.
 */
package jp.co.zenrefen.filechecker.orderoptionsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.DialogAnswerer;
import jp.co.zenrefen.filechecker.TestApplication;
import jp.co.zenrefen.filechecker.TestBooks;
import jp.co.zenrefen.filechecker.TestPdf;
import jp.co.zenrefen.filechecker.config.ApplicationConfig;
import jp.co.zenrefen.filechecker.config.UserConfig;
import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.Item;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.Variation;
import jp.co.zenrefen.filechecker.pdf.PdfOutputResult;
import jp.co.zenrefen.filechecker.TestImages;
import jp.co.zenrefen.filechecker.pdf.PdfOutputThread;
import jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxPdfOutputThread;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OrderOptionSettingFrameTest {

	/** The end of the PDF output, which the program follows by ending itself. */
	static class Finish {
		/**
		 * A count of one means the first finished call releases the waiting test; any later call
		 * only overwrites result.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * result is written on the thread that reports the end of output and read by the test
		 * thread once await returns.
		 */
		volatile PdfOutputResult result;

		void finished(PdfOutputResult result) {
			this.result = result;
			// The result is stored before the latch opens, so a waiter released by await always
			// finds it set.
			done.countDown();
		}
	}

	/** The program's Japanese frame; its end is recorded instead of ending the test run. */
	static class JpFrame extends JpOrderOptionSettingFrame {
		private static final long serialVersionUID = 1L;
		final Finish finish = new Finish();

		/**
		 * Only records the result; it does not pass the call to the frame's own handler.
		 */
		public void onPdfOutputFinished(PdfOutputThread thread) {
			finish.finished(thread.getPdfOutputResult());
		}

		public void onGalleryBoxPdfOutputFinished(GalleryBoxPdfOutputThread thread) {
			finish.finished(thread.getPdfOutputResult());
		}

		/**
		 * Empty, so dispose at the end of a test closes only this window.
		 */
		public void windowClosed(WindowEvent e) {
		}
	}

	/** The program's global frame; its end is recorded instead of ending the test run. */
	static class GlFrame extends GlOrderOptionSettingFrame {
		private static final long serialVersionUID = 1L;
		final Finish finish = new Finish();

		/**
		 * Same recording as in JpFrame, for the global frame.
		 */
		public void onPdfOutputFinished(PdfOutputThread thread) {
			finish.finished(thread.getPdfOutputResult());
		}

		public void onGalleryBoxPdfOutputFinished(GalleryBoxPdfOutputThread thread) {
			finish.finished(thread.getPdfOutputResult());
		}

		public void windowClosed(WindowEvent e) {
		}
	}

	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	@Rule
	public DialogAnswerer answerer = new DialogAnswerer();

	/** Starts a package on a folder with saved user settings, as "JpMain DIR" / "GlMain DIR" do. */
	private static void start(int applicationPackage, File folder) throws Exception {
		Application application = TestApplication.start(applicationPackage);
		// The user values change the loaded configuration before any frame opens; later asserts
		// expect the ID and activation code to reappear in the order fields and the PDF.
		UserConfig user = application.getContext().getConfig().getUserConfig();
		user.setUserId("912345");
		user.setUserName("Yamada Taro");
		user.setTelephoneNumber("03-1234-5678");
		user.setActivationCode("UsAB1234");
		application.getContext().setTargetDirectoryName(folder.getPath());
	}

	/** Runs the check of the folder and shows the order options, as the opened window does. */
	private static OrderOptionSettingFrame open(OrderOptionSettingFrame frame) {
		// initialize builds the components first; windowOpened, given a null event, then runs the
		// folder check and fills the fields.
		frame.initialize();
		frame.windowOpened(null);
		return frame;
	}

	/**
	 * The item is chosen by its shown text. On a non-editable JComboBox, text that is not in the
	 * list leaves the selection as it was.
	 */
	private static void select(OrderOptionSettingFrame frame, String name, String itemText) {
		((JComboBox) ScreenUtils.getChildComponent(frame.getMainPanel(), name)).setSelectedItem(itemText);
	}

	private static String text(OrderOptionSettingFrame frame, String name) {
		return ((JTextField) ScreenUtils.getChildComponent(frame.getMainPanel(), name)).getText();
	}

	/** Presses OK, saves to the given file, and waits for the PDF output. */
	private PdfOutputResult pressOk(OrderOptionSettingFrame frame, Finish finish, File pdf) throws Exception {
		// The file answer must be set before OK, because the save dialog appears while
		// actionPerformed runs.
		answerer.setFileAnswer(pdf);
		frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "buttonOk"));
		// If the output does not end within 60 seconds, the test fails here instead of hanging.
		assertTrue("PDF output ends", finish.done.await(60, TimeUnit.SECONDS));
		return finish.result;
	}

	@Test
	public void japaneseOrderOfAHardCoverBookWritesItsPdf() throws Exception {
		File folder = TestBooks.hardCover(temporary.newFolder("book"), 8);
		start(0, folder);
		JpFrame frame = new JpFrame();
		open(frame);
		assertEquals("ハードカバー ミニ", text(frame, "productName"));
		assertEquals("8", text(frame, "bookPages"));
		assertEquals("M60", text(frame, "bookSize"));
		assertEquals("912345", text(frame, "customerId"));

		File pdf = new File(temporary.getRoot(), "order.pdf");
		// Pressing OK before a paper is chosen must only ask for a selection: the last dialog is
		// the selectConfirm text and no PDF is written.
		frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "buttonOk"));
		assertEquals(ApplicationUtils.getMessage("message.V101.label.selectConfirm"),
				answerer.getTexts().get(answerer.getTexts().size() - 1));
		assertFalse(pdf.exists());

		// The Japanese choices are expected in the PDF's order data as English values: the paper
		// as "gloss" and the title colour as "gold".
		select(frame, "paper", "グロス");
		((JTextField) ScreenUtils.getChildComponent(frame.getMainPanel(), "coverTitle")).setText("Summer 2026");
		select(frame, "coverTitle_color", "金");
		PdfOutputResult result = pressOk(frame, frame.finish, pdf);
		frame.dispose();

		assertTrue(result.getResult());
		TestPdf written = new TestPdf(pdf);
		assertTrue(written.checksumMatches());
		assertEquals(7, written.pageCount());
		assertEquals(1, written.count("<order:paper>gloss</order:paper>"));
		assertEquals(1, written.count("<order:coverTitle>Summer 2026</order:coverTitle>"));
		assertEquals(1, written.count("<order:coverTitleColor>gold</order:coverTitleColor>"));
		assertEquals(1, written.count("<order:customerId>912345</order:customerId>"));
		assertEquals(1, written.count("<order:country>JP</order:country>"));
		// The order sheet text is matched as Shift_JIS bytes; the parentheses are the PDF
		// string-literal delimiters around it.
		Charset sheet = Charset.forName("Shift_JIS");
		assertEquals(1, written.count("(03-1234-5678)", sheet));
		assertEquals(1, written.count("(グロス)", sheet));
	}

	@Test
	public void globalOrderOfAHardCoverBookWritesItsPdf() throws Exception {
		File folder = TestBooks.hardCover(temporary.newFolder("book"), 12);
		start(1, folder);
		GlFrame frame = new GlFrame();
		open(frame);
		// In the global package the activation code fills the customer field; the PDF must show it
		// as customerId and in the sheet text.
		assertEquals("UsAB1234", text(frame, "activationCd"));
		assertEquals("12", text(frame, "bookPages"));
		select(frame, "paper", "Matte");
		File pdf = new File(temporary.getRoot(), "order.pdf");
		PdfOutputResult result = pressOk(frame, frame.finish, pdf);
		frame.dispose();

		assertTrue(result.getResult());
		TestPdf written = new TestPdf(pdf);
		assertTrue(written.checksumMatches());
		assertEquals(9, written.pageCount());
		assertEquals(1, written.count("<order:paper>matte</order:paper>"));
		assertEquals(1, written.count("<order:customerId>UsAB1234</order:customerId>"));
		assertEquals(1, written.count("<order:country>Global</order:country>"));
		// With no charset given, count encodes in UTF-8, which gives the same bytes as ASCII for
		// this text.
		assertEquals(1, written.count("(UsAB1234)"));
		assertEquals(1, written.count("(Hard cover mini)"));
	}

	@Test
	public void everyProductOfTheCatalogueGetsItsPdf() throws Exception {
		File[] folders = { TestBooks.casedBook(temporary.newFolder("case")), TestBooks.noCover(temporary.newFolder("noCover")),
				TestBooks.page1Start(temporary.newFolder("page1Start")), TestBooks.extraPages(temporary.newFolder("extraPages")) };
		// order sheet, [case], [back cover, front cover, vellum], [cover], body pages
		int[] pages = { 1 + 1 + 1 + 5, 1 + 4, 1 + 1 + 3, 1 + 3 + 1 + 3 };
		for (int i = 0; i < folders.length; i++) {
			// The application is restarted for each folder, so no choice or result from the
			// previous product carries over.
			start(0, folders[i]);
			JpFrame frame = new JpFrame();
			open(frame);
			select(frame, "paper", "マット");
			File pdf = new File(temporary.getRoot(), folders[i].getName() + ".pdf");
			PdfOutputResult result = pressOk(frame, frame.finish, pdf);
			frame.dispose();
			assertTrue(folders[i].getName(), result.getResult());
			assertEquals(folders[i].getName(), pages[i], new TestPdf(pdf).pageCount());
			// an image for every page but the order sheet, each once
			assertEquals(folders[i].getName(), pages[i] - 1, new TestPdf(pdf).count("/Subtype /Image"));
		}
	}

	/**
	 * Builds a named attribute used to change the loaded catalogue and screen settings within one
	 * test.
	 */
	private static Attribute attribute(String name, String value) {
		Attribute attribute = new Attribute();
		attribute.setName(name);
		attribute.setValue(value);
		return attribute;
	}

	@Test
	public void mountedBookWithoutCoverAndQuantityFromTwoGetTheirPdf() throws Exception {
		// a mounted book without cover (not a storyboard): every page a spread, none of them an additional page
		File folder = temporary.newFolder("mounted");
		// Four spreads written at the same size and resolution, with no cover image.
		String[] names = { "0001.jpg", "0203.jpg", "0405.jpg", "0600.jpg" };
		for (int i = 0; i < names.length; i++) {
			TestImages.write(folder, names[i], 136, 68, 271);
		}
		start(0, folder);
		ApplicationConfig config = Application.getInstance().getContext().getConfig();
		Product product = config.getProductConfig().getLanguage("ja").getProduct("NC");
		// The NC product is changed in the loaded configuration after start and before the frame
		// opens, so the check and the options read the changed catalogue.
		product.addAttribute(attribute("mountType", "true"));
		((Variation) product.getVariationSet().get("M68")).addAttribute(attribute("halfSize", "136"));
		// a quantity spinner whose minimum lies above 1
		((Item) config.getScreenConfig().getLanguage("ja").getScreen("V101", Application.getInstance().getContext()
				.getPlatformName()).getItemSet().get("quantity")).addAttribute(attribute("minValue", "2"));
		JpFrame frame = new JpFrame();
		open(frame);
		select(frame, "paper", "マット");
		File pdf = new File(temporary.getRoot(), "mounted.pdf");
		PdfOutputResult result = pressOk(frame, frame.finish, pdf);
		frame.dispose();

		assertTrue(result.getResult());
		TestPdf written = new TestPdf(pdf);
		// order sheet, the one panel of a mounted book without cover
		assertEquals(1 + 1, written.pageCount());
		// Nothing else touches the quantity, so it must start at the new minimum and be written as
		// 2.
		assertEquals(1, written.count("<order:quantity>2</order:quantity>"));
	}

	@Test
	public void looseImagesAreOrderedAsAGalleryBox() throws Exception {
		File folder = temporary.newFolder("box");
		double[][] sizes = { { 100, 70 }, { 70, 100 }, { 90, 90 }, { 120, 80 }, { 60, 60 } };
		for (int i = 0; i < sizes.length; i++) {
			// Names beginning "photo-a" to "photo-e" do not follow the book naming, which leads
			// the program to offer a gallery box.
			TestImages.write(folder, "photo-" + (char) ('a' + i) + ".jpg", sizes[i][0], sizes[i][1], 300);
		}
		start(0, folder);
		// Presets "buttonYes" and "buttonOk" as the button answers; the recorded texts must
		// include the gallery-box question.
		answerer.setButtonAnswer("buttonYes", "buttonOk");
		JpFrame frame = new JpFrame();
		open(frame);
		assertTrue(answerer.getTexts().toString().contains(ApplicationUtils.getMessage("message.Q100.galleryBox")));
		assertEquals("ギャラリーボックス", text(frame, "productName"));
		// For a gallery box the pages field shows the number of images, 5 here.
		assertEquals("5", text(frame, "bookPages"));
		assertEquals("B6", text(frame, "bookSize"));
		File pdf = new File(temporary.getRoot(), "box.pdf");
		PdfOutputResult result = pressOk(frame, frame.finish, pdf);
		frame.dispose();

		assertTrue(result.getResult());
		TestPdf written = new TestPdf(pdf);
		assertTrue(written.checksumMatches());
		List<double[]> pages = written.mediaBoxes();
		// The first page is the order sheet, so image i maps to page i + 1, in name order.
		assertEquals(1 + sizes.length, pages.size());
		for (int i = 0; i < sizes.length; i++) {
			// A page is the image's pixel count converted to points at 72 per inch: 600 pixels at
			// 300 per inch gives 144 points.
			assertEquals(TestImages.pixels(sizes[i][0], 300) * 72.0 / 300, pages.get(i + 1)[0], 0.01);
			assertEquals(TestImages.pixels(sizes[i][1], 300) * 72.0 / 300, pages.get(i + 1)[1], 0.01);
		}
	}

	@Test
	public void anImageGoneBeforeTheOutputEndsInItsError() throws Exception {
		File folder = temporary.newFolder("box");
		TestImages.write(folder, "photo-a.jpg", 100, 70, 300);
		File gone = TestImages.write(folder, "photo-b.jpg", 70, 100, 300);
		start(0, folder);
		answerer.setButtonAnswer("buttonYes", "buttonOk");
		JpFrame frame = new JpFrame();
		open(frame);
		// The image is deleted after the check has passed with it present but before output
		// begins. Output must then fail with message id "message.error.302".
		gone.delete();
		PdfOutputResult result = pressOk(frame, frame.finish, new File(temporary.getRoot(), "box.pdf"));
		frame.dispose();

		assertFalse(result.getResult());
		assertEquals("message.error.302", result.getMessageId());
	}
}
