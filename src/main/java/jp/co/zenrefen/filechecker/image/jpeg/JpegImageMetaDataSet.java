package jp.co.zenrefen.filechecker.image.jpeg;

import java.math.BigDecimal;

import jp.co.zenrefen.filechecker.constants.ApplicationConstants;
import jp.co.zenrefen.filechecker.image.BaseImageMetaDataSet;

/**
 * JPEG画像メタ情報セット
 */
public class JpegImageMetaDataSet
  extends BaseImageMetaDataSet {

  /**
   * @see java.io.Serializable
   */
  private static final long serialVersionUID = 1L;

  /** プロファイル **/
  private byte[] colorProfile;

  /**
   * コンストラクタ
   */
  public JpegImageMetaDataSet() {
    this.initialize();
  }

  protected void initialize(){
    this.setFileName(         "");
    this.setColors(           0);
    this.setXSize(            0);
    this.setYSize(            0);
    this.setWidth(            ApplicationConstants.BIG_DECIMAL_ZERO);
    this.setHeight(           ApplicationConstants.BIG_DECIMAL_ZERO);
    this.setResolution(       0);
    this.setColorProfile(     null);
  }

  /**
   * ファイル名を返す
   * @return ファイル名
   */
  public String getFileName(){
    return (String)get("fileName");
  }

  /**
   * ファイル名をセットする
   * @param value ファイル名
   */
  public void setFileName(String value){
    put("fileName", value);
  }

  /**
   * 画像ファイルの色数を返す
   * @return 色数
   */
  public int getColors(){
    Integer value = (Integer)get("colors");
    if(value != null){
      return value.intValue();
    }
    return 0;
  }

  /**
   * 画像ファイルの色数をセットする
   * @param value 色数
   */
  public void setColors(int value){
    put("colors", new Integer(value));
  }

  /**
   * 画像の横サイズ（ピクセル）を返す
   * @return 画像の横サイズ（ピクセル）
   */
  public int getXSize(){
    Integer value = (Integer)get("xSize");
    if(value != null){
      return value.intValue();
    }
    return 0;
  }

  /**
   * 画像の横サイズ（ピクセル）をセットする
   * @param value 画像の横サイズ（ピクセル）
   */
  public void setXSize(int value){
    put("xSize", new Integer(value));
  }

  /**
   * 画像の縦サイズ（ピクセル）を返す
   * @return 画像の縦サイズ（ピクセル）
   */
  public int getYSize(){
    Integer value = (Integer)get("ySize");
    if(value != null){
      return value.intValue();
    }
    return 0;
  }

  /**
   * 画像の縦サイズ（ピクセル）をセットする
   * @param value 画像の縦サイズ（ピクセル）
   */
  public void setYSize(int value){
    put("ySize", new Integer(value));
  }

  /**
   * 画像の横サイズ（ポイント）を返す
   * @return 画像の横サイズ（ポイント）
   */
  public BigDecimal getWidth(){
    return (BigDecimal)get("width");
  }

  /**
   * 画像の横サイズ（ポイント）をセットする
   * @param value 画像の横サイズ（ポイント）
   */
  public void setWidth(BigDecimal value){
    put("width", value);
  }

  /**
   * 画像の縦サイズ（ポイント）を返す
   * @return 画像の縦サイズ（ポイント）
   */
  public BigDecimal getHeight(){
    return (BigDecimal)get("height");
  }

  /**
   * 画像の縦サイズ（ポイント）をセットする
   * @param value 画像の縦サイズ（ポイント）
   */
  public void setHeight(BigDecimal value){
    put("height", value);
  }

  /**
   * 画像の分解能を返す
   * @return 画像の分解能
   */
  public int getResolution(){
    Integer value = (Integer)get("resolution");
    if(value != null){
      return value.intValue();
    }
    return 0;
  }

  /**
   * 画像の分解能をセットする
   * @param value 画像の分解能
   */
  public void setResolution(int value){
    put("resolution", new Integer(value));
  }

  /**
   * 画像のカラープロファイルを返す
   * @return 画像のカラープロファイル
   */
  public byte[] getColorProfile() {
    return this.colorProfile;
  }

  /**
   * 画像のカラープロファイルをセットする
   * @param value 画像のカラープロファイル
   */
  public void setColorProfile(byte[] value) {
    this.colorProfile = value;
  }

}
