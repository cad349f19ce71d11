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

import jp.co.zenrefen.filechecker.config.UserConfig;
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

	@Rule
	public DialogAnswerer answerer = new DialogAnswerer();

	/** Writes an instruction file: per set its image folder, output folder and order options (name, value, ...). */
	private File instructions(File output, Object[][] sets) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<autoDriveConfig>\n");
		for (int i = 0; i < sets.length; i++) {
			xml.append("<parameterSet order=\"").append(i + 1).append("\">\n<commandLineParameters>")
					.append("<parameter name=\"imageDirectory\" value=\"").append(sets[i][0]).append("\"/>")
					.append("<parameter name=\"madeBy\" value=\"batch-test\"/></commandLineParameters>\n<orderOptionParameters>");
			String[] options = (String[]) sets[i][1];
			for (int o = 0; o < options.length; o += 2) {
				xml.append("<parameter name=\"").append(options[o]).append("\" value=\"").append(options[o + 1]).append("\"/>");
			}
			xml.append("</orderOptionParameters>\n<outputParameters><parameter name=\"pdfOutputDirectory\" value=\"")
					.append(output.getPath()).append("\"/></outputParameters>\n</parameterSet>\n");
		}
		File file = new File(temporary.getRoot(), "instructions.xml");
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		writer.write(xml.append("</autoDriveConfig>\n").toString());
		writer.close();
		return file;
	}

	private static File onlyPdf(File output, String prefix) {
		File[] pdfs = output.listFiles();
		for (File pdf : pdfs) {
			if (pdf.getName().startsWith(prefix) && pdf.getName().endsWith(".pdf")) {
				return pdf;
			}
		}
		throw new AssertionError("no " + prefix + " PDF in " + Arrays.asList(pdfs));
	}

	private String log() throws IOException {
		return new String(Files.readAllBytes(new File(temporary.getRoot(), "fileCheckerAutoDriveLog.txt").toPath()),
				Charset.defaultCharset());
	}

	@Test
	public void booksOfAnInstructionFileGetTheirPdfsAndAFaultyOneIsLogged() throws Exception {
		TestApplication.start(0);
		File output = temporary.newFolder("out");
		File faulty = TestBooks.hardCover(temporary.newFolder("faulty"), 8);
		new File(faulty, "0405.jpg").delete();
		String[] customer = { "customerId", "912345", "customerName", "Yamada Taro", "customerTel", "03-1234-5678" };
		File file = instructions(output, new Object[][] {
				{ TestBooks.hardCover(temporary.newFolder("first"), 8), join(customer, "paper", "グロス",
						"coverTitle", "Summer", "coverTitle_color", "金") },
				{ faulty, join(customer, "paper", "マット") },
				{ TestBooks.casedBook(temporary.newFolder("third")), join(customer, "paper", "マット", "quantity", "3") } });

		Application.getInstance().run(0, new String[] { "-autodrive", file.getPath() });

		assertEquals(2, output.listFiles().length);
		TestPdf first = new TestPdf(onlyPdf(output, "autoGenerator1_912345-"));
		assertTrue(first.checksumMatches());
		assertEquals(7, first.pageCount());
		assertEquals(1, first.count("<order:paper>gloss</order:paper>"));
		assertEquals(1, first.count("<order:coverTitle>Summer</order:coverTitle>"));
		assertEquals(1, first.count("<order:madeby>batch-test</order:madeby>"));
		TestPdf third = new TestPdf(onlyPdf(output, "autoGenerator3_912345-"));
		assertEquals(8, third.pageCount());
		assertEquals(1, third.count("<order:paper>matte</order:paper>"));
		assertEquals(1, third.count("<order:quantity>3</order:quantity>"));

		String log = log();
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
			TestImages.write(box, name, 80, 60, 300);
		}
		File file = instructions(output, new Object[][] { { box, new String[] { "activationCd", "UsAB1234" } } });

		Application.getInstance().run(1, new String[] { "-autodriveGalleryBox", file.getPath() });

		TestPdf pdf = new TestPdf(onlyPdf(output, "autoGenerator1_UsAB1234-"));
		assertTrue(pdf.checksumMatches());
		assertEquals(1 + 3, pdf.pageCount());
		assertEquals(1, pdf.count("<order:customerId>UsAB1234</order:customerId>"));
		assertEquals(1, pdf.count("<order:productName>Gallery box</order:productName>"));
		assertTrue(log().contains("全件正常に終了しました。"));
	}

	/** Saves the language of the global package, as its user settings do. */
	private static void saveLanguage(String localeName) throws Exception {
		UserConfig user = TestApplication.start(1).getContext().getConfig().getUserConfig();
		user.setLocaleName(localeName);
		user.save();
	}

	@Test
	public void theSavedLanguageIsUsedWhateverTheLanguageOfTheMachine() throws Exception {
		Locale machine = Locale.getDefault();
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
			Application.getInstance().run(1, new String[] { "-autodriveGalleryBox", file.getPath() });

			TestPdf pdf = new TestPdf(onlyPdf(output, "autoGenerator1_CnAB1234-"));
			Charset sheet = Charset.forName("Cp936");
			assertEquals(1, pdf.count("(订购单)", sheet));
			assertEquals(1, pdf.count("(画廊相盒)", sheet));
		} finally {
			Locale.setDefault(machine);
		}
	}

	private static String[] join(String[] first, String... more) {
		String[] all = Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}
}
