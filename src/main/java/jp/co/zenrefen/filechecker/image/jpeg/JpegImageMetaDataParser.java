/*
 * Reads a JPEG file's marker segments up to the start of scan. It collects the pixel size and
 * component count from the frame header, the density from a JFIF APP0 segment and an ICC profile
 * assembled from APP2 chunks, and falls back to the EXIF resolution tags when JFIF supplied no
 * density. The density converts the pixel size to points at 72 per inch, and the resolution is
 * then derived back from that width. Parsing stops quietly on a short read or an unexpected byte.
 * The result is null when no frame header was seen, and holds an error entry when an ICC size is
 * out of range.
 */
package jp.co.zenrefen.filechecker.image.jpeg;

import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.exif.ExifReader;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;

import jp.co.zenrefen.filechecker.constants.ApplicationConstants;
import jp.co.zenrefen.filechecker.image.BaseImageMetaDataSet;
import jp.co.zenrefen.filechecker.image.ImageMetaDataParser;
import jp.co.zenrefen.filechecker.util.ConvertUtils;

/**
 * JPEGファイルのメタ情報パースクラス
 */
public class JpegImageMetaDataParser
  implements ImageMetaDataParser {

  /** マーカー種別 : テンポラリ・プライベート使用 */
  private static final int MARKER_TEM = 0x01;
  /** マーカー種別 : フレームの開始 基準基礎例 Baseline DCT */
  private static final int MARKER_SOF0 = 0xC0;
  /** マーカー種別 : フレームの開始 Extendedシーケンシャル DCT Huffman */
  private static final int MARKER_SOF1 = 0xC1;
  /** マーカー種別 : フレームの開始 Progressive DCT Huffman */
  private static final int MARKER_SOF2 = 0xC2;
  /** マーカー種別 : フレームの開始 Lossless Huffman */
  private static final int MARKER_SOF3 = 0xC3;
  /** マーカー種別 : フレームの開始 Differential シーケンシャル DCT Huffman */
  private static final int MARKER_SOF5 = 0xC5;
  /** マーカー種別 : フレームの開始 Differential Progressive DCT Huffman */
  private static final int MARKER_SOF6 = 0xC6;
  /** マーカー種別 : フレームの開始 Differential Lossless Huffman */
  private static final int MARKER_SOF7 = 0xC7;
  /** マーカー種別 : フレームの開始 Extendedシーケンシャル DCT arithmetic */
  private static final int MARKER_SOF9 = 0xC9;
  /** マーカー種別 : フレームの開始 Progressive DCT arithmetic */
  private static final int MARKER_SOF10 = 0xCA;
  /** マーカー種別 : フレームの開始 Lossless arithmetic */
  private static final int MARKER_SOF11 = 0xCB;
  /** マーカー種別 : フレームの開始 Differential シーケンシャル DCT arithmetic */
  private static final int MARKER_SOF13 = 0xCD;
  /** マーカー種別 : フレームの開始 Differential Progressive DCT arithmetic */
  private static final int MARKER_SOF14 = 0xCE;
  /** マーカー種別 : フレームの開始 Differential Lossless arithmetic */
  private static final int MARKER_SOF15 = 0xCF;
  /** マーカー種別 : 復元の定義 */
  private static final int MARKER_RST0 = 0xD0;
  /** マーカー種別 : SOI */
  private static final int MARKER_SOI = 0xD8;
  /** マーカー種別 : EOI */
  private static final int MARKER_EOI = 0xD9;
  /** マーカー種別 : SOS */
  private static final int MARKER_SOS = 0xDA;
  /** マーカー種別 : APP0 */
  private static final int MARKER_APP0 = 0xE0;
  /** マーカー種別 : APP2 */
  private static final int MARKER_APP2 = 0xE2;

  /** マーカー接頭辞 */
  private static final int MARKER_PREFIX = 0xFF;

  /** セグメントの最大長 */
  private static final int MAX_BLOCK_LENGTH = 65536;

  /**
   * コンストラクタ
   */
  public JpegImageMetaDataParser() {
  }

  /**
   * JPEGファイルの情報を取得する。（メタファイルのEXIF・JFIF情報）
   *
   * @param file JPEGファイル
   * @return JPEGファイルのメタ情報
   */
  public BaseImageMetaDataSet parse(File file) throws Exception{
    JpegImageMetaDataSet result = new JpegImageMetaDataSet();


    // Values gathered across segments; each stays zero or null when its segment is absent.
    int sample     = 0;
    int units      = 0;
    short sizeX    = 0;
    short sizeY    = 0;
    short densityX = 0;
    short densityY = 0;
    byte[] profile = null;
    int profileOffset = 0;

    byte[] buffer;
    String mark = "";
    int blockLength;

    FileInputStream stream = new FileInputStream(file);
    try {

      // Start of Image marker
      buffer = new byte[1];
      int i = 0;
      // Scans at most 144 bytes for the FF D8 pair, so bytes before the start-of-image marker are
      // tolerated.
      while(i < 144) {  // 許容範囲を超えたら即アボート(ファイルが壊れてそう)
        if (stream.read(buffer) < buffer.length) {
          break;
        }
        i++;
        if (ConvertUtils.getUnsignedByteValue(buffer[0]) == MARKER_PREFIX){
          if (stream.read(buffer) < buffer.length) {
            break;
          }
          i++;
          if(ConvertUtils.getUnsignedByteValue(buffer[0]) == MARKER_SOI){
            break;
          }
        }
      }
      // Segments are parsed only if the scan ended on D8; otherwise sample stays 0 and parse
      // returns null.
      if(ConvertUtils.getUnsignedByteValue(buffer[0]) == MARKER_SOI){
        // Each pass reads a two-byte marker, and a first byte other than FF ends parsing. Inside
        // the switch, break ends the whole loop through the break that follows it, while continue
        // moves on to the next marker.
        while(true) {
          buffer = new byte[2];
          if (stream.read(buffer) < buffer.length) {
            break;
          }
          if (ConvertUtils.getUnsignedByteValue(buffer[0]) != MARKER_PREFIX) {
            break;
          }
          blockLength = 0;

          switch(ConvertUtils.getUnsignedByteValue(buffer[1])) {
            case MARKER_SOF0:
            case MARKER_SOF1:
            case MARKER_SOF2:
            case MARKER_SOF3:
            case MARKER_SOF5:
            case MARKER_SOF6:
            case MARKER_SOF7:
            case MARKER_SOF9:
            case MARKER_SOF10:
            case MARKER_SOF11:
            case MARKER_SOF13:
            case MARKER_SOF14:
            case MARKER_SOF15:
              // Frame header layout: length (2), precision (1), height (2), width (2), component
              // count (1), with the component count becoming the colour count. The rest is
              // skipped, since the length includes its own two bytes.
              buffer = new byte[8];
              if (stream.read(buffer) < buffer.length) {
                break;
              }
              blockLength = this.getBlockLength(buffer);
              sizeY    = ByteBuffer.wrap(buffer, 3, 2).getShort();
              sizeX    = ByteBuffer.wrap(buffer, 5, 2).getShort();
              sample   = ConvertUtils.getUnsignedByteValue(buffer[7]);
              if (blockLength - 8 != 0){
                if (stream.skip(blockLength - 8) == 0) {
                  break;
                }
              }
              continue;
            case MARKER_APP0:
              // JFIF fields sit at fixed offsets within the first 16 bytes: units at 9 (0 none, 1
              // per inch, 2 per cm), then X and Y density as 16-bit values.
              buffer = new byte[16];
              if (stream.read(buffer) < buffer.length) {
                break;
              }
              blockLength = this.getBlockLength(buffer);
              mark = ConvertUtils.byteToString(buffer, 2, 4);
              if ("JFIF".equals(mark)) {
                units = ConvertUtils.getUnsignedByteValue(buffer[9]);
                densityX = ByteBuffer.wrap(buffer, 10, 2).getShort();
                densityY = ByteBuffer.wrap(buffer, 12, 2).getShort();
              }
              if (blockLength - 16 != 0){
                if (stream.skip(blockLength - 16) == 0) {
                  break;
                }
              }
              continue;
            case MARKER_APP2:
              buffer = new byte[16];
              if (stream.read(buffer) < buffer.length) {
                break;
              }
              blockLength = this.getBlockLength(buffer);
              // The 11 characters from offset 2 are matched against ICC_PROFILE; byte 14 is the
              // chunk sequence number and byte 15 the chunk count.
              mark = ConvertUtils.byteToString(buffer, 2, 11);
              if ("ICC_PROFILE".equals(mark)) {
                int profileSize;
                // The first chunk carries the profile's total size in its first 4 data bytes. That
                // size must fit in count × (65536 − 17) bytes; for example, 2 chunks allow up to
                // 131038 bytes.
                if (ConvertUtils.getUnsignedByteValue(buffer[14]) == 1) {
                  byte[] sizeBuffer = new byte[4];
                  if (stream.read(sizeBuffer) < sizeBuffer.length) {
                    break;
                  }
                  profileSize = ByteBuffer.wrap(sizeBuffer, 0, 4).getInt();
                  if (profileSize < 0 || profileSize > ConvertUtils.getUnsignedByteValue(buffer[15]) * (MAX_BLOCK_LENGTH - 17)) {
                    // 分割数に収まらないプロファイルサイズ
                    result.put("error", "blockLengthError");
                    return result;
                  }
                  profile = new byte[profileSize];
                  profileOffset = 0;
                  // FileInputStream.skip with a negative count moves back, so the 4 size bytes are
                  // read again below as the start of the profile.
                  if (stream.skip(-4) == 0) {
                    break;
                  }
                }
                // Once the buffer exists, the data of each following ICC chunk (blockLength − 16
                // bytes after the 16 header bytes) is read at profileOffset; a short read falls
                // through to the skip below.
                if (profile != null) {
                  if(blockLength < 0){
                    result.put("error", "blockLengthError");
                    return result;
                  }
                  // 分割されたプロファイルは読み込み済みの末尾に続けて読み込む
                  if (stream.read(profile, profileOffset, blockLength - 16) == blockLength - 16) {
                    profileOffset += blockLength - 16;
                    continue;
                  }
                }
              }
              if (blockLength - 16 != 0){
                if (stream.skip(blockLength - 16) == 0) {
                  break;
                }
              }
              continue;
            // Standalone markers and the start of scan end parsing, so nothing after SOS is
            // examined.
            case 0:
            case MARKER_SOI:
            case MARKER_EOI:
              // ブロックなし
              break;
            case MARKER_SOS:
              // イメージデータまで到着したので、解析を中断
              break;
            default:
              // Markers outside 01 and D0 to D9 carry a length field and are skipped whole; those
              // inside are standalone, and the loop simply reads the next marker.
              if (ConvertUtils.getUnsignedByteValue(buffer[1]) != MARKER_TEM &&
                  (MARKER_RST0 > ConvertUtils.getUnsignedByteValue(buffer[1]) ||
                   ConvertUtils.getUnsignedByteValue(buffer[1]) > MARKER_EOI)
                  ) {
                buffer = new byte[2];
                if (stream.read(buffer) < buffer.length) {
                  break;
                }
                blockLength = this.getBlockLength(buffer);
                if (blockLength - 2 != 0){
                  if (stream.skip(blockLength - 2) == 0) {
                    break;
                  }
                }
              }
              continue;
          }
          // 読み込み失敗または解析終了
          break;
        }
      }
    }
    finally{
      // Closed in finally so that the early returns for a bad ICC size also release the file.
      stream.close();
    }

    // The profile is kept only if bytes 36 to 39 hold the ICC signature acsp; otherwise no colour
    // profile is stored.
    if (profile != null) {
      mark = ConvertUtils.byteToString(profile, 36, 4);
      if (!"acsp".equals(mark)) {
        profile = null;
      }
    }

    // The EXIF fallback runs only when JFIF gave no units and no density. It opens the file again
    // through the metadata library.
    if (units == 0 && densityX == 0 && densityY == 0){
      // JPEGファイルのEXIF確認
      JpegSegmentReader segmentReader = new JpegSegmentReader(file);
      byte[] exifSegment              = segmentReader.readSegment(JpegSegmentReader.SEGMENT_APP1);
      Metadata metadata = new Metadata();
        new ExifReader(exifSegment).extract(metadata);
        Directory directory = metadata.getDirectory(ExifDirectory.class);
        if (directory.containsTag(ExifDirectory.TAG_X_RESOLUTION)){
          Rational value = directory.getRational(ExifDirectory.TAG_X_RESOLUTION);
          densityX = value.shortValue();
        }
        if (directory.containsTag(ExifDirectory.TAG_Y_RESOLUTION)){
          Rational value = directory.getRational(ExifDirectory.TAG_Y_RESOLUTION);
          densityY = value.shortValue();
        }
        if (directory.containsTag(ExifDirectory.TAG_RESOLUTION_UNIT)){
          int value = directory.getInt(ExifDirectory.TAG_RESOLUTION_UNIT);
          // Maps EXIF units to the JFIF codes used below: 2 (inch) becomes 1, 3 (cm) becomes 2, 1
          // becomes 0, and any other value becomes 1.
          switch(value){
            case 1: // No units, aspect ratio only specified
              units = 0;
              break;
            case 2: // Pixels per inch (2.54 cm)
              units = 1;
              break;
            case 3: // Pixels per centimetre
              units = 2;
              break;
            default:
              units = 1;
              break;
          }
        }
    }

    // sample is set only by a frame header, so a file without one returns null.
    if (sample != 0) {
      // 色数
      result.setColors(          sample);
      // 横幅(ピクセル)
      result.setXSize(           sizeX);
      // 縦幅(ピクセル)
      result.setYSize(           sizeY);

      //横幅(ポイント)
      switch(units){
        // Points = pixels × 72 / dpi; for example, 3000 px at 300 dpi gives 720 pt, and the
        // resolution computed below, 72 × pixels / width + 0.5 truncated, gives back 300.
        case 1: // Units are dpi(inch)
            result.setWidth(BigDecimal.valueOf(sizeX).multiply(BigDecimal.valueOf(72)).
                            divide(BigDecimal.valueOf(densityX), ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING));
            // Units are dpi
            result.setHeight(BigDecimal.valueOf(sizeY).multiply(BigDecimal.valueOf(72)).
                             divide(BigDecimal.valueOf(densityY), ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING));
            break;
        // The density is first multiplied by 2.54. For 3000 px at 118 dpcm, 216000 / 299.72 ≈
        // 720.67 pt, and the resolution comes to about 299.72 + 0.5, truncated to 300.
        case 2: // Units are dpcm(centimeter)
            result.setWidth(BigDecimal.valueOf(sizeX).multiply(BigDecimal.valueOf(72)).
                            divide(BigDecimal.valueOf(densityX).multiply(new BigDecimal(2.54)), ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING));
            // Units are dpcm
            result.setHeight(BigDecimal.valueOf(sizeY).multiply(BigDecimal.valueOf(72)).
                             divide(BigDecimal.valueOf(densityY).multiply(new BigDecimal(2.54)), ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING));
            break;
        // Without usable units, width and height equal the pixel counts, so the resolution comes
        // out as 72.
        default:
          result.setWidth( BigDecimal.valueOf(sizeX));
          result.setHeight(BigDecimal.valueOf(sizeY));
          break;
      }
      //分解能
      result.setResolution(         new BigDecimal(72.0).multiply(BigDecimal.valueOf(sizeX)).
                  divide(result.getWidth(), ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING).add(new BigDecimal(0.5)).intValue());
      // カラープロファイル
      result.setColorProfile(       profile);
      // ファイル名
      result.setFileName(           file.getName());
      return result;
    }

    return null;
  }

  /**
   * Reads the first two bytes as a big-endian length and maps a negative short to its unsigned
   * value; for example, bytes FF F0 read as −16 and become 65520.
   */
  private int getBlockLength(byte[] buffer) {

    int blockLength = ByteBuffer.wrap(buffer, 0, 2).getShort();
    if (blockLength < 0) {
      blockLength = MAX_BLOCK_LENGTH + blockLength;
    }
    return blockLength;
  }

}
