package jp.co.zenrefen.filechecker.image;

import java.util.HashMap;

/**
 * 画像メタ情報セット（基底クラス）
 */
public class BaseImageMetaDataSet extends HashMap {

  /**
   * @see java.io.Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * コンストラクタ
   */
  public BaseImageMetaDataSet() {
  }

}
