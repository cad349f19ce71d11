/*
 * Checks book folders with DataChecker and asserts the spec names, result detail codes and error
 * messages it reports. TestBooks and TestImages build each folder inside a fresh temporary folder.
 * DataChecker takes no folder argument: each check first writes the folder path into the
 * application context, so TestApplication.start must already have run. That start also picks the
 * catalogue package, 0 or 1. Each expected error is compared as a DataCheckResult code and as the
 * text ApplicationUtils.getMessage gives for its message key.
 */
package jp.co.zenrefen.filechecker.datacheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.TestApplication;
import jp.co.zenrefen.filechecker.TestBooks;
import jp.co.zenrefen.filechecker.TestImages;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.image.jpeg.JpegImageMetaDataParser;
import jp.co.zenrefen.filechecker.image.jpeg.JpegImageMetaDataSet;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataCheckerTest {

	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	/**
	 * The path goes into the shared application context before a new DataChecker runs. If this
	 * step were skipped, the checker would read whatever folder the context held last.
	 */
	private static CheckResult check(File folder) throws Exception {
		Application.getInstance().getContext().setTargetDirectoryName(folder.getPath());
		return new DataChecker().check();
	}

	/**
	 * Names are kept in the order getDetectedSpecList returns them, so an assertEquals against a
	 * list also checks that order.
	 */
	private static List<String> specNames(CheckResult result) {
		List<String> names = new ArrayList<String>();
		for (Spec spec : result.getDetectedSpecList()) {
			names.add(spec.getName());
		}
		return names;
	}

	@Test
	public void everyProductOfBothCataloguesIsDetected() throws Exception {
		// The folders are built once and checked under both packages; each index pairs with the
		// spec prefix at the same index below.
		File[] folders = { TestBooks.hardCover(temporary.newFolder(), 8), TestBooks.hardCover(temporary.newFolder(), 12),
				TestBooks.casedBook(temporary.newFolder()), TestBooks.noCover(temporary.newFolder()),
				TestBooks.page1Start(temporary.newFolder()), TestBooks.extraPages(temporary.newFolder()) };
		// Each product is expected twice, once per paper, with the paper appended: "HC-M60-08-"
		// must come back as "HC-M60-08-gloss" and then "HC-M60-08-matte".
		String[] specs = { "HC-M60-08-", "HC-M60-12-", "CB-M64-08-", "NC-M68-06-", "PS-M72-06-", "AP-M76-04-" };
		for (int applicationPackage = 0; applicationPackage < 2; applicationPackage++) {
			// Restarting with the other package checks the same unchanged folders against the
			// second catalogue.
			TestApplication.start(applicationPackage);
			for (int i = 0; i < folders.length; i++) {
				CheckResult result = check(folders[i]);
				assertTrue(specs[i], result.getResult());
				List<String> expected = new ArrayList<String>();
				expected.add(specs[i] + "gloss");
				expected.add(specs[i] + "matte");
				assertEquals(expected, specNames(result));
			}
		}
	}

	/** Rewrites a TestImages JPEG with its one APP2 ICC_PROFILE segment split into two (sequence 1 and 2 of 2). */
	private static void splitProfile(File file) throws Exception {
		byte[] jpeg = Files.readAllBytes(file.toPath());
		// This assumes the first segment directly follows the two start bytes and the APP2 segment
		// follows that one. The first segment's length sits at bytes 4 and 5 and counts those two
		// bytes, so 4 plus that length is the APP2 marker offset. A first segment of length 16
		// puts APP2 at offset 20.
		int app2 = 4 + (((jpeg[4] & 0xFF) << 8) | (jpeg[5] & 0xFF));
		// The APP2 length counts 16 header bytes: two length bytes, the 12 identifier bytes and
		// the two sequence bytes. Subtracting 16 leaves the profile bytes alone.
		int profileLength = (((jpeg[app2 + 2] & 0xFF) << 8) | (jpeg[app2 + 3] & 0xFF)) - 16;
		ByteArrayOutputStream split = new ByteArrayOutputStream();
		split.write(jpeg, 0, app2);
		for (int part = 0; part < 2; part++) {
			// The first part gets the rounded-down half and the second part the rest, so 101
			// profile bytes split into 50 and 51.
			int size = part == 0 ? profileLength / 2 : profileLength - profileLength / 2;
			// Each new length counts its own 16 header bytes and is written high byte first; the
			// byte casts keep only the low eight bits.
			split.write(new byte[] { (byte) 0xFF, (byte) 0xE2, (byte) ((size + 16) >> 8), (byte) (size + 16) });
			split.write(jpeg, app2 + 4, 12);
			// Sequence number, counting from 1, followed by the total number of segments, 2.
			split.write(new byte[] { (byte) (part + 1), 2 });
			// The profile data starts 18 bytes after the marker, and the second part starts half
			// the profile length further on.
			split.write(jpeg, app2 + 18 + part * (profileLength / 2), size);
		}
		// Everything after the original APP2 segment is copied unchanged.
		split.write(jpeg, app2 + 18 + profileLength, jpeg.length - app2 - 18 - profileLength);
		Files.write(file.toPath(), split.toByteArray());
	}

	@Test
	public void aProfileSplitOverTwoSegmentsIsJoined() throws Exception {
		TestApplication.start(0);
		File book = TestBooks.hardCover(temporary.newFolder(), 8);
		File cover = new File(book, "0000.jpg");
		splitProfile(cover);
		// The parser must join both parts back into bytes equal to the JDK's sRGB profile, and the
		// checker must still accept the book.
		assertArrayEquals(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData(),
				((JpegImageMetaDataSet) new JpegImageMetaDataParser().parse(cover)).getColorProfile());
		assertTrue(check(book).getResult());
	}

	@Test
	public void faultyFoldersEndWithTheirErrors() throws Exception {
		TestApplication.start(0);

		// Each folder below is a valid book with exactly one thing changed, so each case can fail
		// for only the reason its table row names.
		File missingSpread = TestBooks.hardCover(temporary.newFolder(), 8);
		new File(missingSpread, "0405.jpg").delete();
		File contentPpi = TestBooks.hardCover(temporary.newFolder(), 8);
		TestImages.write(contentPpi, "0203.jpg", 120, 60, 300);
		File coverPpi = TestBooks.hardCover(temporary.newFolder(), 8);
		TestImages.write(coverPpi, "0000.jpg", 132, 68, 300);
		File noProfile = TestBooks.hardCover(temporary.newFolder(), 8);
		// The trailing false argument writes the image without a colour profile.
		TestImages.write(noProfile, "0203.jpg", 120, 60, 271, false);
		File grey = TestBooks.hardCover(temporary.newFolder(), 8);
		TestImages.writeGrey(grey, "0203.jpg", 120, 60, 271);
		File strayName = TestBooks.hardCover(temporary.newFolder(), 8);
		TestImages.write(strayName, "photo.jpg", 120, 60, 271);
		File wrongCover = TestBooks.hardCover(temporary.newFolder(), 8);
		TestImages.write(wrongCover, "0000.jpg", 140, 68, 350);
		File missingBackCover = TestBooks.extraPages(temporary.newFolder());
		new File(missingBackCover, "backcover.jpg").delete();
		File casePpi = TestBooks.casedBook(temporary.newFolder());
		TestImages.write(casePpi, "case.jpg", 140, 76, 300);

		// Each row holds the folder, the expected DataCheckResult detail code and the message key.
		Object[][] cases = {
				{ missingSpread, DataCheckResult.InvalidImageFileCount, "message.error.212" },
				{ contentPpi, DataCheckResult.InvalidProductContentResolution, "message.error.214" },
				{ coverPpi, DataCheckResult.InvalidProductCoverResolution, "message.error.221" },
				{ noProfile, DataCheckResult.NotExistsColorProfile, "message.error.204" },
				{ grey, DataCheckResult.NoRGBColorProfile, "message.error.206" },
				{ strayName, DataCheckResult.InvalidFileName, "message.error.202" },
				{ wrongCover, DataCheckResult.InvalidProductCoverSize, "message.error.210" },
				{ missingBackCover, DataCheckResult.NotExistsBackCoverImage, "message.error.230" },
				{ casePpi, DataCheckResult.InvalidProductCaseResolution, "message.error.209" },
		};
		for (Object[] expected : cases) {
			CheckResult result = check((File) expected[0]);
			// The expected code is held as an Object, so the detail is boxed to compare the two
			// values with equals. The message key labels the failing row.
			assertEquals((String) expected[2], expected[1], Integer.valueOf(result.getResultDetail()));
			assertEquals(ApplicationUtils.getMessage((String) expected[2]), result.getErrorMessage());
		}
	}

	@Test
	public void galleryBoxTakesOneToTwelveImages() throws Exception {
		TestApplication.start(0);
		File box = temporary.newFolder();
		Application.getInstance().getContext().setTargetDirectoryName(box.getPath());
		// An empty folder is refused.
		assertFalse(new DataChecker().galleryBoxCheck().getResult());
		for (int i = 1; i <= 12; i++) {
			// Names run from "imageb.jpg" to "imagem.jpg", since i starts at 1. Each height
			// differs, so the twelve images are distinct files.
			TestImages.write(box, "image" + (char) ('a' + i) + ".jpg", 50, 40 + i, 72);
		}
		CheckResult twelve = new DataChecker().galleryBoxCheck();
		assertTrue(twelve.getResult());
		// The single spec's name carries the image count.
		assertEquals(Arrays.asList("GB12"), specNames(twelve));

		// A thirteenth image pushes the folder over the limit, and it must now fail with the
		// image-count error.
		TestImages.write(box, "thirteen.jpg", 50, 40, 72);
		CheckResult thirteen = new DataChecker().galleryBoxCheck();
		assertFalse(thirteen.getResult());
		assertEquals(DataCheckResult.InvalidImageFileCount, thirteen.getResultDetail());
		assertEquals(ApplicationUtils.getMessage("message.error.212"), thirteen.getErrorMessage());
	}
}
