/*
 * Validates the jpg file names in the target directory and keeps the listing in targetFileList,
 * which getTargetFileList() reads afterwards. Numeric names must all have 4 digits or all have 6.
 * Any other name must equal, ignoring case, a file name configured as an additional, back cover,
 * front cover or vellum page for some product in the user's locale language. Parsed page numbers
 * must then form a gap-free run starting at 0. getTargetFileList() turns the listing into
 * CheckFileInfo entries, grouped and sorted by category.
 */
package jp.co.zenrefen.filechecker.datacheck.checker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.ProductConfig;
import jp.co.zenrefen.filechecker.config.element.product.BackCoverPage;
import jp.co.zenrefen.filechecker.config.element.product.FrontCoverPage;
import jp.co.zenrefen.filechecker.config.element.product.Language;
import jp.co.zenrefen.filechecker.config.element.product.Page;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.VellumPage;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.Checker;
import jp.co.zenrefen.filechecker.datacheck.PageNumberPair;

/**
 * ファイル名のチェッククラスです。
 * <br>
 */
public class FileNameChecker implements Checker {

    /**
     * Every use compiles this with CASE_INSENSITIVE, so "0001.JPG" counts as numeric too.
     */
    private static final String TARGET_FILE_NAME_PATTERN = "^\\d+\\.jpg$"; 

    /**
     * Filled only by check(); until check() has listed the directory, getTargetFileList() returns
     * null.
     */
    private File[] targetFileList = null;
    
    /**
     * チェックを実行します。
     *
     * @return チェック結果
     */
    public CheckResult check() {
        CheckResult result = new CheckResult();
        result.setResult(false);
        // This preset is what the null-listing exit below returns.
        result.setResultDetail(DataCheckResult.NotExistsFile);
        String targetDirectoryName = Application.getInstance().getContext().getTargetDirectoryName();
        File targetDirectory = new File(targetDirectoryName);

        targetFileList = targetDirectory.listFiles(new FileCheckerFilenameFilter());
        if (targetFileList == null) {
            // ファイル一覧を取得できない
            return result;
        }

        // Three counts over the same list: for 0001.jpg, 0203.jpg and cover.jpg they are 2, 0 and
        // 2.
        int fileCount4Digit = getFileNameMatchCount(targetFileList, "^\\d\\d\\d\\d\\.jpg$");
        int fileCount6Digit = getFileNameMatchCount(targetFileList, "^\\d\\d\\d\\d\\d\\d\\.jpg$");
        int fileCountAnyDigit = getFileNameMatchCount(targetFileList, TARGET_FILE_NAME_PATTERN);

        // Names of other digit lengths, such as 123.jpg, do not rescue this case: with no 4- or
        // 6-digit name the result is NotExistsFile.
        if (fileCount4Digit == 0 && fileCount6Digit == 0) {
            // ファイル名が４桁でも６桁でもない場合
            result.setResultDetail(DataCheckResult.NotExistsFile);
            return result;
        }
        if (fileCount4Digit > 0 && fileCount6Digit > 0) {
            // ４桁ファイルと６桁ファイルが混在したらエラー
            result.setResultDetail(DataCheckResult.MixedPageDigit);
            return result;
        }

        // For example, 0001.jpg with 12345.jpg gives 1 + 0 against 2, so the 5-digit name is
        // rejected.
        if (fileCount4Digit + fileCount6Digit != fileCountAnyDigit) {
            // jpgファイルのうち4桁、6桁以外のファイル名の物があればエラー
            result.setResultDetail(DataCheckResult.InvalidFileName);
            return result;
        }

        // The configuration lists are only built when some jpg name is not purely numeric.
        if (targetFileList.length > fileCountAnyDigit) {
            List fileNameList = getAdditionalTargetFileList();
            List backCoverFileNameList = getAdditionalBackCoverTargetFileList();
            List frontCoverFileNameList = getAdditionalFrontCoverTargetFileList();
            List vellumFileNameList = getAdditionalVellumTargetFileList();
            Pattern p = Pattern.compile(TARGET_FILE_NAME_PATTERN, Pattern.CASE_INSENSITIVE);
            for (int i = 0; i < targetFileList.length; i++) {
                boolean additionalPage = false;
                boolean additionalBackCoverPage = false;
                boolean additionalFrontCoverPage = false;
                boolean additionalVellumPage = false;
                Matcher m = p.matcher(targetFileList[i].getName());
                // Numeric names were validated above, so only the other names need a configured
                // match.
                if (!m.find()) {
                    for (int ii = 0; ii < fileNameList.size(); ii++) {
                        if (targetFileList[i].getName().equalsIgnoreCase(fileNameList.get(ii).toString())) {
                            additionalPage = true;
                            break;
                        }
                    }
                    for (int ii = 0; ii < backCoverFileNameList.size(); ii++) {
                        if (targetFileList[i].getName().equalsIgnoreCase(backCoverFileNameList.get(ii).toString())) {
                            additionalBackCoverPage = true;
                            break;
                        }
                    }
                    for (int ii = 0; ii < frontCoverFileNameList.size(); ii++) {
                        if (targetFileList[i].getName().equalsIgnoreCase(frontCoverFileNameList.get(ii).toString())) {
                            additionalFrontCoverPage = true;
                            break;
                        }
                    }
                    for (int ii = 0; ii < vellumFileNameList.size(); ii++) {
                        if (targetFileList[i].getName().equalsIgnoreCase(vellumFileNameList.get(ii).toString())) {
                            additionalVellumPage = true;
                            break;
                        }
                    }
                    // The first name found in none of the four configured lists fails the whole
                    // check.
                    if (!additionalPage && !additionalBackCoverPage && !additionalFrontCoverPage && !additionalVellumPage) {
                        result.setResultDetail(DataCheckResult.InvalidFileName);
                        return result;
                    }
                }
            }
        }

        // ページ連番チェック
        SortedMap pageMap = new TreeMap();
        int pageZeroCount = 0;
        int pageTotalZeroCount = 0;
        for (int i = 0; i < targetFileList.length; i++) {
            // Files for which no pair is returned are left out of the sequence check.
            PageNumberPair pnp = PageNumberPair.getPageNumberPair(targetFileList[i].getName());
            if (pnp != null) {
                // A right page above 0 must directly follow the left: 3 and 4 pass, while 3 and 5
                // fail with InvalidFileName.
                if (pnp.getRightPageNumber() > 0
                    && (pnp.getLeftPageNumber() + 1) != pnp.getRightPageNumber()) {
                    result.setResultDetail(DataCheckResult.InvalidFileName);
                    return result;
                }
                // A nonzero left page with a zero right page is counted, and more than one such
                // file fails below.
                if (pnp.getLeftPageNumber() != 0 && pnp.getRightPageNumber() == 0) {
                    pageZeroCount++;
                }
                if (pnp.getLeftPageNumber() == 0 && pnp.getRightPageNumber() == 0) {
                    pageTotalZeroCount++;
                }

                // Both numbers are entered, so a pair with right page 0 also puts 0 into the set.
                Integer page1 = new Integer(pnp.getLeftPageNumber());
                Integer page2 = new Integer(pnp.getRightPageNumber());
                pageMap.put(page1, page1);
                pageMap.put(page2, page2);
            }
        }
        if (pageZeroCount > 1) {
            result.setResultDetail(DataCheckResult.InvalidFileName);
            return result;
        }
        // Walks the sorted numbers expecting 0, 1, 2 and so on: {0,1,2,4} fails on reaching 4.
        int pn = 0;
        for (Iterator ite = pageMap.values().iterator(); ite.hasNext();) {
            Integer pageNumber = (Integer)ite.next();
            if (pn != pageNumber.intValue()) {
                // 0から始まる連番の途中が抜けている
                result.setResultDetail(DataCheckResult.InvalidImageFileCount);
                return result;
            }
            pn++;
        }
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }

    /**
     * Because the patterns are anchored with ^ and $, find() only matches the whole name; case is
     * ignored.
     */
    private int getFileNameMatchCount(File[] files, String targetNamePattern) {
        int result = 0;
        Pattern p = Pattern.compile(targetNamePattern, Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < files.length; i++) {
            Matcher m = p.matcher(files[i].getName());
            if (m.find()) {
                result++;
            }
        }
        return result;
    }

    /**
     * チェック対象のファイルリストを取得します。
     *
     * @return チェック対象のファイルのリスト
     */
    public CheckFileInfo[] getTargetFileList() {
        // Returns null when check() has not run or could not list the directory.
        if (targetFileList != null) {
            List paperFileList = new ArrayList();
            List pdList = new ArrayList();
            List pusBackCoverList = new ArrayList();
            List pusFrontCoverList = new ArrayList();
            List pusVellumList = new ArrayList();
            
            List pdFileNameList = getAdditionalTargetFileList();
            List pusBackCoverFileNameList = getAdditionalBackCoverTargetFileList();
            List pusFrontCoverFileNameList = getAdditionalFrontCoverTargetFileList();
            List pusVellumFileNameList = getAdditionalVellumTargetFileList();
            
            Pattern p = Pattern.compile(TARGET_FILE_NAME_PATTERN, Pattern.CASE_INSENSITIVE);
            for (int i = 0; i < targetFileList.length; i++) {
                Matcher m = p.matcher(targetFileList[i].getName());
                // A non-numeric name is added once for each configured list it matches, so a name
                // found in two lists appears twice in the result.
                if (m.find()) {
                    paperFileList.add(targetFileList[i]);
                } else {
                    for (int ii = 0; ii < pdFileNameList.size(); ii++) {
                        if (targetFileList[i].getName().equalsIgnoreCase(pdFileNameList.get(ii).toString())) {
                            pdList.add(targetFileList[i]);
                        }
                    }
                    for (int ii = 0; ii < pusBackCoverFileNameList.size(); ii++) {
                        if (targetFileList[i].getName().equalsIgnoreCase(pusBackCoverFileNameList.get(ii).toString())) {
                            pusBackCoverList.add(targetFileList[i]);
                        }
                    }
                    for (int ii = 0; ii < pusFrontCoverFileNameList.size(); ii++) {
                        if (targetFileList[i].getName().equalsIgnoreCase(pusFrontCoverFileNameList.get(ii).toString())) {
                            pusFrontCoverList.add(targetFileList[i]);
                        }
                    }
                    for (int ii = 0; ii < pusVellumFileNameList.size(); ii++) {
                        if (targetFileList[i].getName().equalsIgnoreCase(pusVellumFileNameList.get(ii).toString())) {
                            pusVellumList.add(targetFileList[i]);
                        }
                    }
                }
            }
            // Sized to the five lists combined; a file matching no category gets no entry.
            CheckFileInfo[] result = new CheckFileInfo[paperFileList.size() + pdList.size() +
                                                       pusBackCoverList.size() + pusFrontCoverList.size() +  pusVellumList.size()];

            int resultCount = 0;
            // Entries come in this order: numeric pages, then additional, back cover, front cover
            // and vellum pages, each sorted by name ignoring case. With names of equal width,
            // 0002.jpg sorts before 0010.jpg, as the numbers do.
            Collections.sort(paperFileList, new FileComparator());
            for (int iii = 0; iii < paperFileList.size(); iii++) {
                CheckFileInfo cfi = new CheckFileInfo();
                cfi.setFile((File)paperFileList.get(iii));
                result[resultCount] = cfi;
                resultCount++;
            }
            
            Collections.sort(pdList, new FileComparator());
            for (int iii = 0; iii < pdList.size(); iii++) {
                CheckFileInfo cfi = new CheckFileInfo();
                cfi.setFile((File)pdList.get(iii));
                cfi.setAdditionalPage(true);
                result[resultCount] = cfi;
                resultCount++;
            }
            
            Collections.sort(pusBackCoverList, new FileComparator());
            for (int iii = 0; iii < pusBackCoverList.size(); iii++) {
                CheckFileInfo cfi = new CheckFileInfo();
                cfi.setFile((File)pusBackCoverList.get(iii));
                cfi.setAdditionalBackCoverPage(true);
                result[resultCount] = cfi;
                resultCount++;
            }
            
            Collections.sort(pusFrontCoverList, new FileComparator());
            for (int iii = 0; iii < pusFrontCoverList.size(); iii++) {
                CheckFileInfo cfi = new CheckFileInfo();
                cfi.setFile((File)pusFrontCoverList.get(iii));
                cfi.setAdditionalFrontCoverPage(true);
                result[resultCount] = cfi;
                resultCount++;
            }
            
            Collections.sort(pusVellumList, new FileComparator());
            for (int iii = 0; iii < pusVellumList.size(); iii++) {
                CheckFileInfo cfi = new CheckFileInfo();
                cfi.setFile((File)pusVellumList.get(iii));
                cfi.setAdditionalVellumPage(true);
                result[resultCount] = cfi;
                resultCount++;
            }
            return result;
        }
        return null;
    }
    
    /**
     * Orders File objects by name, ignoring case; the raw Comparator casts both arguments to File.
     */
    private class FileComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            File file1 = (File)o1;
            File file2 = (File)o2;

            return file1.getName().compareToIgnoreCase(file2.getName());
        }
        
    }
    
    /**
     * Gathers the distinct file names of additional pages across every product for the user's
     * locale language. Duplicates are detected with exact equals, and the first occurrence's order
     * is kept.
     */
    private List getAdditionalTargetFileList() {

        List result = new ArrayList();

        ProductConfig pc = Application.getInstance().getContext().getConfig().getProductConfig();
        String language = Application.getInstance().getContext().getConfig().getUserConfig().getLocaleName();
        Language l = pc.getLanguage(language);
        Map productSet = l.getProductSet();
        Iterator i = productSet.keySet().iterator();
        while (i.hasNext()) {
            Product p = (Product)productSet.get(i.next());
            
            SortedMap pSet = p.getAdditionalPageSet();
            Iterator ii = pSet.values().iterator();
            while (ii.hasNext()) {
                Page page = (Page)ii.next();
                String temp = page.getFileName();
                boolean find = false;
                for (int iii = 0; iii < result.size(); iii++) {
                    if (result.get(iii).equals(temp)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    result.add(temp);
                }
            }
        }
        return result;
    }
    
    /**
     * Same collection as above for back cover pages.
     */
    private List getAdditionalBackCoverTargetFileList() {

        List result = new ArrayList();

        ProductConfig pc = Application.getInstance().getContext().getConfig().getProductConfig();
        String language = Application.getInstance().getContext().getConfig().getUserConfig().getLocaleName();
        Language l = pc.getLanguage(language);
        Map productSet = l.getProductSet();
        Iterator i = productSet.keySet().iterator();
        while (i.hasNext()) {
            Product p = (Product)productSet.get(i.next());
            
            SortedMap pSet = p.getAdditionalBackCoverPageSet();
            Iterator ii = pSet.values().iterator();
            while (ii.hasNext()) {
                BackCoverPage page = (BackCoverPage)ii.next();
                String temp = page.getFileName();
                boolean find = false;
                for (int iii = 0; iii < result.size(); iii++) {
                    if (result.get(iii).equals(temp)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    result.add(temp);
                }
            }
        }
        return result;
    }
    
    /**
     * Same collection as above for front cover pages.
     */
    private List getAdditionalFrontCoverTargetFileList() {

        List result = new ArrayList();

        ProductConfig pc = Application.getInstance().getContext().getConfig().getProductConfig();
        String language = Application.getInstance().getContext().getConfig().getUserConfig().getLocaleName();
        Language l = pc.getLanguage(language);
        Map productSet = l.getProductSet();
        Iterator i = productSet.keySet().iterator();
        while (i.hasNext()) {
            Product p = (Product)productSet.get(i.next());
            
            SortedMap pSet = p.getAdditionalFrontCoverPageSet();
            Iterator ii = pSet.values().iterator();
            while (ii.hasNext()) {
                FrontCoverPage page = (FrontCoverPage)ii.next();
                String temp = page.getFileName();
                boolean find = false;
                for (int iii = 0; iii < result.size(); iii++) {
                    if (result.get(iii).equals(temp)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    result.add(temp);
                }
            }
        }
        return result;
    }
    
    /**
     * Same collection as above for vellum pages.
     */
    private List getAdditionalVellumTargetFileList() {

        List result = new ArrayList();

        ProductConfig pc = Application.getInstance().getContext().getConfig().getProductConfig();
        String language = Application.getInstance().getContext().getConfig().getUserConfig().getLocaleName();
        Language l = pc.getLanguage(language);
        Map productSet = l.getProductSet();
        Iterator i = productSet.keySet().iterator();
        while (i.hasNext()) {
            Product p = (Product)productSet.get(i.next());
            
            SortedMap pSet = p.getAdditionalVellumPageSet();
            Iterator ii = pSet.values().iterator();
            while (ii.hasNext()) {
                VellumPage page = (VellumPage)ii.next();
                String temp = page.getFileName();
                boolean find = false;
                for (int iii = 0; iii < result.size(); iii++) {
                    if (result.get(iii).equals(temp)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    result.add(temp);
                }
            }
        }
        return result;
    }
}
