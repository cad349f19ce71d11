/*
 * Accepts a name only when its last extension is "jpg" in any letter case and the name does not
 * begin with a dot.
 */
package jp.co.zenrefen.filechecker.datacheck.checker;

import java.io.File;
import java.io.FilenameFilter;

/**
 * ファイルチェック用のファイルフィルタクラスです。
 * <br>
 * 拡張子が.jpgのファイルのみ取り込み対象とします。<br>
 */
public class FileCheckerFilenameFilter implements FilenameFilter {

    /**
     * フィルタ対象を受け付けるか判定します。
     *
     * @param dir 対象ファイルが属するディレクトリ
     * @param name 対象ファイル名(拡張子を含む)
     * @return 受け付ける場合<code>true</code>
     */
    public boolean accept(File dir, String name) {
        // 拡張子がjpgのファイルのみ取り込む
        int pos = name.indexOf('.');
        // indexOf gives -1 when there is no dot and 0 for a leading dot, so "readme" and ".jpg"
        // are both rejected.
        if (pos <= 0) {
            // ドットファイル、または拡張子なし
            return false;
        }
        // The last dot decides the extension: "a.b.JPG" is accepted, while "a.jpg.bak" is
        // rejected.
        pos = name.lastIndexOf('.');
        String extension = name.substring(pos + 1).toLowerCase();
        if (extension.equals("jpg")) {
            return true;
        }
        return false;
    }

}
