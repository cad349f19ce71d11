package jp.co.zenrefen.filechecker;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Test helper: writes JPEG page images that the program's parser and checkers accept, with the JDK only.
 * A file is {@code round(mm / 25.4 * dpi)} pixels each way, with a JFIF APP0 segment in dots per inch
 * and, right after it, one APP2 "ICC_PROFILE" segment with the JDK's built-in profile
 * (sRGB, description "sRGB built-in", rendering intent 0; greyscale files get the JDK's grey profile).
 */
public final class TestImages {

	/** The name of the JDK JPEG writer's native metadata format. */
	private static final String JPEG_METADATA = "javax_imageio_jpeg_image_1.0";

	/** The identifier of an APP2 ICC segment, with its closing NUL. */
	private static final byte[] ICC_ID = { 'I', 'C', 'C', '_', 'P', 'R', 'O', 'F', 'I', 'L', 'E', 0 };

	private TestImages() {
	}

	/**
	 * Writes an RGB JPEG with the sRGB profile.
	 *
	 * @param directory the folder
	 * @param fileName the file name, for example {@code "0203.jpg"}
	 * @param widthMm the width in mm
	 * @param heightMm the height in mm
	 * @param dpi the resolution, written as the JFIF density in dots per inch
	 * @return the file written
	 * @throws IOException if the file cannot be written
	 */
	public static File write(File directory, String fileName, double widthMm, double heightMm, int dpi) throws IOException {
		return write(directory, fileName, widthMm, heightMm, dpi, true);
	}

	/**
	 * Writes an RGB JPEG, with or without the sRGB profile (without it the check gives 1400).
	 *
	 * @param directory the folder
	 * @param fileName the file name
	 * @param widthMm the width in mm
	 * @param heightMm the height in mm
	 * @param dpi the resolution in dots per inch
	 * @param withProfile whether to add the APP2 ICC profile
	 * @return the file written
	 * @throws IOException if the file cannot be written
	 */
	public static File write(File directory, String fileName, double widthMm, double heightMm, int dpi, boolean withProfile) throws IOException {
		// TYPE_INT_RGB keeps one int per pixel, so the first row is data[0] to data[width - 1].
		BufferedImage image = new BufferedImage(pixels(widthMm, dpi), pixels(heightMm, dpi), BufferedImage.TYPE_INT_RGB);
		int[] data = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		int width = image.getWidth();
		for (int x = 0; x < width; x++) {
			// A horizontal gradient in place of a flat colour: with a width of 640, v runs from 64
			// at x = 0 to 223 at x = 639.
			int v = 64 + 160 * x / width;
			data[x] = (v << 16) | (200 << 8) | (255 - v);
		}
		fillRows(data, width);
		// -1 means the file gets no profile.
		return write(directory, fileName, image, dpi, withProfile ? ColorSpace.CS_sRGB : -1);
	}

	/**
	 * Writes a greyscale JPEG (1 component, the check gives 1600) with the JDK's grey profile.
	 *
	 * @param directory the folder
	 * @param fileName the file name
	 * @param widthMm the width in mm
	 * @param heightMm the height in mm
	 * @param dpi the resolution in dots per inch
	 * @return the file written
	 * @throws IOException if the file cannot be written
	 */
	public static File writeGrey(File directory, String fileName, double widthMm, double heightMm, int dpi) throws IOException {
		BufferedImage image = new BufferedImage(pixels(widthMm, dpi), pixels(heightMm, dpi), BufferedImage.TYPE_BYTE_GRAY);
		byte[] data = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		int width = image.getWidth();
		for (int x = 0; x < width; x++) {
			data[x] = (byte) (64 + 160 * x / width);
		}
		fillRows(data, width);
		return write(directory, fileName, image, dpi, ColorSpace.CS_GRAY);
	}

	/**
	 * Sets the description (the ASCII part of its "desc" tag) of the profile that {@link #write} embedded,
	 * in the default charset, in which the checker reads it; it must fit the old description.
	 *
	 * @param jpeg a file that {@link #write} wrote with the sRGB profile
	 * @param description the new description
	 * @throws IOException if the file cannot be read or written
	 */
	public static void describe(File jpeg, String description) throws IOException {
		byte[] bytes = Files.readAllBytes(jpeg.toPath());
		// SOI and the APP0 marker take 4 bytes, and APP0's length counts its own length bytes;
		// past that lie the APP2 marker and length (4), the identifier (12) and the sequence and
		// count (2). With an APP0 length of 16, the profile starts at byte 38. This requires the
		// layout that insertIcc writes.
		int profile = 4 + (((bytes[4] & 0xFF) << 8) | (bytes[5] & 0xFF)) + 4 + ICC_ID.length + 2;
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		// The ICC header is 128 bytes, followed by a 4-byte tag count, so the tag table starts at
		// 132 with 12-byte entries of signature, offset and size. A profile without a "desc" tag
		// runs the loop past the end and throws.
		int tag = profile + 132;
		while (buffer.getInt(tag) != ByteBuffer.wrap("desc".getBytes("US-ASCII")).getInt()) {
			tag += 12;
		}
		// The text ends with a NUL; the ASCII count in the tag is left unchanged.
		byte[] text = (description + '\0').getBytes(Charset.defaultCharset());
		// The tag offset is relative to the profile start; the tag's signature, reserved bytes and
		// ASCII count come before the text, hence the 12.
		System.arraycopy(text, 0, bytes, profile + buffer.getInt(tag + 4) + 12, text.length);
		Files.write(jpeg.toPath(), bytes);
	}

	/**
	 * Returns the pixel count for a length: {@code round(mm / 25.4 * dpi)}.
	 *
	 * @param mm the length in mm
	 * @param dpi the resolution in dots per inch
	 * @return the number of pixels
	 */
	public static int pixels(double mm, int dpi) {
		// Example: 60 mm at 271 dpi is 60 / 25.4 * 271 = 640.16, so 640 pixels; 132 mm at 350 dpi
		// is 1818.9, so 1819.
		return (int) Math.round(mm / 25.4 * dpi);
	}

	/** Copies the first row of a pixel array into all the other rows. */
	private static void fillRows(Object data, int width) {
		// Array.getLength reads both int[] and byte[], hence the Object parameter.
		int length = java.lang.reflect.Array.getLength(data);
		for (int offset = width; offset < length; offset += width) {
			System.arraycopy(data, 0, data, offset, width);
		}
	}

	/** Encodes the image with a JFIF density in dpi, adds the profile of {@code colorSpace} (none if -1) and writes the file. */
	private static File write(File directory, String fileName, BufferedImage image, int dpi, int colorSpace) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream output = ImageIO.createImageOutputStream(bytes)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			// setCompressionQuality requires MODE_EXPLICIT to be set first.
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(0.85f);
			IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
			// The app0JFIF node is edited through the writer's native tree, the only format that
			// has it.
			IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(JPEG_METADATA);
			IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
			// In JFIF, a resUnits of 1 means dots per inch.
			jfif.setAttribute("resUnits", "1");
			jfif.setAttribute("Xdensity", Integer.toString(dpi));
			jfif.setAttribute("Ydensity", Integer.toString(dpi));
			metadata.setFromTree(JPEG_METADATA, root);
			writer.setOutput(output);
			writer.write(null, new IIOImage(image, null, metadata), param);
		} finally {
			// The writer is disposed of even if encoding fails.
			writer.dispose();
		}
		byte[] jpeg = bytes.toByteArray();
		if (colorSpace != -1) {
			// The profile is added to the encoded bytes, so the segment order is exactly SOI,
			// APP0, APP2.
			jpeg = insertIcc(jpeg, ICC_Profile.getInstance(colorSpace).getData());
		}
		File file = new File(directory, fileName);
		Files.write(file.toPath(), jpeg);
		return file;
	}

	/** Inserts one APP2 ICC_PROFILE segment (sequence 1 of 1) right after the APP0 segment that follows SOI. */
	private static byte[] insertIcc(byte[] jpeg, byte[] profile) {
		// APP0 must directly follow SOI, because both the insert offset and describe's arithmetic
		// rely on it.
		if ((jpeg[2] & 0xFF) != 0xFF || (jpeg[3] & 0xFF) != 0xE0) {
			throw new IllegalStateException("the JPEG writer wrote no APP0 segment after SOI");
		}
		// The big-endian APP0 length counts its own two bytes, so 4 plus that length is the first
		// byte after the segment.
		int insertAt = 4 + (((jpeg[4] & 0xFF) << 8) | (jpeg[5] & 0xFF));
		// The length field counts itself, the identifier, the sequence and count bytes, and the
		// profile data.
		int length = 2 + ICC_ID.length + 2 + profile.length;
		// One segment's length field tops out at 0xFFFF; larger profiles would have to be split
		// across several segments.
		if (length > 0xFFFF) {
			throw new IllegalArgumentException("the profile does not fit in one APP2 segment");
		}
		byte[] segment = new byte[2 + length];
		segment[0] = (byte) 0xFF;
		segment[1] = (byte) 0xE2;
		segment[2] = (byte) (length >> 8);
		segment[3] = (byte) length;
		System.arraycopy(ICC_ID, 0, segment, 4, ICC_ID.length);
		// Sequence number 1 of a count of 1.
		segment[4 + ICC_ID.length] = 1;
		segment[5 + ICC_ID.length] = 1;
		System.arraycopy(profile, 0, segment, 6 + ICC_ID.length, profile.length);
		// copyOf already holds the bytes before insertAt; the segment goes in there and the rest
		// of the file is shifted after it.
		byte[] result = Arrays.copyOf(jpeg, jpeg.length + segment.length);
		System.arraycopy(segment, 0, result, insertAt, segment.length);
		System.arraycopy(jpeg, insertAt, result, insertAt + segment.length, jpeg.length - insertAt);
		return result;
	}
}
