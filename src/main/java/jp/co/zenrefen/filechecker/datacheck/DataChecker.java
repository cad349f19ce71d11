/*
 * Validates a target directory of JPEG page images by running an ordered chain of checkers and
 * stopping at the first failure. It returns a CheckResult that carries the outcome, the per-file
 * info and any detected product specs. check() runs the full seven-checker chain, while
 * galleryBoxCheck() swaps in a three-checker chain, limits the file count and matches gallery-box
 * product specs against the number of content files. Between checkers, each target file's JPEG
 * metadata (colors, size, color profile, resolution) is read into its CheckFileInfo, and the
 * page-type accessors filter that shared list. In both chains, the checkers built with this
 * instance run after that list is filled.
 */
package jp.co.zenrefen.filechecker.datacheck;

import com.drew.imaging.jpeg.JpegProcessingException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.ApplicationConfig;
import jp.co.zenrefen.filechecker.config.element.product.Language;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.config.element.product.Variation;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.datacheck.checker.ColorProfileChecker;
import jp.co.zenrefen.filechecker.datacheck.checker.DirectoryChecker;
import jp.co.zenrefen.filechecker.datacheck.checker.FileCheckerFilenameFilter;
import jp.co.zenrefen.filechecker.datacheck.checker.FileExistsChecker;
import jp.co.zenrefen.filechecker.datacheck.checker.FileNameChecker;
import jp.co.zenrefen.filechecker.datacheck.checker.PageNumberChecker;
import jp.co.zenrefen.filechecker.datacheck.checker.PageSizeChecker;
import jp.co.zenrefen.filechecker.datacheck.checker.ProductTypeChecker;
import jp.co.zenrefen.filechecker.image.jpeg.JpegImageMetaDataParser;
import jp.co.zenrefen.filechecker.image.jpeg.JpegImageMetaDataSet;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

public class DataChecker {
	/**
	 * Runs in array order and is replaced wholesale by galleryBoxCheck(), so after that call,
	 * check() on the same instance runs only the three gallery-box checkers.
	 */
	private Checker[] checkers;
	
	/**
	 * Starts empty and is filled by check() once FileNameChecker passes, or by galleryBoxCheck()
	 * from a directory listing; every search method filters this array, so they return empty
	 * arrays until one of those has run.
	 */
	private CheckFileInfo[] checkFileInfoList;
	
	private Spec[] selectedProductCaseSpec;
	/**
	 * Set by callers; check() copies it into the result's detected specs only when it is
	 * non-empty.
	 */
	private Spec[] selectedProductSpec;
	
	/**
	 * Inclusive upper bound on the image count in galleryBoxCheck(); the lower bound there is 1.
	 */
	private final int GalleryBoxMaxFileCount = 12; 
	/**
	 * Compared against each gallery-box variation's "type" attribute when matching specs.
	 */
	private final String GalleryBoxBookSize = "B6"; 

	/**
	 * コンストラクタ
	 */
	public DataChecker() {
		initialize();
	}

	/**
	 * 初期化
	 */
	protected void initialize() {
		// Order matters: FileNameChecker (index 2) produces the file list that check() fills with
		// JPEG metadata before the checkers given this instance (indexes 3 to 6) run.
		checkers = new Checker[7];
		
		checkers[0] = new DirectoryChecker();
		
		checkers[1] = new FileExistsChecker();
		
		checkers[2] = new FileNameChecker();
		
		checkers[3] = new ColorProfileChecker(this);
		
		checkers[4] = new ProductTypeChecker(this);
		
		checkers[5] = new PageNumberChecker(this);
		
		checkers[6] = new PageSizeChecker(this);

		// Empty arrays rather than null, so the length tests in check() and the search loops work
		// before any check has run.
		checkFileInfoList = new CheckFileInfo[0];
		
		selectedProductCaseSpec = new Spec[0];
		selectedProductSpec = new Spec[0];
	}
	
	/**
	 * チェック実施
	 * @return チェック結果
	 */
	public CheckResult check() throws Exception {
		CheckResult result = new CheckResult();
		result.setResult(true);
		
		for (int i = 0; i < checkers.length; i++) {
			Checker checker = checkers[i];
			// The first failing checker's own result becomes the method's result and later
			// checkers are skipped; the profile flag tests below are skipped too, because that
			// result is false.
			CheckResult childCheckResult = checker.check();
			if (!childCheckResult.getResult()) {
				// チェック結果がエラーの場合
				result = childCheckResult;
				break;
			}

			if (checker instanceof FileNameChecker) {
				// チェック対象ファイルリストを保管
				checkFileInfoList = ((FileNameChecker)checker).getTargetFileList();
				
				for (int ii = 0; ii < checkFileInfoList.length; ii++) {
					CheckFileInfo checkFileInfo = checkFileInfoList[ii];
					
					File file = checkFileInfo.getFile();
					
					try {
						// Exifデータの取得
						JpegImageMetaDataSet metaDataSet = (JpegImageMetaDataSet)new JpegImageMetaDataParser().parse(file);
						if (metaDataSet != null) {
							// ブロック長エラーが存在するかどうかチェック
							if (metaDataSet.get("error") != null && metaDataSet.get("error").equals("blockLengthError")) {
								// エラーの場合は異常終了とする。
								result.setResultDetail(DataCheckResult.NoRGBColorProfile);
								result.setResult(false);
								return result;
							}
							
							// Copies the parsed metadata into the shared CheckFileInfo, which the
							// later checkers and the accessors read.
							checkFileInfo.setColors(metaDataSet.getColors());
							checkFileInfo.setWidth(metaDataSet.getWidth());
							checkFileInfo.setHeight(metaDataSet.getHeight());
							checkFileInfo.setSizeX(metaDataSet.getXSize());
							checkFileInfo.setSizeY(metaDataSet.getYSize());
							checkFileInfo.setColorProfile(metaDataSet.getColorProfile());
							checkFileInfo.setResolution(metaDataSet.getResolution());
						} else {
							// Exifデータの取得に失敗した場合は異常終了とする
							result.setResultDetail(DataCheckResult.InvalidJpegImage);
							result.setResult(false);
							return result;
						}
						
					} catch (JpegProcessingException e) {
						// Exifデータの取得に失敗した場合は異常終了とする
						result.setResultDetail(DataCheckResult.InvalidJpegImage);
						result.setResult(false);
						return result;
					}					
				}
			}
		}
		
		// Runs only when every checker passed; the ColorProfileChecker flags are tested in
		// priority order (no profile, then mismatched profile, then rendering intent), and the
		// first hit sets the detail.
		if (result.getResult()) {
			for (int i = 0; i < checkers.length; i++) {
				Checker checker = checkers[i];
				if (checker instanceof ColorProfileChecker) {
					ColorProfileChecker colorProfileChecker = (ColorProfileChecker)checker;
					
					if (colorProfileChecker.isNoProfile()) {
						// カラープロファイルなしの場合
						result.setResultDetail(DataCheckResult.NotExistsColorProfile);
						result.setResult(false);
						break;
					}
					
					if (colorProfileChecker.isInvalidProfile()) {
						// 無効なカラープロファイルが含まれる場合
						result.setResultDetail(DataCheckResult.NoSameColorProfile);
						result.setResult(false);
						break;
					}
					
					if (colorProfileChecker.isInvalidRenderingIntent()) {
						// 無効な知覚的レンダリングインテントが含まれる場合
						result.setResultDetail(DataCheckResult.InvalidRenderingIntent);
						result.setResult(false);
						break;
					}
				}
			}
		}

		if (selectedProductSpec.length > 0) {
			result.setDetectedSpecList(selectedProductSpec);
		}
		
		// The list stays empty when a checker failed before FileNameChecker; the result then gets
		// a plain sorted directory listing without metadata, which is null if the directory cannot
		// be listed.
		if (checkFileInfoList.length == 0) {
			checkFileInfoList = getTargetFileListForGalleryBoxCheck();
		}
		result.setCheckFileInfoList(checkFileInfoList);

		return result;
	}
	
	/**
	 * ギャラリーボックスチェック実施
	 * @return チェック結果
	 */
	public CheckResult galleryBoxCheck() throws Exception {
		CheckResult result = new CheckResult();
		result.setResult(true);
		
		// Replaces this instance's checker chain; below, the color profile check uses
		// checkGalleryBox() instead of check().
		checkers = new Checker[3];
		
		checkers[0] = new DirectoryChecker();
		
		checkers[1] = new FileExistsChecker();
		
		checkers[2] = new ColorProfileChecker(this);
		
		for (int i = 0; i < checkers.length; i++) {
			Checker checker = checkers[i];
			CheckResult childCheckResult;
			
			if (checker instanceof ColorProfileChecker) {
				// カラープロファイルのチェック（ギャラリーボックス用のチェック）
				childCheckResult = ((ColorProfileChecker)checker).checkGalleryBox();
			} else {
				// それ以外の場合
				childCheckResult = checker.check();
			}
			
			if (!childCheckResult.getResult()) {
				// チェック結果がエラーの場合
				result = childCheckResult;
				break;
			}
			
			if (checker instanceof FileExistsChecker) {
				// チェック対象ファイルリスト（ギャラリーボックス用）を取得
				checkFileInfoList = getTargetFileListForGalleryBoxCheck();
				
				// Example: 13 images fail with InvalidImageFileCount, while 1 to 12 continue to
				// metadata loading.
				if (checkFileInfoList.length < 1 || checkFileInfoList.length > GalleryBoxMaxFileCount) {
					// チェック対象ファイルがない、もしくは１２より多い場合
					result.setResultDetail(DataCheckResult.InvalidImageFileCount);
					result.setResult(false);
					return result;
				}
				
				for (int ii = 0; ii < checkFileInfoList.length; ii++) {
					CheckFileInfo checkFileInfo = checkFileInfoList[ii];
					
					File file = checkFileInfo.getFile();
					
					try {
						// Exifデータの取得
						JpegImageMetaDataSet metaDataSet = (JpegImageMetaDataSet)new JpegImageMetaDataParser().parse(file);
						if (metaDataSet != null) {
							// ブロック長エラーが存在するかどうかチェック
							if (metaDataSet.get("error") != null && metaDataSet.get("error").equals("blockLengthError")) {
								// エラーの場合は異常終了とする。
								result.setResultDetail(DataCheckResult.NoRGBColorProfile);
								result.setResult(false);
								return result;
							}
							
							checkFileInfo.setColors(metaDataSet.getColors());
							checkFileInfo.setWidth(metaDataSet.getWidth());
							checkFileInfo.setHeight(metaDataSet.getHeight());
							checkFileInfo.setSizeX(metaDataSet.getXSize());
							checkFileInfo.setSizeY(metaDataSet.getYSize());
							checkFileInfo.setColorProfile(metaDataSet.getColorProfile());
							checkFileInfo.setResolution(metaDataSet.getResolution());
						} else {
							// Exifデータの取得に失敗した場合は異常終了とする
							result.setResultDetail(DataCheckResult.InvalidJpegImage);
							result.setResult(false);
							return result;
						}
						
					} catch (JpegProcessingException e) {
						// Exifデータの取得に失敗した場合は異常終了とする
						result.setResultDetail(DataCheckResult.InvalidJpegImage);
						result.setResult(false);
						return result;
					}					
				}
			}
		}
		
		// Same flag tests as check(), except that a mismatched profile is not an error here.
		if (result.getResult()) {
			for (int i = 0; i < checkers.length; i++) {
				Checker checker = checkers[i];
				if (checker instanceof ColorProfileChecker) {
					ColorProfileChecker colorProfileChecker = (ColorProfileChecker)checker;
					
					if (colorProfileChecker.isNoProfile()) {
						// カラープロファイルなしの場合
						result.setResultDetail(DataCheckResult.NotExistsColorProfile);
						result.setResult(false);
						break;
					}
					
					if (colorProfileChecker.isInvalidProfile()) {
						// 無効なカラープロファイルが含まれる場合（ギャラリーボックスではエラーとしない）
					}
					
					if (colorProfileChecker.isInvalidRenderingIntent()) {
						// 無効な知覚的レンダリングインテントが含まれる場合
						result.setResultDetail(DataCheckResult.InvalidRenderingIntent);
						result.setResult(false);
						break;
					}
				}
			}
		}
		
		// From here on the code also runs when a checker or flag failed via break, so the result
		// still carries the file list and any matched specs.
		result.setCheckFileInfoList(checkFileInfoList);
		
		// 商品の取得
		List matchList = new ArrayList();
		ApplicationConfig config = Application.getInstance().getContext().getConfig();
		// Products come from the configuration for the user's locale; only those whose galleryBox
		// attribute is true are considered.
		Language language = config.getProductConfig().getLanguage(config.getUserConfig().getLocaleName());
		for (Iterator i = language.getProductSet().keySet().iterator(); i.hasNext();) {
			Product product = (Product)language.getProductSet().get(i.next());
			boolean isGalleryBox = AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "galleryBox");
			
			if (!isGalleryBox) {
				// ギャラリーボックス商品以外の場合
				continue;
			}
			
			for (Iterator ii = product.getVariationSet().keySet().iterator(); ii.hasNext();) {
				Variation variation = (Variation)product.getVariationSet().get(ii.next());
				
				for (Iterator iii = variation.getSpecSet().keySet().iterator(); iii.hasNext();) {
					Spec spec = (Spec)variation.getSpecSet().get(iii.next());
					int contentPageCount = AttributeUtils.getAttributeValueAsInt(spec.getAttributeSet(), "pageCount");
					String bookSize = AttributeUtils.getAttributeValue(variation.getAttributeSet(), "type");
					// Example: with 8 content files, every spec with pageCount 8 under a variation
					// whose type is "B6" is added; all matches are kept, not just the first.
					int count = getContentFileInfoList().length;
					if (contentPageCount == count
							&& GalleryBoxBookSize.equals(bookSize)) {
						// コンテンツのファイル数と内頁数が一致する、且つ、サイズがB6サイズの場合
						matchList.add(spec);
					}
				}
			}
		}
		
		// Converts the raw list to a typed array; an empty array means no product matched.
		Spec[] detectedSpec = new Spec[matchList.size()];
		for (int ii = 0; ii < matchList.size(); ii++) {
			detectedSpec[ii] = (Spec)matchList.get(ii);
		}
		
		result.setDetectedSpecList(detectedSpec);

		return result;
	}
	
	/**
	 * ギャラリーボックス用のチェック対象ファイルリストの取得
	 * @return チェック対象ファイルリスト
	 */
	public CheckFileInfo[] getTargetFileListForGalleryBoxCheck() {
		// Lists the target directory through FileCheckerFilenameFilter and wraps each file in a
		// CheckFileInfo that holds only the file; File.listFiles returns null for a path that is
		// not a directory or on an I/O error, and this method then returns null.
		String directoryName = Application.getInstance().getContext().getTargetDirectoryName();
		File directory = new File(directoryName);
		
		File[] targetFileList = directory.listFiles(new FileCheckerFilenameFilter());
		if (targetFileList != null) {
			List fileList = new ArrayList();
			for (int i = 0; i < targetFileList.length; i++) {
				fileList.add(targetFileList[i]);
			}
			
			CheckFileInfo[] result = new CheckFileInfo[fileList.size()];
			
			// Sorting before wrapping fixes the order of the result array.
			Collections.sort(fileList, new FileComparator());
			for (int iii = 0; iii < fileList.size(); iii++) {
				CheckFileInfo fileInfo = new CheckFileInfo();
				fileInfo.setFile((File)fileList.get(iii));
				result[iii] = fileInfo;
			}
			
			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * ファイルを名前で比較するクラス
	 *
	 */
	private class FileComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			File file1 = (File)o1;
			File file2 = (File)o2;
			
			// Plain case-insensitive string order, not numeric: "10.jpg" sorts before "2.jpg", and
			// "a.jpg" before "B.jpg".
			return file1.getName().compareToIgnoreCase(file2.getName());
		}
	}
	
	/**
	 * チェック対象ファイルリストの取得
	 * @return チェック対象ファイルリスト
	 */
	public CheckFileInfo[] getCheckFileInfoList() {
		return checkFileInfoList;
	}
	
	/**
	 * コンテンツのチェック対象ファイルリストの取得
	 * @return コンテンツのチェック対象ファイルリスト
	 */
	public CheckFileInfo[] getContentFileInfoList() {
		// Content pages are the files with all four additional-page flags false.
		return searchFileInfoList(false);
	}

	/**
	 * 増し頁のチェック対象ファイルリストの取得
	 * @return 増し頁のチェック対象ファイルリスト
	 */
	public CheckFileInfo[] getAdditionalFileInfoList() {
		// Matches only files flagged as additional whose cover and vellum flags are all false.
		return searchFileInfoList(true);
	}

	/**
	 * 裏表紙用増し頁のチェック対象ファイルリストの取得
	 * @return 裏表紙用増し頁のチェック対象ファイルリスト
	 */
	public CheckFileInfo[] getAdditionalBackCoverFileInfoList() {
		return searchFileInfoList(false, true, false, false);
	}

	/**
	 * 表紙用増し頁のチェック対象ファイルリストの取得
	 * @return 表紙用増し頁のチェック対象ファイルリスト
	 */
	public CheckFileInfo[] getAdditionalFrontCoverFileInfoList() {
		return searchFileInfoList(false, false, true, false);
	}
	
	/**
	 * 薄葉紙用増し頁のチェック対象ファイルリストの取得
	 * @return 薄葉紙用増し頁のチェック対象ファイルリスト
	 */
	public CheckFileInfo[] getAdditionalVellumFileInfoList() {
		return searchFileInfoList(false, false, false, true);
	}

	private CheckFileInfo[] searchFileInfoList(boolean isAdditional) {
		return searchFileInfoList(isAdditional, false, false, false);
	}

	/**
	 * Exact match on all four flags, keeping input order; for example, a file flagged both
	 * additional and back cover matches neither getAdditionalFileInfoList() nor
	 * getAdditionalBackCoverFileInfoList().
	 */
	private CheckFileInfo[] searchFileInfoList(boolean isAdditional, boolean isAdditionalBackCover, boolean isAdditionalFrontCover, boolean isAdditionalVellum) {
		List searchList = new ArrayList();
		for (int i = 0; i < checkFileInfoList.length; i++) {
			CheckFileInfo checkFileInfo = checkFileInfoList[i];
			if (checkFileInfo.isAdditionalPage() == isAdditional
					&& checkFileInfo.isAdditionalBackCoverPage() == isAdditionalBackCover
					&& checkFileInfo.isAdditionalFrontCoverPage() == isAdditionalFrontCover
					&& checkFileInfo.isAdditionalVellumPage() == isAdditionalVellum) {
				searchList.add(checkFileInfo);
			}
		}
		
		CheckFileInfo[] result = new CheckFileInfo[searchList.size()];
		for (int i = 0; i < searchList.size(); i++) {
			result[i] = (CheckFileInfo)searchList.get(i);
		}
		
		return result;
	}

	/**
	 * コンテンツの内頁数の算出
	 * 
	 * @return コンテンツの内頁数
	 */
	public int getContentPageCount() {
		// 内頁数
		int result = 0;
		
		// コンテンツのファイル数
		int count = getContentFileInfoList().length;
		
		// 内頁数の計算
		if (count > 0) {
			// Two content files are left out and each remaining file counts as two pages: 10 files
			// give (10 - 2) * 2 = 16, and zero files give 0.
			result = (count - 2) * 2;
		}
		
		return result;
	}

	/**
	 * 選択された商品ケーススペックを取得する。
	 *
	 * @return 選択された商品ケーススペック
	 */
	public Spec[] getSelectedProductCaseSpec() {
		return selectedProductCaseSpec;
	}

	/**
	 * 選択された商品ケーススペックを設定する。
	 *
	 * @param selectedProductCaseSpec 選択された商品ケーススペック
	 */
	public void setSelectedProductCaseSpec(Spec[] selectedProductCaseSpec) {
		// Stores the caller's array reference as is.
		this.selectedProductCaseSpec = selectedProductCaseSpec;
	}

	/**
	 * 選択された商品スペックを取得する。
	 *
	 * @return 選択された商品スペック
	 */
	public Spec[] getSelectedProductSpec() {
		return selectedProductSpec;
	}

	/**
	 * 選択された商品スペックを設定する。
	 *
	 * @param selectedProductSpec 選択された商品スペック
	 */
	public void setSelectedProductSpec(Spec[] selectedProductSpec) {
		// Stores the caller's array reference as is; check() later hands this same array to the
		// result.
		this.selectedProductSpec = selectedProductSpec;
	}
}
