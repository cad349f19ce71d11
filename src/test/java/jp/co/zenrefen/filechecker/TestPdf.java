package jp.co.zenrefen.filechecker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: reads back an order PDF that the program wrote.
 */
public class TestPdf {

	/** offset of the 32 hex digits of %CHECKSUM= in the header */
	private static final int CHECKSUM_OFFSET = 19;

	private final byte[] bytes;

	public TestPdf(File file) throws IOException {
		this.bytes = Files.readAllBytes(file.toPath());
	}

	/** @return the number of page objects */
	public int pageCount() {
		// The trailing \r keeps the page-tree object "/Type /Pages" out of the count, so only
		// single page objects are counted.
		return count("/Type /Page\r");
	}

	/** @return the width and height of every page, in order */
	public List<double[]> mediaBoxes() throws IOException {
		List<double[]> boxes = new ArrayList<double[]>();
		// ISO-8859-1 turns every byte into one char, so binary streams cannot break the decoding.
		// The lazy .*? with DOTALL ties each page object to the first "[ 0 0 w h ]" MediaBox after
		// it.
		Matcher matcher = Pattern.compile("/Type /Page\r.*?/MediaBox \\[ 0 0 ([0-9.]+) ([0-9.]+) \\]", Pattern.DOTALL)
				.matcher(new String(bytes, "ISO-8859-1"));
		while (matcher.find()) {
			boxes.add(new double[] { Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)) });
		}
		return boxes;
	}

	/** @return how often a text stands in the file, written in the given charset */
	public int count(String text, Charset charset) {
		byte[] pattern = text.getBytes(charset);
		int count = 0;
		// Matches may overlap. An empty text counts bytes.length + 1 times.
		for (int i = 0; i + pattern.length <= bytes.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + pattern.length), pattern)) {
				count++;
			}
		}
		return count;
	}

	public int count(String text) {
		return count(text, Charset.forName("UTF-8"));
	}

	/** @return true when the MD5 in the header is that of the file with the placeholder in its place */
	public boolean checksumMatches() throws Exception {
		String written = new String(bytes, CHECKSUM_OFFSET, 32, "US-ASCII");
		byte[] original = bytes.clone();
		// The digest is taken over the file with its own 32 digits set to 'X', since it cannot
		// include itself. The offset 19 is the length of "%PDF-1.4\r%CHECKSUM=": 8 + 1 + 10.
		Arrays.fill(original, CHECKSUM_OFFSET, CHECKSUM_OFFSET + 32, (byte) 'X');
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(original)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		return new String(bytes, 0, CHECKSUM_OFFSET, "US-ASCII").equals("%PDF-1.4\r%CHECKSUM=") && md5.toString().equals(written);
	}
}
