package jp.co.zenrefen.filechecker.image;

import java.io.File;

/**
 * 画像パース
 */
public interface ImageMetaDataParser {

  /**
   * 画像パース
   *
   * @param target 対象画像ファイル
   * @return 分析内容
   */
  public BaseImageMetaDataSet parse(
    File target)throws Exception;

}
