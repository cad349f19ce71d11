/*
 * Holds an ICC profile byte array and, on parse, extracts its byte size, a channel count from the
 * colour-space field and the text of its desc tag; getRenderingIntent reads raw header bytes on
 * demand. Until parse runs, the getters return the reset values from initialize, and a null input
 * restores those values.
 */
package jp.co.zenrefen.filechecker.image;

import java.nio.ByteBuffer;

import jp.co.zenrefen.filechecker.util.ConvertUtils;

/**
 * ICCプロファイル
 */
public class ICCProfile {
  /** profile header size(bytes) **/
  private static final int PROFILE_HEADER_SIZE = 128;
  /** RGB色空間 **/
  private static final String COLOR_SPACE_RGB = "RGB";
  /** GRAY色空間 **/
  private static final String COLOR_SPACE_GRAY = "GRAY";
  /** CMYK色空間 **/
  private static final String COLOR_SPACE_CMYK = "CMYK";
  /** ＩＣＣプロファイル**/
  private byte[] profile;
  /** プロファイルサイズ **/
  private int size;
  /** 色数 **/
  private int colors;
  /** プロファイル記述 **/
  private String description;

  public ICCProfile() {
    initialize();
  }

  protected void initialize() {
    size = 0;
    colors = 0;
    profile = null;
    description = "";
  }

  public void parse(byte[] sourceProfile) {
    this.profile = sourceProfile;

    if(this.profile == null) {
      this.initialize();
      return;
    }

    this.size = this.profile.length;

    // 色数
    String colorSpace = ConvertUtils.byteToString(this.profile, 16, 4);

    // The colour space is the 4-byte field at header offset 16; an unrecognised space gives 0
    // colours.
    if (colorSpace.equals(COLOR_SPACE_GRAY)) this.colors = 1;
    else if (colorSpace.equals(COLOR_SPACE_RGB)) this.colors = 3;
    else if (colorSpace.equals(COLOR_SPACE_CMYK)) this.colors = 4;
    else                                      this.colors = 0;

    // プロファイル記述（descタグ）
    int offset = PROFILE_HEADER_SIZE;
    // The tag count sits right after the 128-byte header, and each tag-table entry after it is 12
    // bytes: signature, data offset and data size.
    int tagCount = ByteBuffer.wrap(this.profile, offset, 4).getInt();
    this.description = "";
    offset += 4;
    for(int i = 0; i < tagCount; i++) {
      // For the desc tag, 32 bytes are read starting 12 bytes into the tag data, at the offset
      // taken from the entry; if no desc entry is found, the description stays empty.
      if("desc".equals(ConvertUtils.byteToString(this.profile, offset, 4))) {
        this.description = ConvertUtils.byteToString(this.profile,
          ByteBuffer.wrap(this.profile, offset+4, 4).getInt()+12, 32);
        break;
      }
      offset += 12;
    }
  }

  /**
   * プロファイルを返す
   * @return プロファイル
   */
  public byte[] getProfile() {
    return profile;
  }
  /**
   * プロファイルサイズを返す
   * @return プロファイルサイズ
   */
  public int getSize() {
    return size;
  }
  /**
   * プロファイルの色数を返す
   * @return プロファイルの色数
   *         RGBの時は 3、GRAYの時は 1、CMYKの時は 4、それ以外の場合は 0 を返す。
   */
  public int getColors() {
    return colors;
  }
  /**
   * プロファイルの記述を返す
   * @return プロファイルの記述
   */
  public String getDescription() {
    return description;
  }

  /**
   * プロファイルのレンダリングインテントを返す
   * @return プロファイルのレンダリングインテント
   */
  public byte[] getRenderingIntent() {
    byte[] result     = null;

    if(this.profile != null){ // ICCファイルの場合
      // The rendering intent is the 4 bytes at header offset 64; a missing profile, or one of 67
      // bytes or fewer, gives null.
      if(this.profile.length > 3+64){
        result = new byte[4];
        for(int i = 0; i < 4; i++){
          result[i] = this.profile[64+i];
        }
      }
    }
    return result;
  }
}
