/*
 * Turns a page image file name made only of digits plus ".jpg" into a left and a right page number
 * by splitting the digit string in half. getPageNumberPair() does the name match, and the
 * constructor does the split.
 */
package jp.co.zenrefen.filechecker.datacheck;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * ファイル名から取得したページ番号を保持するクラス。<br/>
 * 左側のページ番号と右側のページ番号のペア。
 *
 */
public class PageNumberPair {
	
	/**
	 * ファイル名のパターン（ファイル名からページ番号を取得するため）
	 */
	private static final String FILE_NAME_PATTERN = "^(\\d*)\\.jpg$";
	
	/**
	 * リアルページ番号の左側のページを表すページ番号
	 */
	private int leftPageNumber;
	
	/**
	 * リアルページ番号の右側のページを表すページ番号
	 */
	private int rightPageNumber;
	
	/**
	 * コンストラクタ
	 * @param value ページ設定値
	 */
	public PageNumberPair(String value) {
		initialize(value);
	}

	/**
	 * 初期化処理<br/>
	 * 桁数が偶数の場合のみ、前半を左側、後半を右側のページ番号とする。
	 * @param value ページ設定値
	 */
	private void initialize(String value) {
		leftPageNumber = 0;
		rightPageNumber = 0;
		
		// Odd-length or empty input leaves both numbers at 0: "1213" gives left 12 and right 13,
		// while "123" gives 0 and 0. A half too large for an int makes Integer.valueOf throw
		// NumberFormatException.
		if (!StringUtils.isEmpty(value)
				&& value.length() % 2 == 0) {
			leftPageNumber = Integer.valueOf(value.substring(0, value.length() / 2));
			rightPageNumber = Integer.valueOf(value.substring(value.length() / 2, value.length()));
		}
	}
	
	/**
	 * リアルページ番号の左側のページを表すページ番号を取得する。
	 *
	 * @return リアルページ番号の左側のページを表すページ番号
	 */
	public int getLeftPageNumber() {
		return leftPageNumber;
	}

	/**
	 * リアルページ番号の右側のページを表すページ番号を取得する。
	 *
	 * @return リアルページ番号の右側のページを表すページ番号
	 */
	public int getRightPageNumber() {
		return rightPageNumber;
	}

	/**
	 * ファイル名から左右のページ番号を取得<br/>
	 * <p>
	 * fileNameから以下の内容のパターンを取得する。<br/>
	 * 該当するものが無い場合はnullを戻す。<br/>
	 * ##.jpg<br/>
	 * (##：ページ番号)
	 * </p>
	 * 
	 * @param fileName ファイル名
	 * @return 左右のページ番号
	 */
	public static PageNumberPair getPageNumberPair(String fileName) {
		PageNumberPair result = null;
		
		// Anchored and case-insensitive, so "0405.JPG" matches, but "p0405.jpg" and "0405.jpeg"
		// return null.
		Pattern pattern = Pattern.compile(FILE_NAME_PATTERN, Pattern.CASE_INSENSITIVE);	
		Matcher matcher = pattern.matcher(fileName);
		if (matcher.find() && matcher.groupCount() > 0) {
			String pageNumberPair = matcher.group(1);
			// A bare ".jpg" matches with an empty group and also returns null.
			if (!StringUtils.isEmpty(pageNumberPair)) {
				result = new PageNumberPair(pageNumberPair);
			}
		}
		
		return result;
	}
}
