/*
 * Reads the target directory name from the application context and reports Ok only when that path
 * is an existing directory. Otherwise the result keeps its preset of false with NotDirectory.
 */
package jp.co.zenrefen.filechecker.datacheck.checker;

import java.io.File;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.Checker;

/**
 * ディレクトリのチェッククラスです。
 * <br>
 */
public class DirectoryChecker implements Checker {

    /**
     * チェックを実行します。
     *
     * @return チェック結果
     */
    public CheckResult check() {
        CheckResult result = new CheckResult();
        // The failure detail is set up front so the early return below needs no further setting.
        result.setResult(false);
        result.setResultDetail(DataCheckResult.NotDirectory);
        ApplicationContext context = Application.getInstance().getContext();
        String targetDirectoryName = context.getTargetDirectoryName();
        File targetDirectory = new File(targetDirectoryName);
        
        // isDirectory() is false both for a path that does not exist and for a regular file.
        if (!targetDirectory.isDirectory()) {
            // ディレクトリではない
            return result;
        }
        
        // 正常
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }
}
