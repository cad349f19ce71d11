/*
 * Runs a batch of PDF generations driven by an XML instruction file in which each parameter set
 * names an image directory, order-option values and an output directory. The constructor loads
 * that file and opens a log file beside it. executeAutoDrive then handles the sets in numeric
 * order: it points the shared application context at the set's image directory, runs DataChecker,
 * builds an input map of order-option values, narrows the detected specs to exactly one and writes
 * the PDF through the package-specific generator. The fields selectProductName and comboSelectName
 * carry the product-name choice from setInputValueProductName to setInputValueFromSpec and
 * getSelectedSpec within one set, and both are reset before each set. Failures are logged and
 * counted in errorCount, which decides the final dialog.
 */
package jp.co.zenrefen.filechecker.pdf;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.AutoDriveConfig;
import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.autodrive.Parameter;
import jp.co.zenrefen.filechecker.config.element.autodrive.ParameterSet;
import jp.co.zenrefen.filechecker.config.element.product.OptionItem;
import jp.co.zenrefen.filechecker.config.element.product.OrderOption;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.config.element.product.Variation;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.constants.StartupMode;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.DataChecker;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 自動生成用PDF生成クラス.
 * 
 */
public class AutoDrivePdfGenerator {

    /**
     * Application-wide context. setCommandLineContext overwrites its target directory and maker
     * identifier for each parameter set, so a value not replaced by a set stays as the previous
     * set left it.
     */
    private ApplicationContext context;

    /**
     * Parsed instruction XML, whose parameter sets are keyed by their order attribute as a string.
     */
    private AutoDriveConfig autoDriveConfig;

    /**
     * Logger named "autoDriveLog", writing to fileCheckerAutoDriveLog.txt next to the instruction
     * XML.
     */
    private Logger autoDriveLog;

    /**
     * Counts failed checks, failed spec selections, failed PDF outputs and exceptions. It is never
     * reset, so a second executeAutoDrive call on the same instance starts from the previous
     * total.
     */
    private int errorCount = 0;

    /**
     * Product name chosen for the current parameter set, either the only candidate or the XML
     * value. getSelectedSpec keeps only specs whose product offers this name, and null makes every
     * spec fail that test.
     */
    private String selectProductName;

    /**
     * Set only when several product names were detected and the XML productName equals one of
     * them. setInputValueFromSpec then reads option defaults from that product's spec instead of
     * the first detected spec.
     */
    private String comboSelectName = null;

    /**
     * コンストラクタ.
     * @throws Exception 失敗
     */
    public AutoDrivePdfGenerator() throws Exception {
        // A failure to read the instruction XML ends the process inside init, so a constructed
        // instance always holds a loaded config.
        init();
    }

    /**
     * 初期化.
     * @throws Exception 失敗
     */
    private void init() throws Exception {

        // Look&Feel設定
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        // コンテキスト設定
        context = Application.getInstance().getContext();

        // 自動生成用XML読み込み
        this.autoDriveConfig = new AutoDriveConfig();
        String autoDriveXmlPathStr = this.context.getAutoDriveInstructionFileName();
        File autoDriveXmlFile = new File(autoDriveXmlPathStr);

        // ロガー設定
        this.autoDriveLog = Logger.getLogger("autoDriveLog");
        // getAbsoluteFile is needed so a bare file name still has a parent folder; for example,
        // "auto.xml" run from /work puts the log at /work/fileCheckerAutoDriveLog.txt.
        String logfolder = autoDriveXmlFile.getAbsoluteFile().getParent();

        FileHandler fileHandler = new FileHandler(logfolder + File.separator + "fileCheckerAutoDriveLog.txt");
        fileHandler.setFormatter(new SimpleFormatter());
        // The logger is set up before loading so that a load failure below can still be written to
        // the log.
        this.autoDriveLog.addHandler(fileHandler);
        this.autoDriveLog.setLevel(Level.ALL);

        try {
            this.autoDriveConfig.load(autoDriveXmlFile);
        } catch (Exception e) {
            this.autoDriveLog.log(Level.WARNING, "自動生成用xmlの読み込み時にエラーが発生しました。自動生成用xmlの内容を確認してください。");

            JOptionPane.showMessageDialog(null,
                    "自動生成用xmlの読み込み時にエラーが発生したため、PDF自動生成処理を開始できませんでした。"
                            + "\n自動生成用xmlの内容を確認してください。");
            // Exits with status 0 after the user dismisses the dialog, and no parameter set is
            // processed.
            System.exit(0);
        }
    }

    /**
     * 自動出力実行.
     * 
     * @throws Exception 自動出力処理の実行に失敗
     */
    public void executeAutoDrive() throws Exception {

        // orderの数値順にソートする。
        SortedMap parameterSetMap = this.autoDriveConfig.getParameterSetMap();
        // Keys are strings, which would sort "10" before "2". They are re-keyed as Integer in a
        // TreeMap so that sets "2" and "10" run as 2 then 10. Keys that parse to the same number,
        // such as "1" and "01", become one entry, holding whichever was iterated later.
        Iterator keyIterator = parameterSetMap.keySet().iterator();
        SortedMap sortedParameterSetMap = new TreeMap();

        while (keyIterator.hasNext()) {
            String keyStr = (String) keyIterator.next();
            Integer key = new Integer(0);
            try {
                key = new Integer(keyStr);
            } catch (NumberFormatException e) {
                this.autoDriveLog.log(Level.WARNING, "自動生成用xmlのparameterSet「order」は数値で指定してください。");
                JOptionPane.showMessageDialog(null,
                        "自動生成用xmlの読み込み時にエラーが発生したため、PDF自動生成処理を開始できませんでした。"
                                + "\n自動生成用xmlのparameterSet「order」は数値で指定してください。");
                // One non-numeric order stops the whole run before the confirmation dialog, so no
                // set is processed.
                return;
            }

            sortedParameterSetMap.put(key, this.autoDriveConfig.getParameterSetMap().get(keyStr));
        }

        Frame frame = JOptionPane.getRootFrame();
        // Keeps the root frame, which owns the confirmation dialog, above other windows so the
        // prompt is not hidden.
        frame.setAlwaysOnTop(true);
        // 実行---開始メッセージ
        if (JOptionPane.showConfirmDialog(frame, "PDF自動出力処理を開始します。" + "\nチェック数：" + sortedParameterSetMap.size()
                + "件" + "\n処理終了時にはアラートが表示されます。", "FileChecker自動PDF生成", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

            this.autoDriveLog.log(Level.INFO, "自動出力開始 チェック数：" + sortedParameterSetMap.size() + "件");

            Iterator parameterSetIterator = sortedParameterSetMap.keySet().iterator();
            while (parameterSetIterator.hasNext()) {
                try {
                    ParameterSet parameterSet = (ParameterSet) sortedParameterSetMap.get(parameterSetIterator.next());
                    // 前のparameterSetの商品名選択を持ち越さない
                    this.selectProductName = null;
                    this.comboSelectName = null;

                    // The context must point at this set's image directory before DataChecker is
                    // created and run below. A set without imageDirectory or madeBy throws here,
                    // and the catch at the end of the loop counts it.
                    setCommandLineContext(parameterSet.getCommandLineParameterMap());

                    this.autoDriveLog.log(Level.INFO, parameterSet.getOrder() + "件目PDF生成開始 " + "ターゲットファイル："
                            + context.getTargetDirectoryName());

                    DataChecker dataChecker = new DataChecker();
                    CheckResult dataCheckResult = dataChecker.check();

                    if (!dataCheckResult.getResult()) {
                        // エラー
                        this.autoDriveLog.log(Level.WARNING, "JPEGチェック処理エラー：" + dataCheckResult.getErrorMessage());
                        errorCount++;
                        continue;
                    } else {
                        // jpegチェックOK
                        Map inputMap = setInputValue(parameterSet, dataCheckResult);
                        Spec selectedSpec = getSelectedSpec(dataCheckResult, parameterSet, inputMap);
                        // Null means that zero specs, or more than one, matched the input values.
                        if (selectedSpec == null) {
                            this.autoDriveLog.log(Level.WARNING, "Specが一つに絞りきれないためPDFを出力できませんでした。自動生成用xmlを確認してください。");
                            errorCount++;
                            continue;
                        }

                        // PDF failures are counted inside pdfOutputForAutoDrive rather than here,
                        // and exceptions reach the catch below.
                        pdfOutputForAutoDrive(selectedSpec, parameterSet, dataCheckResult, inputMap);
                        comboSelectName = null;
                    }

                } catch (Exception e) {
                    // An exception in one set is logged with its stack trace and counted, and the
                    // loop goes on to the next set.
                    this.autoDriveLog.log(Level.WARNING, "PDF生成中にエラーが発生しました。", e);
                    errorCount++;
                }
            }

            // 処理終了---結果を表示
            if (this.errorCount == 0) {
                this.autoDriveLog.log(Level.INFO, "全件正常に終了しました。");

                JOptionPane.showMessageDialog(null, "PDF自動出力処理が全件正常に終了しました。");
            } else {
                this.autoDriveLog.log(Level.INFO, this.errorCount + "件のエラーが発生しました。ログをご確認ください。");

                JOptionPane.showMessageDialog(null, "PDF自動出力処理が終了しました。\n" + this.errorCount + "件のエラーが発生しています。ログをご確認ください。");
            }

        }
    }

    /**
     * 
     * @param commandLineParameterMap commandLineParameterMap
     */
    private void setCommandLineContext(Map commandLineParameterMap) {
        // Both parameters must be in the map; a missing one gives a NullPointerException that the
        // caller counts as an error.
        String imageDirectory = ((Parameter) commandLineParameterMap.get("imageDirectory")).getValue();
        String madeBy = ((Parameter) commandLineParameterMap.get("madeBy")).getValue();

        this.context.setTargetDirectoryName(imageDirectory);
        // An empty madeBy leaves the identifier from startup or from the previous set unchanged.
        if (!"".equals(madeBy)) {
            this.context.setMadeByIdentifier(madeBy);
        }
    }

    /**
     * 
     * @param dataCheckResult dataCheckResult
     * @param parameterSet parameterSet
     * @param inputMap inputMap
     * @return Spec
     */
    private Spec getSelectedSpec(CheckResult dataCheckResult, ParameterSet parameterSet, Map inputMap) {

        // Collects each detected spec for which every required order option agrees with the input
        // map and whose product offers selectProductName. Only a single survivor is returned.
        Spec result = null;
        List selectSpecList = new ArrayList();
        for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {
            // 検出されたSpecのうち入力値に一致するものを集める
            Spec targetSpec = dataCheckResult.getDetectedSpecList()[i];

            // Options are iterated in the sorted map's key order, and the first failing option
            // ends the check for this spec.
            SortedMap orderOptionSet = targetSpec.getParentVariation().getParentProduct().getOrderOptionSet();

            boolean match = true;
            Iterator orderOptionIterator = orderOptionSet.values().iterator();
            while (orderOptionIterator.hasNext()) {
                OrderOption orderOption = (OrderOption) orderOptionIterator.next();

                // Options with no items, or not marked as requiring a selection, are not checked
                // and never exclude a spec.
                if (orderOption.getOptionItemSet().size() > 0) {
                    if (orderOption.isSelectionRequired()) {

                        String optionName = orderOption.getName();

                        // orderOptionName、入力値をそれぞれ比較
                        String value = "";
                        // The input value is looked up by the option's name. When it is absent the
                        // value is null, no item name equals it, and the spec fails.
                        value = (String) inputMap.get(optionName);

                        // The attribute to compare comes from the first non-blank of the product,
                        // variation and spec attribute names. With none of them, the value only
                        // has to equal one of the option's item display names.
                        if (!StringUtils.isBlank(orderOption.getProductAttributeName())) {
                            boolean optionMatch = false;
                            Product product = targetSpec.getParentVariation().getParentProduct();
                            String attributeName = orderOption.getProductAttributeName();
                            Iterator optionItemIterator = orderOption.getOptionItemSet().values().iterator();
                            while (optionItemIterator.hasNext()) {
                                OptionItem optionItem = (OptionItem) optionItemIterator.next();
                                String name = getOptionItemDisplayName(optionItem);
                                // The item whose display name equals the input supplies the
                                // expected attribute value, and the spec matches only if its
                                // product attribute equals it. For example, input "Matte" picks an
                                // item with attribute value "matte", so a product whose attribute
                                // is "gloss" is rejected.
                                if (name.equals(value)) {
                                    optionMatch = true;
                                    String attributeValue = optionItem.getAttributeValue();
                                    String orderOptionValue = AttributeUtils.getAttributeValue(product.getAttributeSet(),
                                            attributeName);
                                    match = orderOptionValue.equals(attributeValue);
                                    break;
                                }
                            }

                            // No item with the input's display name also rejects the spec.
                            if (!optionMatch) {
                                match = false;
                            }

                        } else if (!StringUtils.isBlank(orderOption.getVariationAttributeName())) {
                            boolean optionMatch = false;
                            Variation variation = targetSpec.getParentVariation();
                            String attributeName = orderOption.getVariationAttributeName();
                            Iterator optionItemIterator = orderOption.getOptionItemSet().values().iterator();
                            while (optionItemIterator.hasNext()) {
                                OptionItem optionItem = (OptionItem) optionItemIterator.next();
                                String name = getOptionItemDisplayName(optionItem);
                                if (name.equals(value)) {
                                    optionMatch = true;
                                    String attributeValue = optionItem.getAttributeValue();
                                    String orderOptionValue = AttributeUtils.getAttributeValue(variation.getAttributeSet(),
                                            attributeName);
                                    // Same comparison as the product case, made against the spec's
                                    // variation attributes.
                                    match = orderOptionValue.equals(attributeValue);
                                    break;
                                }
                            }

                            if (!optionMatch) {
                                match = false;
                            }

                        } else if (!StringUtils.isBlank(orderOption.getSpecAttributeName())) {
                            boolean optionMatch = false;
                            String attributeName = orderOption.getSpecAttributeName();
                            Iterator optionItemIterator = orderOption.getOptionItemSet().values().iterator();
                            while (optionItemIterator.hasNext()) {
                                OptionItem optionItem = (OptionItem) optionItemIterator.next();
                                String name = getOptionItemDisplayName(optionItem);
                                if (name.equals(value)) {
                                    optionMatch = true;
                                    String attributeValue = optionItem.getAttributeValue();
                                    // Same comparison, made against the spec's own attributes.
                                    String orderOptionValue = AttributeUtils.getAttributeValue(targetSpec.getAttributeSet(),
                                            attributeName);
                                    match = orderOptionValue.equals(attributeValue);
                                    break;
                                }
                            }

                            if (!optionMatch) {
                                match = false;
                            }

                        } else {
                            // Without an attribute name, the input only needs to equal one item's
                            // display name.
                            boolean optionMatch = false;
                            Iterator optionItemIterator = orderOption.getOptionItemSet().values().iterator();
                            while (optionItemIterator.hasNext()) {
                                OptionItem optionItem = (OptionItem) optionItemIterator.next();
                                String name = getOptionItemDisplayName(optionItem);
                                if (name.equals(value)) {
                                    optionMatch = true;
                                    break;
                                }
                            }

                            if (!optionMatch) {
                                match = false;
                            }

                        }

                        if (!match) {
                            break;
                        }
                    }
                }
            }

            // A spec that passed every option must also belong to the product chosen by
            // setInputValueProductName.
            if (match) {
                boolean productMatch = false;
                // 商品名が選択された商品名と一致するか
                Product product = targetSpec.getParentVariation().getParentProduct();
                OrderOption orderOption = (OrderOption) product.getOrderOptionSet().get("productName");
                if (orderOption == null) {
                    // productNameの注文オプションが無い場合は商品名で比較する
                    productMatch = product.getName().equals(this.selectProductName);
                } else {
                    // Any item of the product's productName option whose display name equals
                    // selectProductName accepts the spec.
                    Iterator optionItemIterator = orderOption.getOptionItemSet().values().iterator();
                    while (optionItemIterator.hasNext()) {
                        OptionItem optionItem = (OptionItem) optionItemIterator.next();
                        String name = getOptionItemDisplayName(optionItem);
                        if (name.equals(this.selectProductName)) {
                            productMatch = true;
                        }
                    }
                }

                if (productMatch) {
                    selectSpecList.add(targetSpec);
                }
            }
        }

        // 検出したSpecが一つ以外は出力できない
        if (selectSpecList.size() == 1) {
            // Exactly one survivor is returned. For example, two specs that differ only in an
            // unchecked option both survive, and the result stays null.
            result = (Spec) selectSpecList.get(0);
        }

        return result;
    }

    /**
     * 
     * @param optionItem optionItem
     * @return 表示名
     */
    private String getOptionItemDisplayName(OptionItem optionItem) {
        // Items with a non-blank message ID use the resolved message text instead of their name.
        // Every comparison in this class against XML values is therefore made on this display
        // text.
        String result = optionItem.getName();

        // メッセージIDが存在する場合はメッセージから取得
        if (!StringUtils.isBlank(optionItem.getMessageId())) {
            result = ApplicationUtils.getMessage(optionItem.getMessageId());
        }

        return result;
    }

    /**
     * 
     * @param detectedSpec detectedSpec
     * @param parameterSet parameterSet
     * @param dataCheckResult dataCheckResult
     * @param inputMap inputMap
     */
    private void pdfOutputForAutoDrive(Spec detectedSpec, ParameterSet parameterSet, CheckResult dataCheckResult, Map inputMap) {
        // One timestamp is passed to the generator for this PDF.
        Date nowDate = new Date();
        PdfGenerator pdf = null;
        // isTempChange records that the product's caseInclude and coverWritesCase were overwritten
        // and must be restored after output.
        boolean isTempChange = false;
        String tempCaseInc = "";
        String tempCoverWritesCase = "";

        /* noCoverの商品でCONTE指定ではない場合
        checkFileInfoListにadditionalPageがついたら処理する。*/
        if ((AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(), "noCover"))
                && !isConte(detectedSpec, dataCheckResult)) {
            // For a noCover product that is not a conte, the file list is rebuilt with additional
            // pages first. The isConte call also stores the conte flag on the spec.
            CheckFileInfo[] infoList = new CheckFileInfo[dataCheckResult.getCheckFileInfoList().length];
            // 追加ページを先頭から置き、それ以外のファイルはその後ろに順に置く
            int additionalIndex = 0;
            int infoListIndex = 0;
            // The first pass counts additional pages so that the other files start right after
            // them. For example, files P1, A, P2, where A is additional, give a count of 1 and the
            // new order A, P1, P2.
            for (int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
                if (dataCheckResult.getCheckFileInfoList()[i].isAdditionalPage()) {
                    infoListIndex++;
                }
            }
            for (int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
                CheckFileInfo info = dataCheckResult.getCheckFileInfoList()[i];
                if (info.isAdditionalPage()) {
                    // The additional-page flag is cleared on the CheckFileInfo object itself, so
                    // the generator handles the page as a normal one.
                    info.setAdditionalPage(false);
                    // 元の値は最初の追加ページでのみ保存する
                    if (!isTempChange) {
                        tempCaseInc = ((Attribute) detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get(
                                "caseInclude")).getValue();
                        tempCoverWritesCase = ((Attribute) detectedSpec.getParentVariation().getParentProduct().getAttributeSet()
                                .get("coverWritesCase")).getValue();
                    }
                    // While additional pages are present, the product is given caseInclude "false"
                    // and coverWritesCase "true". Both attributes must exist, or a
                    // NullPointerException is thrown.
                    isTempChange = true;
                    ((Attribute) detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("caseInclude")).setValue(
                            "false");
                    ((Attribute) detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("coverWritesCase"))
                            .setValue("true");
                    infoList[additionalIndex] = info;
                    additionalIndex++;
                } else {
                    if (infoList.length == 1) {
                        infoListIndex = 0;
                    }

                    infoList[infoListIndex] = info;
                    infoListIndex++;
                }
            }
            // The generator below receives this reordered list through getCheckFileInfoList.
            dataCheckResult.setCheckFileInfoList(infoList);
        }

        // Chooses the generator class by application package; either one gets the same spec, file
        // list, input map and timestamp.
        switch (Application.getInstance().getContext().getApplicationPackage()) {
        case ApplicationPackage.Japanese:
            pdf = new JpPdfGenerator(detectedSpec, dataCheckResult.getCheckFileInfoList(), inputMap, nowDate);
            break;
        case ApplicationPackage.Global:
            pdf = new GlPdfGenerator(detectedSpec, dataCheckResult.getCheckFileInfoList(), inputMap, nowDate);
            break;
        default:
            break;
        }

        String filePath = null;
        // Output happens only in AutoDrive startup mode.
        if (Application.getInstance().getContext().getStartupMode() == StartupMode.AutoDrive) {
            int autoOrder = parameterSet.getOrder();

            String fileName = "";
            String id = "";

            // PDFファイル名取得
            if (Application.getInstance().getContext().getApplicationPackage() == ApplicationPackage.Japanese) {
                // The ID used in the file name is customerId for the Japanese package and
                // activationCd for the Global package, and stays empty when the input map has
                // none.
                if (inputMap.get("customerId") != null) {
                    id = (String) inputMap.get("customerId");
                }
            } else if (Application.getInstance().getContext().getApplicationPackage() == ApplicationPackage.Global) {
                if (inputMap.get("activationCd") != null) {
                    id = (String) inputMap.get("activationCd");
                }
            }

            fileName = pdf.getPdfFileName(id);

            // The path is the set's pdfOutputDirectory, a separator, "autoGenerator", the order,
            // "_" and the generator's file name. For example, order 3 and name "x.pdf" in
            // directory "out" give out/autoGenerator3_x.pdf. The pdfOutputDirectory parameter must
            // exist.
            filePath = ((Parameter) parameterSet.getOutputParameterMap().get("pdfOutputDirectory")).getValue() + File.separator
                    + "autoGenerator" + autoOrder + "_" + fileName;

            if (filePath != null) {
                PdfOutputResult pdfOutputResult = pdf.generatePdf(filePath);

                if (pdfOutputResult.getResult()) {
                    this.autoDriveLog.log(Level.INFO, "PDF出力成功");
                } else {
                    // An empty message ID falls back to the generic message.error.301 text, and
                    // both failure paths add one error.
                    if ("".equals(pdfOutputResult.getMessageId())) {
                        this.autoDriveLog.log(Level.WARNING, "PDF作成エラー：" + ApplicationUtils.getMessage("message.error.301"));
                        this.errorCount++;
                    } else {
                        this.autoDriveLog.log(Level.WARNING, "PDF作成エラー：" + ApplicationUtils.getMessage(pdfOutputResult.getMessageId()));
                        this.errorCount++;
                    }
                }

            }

            // Restores the product attributes saved before reordering, so the Product object
            // carries its configured values again for later parameter sets.
            if (((AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(),
                    "noCover"))) && isTempChange) {
                isTempChange = false;
                ((Attribute) detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("caseInclude"))
                        .setValue(tempCaseInc);
                ((Attribute) detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("coverWritesCase"))
                        .setValue(tempCoverWritesCase);
            }
        }
    }

    /**
     * 
     * @param parameterSet parameterSet
     * @param dataCheckResult dataCheckResult
     * @return inputMap
     */
    private Map setInputValue(ParameterSet parameterSet, CheckResult dataCheckResult) {

        Map inputMap = new HashMap();

        // The order matters: setInputValueProductName sets comboSelectName, which
        // setInputValueFromSpec reads. setInputValueFromXml runs last, so for non-customer options
        // it only fills values the earlier steps left missing or empty.
        inputMap = setInputValueProductName(inputMap, dataCheckResult, parameterSet);
        inputMap = setInputValueFromSpec(inputMap, dataCheckResult, parameterSet);
        inputMap = setInputValuePages(inputMap, dataCheckResult);
        inputMap = setInputValueBookSize(inputMap, dataCheckResult);
        inputMap = setInputValueFromXml(inputMap, parameterSet, dataCheckResult);

        return inputMap;
    }

    /**
     * 
     * @param map map
     * @param parameterSet parameterSet
     * @param dataCheckResult dataCheckResult
     * @return map
     */
    private Map setInputValueFromXml(Map map, ParameterSet parameterSet, CheckResult dataCheckResult) {

        // customerId
        // customerName
        // customerTel
        if (Application.getInstance().getContext().getApplicationPackage() == ApplicationPackage.Japanese) {
            // Customer fields are always overwritten from the XML when present, and their absence
            // is logged at INFO.
            setInputValueFromXml(map, "customerId", parameterSet);
            setInputValueFromXml(map, "customerName", parameterSet);
            setInputValueFromXml(map, "customerTel", parameterSet);
        } else if (Application.getInstance().getContext().getApplicationPackage() == ApplicationPackage.Global) {
            setInputValueFromXml(map, "activationCd", parameterSet);
        }

        // productName以外の注文オプションは未入力の場合のみXMLから設定
        for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {

            Spec spec = dataCheckResult.getDetectedSpecList()[i];

            Map orderOptionSet = spec.getParentVariation().getParentProduct().getOrderOptionSet();

            // Keys from every detected spec's product are filled if still empty, so options of
            // products other than the selected one can also appear in the map.
            Iterator iterator = orderOptionSet.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();

                // productName is excluded because setInputValueProductName has already decided it.
                if (!key.equals("productName")) {
                    setInputValueFromXmlIfEmpty(map, key, parameterSet);
                }
            }
        }

        return map;

    }

    /**
     * 
     * @param map map
     * @param key key
     * @param parameterSet parameterSet
     * @return map
     */
    private Map setInputValueFromXml(Map map, String key, ParameterSet parameterSet) {

        // Unlike the IfEmpty variant, this replaces any value already in the map.
        if (parameterSet.getOrderOptionParameterMap().get(key) != null) {
            map.put(key, ((Parameter) parameterSet.getOrderOptionParameterMap().get(key)).getValue());
        } else {
            this.autoDriveLog.log(Level.INFO, "XMLに" + key + "の項目がありませんでした。");
        }

        return map;

    }

    /**
     * 
     * @param map map
     * @param key key
     * @param parameterSet parameterSet
     * @return map
     */
    private Map setInputValueFromXmlIfEmpty(Map map, String key, ParameterSet parameterSet) {

        // Fills the key only when the map has no value or an empty string and the XML has a
        // parameter for that key; otherwise the map is unchanged.
        if ((map.get(key) == null || map.get(key).equals(""))
                && parameterSet.getOrderOptionParameterMap().get(key) != null) {
            map.put(key, ((Parameter) parameterSet.getOrderOptionParameterMap().get(key)).getValue());
        }

        return map;

    }

    /**
     * 商品名をセットします.
     * @param inputMap inputMap
     * @param dataCheckResult dataCheckResult
     * @param parameterSet parameterSet
     * @return inputMap
     */
    protected Map setInputValueProductName(Map inputMap, CheckResult dataCheckResult, ParameterSet parameterSet) {

        // With no detected specs, nothing is put and selectProductName stays null.
        if (dataCheckResult.getDetectedSpecList().length > 0) {
            // 商品名が単一かの判断と使うものを決定する
            SortedMap productMap = new TreeMap();
            // Collects the distinct candidate names in a TreeMap keyed by themselves, so a name
            // offered by several specs counts once.
            for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {

                Spec spec = dataCheckResult.getDetectedSpecList()[i];

                OrderOption orderOption = (OrderOption) spec.getParentVariation().getParentProduct().getOrderOptionSet().get(
                        "productName");

                if (orderOption != null) {
                    Iterator optionItemIterator = orderOption.getOptionItemSet().values().iterator();
                    while (optionItemIterator.hasNext()) {
                        OptionItem optionItem = (OptionItem) optionItemIterator.next();
                        String productName = getOptionItemDisplayName(optionItem);
                        productMap.put(productName, productName);
                    }
                } else {
                    // productNameの注文オプションが無い場合は商品名を使う
                    String productName = spec.getParentVariation().getParentProduct().getName();
                    productMap.put(productName, productName);
                }
            }

            // For example, specs from products "A" and "B" with no productName option give two
            // candidates, so the XML value is used. Two specs of product "A" give one candidate,
            // which is used directly.
            if (productMap.size() == 1) {
                // 商品名が単一の場合はその値を使う
                Iterator productIterator = productMap.values().iterator();
                if (productIterator.hasNext()) {
                    String productName = (String) productIterator.next();
                    // A single candidate is used without consulting the XML and leaves
                    // comboSelectName null.
                    inputMap.put("productName", productName);
                    this.selectProductName = productName;
                }

            } else {
                // 商品名が複数の場合はparameterSetの値を使う
                if (parameterSet.getOrderOptionParameterMap().get("productName") != null) {
                    String productName = ((Parameter) parameterSet.getOrderOptionParameterMap().get("productName")).getValue();

                    if (productName != null) {
                        Iterator productIterator = productMap.values().iterator();
                        while (productIterator.hasNext()) {
                            String specProductName = (String) productIterator.next();
                            // comboSelectName is set only when the XML value is one of the
                            // candidates.
                            if (specProductName.equals(productName)) {
                                // 選択成功
                                this.comboSelectName = productName;
                                break;
                            }
                        }

                        // The XML value is stored even when it matches no candidate;
                        // getSelectedSpec then finds no spec and the set fails.
                        inputMap.put("productName", productName);
                        this.selectProductName = productName;
                        return inputMap;

                    }
                }
            }
        }

        // When there are several candidates and the XML has no usable productName, the map gets no
        // productName entry.
        return inputMap;

    }

    /**
     * 
     * @param map map
     * @param dataCheckResult dataCheckResult
     * @param parameterSet parameterSet
     * @return map
     */
    private Map setInputValueFromSpec(Map map, CheckResult dataCheckResult, ParameterSet parameterSet) {

        Spec spec = null;

        if (this.comboSelectName != null) {
            // ProductNameのタイプ毎に検索する
            for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {

                // Picks the detected spec whose product offers comboSelectName. The loop does not
                // stop at a match, so the last matching spec wins. comboSelectName came from these
                // same specs' names, so at least one spec matches.
                Spec tempSpec = dataCheckResult.getDetectedSpecList()[i];
                OrderOption orderOption = (OrderOption) tempSpec.getParentVariation().getParentProduct().getOrderOptionSet().get("productName");

                if (orderOption != null) {
                    Iterator optionItemIterator = orderOption.getOptionItemSet().values().iterator();
                    while (optionItemIterator.hasNext()) {
                        OptionItem optionItem = (OptionItem) optionItemIterator.next();
                        String productName = getOptionItemDisplayName(optionItem);

                        if (this.comboSelectName.equals(productName)) {
                            spec = dataCheckResult.getDetectedSpecList()[i];
                        }
                    }
                } else {
                    // productNameの注文オプションが無い場合は商品名で比較する
                    String productName = tempSpec.getParentVariation().getParentProduct().getName();
                    if (this.comboSelectName.equals(productName)) {
                        spec = dataCheckResult.getDetectedSpecList()[i];
                    }
                }
            }
        } else {
            // Without a combo selection, the first detected spec supplies the defaults, so at
            // least one detected spec is required here.
            spec = dataCheckResult.getDetectedSpecList()[0];
        }

        SortedMap orderOptionSet = spec.getParentVariation().getParentProduct().getOrderOptionSet();

        Iterator orderOptionIterator = orderOptionSet.values().iterator();
        while (orderOptionIterator.hasNext()) {
            OrderOption orderOption = (OrderOption) orderOptionIterator.next();
            String optionName = orderOption.getName();
            // 商品名は上段で処理を行う
            if (!optionName.equals("productName")) {
                // Blank or textField options take the display name of their first item as the
                // value, and an option without items adds nothing.
                if (StringUtils.isBlank(orderOption.getInputType()) || "textField".equals(orderOption.getInputType())) {
                    Iterator optionItemIterator = orderOption.getOptionItemSet().values().iterator();
                    if (optionItemIterator.hasNext()) {
                        OptionItem optionItem = (OptionItem) optionItemIterator.next();
                        String name = getOptionItemDisplayName(optionItem);
                        map.put(optionName, name);
                    }

                } else if ("comboBox".equals(orderOption.getInputType())) {
                    // ComboBox options take the XML value only when it is non-empty. Other input
                    // types are skipped here and may still be filled by setInputValueFromXml.
                    Parameter xmlParameter = ((Parameter) parameterSet.getOrderOptionParameterMap().get(optionName));
                    if (xmlParameter != null && !xmlParameter.getValue().equals("")) {
                        map.put(optionName, ((Parameter) parameterSet.getOrderOptionParameterMap().get(optionName)).getValue());
                    }
                }
            }
        }

        return map;
    }

    /**
     * ページ数セット.
     * @param map map
     * @param dataCheckResult dataCheckResult
     * @return map
     */
    private Map setInputValuePages(Map map, CheckResult dataCheckResult) {
        if (dataCheckResult.getDetectedSpecList().length > 0) {
            // The page count comes from the first detected spec only.
            Spec spec = dataCheckResult.getDetectedSpecList()[0];
            String pageCount = AttributeUtils.getAttributeValue(spec.getAttributeSet(), "pageCount");
            // A missing or "0" pageCount is stored as an empty string.
            if (pageCount == null || pageCount.equals("0")) {
                pageCount = "";
            }
            map.put("bookPages", pageCount);
        }

        return map;
    }

    /**
     * bookSizeセット.
     * @param map map
     * @param dataCheckResult dataCheckResult
     * @return map
     */
    private Map setInputValueBookSize(Map map, CheckResult dataCheckResult) {
        if (dataCheckResult.getDetectedSpecList().length > 0) {
            Spec spec = dataCheckResult.getDetectedSpecList()[0];
            // The variation's "type" attribute is the key of the bookSize option item, and that
            // item's display name becomes the value. The product must have a bookSize option with
            // an item for that type.
            String key = AttributeUtils.getAttributeValue(spec.getParentVariation().getAttributeSet(), "type");
            OrderOption orderOption = (OrderOption) spec.getParentVariation().getParentProduct().getOrderOptionSet().get("bookSize");
            map.put("bookSize", getOptionItemDisplayName((OptionItem) orderOption.getOptionItemSet().get(key)));
        }

        return map;
    }

    /**
     * コンテの有無を返す.
     * @param detectedSpec spec
     * @param dataCheckResult dataCheckResult
     * @return true : コンテ false : コンテでない
     */
    private boolean isConte(Spec detectedSpec, CheckResult dataCheckResult) {
        // A conte here is a noCover product whose mountType is false and none of whose files is an
        // additional page.
        if (AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(), "noCover")
                && !AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(),
                        "mountType")) {
            boolean isConte = true;
            for (int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
                CheckFileInfo fileInfo = dataCheckResult.getCheckFileInfoList()[i];
                if (fileInfo.isAdditionalPage()) {
                    isConte = false;
                    // The result is also stored on the spec through setConteFlag in every branch.
                    detectedSpec.setConteFlag(isConte);
                    return isConte;
                }
            }

            detectedSpec.setConteFlag(isConte);
            return isConte;
        }

        // Products with a cover, or with a true mountType, are never treated as a conte.
        detectedSpec.setConteFlag(false);
        return false;

    }

}
