/*
 * Runs the two batch modes end to end. instructions writes an XML instruction file whose parameter
 * sets each name an image folder, order options and the output folder. The run is expected to
 * write one PDF per passing set, named autoGenerator<order>_<customer id>-, and a log beside the
 * instruction file that counts successes and errors. Tests either go through Application.run, or
 * load a catalogue with TestApplication.start, edit its products in memory and call runLoaded,
 * which does not reload, so the edits stay in effect.
 */
package jp.co.zenrefen.filechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.SortedMap;
import java.util.logging.Handler;
import java.util.logging.Logger;

import jp.co.zenrefen.filechecker.config.ApplicationConfig;
import jp.co.zenrefen.filechecker.config.UserConfig;
import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.product.OptionItem;
import jp.co.zenrefen.filechecker.config.element.product.OrderOption;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.pdf.AutoDrivePdfGenerator;
import jp.co.zenrefen.filechecker.pdfgallerybox.AutoDriveGalleryBoxPdfGenerator;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The batch modes -autodrive and -autodriveGalleryBox, started as the program starts them.
 */
public class AutoDriveTest {

	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	/**
	 * Answers each run's closing message box so that run returns, and keeps its text for the
	 * error-count checks.
	 */
	@Rule
	public DialogAnswerer answerer = new DialogAnswerer();

	/** Writes an instruction file: per set its image folder, output folder and order options (name, value, ...). */
	private File instructions(File output, Object[][] sets) throws IOException {
		// Set i becomes parameterSet order i + 1, so its PDF name starts autoGenerator(i + 1)_.
		// madeBy is always batch-test, which the first test looks for in the PDF.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<autoDriveConfig>\n");
		for (int i = 0; i < sets.length; i++) {
			xml.append("<parameterSet order=\"").append(i + 1).append("\">\n<commandLineParameters>")
					.append("<parameter name=\"imageDirectory\" value=\"").append(sets[i][0]).append("\"/>")
					.append("<parameter name=\"madeBy\" value=\"batch-test\"/></commandLineParameters>\n<orderOptionParameters>");
			// Options come as name, value pairs and go in without XML escaping, so values must
			// hold no quote, < or &. An odd-length array throws ArrayIndexOutOfBoundsException.
			String[] options = (String[]) sets[i][1];
			for (int o = 0; o < options.length; o += 2) {
				xml.append("<parameter name=\"").append(options[o]).append("\" value=\"").append(options[o + 1]).append("\"/>");
			}
			xml.append("</orderOptionParameters>\n<outputParameters><parameter name=\"pdfOutputDirectory\" value=\"")
					.append(output.getPath()).append("\"/></outputParameters>\n</parameterSet>\n");
		}
		// Always the same name, so a second call in one test overwrites the earlier file.
		File file = new File(temporary.getRoot(), "instructions.xml");
		// UTF-8 to match the declaration, since options carry Japanese paper and colour names.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		writer.write(xml.append("</autoDriveConfig>\n").toString());
		writer.close();
		return file;
	}

	/**
	 * Returns the first match in listFiles order. With fewer than ten sets each autoGenerator<n>_
	 * prefix matches one file; autoGenerator1_ would also match autoGenerator10_.
	 */
	private static File onlyPdf(File output, String prefix) {
		File[] pdfs = output.listFiles();
		for (File pdf : pdfs) {
			if (pdf.getName().startsWith(prefix) && pdf.getName().endsWith(".pdf")) {
				return pdf;
			}
		}
		throw new AssertionError("no " + prefix + " PDF in " + Arrays.asList(pdfs));
	}

	/**
	 * The log is read in the default charset, so the Japanese phrases match only if the program
	 * writes it in that charset.
	 */
	private String log() throws IOException {
		return new String(Files.readAllBytes(new File(temporary.getRoot(), "fileCheckerAutoDriveLog.txt").toPath()),
				Charset.defaultCharset());
	}

	@Test
	public void booksOfAnInstructionFileGetTheirPdfsAndAFaultyOneIsLogged() throws Exception {
		TestApplication.start(0);
		File output = temporary.newFolder("out");
		// Deleting spread 0405 from an 8-page hard cover leaves a gap, which the JPEG check is
		// expected to refuse with message.error.212, so this set writes no PDF.
		File faulty = TestBooks.hardCover(temporary.newFolder("faulty"), 8);
		new File(faulty, "0405.jpg").delete();
		String[] customer = { "customerId", "912345", "customerName", "Yamada Taro", "customerTel", "03-1234-5678" };
		// Sets 1 and 3 pass and set 2 fails, so the two PDFs are numbered by their set (1 and 3),
		// not by how many were written.
		File file = instructions(output, new Object[][] {
				{ TestBooks.hardCover(temporary.newFolder("first"), 8), join(customer, "paper", "グロス",
						"coverTitle", "Summer", "coverTitle_color", "金") },
				{ faulty, join(customer, "paper", "マット") },
				{ TestBooks.casedBook(temporary.newFolder("third")), join(customer, "paper", "マット", "quantity", "3") } });

		Application.getInstance().run(0, new String[] { "-autodrive", file.getPath() });

		assertEquals(2, output.listFiles().length);
		TestPdf first = new TestPdf(onlyPdf(output, "autoGenerator1_912345-"));
		assertTrue(first.checksumMatches());
		// The 8-page hard cover has 6 images: 0000, 0001, 0203, 0405, 0607 and 0800. One extra
		// page gives 7.
		assertEquals(7, first.pageCount());
		// Japanese option values are expected in the metadata as codes: グロス as gloss, マット as
		// matte.
		assertEquals(1, first.count("<order:paper>gloss</order:paper>"));
		assertEquals(1, first.count("<order:coverTitle>Summer</order:coverTitle>"));
		assertEquals(1, first.count("<order:madeby>batch-test</order:madeby>"));
		TestPdf third = new TestPdf(onlyPdf(output, "autoGenerator3_912345-"));
		// The cased book has 6 images plus case.jpg, which is 7; one extra page gives 8.
		assertEquals(8, third.pageCount());
		assertEquals(1, third.count("<order:paper>matte</order:paper>"));
		assertEquals(1, third.count("<order:quantity>3</order:quantity>"));

		String log = log();
		// With limit -1, split keeps trailing empty pieces, so pieces minus one counts every
		// occurrence, here 2, even when the phrase ends the log.
		assertEquals(2, log.split("PDF出力成功", -1).length - 1);
		assertTrue(log.contains("JPEGチェック処理エラー：" + ApplicationUtils.getMessage("message.error.212")));
		assertTrue(log.contains("1件のエラーが発生しました。"));
		assertTrue(answerer.getTexts().get(answerer.getTexts().size() - 1).contains("1件のエラーが発生しています。"));
	}

	@Test
	public void looseImagesOfAnInstructionFileGetTheirGalleryBoxPdf() throws Exception {
		TestApplication.start(1);
		File output = temporary.newFolder("out");
		File box = temporary.newFolder("box");
		for (String name : new String[] { "one.jpg", "two.jpg", "three.jpg" }) {
			// 80 × 60 mm at 300 dpi: round(80 / 25.4 × 300) = 945 by round(708.66) = 709 pixels.
			TestImages.write(box, name, 80, 60, 300);
		}
		// The expected file name and customerId show the activation code standing in for the
		// customer id.
		File file = instructions(output, new Object[][] { { box, new String[] { "activationCd", "UsAB1234" } } });

		Application.getInstance().run(1, new String[] { "-autodriveGalleryBox", file.getPath() });

		TestPdf pdf = new TestPdf(onlyPdf(output, "autoGenerator1_UsAB1234-"));
		assertTrue(pdf.checksumMatches());
		// One leading page plus one page per loose image.
		assertEquals(1 + 3, pdf.pageCount());
		assertEquals(1, pdf.count("<order:customerId>UsAB1234</order:customerId>"));
		assertEquals(1, pdf.count("<order:productName>Gallery box</order:productName>"));
		assertTrue(log().contains("全件正常に終了しました。"));
	}

	/** @return the loaded catalogue's product, which a test may change until the next start */
	private static Product product(String name) {
		// Uses the catalogue of the saved locale, so it needs TestApplication.start first.
		ApplicationConfig config = Application.getInstance().getContext().getConfig();
		return config.getProductConfig().getLanguage(config.getUserConfig().getLocaleName()).getProduct(name);
	}

	private static void setAttribute(Product product, String name, String value) {
		Attribute attribute = new Attribute();
		attribute.setName(name);
		attribute.setValue(value);
		product.addAttribute(attribute);
	}

	/** Gives the product's name another text, written in the GL font on the order sheet. */
	private static void glName(Product product, String name) {
		// Sets the flag, then removes the first productName item and puts it back keyed by its new
		// name, so the sorted map stays keyed by item name. An empty option makes firstKey throw
		// NoSuchElementException.
		setAttribute(product, "itemNameGLCharacterCode", "true");
		SortedMap items = ((OrderOption) product.getOrderOptionSet().get("productName")).getOptionItemSet();
		OptionItem item = (OptionItem) items.remove(items.firstKey());
		item.setName(name);
		items.put(name, item);
	}

	/** Runs a batch mode on the loaded catalogue, as {@link Application#run} does once it has loaded it. */
	private static void runLoaded(String mode, File file) throws Exception {
		// parseParameter fills the context that holds the edited catalogue. The generators are
		// built directly, so nothing reloads the configuration. Any mode other than -autodrive
		// runs the gallery box generator.
		Application.getInstance().parseParameter(new String[] { mode, file.getPath() });
		if (mode.equals("-autodrive")) {
			new AutoDrivePdfGenerator().executeAutoDrive();
		} else {
			new AutoDriveGalleryBoxPdfGenerator().executeAutoDrive();
		}
	}

	@Test
	public void productsOfOtherCataloguesGetTheirPdfs() throws Exception {
		File output = temporary.newFolder("out");
		String[] customer = { "customerId", "912345" };
		File file = instructions(output, new Object[][] {
				{ TestBooks.page1Start(temporary.newFolder("second-name")), join(customer, "productName", "Page-1-start", "paper", "マット") },
				{ TestBooks.page1Start(temporary.newFolder("no-paper")), join(customer, "productName", "Page-1-start", "paper", "-") },
				{ TestBooks.noCover(temporary.newFolder("next")), join(customer, "paper", "マット") },
				{ TestBooks.casedBook(temporary.newFolder("unnamed")), join(customer, "paper", "マット") },
				{ TestBooks.hardCover(temporary.newFolder("gl-name"), 8), join(customer, "paper", "マット", "coverTitle_color", "金") } });
		// Loaded before the catalogue edits, which a later start would discard.
		TestApplication.start(0);
		OptionItem otherName = new OptionItem();
		otherName.setName("Page-1-start");
		((OrderOption) product("PS").getOrderOptionSet().get("productName")).addOptionItem(otherName);
		product("CB").getOrderOptionSet().remove("productName");
		glName(product("HC"), "Hard cover (mini)");

		runLoaded("-autodrive", file);

		assertTrue(log().contains("1件のエラーが発生しました。"));
		// Four files with prefixes 1, 3, 4 and 5 all found means the refused set is the second,
		// with paper "-".
		assertEquals(4, output.listFiles().length);
		assertEquals(1 + 1 + 3, new TestPdf(onlyPdf(output, "autoGenerator1_")).pageCount());
		assertEquals(1 + 4, new TestPdf(onlyPdf(output, "autoGenerator3_")).pageCount());
		assertEquals(1 + 1 + 1 + 5, new TestPdf(onlyPdf(output, "autoGenerator4_")).pageCount());
		// The Java literal holds one backslash before each parenthesis, as a PDF string literal
		// escapes them; Tj is the show-text operator.
		assertEquals(1, new TestPdf(onlyPdf(output, "autoGenerator5_")).count("(Hard cover \\(mini\\)) Tj"));
	}

	@Test
	public void galleryBoxesOfOtherCataloguesGetTheirPdfs() throws Exception {
		File box = temporary.newFolder("box");
		TestImages.write(box, "one.jpg", 80, 60, 300);
		TestImages.write(box, "two.jpg", 80, 60, 300);
		File output = temporary.newFolder("out");
		File file = instructions(output, new Object[][] { { box, new String[] { "customerId", "912345" } } });
		TestApplication.start(0);
		glName(product("GB"), "Gallery (box)");
		setAttribute(product("GB"), "noCover", "true");
		setAttribute(product("GB"), "mountType", "true");
		runLoaded("-autodriveGalleryBox", file);
		TestPdf pdf = new TestPdf(onlyPdf(output, "autoGenerator1_"));
		assertEquals(1 + 2, pdf.pageCount());
		assertEquals(1, pdf.count("(Gallery \\(box\\)) Tj"));

		// Deleted so that the second run's PDF is the only autoGenerator1_ file.
		onlyPdf(output, "autoGenerator1_").delete();
		// A fresh start reloads the catalogue and drops the GL name and attributes before
		// productName is removed.
		TestApplication.start(0);
		product("GB").getOrderOptionSet().remove("productName");
		runLoaded("-autodriveGalleryBox", file);
		assertEquals(1 + 2, new TestPdf(onlyPdf(output, "autoGenerator1_")).pageCount());
	}

	@Test
	public void anInstructionFileNamedWithoutItsFolderIsRunAndLoggedBesideIt() throws Exception {
		File output = temporary.newFolder("out");
		File box = temporary.newFolder("box");
		TestImages.write(box, "one.jpg", 80, 60, 300);
		// A bare file name, so the program resolves it against the working directory, where the
		// copy below puts it. The log is expected there too.
		File file = new File(instructions(output, new Object[][] { { box, new String[] { "customerId", "912345" } } }).getName());
		File log = new File("fileCheckerAutoDriveLog.txt");
		Files.copy(new File(temporary.getRoot(), file.getName()).toPath(), file.toPath());
		try {
			TestApplication.start(0);
			Application.getInstance().run(0, new String[] { "-autodriveGalleryBox", file.getName() });
			// Closing flushes the handler before the file is read. Removing it stops the next run
			// from logging through a closed handler.
			closeLogs();
			assertTrue(new String(Files.readAllBytes(log.toPath()), Charset.defaultCharset()).contains("全件正常に終了しました。"));
			// the book check of the same folder fails
			Application.getInstance().run(0, new String[] { "-autodrive", file.getName() });
			closeLogs();
			assertTrue(new String(Files.readAllBytes(log.toPath()), Charset.defaultCharset()).contains("1件のエラーが発生しました。"));
		} finally {
			// These files sit in the working directory, outside the temporary folder, so they are
			// removed by hand even when an assertion fails.
			closeLogs();
			file.delete();
			log.delete();
		}
	}

	/** Closes the log files of the runs so far, as the program's end does. */
	private static void closeLogs() {
		// getHandlers returns an array, so removing handlers inside the loop does not disturb it.
		for (Handler handler : Logger.getLogger("autoDriveLog").getHandlers()) {
			handler.close();
			Logger.getLogger("autoDriveLog").removeHandler(handler);
		}
	}

	@Test
	public void aJapaneseProfileDescriptionIsTheSubjectInUtf16() throws Exception {
		File book = TestBooks.hardCover(temporary.newFolder("book"), 8);
		File box = temporary.newFolder("box");
		TestImages.write(box, "one.jpg", 80, 60, 300);
		File output = temporary.newFolder("out");
		String[] options = { "customerId", "912345", "paper", "マット", "coverTitle_color", "金" };
		TestApplication.start(0);
		// Both modes write to one output folder, so each PDF is deleted after its check; otherwise
		// the next autoGenerator1_ lookup could find the old one.
		for (File folder : new File[] { book, box }) {
			for (File image : folder.listFiles()) {
				TestImages.describe(image, "日本");
			}
			File file = instructions(output, new Object[][] { { folder, options } });
			Application.getInstance().run(0, new String[] { folder == book ? "-autodrive" : "-autodriveGalleryBox", file.getPath() });
			File pdf = onlyPdf(output, "autoGenerator1_");
			// The description is expected as a UTF-16BE text string with the FEFF byte-order mark,
			// the PDF form for text outside PDFDocEncoding.
			assertEquals(1, new TestPdf(pdf).count("\uFEFF日本", Charset.forName("UTF-16BE")));
			pdf.delete();
		}
	}

	/** Saves the language of the global package, as its user settings do. */
	private static void saveLanguage(String localeName) throws Exception {
		// start(1) clears the stored preferences first, so only this locale is saved.
		UserConfig user = TestApplication.start(1).getContext().getConfig().getUserConfig();
		user.setLocaleName(localeName);
		user.save();
	}

	@Test
	public void theSavedLanguageIsUsedWhateverTheLanguageOfTheMachine() throws Exception {
		Locale machine = Locale.getDefault();
		// The machine default is forced to Japanese so that a language taken from it would differ
		// from the saved one. The finally block restores it.
		Locale.setDefault(Locale.JAPAN);
		try {
			saveLanguage("en");
			TestApplication.restart(1);
			assertEquals("Save", ApplicationUtils.getMessage("message.V100.button.save"));

			saveLanguage("zh_CN");
			File output = temporary.newFolder("out");
			File box = temporary.newFolder("box");
			TestImages.write(box, "one.jpg", 80, 60, 300);
			File file = instructions(output, new Object[][] { { box, new String[] { "activationCd", "CnAB1234" } } });
			// run loads the configuration itself, so it picks up the zh_CN just saved.
			Application.getInstance().run(1, new String[] { "-autodriveGalleryBox", file.getPath() });

			TestPdf pdf = new TestPdf(onlyPdf(output, "autoGenerator1_CnAB1234-"));
			// Cp936 is the Simplified Chinese GBK encoding in which the sheet's Chinese strings
			// are expected.
			Charset sheet = Charset.forName("Cp936");
			assertEquals(1, pdf.count("(订购单)", sheet));
			assertEquals(1, pdf.count("(画廊相盒)", sheet));
		} finally {
			Locale.setDefault(machine);
		}
	}

	private static String[] join(String[] first, String... more) {
		// Builds a new array, so the shared customer array is never changed between sets.
		String[] all = Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}
}
