/*
 * Lists the target directory through the jpg filter and succeeds only when at least one file
 * passes. An empty or unobtainable listing fails with the preset NotExistsFile.
 */
package jp.co.zenrefen.filechecker.datacheck.checker;

import java.io.File;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.Checker;

/**
 * ファイル存在チェッククラスです。
 * <br>
 */
public class FileExistsChecker implements Checker {

    /**
     * チェックを実行します。
     *
     * @return チェック結果
     */
    public CheckResult check() {
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.NotExistsFile);
        String targetDirectoryName = Application.getInstance().getContext().getTargetDirectoryName();
        File targetDirectory = new File(targetDirectoryName);
        
        // listFiles returns null when the path is not a directory or cannot be read, which the
        // next test treats like an empty list.
        File[] filelist = targetDirectory.listFiles(new FileCheckerFilenameFilter());
        if (filelist == null || filelist.length == 0) {
            // ファイルが存在しない（取込対象ファイルの数が０である、または一覧を取得できない）
            return result;
        }

        // 正常
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }
}
