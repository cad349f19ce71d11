/*
 * Checks the color data of every file held by the parent checker, and records profile problems in
 * three flags that callers read through the getters after a check. Any file whose color count is
 * not 3 ends the check at once with NoRGBColorProfile. check() parses the first file's ICC profile
 * as the reference and writes it back onto that file's info. It then compares whether each later
 * file has a profile, and its description, against that reference. checkGalleryBox() parses each
 * file on its own and makes no comparison. Neither check method calls initialize(), so a flag set
 * by an earlier run stays true.
 */
package jp.co.zenrefen.filechecker.datacheck.checker;

import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.Checker;
import jp.co.zenrefen.filechecker.datacheck.DataChecker;
import jp.co.zenrefen.filechecker.image.ICCProfile;

/**
 * カラープロファイルのチェッククラスです。
 * <br>
 */
public class ColorProfileChecker implements Checker {

    /**
     * Supplies the file list that both check methods walk.
     */
    private DataChecker parentDataChecker;

    /**
     * Each flag only goes from false to true during a check; initialize() is the only place that
     * clears them.
     */
    private boolean noProfile;
    private boolean invalidProfile;
    private boolean invalidRenderingIntent;

    /**
     * コンストラクタ。
     *
     * @param parent 親のデータチェッカー
     */
    public ColorProfileChecker(DataChecker parent) {
        this.parentDataChecker = parent;
        initialize();
    }

    protected void initialize() {
        noProfile = false;
        invalidProfile = false;
        invalidRenderingIntent = false;
    }

    /**
     * チェックを実行します。
     *
     * @return チェック結果
     */
    public CheckResult check() {
        // The result starts as failed with Uncheck and is only overwritten by the non-RGB exit or
        // by the final Ok.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);

        // icc1 keeps the first file's parse for the whole loop as the reference, while icc2 is
        // reused for every later file.
        ICCProfile icc1 = new ICCProfile();
        ICCProfile icc2 = new ICCProfile();
        for (int i = 0; i < parentDataChecker.getCheckFileInfoList().length; i++) {
            CheckFileInfo cfi = parentDataChecker.getCheckFileInfoList()[i];

            // This test runs before the skip below, so every file is still checked for three
            // colors after a profile flag is set; flags already set by earlier files are kept on
            // this exit.
            if (cfi.getColors() != 3) {
                // RGBではないファイルが存在する
                result.setResultDetail(DataCheckResult.NoRGBColorProfile);
                return result;
            }

            if (i == 0) {
                icc1.parse(cfi.getColorProfile());
                // Only the first file's info gets its profile and description replaced here; later
                // files are parsed but not written back.
                cfi.setColorProfile(icc1.getProfile());
                cfi.setDescription(icc1.getDescription());

                if (icc1.getProfile() == null) {
                    noProfile = true;
                }

                if (!checkRenderingIntentFormat(icc1.getRenderingIntent())) {
                    invalidRenderingIntent = true;
                }
            } else {
                // Once any flag is set, the remaining files skip profile parsing and comparison.
                if (noProfile || invalidProfile || invalidRenderingIntent) {
                    continue;
                }
                icc2.parse(cfi.getColorProfile());

                // Since && binds tighter than ||, this reads as a presence mismatch: exactly one
                // of the reference and the current file has a profile.
                if (icc1.getProfile() != null && icc2.getProfile() == null ||
                        icc1.getProfile() == null && icc2.getProfile() != null) {
                    invalidProfile = true;
                }
                else if (icc2.getProfile() != null && !icc1.getDescription().equals(icc2.getDescription())) {
                    invalidProfile = true;
                }

                // A later file without a profile sets noProfile as well, so a presence mismatch
                // with a profiled first file raises both noProfile and invalidProfile.
                if (icc2.getProfile() == null) {
                    noProfile = true;
                }

                if (!checkRenderingIntentFormat(icc2.getRenderingIntent())) {
                    invalidRenderingIntent = true;
                }
            }
        }

        // Ok is returned even when flags were set, because the flags, not this result, carry the
        // profile findings.
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }

    /**
     * チェックを実行します。
     *
     * @return チェック結果
     */
    public CheckResult checkGalleryBox() {
        // Every file's info gets its parsed profile and description written back. invalidProfile
        // is never set here, and no files are skipped after a flag is raised.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);

        ICCProfile icc1 = new ICCProfile();
        for (int i = 0; i < parentDataChecker.getCheckFileInfoList().length; i++) {
            CheckFileInfo cfi = parentDataChecker.getCheckFileInfoList()[i];
            
            if (cfi.getColors() != 3) {
                // RGBではないファイルが存在する
                result.setResultDetail(DataCheckResult.NoRGBColorProfile);
                return result;
            }
            
            icc1.parse(cfi.getColorProfile());
            cfi.setColorProfile(icc1.getProfile());
            cfi.setDescription(icc1.getDescription());
            
            if (icc1.getProfile() == null) {
                noProfile = true;
            }
            
            if (!checkRenderingIntentFormat(icc1.getRenderingIntent())) {
                invalidRenderingIntent = true;
            }
        }
        
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }

    /**
     * Accepts only a 4-byte value whose first three bytes are zero and whose last byte is 0 to 3:
     * {0,0,0,2} passes, while {0,0,0,4}, a 3-byte array or null fail. Bytes are signed, so a last
     * byte of 0xFF (-1) also fails.
     */
    private boolean checkRenderingIntentFormat(byte[] ri) {
        boolean result = false;
        if (ri != null && ri.length == 4) {
            result = ((ri[0] == 0x00)
                    && (ri[1] == 0x00)
                    && (ri[2] == 0x00)
                    && (0 <= ri[3] && ri[3] <= 3));
        }
        return result;
    }

    /**
     * プロファイルが定義されていないかどうか調べます。
     *
     * @return プロファイルが定義されていない場合、<code>true</code>
     */
    public boolean isNoProfile() {
        return noProfile;
    }

    /**
     * カラープロファイルが異なるかどうか調べます。
     *
     * @return カラープロファイルが異なる場合<code>true</code>
     */
    public boolean isInvalidProfile() {
        // Only check() can set this flag; checkGalleryBox() leaves it as it was.
        return invalidProfile;
    }

    /**
     * レンダリングインテントが異なるかどうか調べます。
     *
     * @return レンダリングインテントが異なる場合<code>true</code>
     */
    public boolean isInvalidRenderingIntent() {
        return invalidRenderingIntent;
    }
}
