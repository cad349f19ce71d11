package jp.co.zenrefen.filechecker;

import java.io.File;
import java.io.IOException;

/**
 * Test helper: writes folders of page images made for the products of the shipped catalogues
 * (filechecker30_product_jp.xml / _gl.xml; lengths in mm, body pages at 271 ppi).
 */
public class TestBooks {

	/** body page resolution that the checker requires */
	private static final int PPI = 271;

	/**
	 * Hard cover (product HC, variation M60): cover 0000, page 0001, spreads, last page.
	 * @param pages 8 or 12
	 */
	public static File hardCover(File directory, int pages) throws IOException {
		// With 8 pages: 0000 at 132 x 68 mm, 0001 and 0800 at 60 x 60 mm, and the spreads 0203,
		// 0405 and 0607 at 120 x 60 mm.
		return book(directory, 132, 68, 60, 120, 60, pages);
	}

	/** Cased book (product CB, variation M64): an 8-page book and its case image case.jpg. */
	public static File casedBook(File directory) throws IOException {
		book(directory, 136, 72, 64, 128, 64, 8);
		// The case image is at the body resolution, not the cover's 350 dpi.
		TestImages.write(directory, "case.jpg", 140, 76, PPI);
		return directory;
	}

	/** Book without cover (product NC, variation M68): 0001, 0203, 0405, 0600. */
	public static File noCover(File directory) throws IOException {
		directory.mkdirs();
		TestImages.write(directory, "0001.jpg", 68, 68, PPI);
		TestImages.write(directory, "0203.jpg", 136, 68, PPI);
		TestImages.write(directory, "0405.jpg", 136, 68, PPI);
		TestImages.write(directory, "0600.jpg", 68, 68, PPI);
		return directory;
	}

	/** Book starting with the spread 0102 (product PS, variation M72): 0000, 0102, 0304, 0506. */
	public static File page1Start(File directory) throws IOException {
		directory.mkdirs();
		TestImages.write(directory, "0000.jpg", 156, 80, 350);
		TestImages.write(directory, "0102.jpg", 144, 72, PPI);
		TestImages.write(directory, "0304.jpg", 144, 72, PPI);
		TestImages.write(directory, "0506.jpg", 144, 72, PPI);
		return directory;
	}

	/** Book with extra pages (product AP, variation M76): a 4-page book, back cover, front cover and vellum. */
	public static File extraPages(File directory) throws IOException {
		book(directory, 160, 84, 76, 152, 76, 4);
		TestImages.write(directory, "backcover.jpg", 80, 84, PPI);
		TestImages.write(directory, "frontcover.jpg", 80, 84, PPI);
		TestImages.write(directory, "vellum.jpg", 152, 76, PPI);
		return directory;
	}

	private static File book(File directory, double coverWidth, double coverHeight, double half, double spread,
			double height, int pages) throws IOException {
		directory.mkdirs();
		// Covers are written at 350 dpi, body pages at PPI.
		TestImages.write(directory, "0000.jpg", coverWidth, coverHeight, 350);
		TestImages.write(directory, "0001.jpg", half, height, PPI);
		// Spreads are numbered in pairs from page 2: 8 pages give 0203, 0405 and 0607, and 12
		// pages add 0809 and 1011.
		for (int page = 2; page < pages; page += 2) {
			TestImages.write(directory, String.format("%02d%02d.jpg", page, page + 1), spread, height, PPI);
		}
		// The last page is named after the page count followed by 00, for example 0800; pages must
		// be even, or the spreads would overrun it.
		TestImages.write(directory, String.format("%02d00.jpg", pages), half, height, PPI);
		return directory;
	}
}
