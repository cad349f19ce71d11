/*
 * Swing screen that runs the data check, lets the user confirm the order options for the detected
 * product and starts PDF generation. dataCheck has to run before the window opens: it shows the
 * configured dialogs, runs DataChecker with a gallery box fallback and stores dataCheckResult,
 * which every later step reads. On opening, the chosen spec's order options are built by swapping
 * named placeholders in mainPanel for text fields, combos, spinners or text panes. Choosing a
 * product in the combo rebuilds them. OK resolves exactly one matching spec and passes the entered
 * values to a PDF generator thread, whose finish handlers end the process.
 */
package jp.co.zenrefen.filechecker.orderoptionsetting;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.alert.AlertDialog;
import jp.co.zenrefen.filechecker.alert.AlertDialogFactory;
import jp.co.zenrefen.filechecker.base.BaseFrame;
import jp.co.zenrefen.filechecker.config.ProductConfig;
import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.product.Language;
import jp.co.zenrefen.filechecker.config.element.product.OptionItem;
import jp.co.zenrefen.filechecker.config.element.product.OrderOption;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.config.element.product.Variation;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.DataChecker;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.pdf.GlPdfGenerator;
import jp.co.zenrefen.filechecker.pdf.JpPdfGenerator;
import jp.co.zenrefen.filechecker.pdf.PdfGenerator;
import jp.co.zenrefen.filechecker.pdf.PdfOutputResult;
import jp.co.zenrefen.filechecker.pdf.PdfOutputThread;
import jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxGlPdfGenerator;
import jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxJpPdfGenerator;
import jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxPdfGenerator;
import jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxPdfOutputResult;
import jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxPdfOutputThread;
import jp.co.zenrefen.filechecker.swing.CustomTextField;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.AttributeUtils;
import jp.co.zenrefen.filechecker.util.ConvertUtils;
import jp.co.zenrefen.filechecker.util.FileUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 注文オプション設定画面
 */
public abstract class OrderOptionSettingFrame extends BaseFrame implements DocumentListener {

    private static final long serialVersionUID = 1L;

    /** データチェック結果 */
    private CheckResult dataCheckResult;

    /** 選択された商品名 */
    private String selectProductName = "";

    /** PDF出力結果  */
    private PdfOutputResult pdfOutputResult;
    /**
     * Result taken from the gallery box output thread in onGalleryBoxPdfOutputFinished; it plays
     * the same role as pdfOutputResult on the gallery box path.
     */
    private GalleryBoxPdfOutputResult galleryBoxPdfOutputResult;

    /** 処理中ダイアログ */
    private AlertDialog processingDialog;

    /** カバータイトルの空チェック */
    private boolean coverTitleEmpty = false;

    /** カバータイトルカラーの項目名 */
    private final String coverTitleColorName = "coverTitle_color";

    /** カバータイトル　項目名 */
    private final String coverTitleName = "coverTitle";

    /** カバータイトル2　項目名 */
    private final String coverTitle2Name = "coverTitle2";

    /** カバータイトル2の使用可否判定フラグ */
    private boolean isCoverTitle2Supported = false;

    /** リトライフラグ */
    private boolean isRetry = false;
    /** GalleryBoxチェックフラグ */
    private boolean isGalleryBoxCheck = false;

    /**
     * 初期化
     */
    @Override
    public void initialize() {
        // The base initialisation runs first, and then the close operation is overridden. After
        // that the title-bar button only posts WINDOW_CLOSING, and windowClosing decides through
        // its confirmation whether the frame is disposed.
        super.initialize();
        // ×ボタンでのオートクローズを停止させる
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    /**
     * 画面名を取得
     */
    @Override
    public String getScreenName() {
        // Returns the fixed screen identifier V101, the same prefix used by the message.V101 keys
        // this screen reads.
        return "V101";
    }

    /**
     * ウィンドウオープン時の処理
     */
    @Override
    public void windowOpened(WindowEvent e) {
        // A failure in the base open handling or the always-on-top change goes to the application
        // error handler and does not stop the option display below.
        try {
            super.windowOpened(e);
            super.setAlwaysOnTop(false);
        } catch (Exception exception) {
            Application.getInstance().systemErrorHandler(exception);
        }
        // 注文オプションを表示
        showOrderOption();

        // The OK button is enabled only after showOrderOption has built the option components that
        // the OK handler reads by name.
        ScreenUtils.getChildComponent(mainPanel, "buttonOk").setEnabled(true);
    }

    /**
     * ウィンドウクローズ時の処理
     */
    @Override
    public void windowClosed(WindowEvent e) {
        // Closing the window ends the whole process. windowClosing reaches this point through
        // dispose once the user confirms.
        System.exit(0);
        super.windowClosed(e);
    }

    /**
     * データチェック
     */
    public void dataCheck() {

        // This has to run before the window opens, because showOrderOption dereferences
        // dataCheckResult. The pre-check dialogs come first and may already end the process, or
        // set isGalleryBoxCheck through a Q100 dialog answered Yes. Post-check dialogs follow only
        // when the final result passes.
        showPreCheckDialog();

        // Stays null until the checker returns. If DataChecker throws, the catch reports the error
        // and exits, so dataCheckResult is never assigned from a run that threw.
        CheckResult checkResult = null;
        try {

            // データチェック
            checkResult = new DataChecker().check();
            // チェックNGの場合はGalleryBoxチェックを行う
            if (checkResult.getResult() == false) {

                // A failed check with no file list, or with more than 12 files, ends the process
                // at once. Only failures with at most 12 files get the gallery box retry: 13 files
                // exit here, while 12 files go on to the retry.
                if (checkResult.getCheckFileInfoList() == null || checkResult.getCheckFileInfoList().length > 12) {
                    showErrorMessageAndSystemExit(checkResult);
                } else {
                    // The gallery box check runs before its confirmation dialog, so its result is
                    // ready whatever the answer is. It is used only if isGalleryBoxCheck is true
                    // afterwards.
                    CheckResult galleryBoxcheckResult = new DataChecker().galleryBoxCheck();
                    showGalleryBoxDialog();
                    // isGalleryBoxCheck can come from this dialog or from an earlier Q100
                    // pre-check dialog answered Yes. The flag is never reset here, so a Yes to
                    // either one selects the gallery box result.
                    if (isGalleryBoxCheck) {
                        // With Yes, a failing gallery box check still ends the process. A passing
                        // one replaces checkResult, so dataCheckResult and all later steps use the
                        // gallery box file list and specs.
                        if (galleryBoxcheckResult.getResult() == false) {
                            showErrorMessageAndSystemExit(galleryBoxcheckResult);
                        } else {
                            // GalleryBoxチェックOKになった場合はGalleryBoxチェック結果をセットする
                            checkResult = galleryBoxcheckResult;
                        }
                    } else {
                        // 「いいえ」はアプリ強制終了
                        showErrorMessageAndSystemExit(checkResult);
                    }
                }
            }

            // Every failing branch above exits the process, so the result stored here is a passing
            // one, coming from either the normal check or the gallery box check.
            dataCheckResult = checkResult;

            // メッセージ表示
            if (dataCheckResult.getResult()) {
                // Post-check dialogs are configured on the product of the first detected spec.
                showPostCheckDialog();
            }

        } catch (Exception e) {
            // Any exception during checking or during the dialogs is reported through the
            // application error handler and then ends the process.
            Application.getInstance().systemErrorHandler(e);
            System.exit(0);
        } finally {
            // Restores the default cursor on the main panel once checking returns normally.
            getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Shows the checker's error text in a modal error dialog titled File Checker and then
     * terminates the JVM, so it does not return to its caller.
     */
    private void showErrorMessageAndSystemExit(CheckResult checkResult) {
        JOptionPane.showMessageDialog(getMainPanel(), checkResult.getErrorMessage(), "File Checker",
                JOptionPane.ERROR_MESSAGE);
        System.exit(0);
    }

    /**
     * 商品のデータチェック前ダイアログ表示
     */
    protected void showPreCheckDialog() {

        // Reads up to three dialog definitions, preCheckDialogId1 to preCheckDialogId3, from the
        // Language entry for the user's locale. A missing id skips only that slot, so the
        // configured slots need not be consecutive.
        ProductConfig config = Application.getInstance().getContext().getConfig().getProductConfig();
        String localeName = Application.getInstance().getContext().getConfig().getUserConfig().getLocaleName();
        Language language = config.getLanguage(localeName);
        // 属性をLanguageオブジェクトから取得
        for (int i = 1; i <= 3; i++) {
            String checkDialogId = AttributeUtils.getAttributeValue(language.getAttributeSet(),
                    "preCheckDialogId" + i);
            if (checkDialogId != null) {
                String checkDialogMesssageIdList = AttributeUtils.getAttributeValue(language.getAttributeSet(),
                        "preCheckDialogMesssageIdList" + i, "");
                String checkDialogImageFileList = AttributeUtils.getAttributeValue(language.getAttributeSet(),
                        "preCheckDialogImageFileList" + i, "");

                // Q100 is a yes/no question. buttonYes sets isGalleryBoxCheck, and any other
                // answer simply continues to the next slot.
                if (checkDialogId.equals("Q100")) {
                    AlertDialog alertDialog = AlertDialogFactory.createAlertDialog(checkDialogId,
                            checkDialogMesssageIdList, checkDialogImageFileList);
                    alertDialog.setVisible(true);
                    if ("buttonYes".equals(alertDialog.getDialogResult())) {
                        isGalleryBoxCheck = true;
                    }
                } else if (!checkDialogId.equals("A900")) {
                    // Every other id except A900 is a confirmation dialog, and any result other
                    // than buttonOk ends the process immediately.
                    AlertDialog alertDialog = AlertDialogFactory.createAlertDialog(checkDialogId,
                            checkDialogMesssageIdList, checkDialogImageFileList);
                    alertDialog.setVisible(true);

                    if (!"buttonOk".equals(alertDialog.getDialogResult())) {
                        System.exit(0);
                    }
                } else {
                    // A900 shows a plain information box instead of an AlertDialog, using only the
                    // first id of the comma-separated message list. For example, "m1,m2" displays
                    // only the text for m1.
                    String[] messageIdList = new String[0];
                    if (!StringUtils.isBlank(checkDialogMesssageIdList)) {
                        messageIdList = checkDialogMesssageIdList.split(",");
                    }
                    String categoryAndDetailMessage = ApplicationUtils.getMessage(messageIdList[0], null);

                    String title = ApplicationUtils.getMessage("message.common.title", null);
                    JOptionPane.showMessageDialog(this, categoryAndDetailMessage, title,
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }


    /**
     * Gallerybox設定確認
     */
    protected void showGalleryBoxDialog() {

        // Uses the same locale Language lookup as showPreCheckDialog, but reads one unnumbered
        // galleryBoxDialogId. With no id configured, no dialog appears and isGalleryBoxCheck keeps
        // whatever value the pre-check dialogs gave it.
        ProductConfig config = Application.getInstance().getContext().getConfig().getProductConfig();
        String localeName = Application.getInstance().getContext().getConfig().getUserConfig().getLocaleName();
        Language language = config.getLanguage(localeName);

        // 属性をLanguageオブジェクトから取得
        String checkDialogId = AttributeUtils.getAttributeValue(language.getAttributeSet(),
                "galleryBoxDialogId");
        if (checkDialogId != null) {
            String checkDialogMesssageIdList = AttributeUtils.getAttributeValue(language.getAttributeSet(),
                    "galleryBoxDialogMesssageId", "");
            String checkDialogImageFileList = AttributeUtils.getAttributeValue(language.getAttributeSet(),
                    "galleryBoxDialogImageFile", "");

            AlertDialog alertDialog = AlertDialogFactory.createAlertDialog(checkDialogId, checkDialogMesssageIdList,
                    checkDialogImageFileList);
            alertDialog.setVisible(true);
            // Only buttonYes sets the flag, and nothing here clears it, so an earlier Yes stays in
            // force.
            if ("buttonYes".equals(alertDialog.getDialogResult())) {
                isGalleryBoxCheck = true;
            }
        }
    }

    /**
     * 商品のデータチェック後ダイアログ表示
     */
    protected void showPostCheckDialog() {

        // Nothing is shown when no spec was detected. Otherwise the three postCheckDialogId slots
        // are read from the product of the first detected spec. They follow the same A900 and
        // buttonOk rules as the pre-check dialogs, with no Q100 case.
        if (dataCheckResult.getDetectedSpecList().length > 0) {
            Spec spec = dataCheckResult.getDetectedSpecList()[0];
            Product product = spec.getParentVariation().getParentProduct();

            // 属性をProductオブジェクトから取得
            for (int i = 1; i <= 3; i++) {

                String postCheckDialogId = AttributeUtils.getAttributeValue(product.getAttributeSet(),
                        "postCheckDialogId" + i);
                if (postCheckDialogId != null) {
                    String postCheckDialogMesssageIdList = AttributeUtils.getAttributeValue(
                            product.getAttributeSet(), "postCheckDialogMesssageIdList" + i, "");
                    String postCheckDialogImageFileList = AttributeUtils.getAttributeValue(product.getAttributeSet(),
                            "postCheckDialogImageFileList" + i, "");

                    if (!postCheckDialogId.equals("A900")) {
                        AlertDialog alertDialog = AlertDialogFactory.createAlertDialog(postCheckDialogId,
                                postCheckDialogMesssageIdList, postCheckDialogImageFileList);
                        alertDialog.setVisible(true);

                        if (!"buttonOk".equals(alertDialog.getDialogResult())) {
                            System.exit(0);
                        }
                    } else {
                        String[] messageIdList = new String[0];
                        if (!StringUtils.isBlank(postCheckDialogMesssageIdList)) {
                            messageIdList = postCheckDialogMesssageIdList.split(",");
                        }
                        String categoryAndDetailMessage = ApplicationUtils.getMessage(messageIdList[0], null);

                        String title = ApplicationUtils.getMessage("message.common.title", null);
                        JOptionPane.showMessageDialog(this, categoryAndDetailMessage, title,
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        }
    }

    /**
     * 注文オプションを表示
     */
    protected void showOrderOption() {

        // ヘッダー部の注文オプションを表示
        showHeaderOrderOption();

        // 商品選択プルダウンを表示
        boolean specSelected = showProductSelector();

        // 商品名以外の注文オプションを表示
        if (specSelected) {
            // null makes showOtherOrderOption use the first detected spec. This call happens only
            // when a single product name was found. With several names, the options are built
            // later from actionPerformed once the user picks one.
            showOtherOrderOption(null);
        }

        // 入稿ページ数を選択
        selectBookPages();

        // 入稿判型を選択
        selectBookSize();
    }

    /**
     * ヘッダー部の注文オプションを表示
     */
    protected abstract void showHeaderOrderOption();

    /**
     * 商品選択プルダウンを表示
     *
     * @return 商品名が1つの場合は<code>true</code>
     */
    @SuppressWarnings("unchecked")
    protected boolean showProductSelector() {

        // Returns true only when at least one spec was detected and all of them yield a single
        // distinct name. With no detected spec, the placeholder is left untouched and false is
        // returned.
        boolean specSelected = false;

        // This placeholder is replaced below by a combo box or a read-only text field, depending
        // on how many distinct names are found.
        JComponent baseComponent = ScreenUtils.getChildComponent(getMainPanel(), "productName");

        if (dataCheckResult.getDetectedSpecList().length > 0) {

            // 商品名の一覧（スペックの順）
            @SuppressWarnings("rawtypes")
            SortedMap productMap = new TreeMap();

            // Keys are spec indexes, so the TreeMap lists names in detected-spec order, and
            // containsValue keeps only the first spec's copy of each name. Because the key is the
            // spec index, a second new name from the same spec overwrites the first. For example,
            // specs naming A, B, A give {0=A, 1=B}.
            for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {
                Spec spec = dataCheckResult.getDetectedSpecList()[i];
                // オプションカテゴリ取得
                OrderOption orderOption = (OrderOption) spec.getParentVariation().getParentProduct().getOrderOptionSet()
                        .get("productName");
                if (orderOption != null) {
                    for (Iterator iterator = orderOption.getOptionItemSet().values().iterator(); iterator.hasNext();) {
                        OptionItem optionItem = (OptionItem) iterator.next();
                        String productName = getOptionItemDisplayName(optionItem);
                        if (!productMap.containsValue(productName)) {
                            productMap.put(new Integer(i), productName);
                        }
                    }
                } else {
                    // 注文オプションが存在しない場合、商品名はProductオブジェクトから取得
                    String productName = spec.getParentVariation().getParentProduct().getName();
                    if (!productMap.containsValue(productName)) {
                        productMap.put(new Integer(i), productName);
                    }
                }
            }
            // Two or more distinct names, such as A and B, give a combo holding the placeholder, A
            // and B. Index 0 is the placeholder, which actionPerformed and CheckInputValue treat
            // as no selection.
            if (productMap.size() > 1) {
                // 選択肢が2つ以上ある場合は、プルダウンを表示する
                JComboBox comboBox = createComboBox(baseComponent);

                comboBox.addItem(ApplicationUtils.getMessage("message.common.firstComboItem", null));
                for (Iterator iterator = productMap.values().iterator(); iterator.hasNext();) {
                    String productName = (String) iterator.next();
                    comboBox.addItem(productName);
                }
                // リスナー設定
                comboBox.addActionListener(this);
                // The listener added above sends each selection to actionPerformed as
                // comboBoxChanged, which then builds the other options. Until a name is chosen
                // they stay as placeholders.
                specSelected = false;

            } else {
                // 選択肢が1つの場合は、プルダウンを表示しない
                JTextField textField = createTextField(baseComponent);
                // With a single name the loop runs once. It shows the name read-only and stores it
                // in selectProductName, which getSelectedSpec later compares against.
                for (Iterator iterator = productMap.values().iterator(); iterator.hasNext();) {
                    String productName = (String) iterator.next();
                    textField.setText(productName);
                    selectProductName = productName;
                }
                textField.setEditable(false);
                specSelected = true;
            }
        }

        return specSelected;
    }

    /**
     * 商品名以外の注文オプションを表示
     *
     * @param selectProductName 選択された商品名
     */
    protected void showOtherOrderOption(String selectProductName) {

        // With a name, every detected spec is a candidate if its product name, or any of its
        // productName option item display names, equals that name. The loop never stops early, so
        // the last such spec wins. With null, the first detected spec is used.
        Spec spec = null;

        if (selectProductName != null) {
            for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {
                Spec tempSpec = dataCheckResult.getDetectedSpecList()[i];

                // オプションカテゴリ取得
                OrderOption orderOption = (OrderOption) tempSpec.getParentVariation().getParentProduct()
                        .getOrderOptionSet().get("productName");
                if (orderOption != null) {
                    // プルダウンが存在する場合、選択した商品名が一致するスペックが対象
                    for (Iterator iterator = orderOption.getOptionItemSet().values().iterator(); iterator
                            .hasNext();) {
                        OptionItem optionItem = (OptionItem) iterator.next();
                        String productName = getOptionItemDisplayName(optionItem);
                        if (selectProductName.equals(productName)) {
                            spec = dataCheckResult.getDetectedSpecList()[i];
                        }
                    }
                } else {
                    // 注文オプションが存在しない場合、商品名はProductオブジェクトから取得
                    String productName = tempSpec.getParentVariation().getParentProduct().getName();
                    if (selectProductName.equals(productName)) {
                        spec = dataCheckResult.getDetectedSpecList()[i];
                    }
                }
            }

        } else {
            // 商品名が1つのみの場合、先頭のスペックを対象とする
            spec = dataCheckResult.getDetectedSpecList()[0];
        }


        // 注文オプションを画面に表示する
        SortedMap orderOptionSet = spec.getParentVariation().getParentProduct().getOrderOptionSet();
        // Options are walked in the SortedMap's key order. Each one is rendered only when a
        // component with its name exists in mainPanel, so options without a placeholder on this
        // screen are ignored.
        for (Iterator i = orderOptionSet.values().iterator(); i.hasNext();) {
            OrderOption orderOption = (OrderOption) i.next();

            String orderOptionName = orderOption.getName();
            JComponent inputComponent = ScreenUtils.getChildComponent(getMainPanel(), orderOptionName);
            // The label is found by the same option name and is rewritten at the end, whatever the
            // input type.
            JComponent inputLabelComponent = ScreenUtils.getChildLabelComponent(getMainPanel(), orderOptionName);

            if (inputComponent != null) {

                // 商品名は処理しない
                if (orderOption.getName().equals("productName")) {
                    // productName is skipped because showProductSelector owns that component.
                    continue;
                }

                // A blank or missing input type falls back to a text input.
                if (StringUtils.isBlank(orderOption.getInputType())
                        || "textField".equals(orderOption.getInputType())) {
                    // 入力方法がテキストフィールドの場合
                    if ("".equals(orderOption.getCustomTextLength())
                            && "".equals(orderOption.getCustomTextNoPermissionChar())
                            && !orderOption.isCustomTextHalfCharOnly()) {
                        // カスタムテキストを使用しない場合
                        JTextField textField = createTextField(inputComponent);
                        // A plain JTextField is used only when the custom text length and
                        // forbidden characters are both exactly "" and the half-char-only flag is
                        // off. A null in either string is not equal to "", so it selects the
                        // CustomTextField branch.
                        if (orderOption.isUnsupported() == true) {
                            textField.setText(ApplicationUtils.getMessage("message.V101.label.unsupported"));
                            textField.setEditable(false);
                            if (coverTitle2Name.equals(textField.getName())) {
                                // An unsupported coverTitle2 clears isCoverTitle2Supported, which
                                // stops the cover title listeners from touching it.
                                isCoverTitle2Supported = false;
                            }
                        } else {
                            // 一度クリアしておく。
                            textFieldReset(textField);
                            // coverTitle2 does not receive the option's editable flag. Its
                            // editability is left to the cover title listeners once
                            // isCoverTitle2Supported is set.
                            if (!coverTitle2Name.equals(textField.getName())) {
                                textField.setEditable(orderOption.isEditable());
                            } else {
                                isCoverTitle2Supported = true;
                            }
                            // 初期値設定
                            for (Iterator j = orderOption.getOptionItemSet().values().iterator(); j.hasNext();) {
                                OptionItem optionItem = (OptionItem) j.next();
                                textField.setText(getOptionItemDisplayName(optionItem));
                                // Only the first option item in map order becomes the initial
                                // text, because the break ends the loop after one item. An option
                                // with no items leaves the field empty.
                                break;
                            }
                        }
                    } else {
                        // カスタムテキストを使用する場合
                        CustomTextField textField = createCustomTextField(inputComponent);
                        // Same unsupported and coverTitle2 handling as the plain text field,
                        // applied to the custom field before its limits are set.
                        if (orderOption.isUnsupported() == true) {
                            textField.setText(ApplicationUtils.getMessage("message.V101.label.unsupported"));
                            textField.setEditable(false);
                            if (coverTitle2Name.equals(textField.getName())) {
                                isCoverTitle2Supported = false;
                            }
                        } else {
                            // 一度クリアしておく
                            textFieldReset(textField);
                            if (!coverTitle2Name.equals(textField.getName())) {
                                textField.setEditable(orderOption.isEditable());
                            } else {
                                isCoverTitle2Supported = true;
                            }
                            // カスタムテキストの設定
                            BigDecimal maxLength = ConvertUtils.toBigDecimal(orderOption.getCustomTextLength());
                            // When toBigDecimal yields null, no length limit is set. A length of
                            // 20 gives setMaxLength(20), and a fractional value is truncated by
                            // intValue, so 20.7 also gives 20.
                            if (maxLength != null) {
                                textField.setMaxLength(maxLength.intValue());
                            }
                            textField.setHalfCharOnly(orderOption.isCustomTextHalfCharOnly());
                            textField.setNoPermissionChar(orderOption.getCustomTextNoPermissionChar());
                            // 初期値設定
                            for (Iterator j = orderOption.getOptionItemSet().values().iterator(); j.hasNext();) {
                                OptionItem optionItem = (OptionItem) j.next();
                                textField.setText(getOptionItemDisplayName(optionItem));
                                break;
                            }
                        }
                    }
                } else if ("comboBox".equals(orderOption.getInputType())) {
                    // 入力方法がプルダウンの場合
                    JComboBox comboBox = createComboBox(inputComponent);
                    if (orderOption.isUnsupported() == true) {
                        // An unsupported combo holds only the unsupported message and is disabled,
                        // so getSelectedSpec reads that message as the selected value.
                        comboBox.removeAllItems();
                        comboBox.addItem(ApplicationUtils.getMessage("message.V101.label.unsupported", null));
                        comboBox.setEnabled(false);
                    } else {
                        // Items are rebuilt from scratch on every call, so choosing another
                        // product does not pile up entries. Index 0 is always the placeholder, and
                        // the option items follow in display order.
                        comboBox.removeAllItems();
                        comboBox.setEnabled(orderOption.isEditable());
                        comboBox.addItem(ApplicationUtils.getMessage("message.common.firstComboItem", null));
                        // プルダウンの選択肢を設定
                        for (Iterator j = AttributeUtils.getDisplayOrderSortedList(orderOption.getOptionItemSet())
                                .iterator(); j.hasNext();) {
                            OptionItem optionItem = (OptionItem) j.next();
                            comboBox.addItem(getOptionItemDisplayName(optionItem));
                        }
                    }
                } else if ("spinner".equals(orderOption.getInputType())) {
                    // 入力方法がスピナーの場合
                    JSpinner spinner = createSpinner(inputComponent);
                    // Values are not configured per option. A newly created spinner keeps the 1 to
                    // 999 range from createSpinner, and only its enabled state is set here.
                    if (orderOption.isUnsupported() == true) {
                        // サポート外の場合
                        spinner.setEnabled(false);
                    } else {
                        spinner.setEnabled(orderOption.isEditable());
                    }
                } else if ("textArea".equals(orderOption.getInputType())) {
                    // 入力方法が複数行テキストの場合
                    JTextPane textArea = createTextArea(inputComponent);
                    // The text pane background is forced to white, whether or not the pane is
                    // editable.
                    textArea.setBackground(Color.WHITE);
                    if (orderOption.isUnsupported() == true) {
                        // サポート外の場合
                        textArea.setText(ApplicationUtils.getMessage("message.V101.label.unsupported"));
                        textArea.setEditable(false);
                    } else {
                        textArea.setEditable(orderOption.isEditable());
                    }
                }

                // Options not marked for PDF output get an empty label text, while their input
                // stays on screen.
                String displayName = "";
                // PDF出力するオプションのみ表示名を設定
                if (orderOption.getPdfOutput()) {
                    displayName = getOrderOptionDisplayName(orderOption);
                }
                // createLabel rewrites the text only when the component it finds is a JLabel;
                // otherwise nothing changes.
                createLabel(inputLabelComponent, displayName);
            }
        }
    }

    //テキストをクリアするメソッド
    private void textFieldReset(JTextField jtext) {
        // Setting one space before the empty string makes the document report an insertion and
        // then a removal. Setting "" on an already empty field would fire no event, and the cover
        // title listeners would not run.
        jtext.setText(" ");
        jtext.setText("");
    }


    /**
     * 選択肢の表示名を取得する
     *
     * @param optionItem 選択肢
     * @return 選択肢の表示名、メッセージIDが未設定の場合は選択肢名
     */
    protected String getOptionItemDisplayName(OptionItem optionItem) {
        // The option item's own name is the fallback, and a non-blank message id replaces it with
        // the localized text. Display, initial text and matching in getSelectedSpec all use this
        // same value.
        String result = optionItem.getName();
        if (!StringUtils.isBlank(optionItem.getMessageId())) {
            result = ApplicationUtils.getMessage(optionItem.getMessageId());
        }
        return result;
    }

    /**
     * 注文オプションの表示名を取得する
     *
     * @param orderOption 注文オプション
     * @return 注文オプションの表示名、メッセージIDが未設定の場合は注文オプション名
     */
    protected String getOrderOptionDisplayName(OrderOption orderOption) {
        // Falls back to the option's display name; only a non-blank message id triggers a message
        // lookup.
        String result = orderOption.getDisplayName();
        if (!StringUtils.isBlank(orderOption.getMessageId())) {
            result = ApplicationUtils.getMessage(orderOption.getMessageId());
        }
        return result;
    }

    /**
     * 入稿ページ数を選択
     */
    protected void selectBookPages() {
        // Page count is always read from detected spec index 0, including when this is called
        // again after another product is chosen. A missing attribute or "0" leaves the field
        // blank, while "24" shows 24.
        JComponent baseComponent = ScreenUtils.getChildComponent(getMainPanel(), "bookPages");
        if (baseComponent != null && dataCheckResult.getDetectedSpecList().length > 0) {
            // 1つめのスペックに合わせて表示している
            Spec spec = dataCheckResult.getDetectedSpecList()[0];
            JTextField textField = createTextField(baseComponent);
            String pageCount = AttributeUtils.getAttributeValue(spec.getAttributeSet(), "pageCount");
            // 指定がない場合、0の場合は表示しない
            if (pageCount == null || pageCount.equals("0")) {
                pageCount = "";
            }
            textField.setText(pageCount);
            textField.setEditable(false);
        }
    }

    /**
     * 入稿判型を選択
     */
    protected void selectBookSize() {
        // The size shown is the display name of the bookSize option item whose key equals the
        // first spec's variation type attribute. For example, type A5 looks up
        // optionItemSet.get("A5").
        JComponent baseComponent = ScreenUtils.getChildComponent(getMainPanel(), "bookSize");
        if (baseComponent != null && dataCheckResult.getDetectedSpecList().length > 0) {
            // 入稿判型はバリエーション属性のタイプを元に設定している
            // 1つめのスペックのバリエーションに合わせて表示している
            Spec spec = dataCheckResult.getDetectedSpecList()[0];
            JTextField textField = createTextField(baseComponent);
            String attributeValue = AttributeUtils.getAttributeValue(spec.getParentVariation().getAttributeSet(),
                    "type");
            OrderOption orderOption = (OrderOption) spec.getParentVariation().getParentProduct().getOrderOptionSet()
                    .get("bookSize");
            textField.setText(getOptionItemDisplayName((OptionItem) orderOption.getOptionItemSet().get(attributeValue)));
            textField.setEditable(false);
        }
    }

    /**
     * テキストフィールドを作成
     *
     * @param baseComponent 基本コンポーネント
     * @return テキストフィールド
     */
    private JTextField createTextField(JComponent baseComponent) {
        // The component is reused only when its class is exactly JTextField. Any other class,
        // subclasses included, is replaced by a new JTextField that takes over its name, bounds
        // and font.
        JTextField textField = null;
        if (baseComponent.getClass() == JTextField.class) {
            textField = (JTextField) baseComponent;
        } else {
            textField = new JTextField();
            textField.setName(baseComponent.getName());
            textField.setBounds(baseComponent.getBounds());
            textField.setFont(baseComponent.getFont());
            Container baseContainer = baseComponent.getParent();
            Container targetContainer = baseContainer.getParent();
            // A placeholder inside a scroll pane has a viewport as its parent and the JScrollPane
            // as its grandparent. In that case the whole scroll pane is removed and the new field
            // takes the scroll pane's bounds.
            if (targetContainer.getClass() == JScrollPane.class) {
                // 親のJScrollPaneごと置き換える
                Container scrollPaneParent = targetContainer.getParent();
                textField.setBounds(targetContainer.getBounds());
                scrollPaneParent.remove(targetContainer);
                scrollPaneParent.add(textField);
            } else {
                // Otherwise the new field replaces the placeholder in its own parent. add without
                // an index appends it, so its position in the child list changes.
                baseContainer.remove(baseComponent);
                baseContainer.add(textField);
            }
        }
        return textField;
    }

    /**
     * カスタムテキストフィールドを作成
     *
     * @param baseComponent 基本コンポーネント
     * @return テキストフィールド
     */
    private CustomTextField createCustomTextField(JComponent baseComponent) {
        // Follows the same replacement rules as createTextField, keyed on the exact
        // CustomTextField class. The extra setup below runs only when a new field is created, so
        // the cover title listener is attached once, and a reused field keeps its current editable
        // state.
        CustomTextField textField = null;
        if (baseComponent.getClass() == CustomTextField.class) {
            textField = (CustomTextField) baseComponent;
        } else {
            textField = new CustomTextField();
            textField.setName(baseComponent.getName());
            textField.setBounds(baseComponent.getBounds());
            textField.setFont(baseComponent.getFont());
            // Only the coverTitle document gets this frame as its listener. Its insertUpdate and
            // removeUpdate unlock or clear coverTitle2.
            if (coverTitleName.equals(textField.getName())) {
                textField.getDocument().addDocumentListener(this);
            }
            // A newly created coverTitle2 starts read-only and becomes editable through
            // insertUpdate.
            if (coverTitle2Name.equals(textField.getName())) {
                textField.setEditable(false);
            }
            Container baseContainer = baseComponent.getParent();
            Container targetContainer = baseContainer.getParent();
            if (targetContainer.getClass() == JScrollPane.class) {
                // 親のJScrollPaneごと置き換える
                Container scrollPaneParent = targetContainer.getParent();
                textField.setBounds(targetContainer.getBounds());
                scrollPaneParent.remove(targetContainer);
                scrollPaneParent.add(textField);
            } else {
                baseContainer.remove(baseComponent);
                baseContainer.add(textField);
            }
        }
        return textField;
    }

    /**
     * プルダウンを作成
     *
     * @param baseComponent 基本コンポーネント
     * @return プルダウン
     */
    @SuppressWarnings("unchecked")
    private JComboBox createComboBox(JComponent baseComponent) {
        // Unlike the text helpers, any JComboBox subclass is reused (instanceof). The replacement
        // stays in the placeholder's direct parent, with no scroll pane handling.
        JComboBox comboBox = null;
        if (baseComponent instanceof JComboBox) {
            comboBox = (JComboBox) baseComponent;
        } else {
            comboBox = new JComboBox();
            comboBox.setName(baseComponent.getName());
            comboBox.setBounds(baseComponent.getBounds());
            comboBox.setFont(baseComponent.getFont());
            Container baseContainer = baseComponent.getParent();
            baseContainer.remove(baseComponent);
            baseContainer.add(comboBox);
        }
        return comboBox;
    }



    /**
     * スピナーを作成
     *
     * @param baseComponent 基本コンポーネント
     * @return スピナー
     */
    @SuppressWarnings("unchecked")
    private JSpinner createSpinner(JComponent baseComponent) {
        JSpinner spinner = null;
        if (baseComponent.getClass() == JSpinner.class) {
            spinner = (JSpinner) baseComponent;
        } else {
            // A new spinner starts at 1 and allows whole numbers from 1 to 999 in steps of 1.
            SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 999, 1);
            spinner = new JSpinner(model);
            spinner.setName(baseComponent.getName());
            spinner.setBounds(baseComponent.getBounds());
            spinner.setFont(baseComponent.getFont());
            Container baseContainer = baseComponent.getParent();
            baseContainer.remove(baseComponent);
            baseContainer.add(spinner);
        }
        return spinner;
    }

    /**
     * 入力型複数行テキストを作成
     *
     * @param baseComponent 基本コンポーネント
     * @return 入力型複数行テキスト
     */
    @SuppressWarnings("unchecked")
    private JTextPane createTextArea(JComponent baseComponent) {
        JTextPane textArea = null;

        if (baseComponent.getClass() == JTextPane.class) {
            textArea = (JTextPane) baseComponent;
        } else {

            // A new pane gets its own styled document. Its paragraph attributes copy the
            // placeholder font's family and size, with a line spacing of -0.2.
            StyleContext sc = new StyleContext();
            DefaultStyledDocument doc = new DefaultStyledDocument(sc);
            textArea = new JTextPane(doc);

            MutableAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attr, baseComponent.getFont().getName());
            StyleConstants.setFontSize(attr, baseComponent.getFont().getSize());
            StyleConstants.setLineSpacing(attr, -0.2f);
            textArea.setParagraphAttributes(attr, true);

            textArea.setName(baseComponent.getName());
            textArea.setFont(baseComponent.getFont());
            textArea.setBounds(baseComponent.getBounds());

            Container baseContainer = baseComponent.getParent();
            Container targetContainer = baseContainer.getParent();
            // If the placeholder already sits in a scroll pane's viewport, the pane simply
            // replaces it there. Otherwise a new JScrollPane wraps it, named after the pane plus
            // Container (remarks becomes remarksContainer), and it takes the placeholder's bounds.
            if (targetContainer.getClass() == JScrollPane.class) {
                baseContainer.remove(baseComponent);
                baseContainer.add(textArea);
            } else {
                // JScrollPaneに埋め込む. textAreaの名前に "Container" を付け加えた名前
                JScrollPane textAreaWithJScrollPane = new JScrollPane(textArea);
                textAreaWithJScrollPane.setName(textArea.getName() + "Container");
                textAreaWithJScrollPane.setBounds(baseComponent.getBounds());
                baseContainer.remove(baseComponent);
                baseContainer.add(textAreaWithJScrollPane);
            }
        }
        return textArea;
    }

    /**
     * ラベルを作成
     *
     * @param baseComponent 基本コンポーネント
     * @param displayName 表示名
     * @return ラベル
     * 
     *         <pre>
     * ラベル作成はコンポーネント自体のラベル内容を書き換え、基本コンポーネントはそのまま画面に表示させる
     *         </pre>
     */
    private JLabel createLabel(JComponent baseComponent, String displayName) {
        // Returns null and changes nothing when the component is not a JLabel, including when no
        // label was found.
        JLabel label = null;
        if (baseComponent instanceof JLabel) {
            label = (JLabel) baseComponent;
            label.setText(displayName);
        }
        return label;
    }


    /*
     * (非 Javadoc)
     *
     * @see
     * javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e) {
        // In this class the listener is attached only to the cover title document. Any inserted
        // text therefore unlocks coverTitle2, but only while the rendered product supports cover
        // title 2. The single space written by textFieldReset triggers this too.
        if (isCoverTitle2Supported) {
            JTextField textField =
                    (JTextField) ScreenUtils.getChildComponent(mainPanel, coverTitle2Name);
            if (textField != null) {
                textField.setEditable(true);
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e) {
        // Relocks and empties coverTitle2 whenever a removal leaves the cover title empty;
        // removals that leave text behind change nothing. The document comparison ignores events
        // from any other document.
        if (isCoverTitle2Supported) {
            CustomTextField textField =
                    (CustomTextField) ScreenUtils.getChildComponent(mainPanel, coverTitleName);
            if (e.getDocument() == textField.getDocument()) {
                JComponent ct2Component =
                        ScreenUtils.getChildComponent(mainPanel, coverTitle2Name);

                if (ct2Component instanceof JTextField) {
                    JTextField textField2 = (JTextField) ct2Component;
                    if (textField2 != null && "".equals(textField.getText())) {
                        textField2.setEditable(false);
                        textField2.setText("");

                    }
                } else if (ct2Component instanceof CustomTextField) {
                    CustomTextField textField2 = (CustomTextField) ct2Component;
                    if (textField2 != null && "".equals(textField.getText())) {
                        textField2.setEditable(false);
                        textField2.setText("");
                    }
                }
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {

        // Handles the Cancel and OK buttons and the product combo. Any other command falls through
        // with no effect.
        String cmd = e.getActionCommand();

        // Cancel posts WINDOW_CLOSING instead of closing directly, so the same confirmation as the
        // title-bar button applies.
        if (cmd.equals("buttonCancel")) {
            // [キャンセル]ボタン
            getToolkit().getSystemEventQueue().postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        } else if (cmd.equals("buttonOk")) {
            // [OK]ボタン
            checkCoverTitleInput(null);
            // The checkCoverTitleInput(null) call above runs only to refresh coverTitleEmpty,
            // which getSelectedSpec reads to skip the cover title colour. Its return value is
            // ignored there.
            Spec selectedSpec = getSelectedSpec();
            // Zero matching specs, or several, both end up here with a prompt to confirm the
            // selection.
            if (selectedSpec == null) {
                JOptionPane
                        .showMessageDialog(this, ApplicationUtils.getMessage("message.V101.label.selectConfirm"),
                                ApplicationUtils.getMessage("message.common.title"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (!this.CheckInputValue(selectedSpec)) {
                return;
            }
            // If the save dialog is cancelled, the user stays on this screen and can press OK
            // again. Otherwise output continues on a worker thread.
            this.pdfOutput(selectedSpec);

        } else if (cmd.equals("comboBoxChanged")) {
            // Only the productName combo is handled. Choosing its placeholder at index 0 clears
            // selectProductName and leaves the existing option components as they are.
            if ("productName".equals((((JComboBox) e.getSource()).getName()))) {
                JComboBox productNames = (JComboBox) ScreenUtils.getChildComponent(mainPanel, "productName");
                if (productNames.getSelectedIndex() != 0) {
                    // Rebuilds the options, page count and book size for the chosen product. The
                    // helpers reuse components that already have the right class, so repeated
                    // choices update them instead of stacking new ones.
                    selectProductName = (String) productNames.getSelectedItem();
                    // 選択した商品に合わせてそのほかオプションを再表示
                    showOtherOrderOption(selectProductName);

                    // 入稿ページ数を選択
                    selectBookPages();

                    // 入稿判型を選択
                    selectBookSize();
                } else {
                    selectProductName = "";
                    return;
                }

            }
        }

    }

    /**
     * ウィンドウクローズ要求時の処理
     */
    @Override
    public void windowClosing(WindowEvent e) {
        // Only OK disposes the frame, which then reaches windowClosed and exits. Cancel, or
        // closing the prompt, keeps the screen open.
        int result = JOptionPane.showConfirmDialog(this,
                ApplicationUtils.getMessage("message.pdf.dialog.004"),
                ApplicationUtils.getMessage("message.common.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            dispose();
        }
    }

    /**
     * 入力情報チェック
     *
     * @return true 問題なし false 問題あり
     */
    private boolean CheckInputValue(Spec selectedSpec) {
        // A productName combo left on the placeholder (index 0) or with no selection (-1) is
        // rejected. A read-only product text field passes without any check.
        JComponent productNameComp = ScreenUtils.getChildComponent(mainPanel, "productName");
        if (productNameComp instanceof JComboBox) {
            if (((JComboBox) productNameComp).getSelectedIndex() < 1) {
                JOptionPane
                        .showMessageDialog(this, ApplicationUtils.getMessage("message.V101.label.selectConfirm"),
                                ApplicationUtils.getMessage("message.common.title"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        // An empty cover title is allowed once the user confirms it; Cancel aborts the output.
        if (!this.checkCoverTitleInput(selectedSpec)) {
            int result = JOptionPane.showConfirmDialog(this, ApplicationUtils.getMessage("message.pdf.dialog.003"),
                    ApplicationUtils.getMessage("message.common.title"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.OK_OPTION) {
                return false;
            }
        }

        return true;
    }

    /**
     * カバータイトルの入力チェック
     *
     * @return カバータイトルが入力済み、またはチェック不要の場合は<code>true</code>
     */
    private boolean checkCoverTitleInput(Spec selectedSpec) {
        // coverTitleEmpty is recomputed on every call. It is reset first and set only when the
        // cover title field exists, is not unsupported for the given spec, and holds empty text.
        boolean result = false;
        JTextField coverTitleText = (JTextField) ScreenUtils.getChildComponent(getMainPanel(), this.coverTitleName);

        this.coverTitleEmpty = false;
        // カバータイトル項目がnullの場合, 以降のパターンに処理をいかないためにTrueで返す
        if (coverTitleText == null) {
            // With no coverTitle component, the flag stays false and the check passes.
            return true;
        }

        // The unsupported test needs a spec, so the null call from actionPerformed skips it and
        // judges only the text.
        if (selectedSpec != null) {
            Product product = selectedSpec.getParentVariation().getParentProduct();
            OrderOption orderOption = (OrderOption) product.getOrderOptionSet().get(this.coverTitleName);
            if (orderOption.isUnsupported()) {
                return true;
            }
        }

        // Only an exactly empty string counts as empty; a title made of spaces passes as entered.
        if ("".equals(coverTitleText.getText())) {
            coverTitleEmpty = true;
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 選択されたスペックを取得
     */
    private Spec getSelectedSpec() {

        // 結果
        Spec result = null;
        // マッチしたスペック
        List<Spec> matchedList = new ArrayList<Spec>();

        // A spec matches when every selection-required option with items agrees with the current
        // inputs and its product name equals selectProductName. Exactly one match is returned;
        // zero or several give null.
        for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {
            Spec targetSpec = dataCheckResult.getDetectedSpecList()[i];

            // 注文オプションのマッチングチェック
            boolean isMatch = true;
            SortedMap orderOptionSet = targetSpec.getParentVariation().getParentProduct().getOrderOptionSet();
            // オプションカテゴリの選択された選択肢が一致しているか判定をする
            for (Iterator o = orderOptionSet.values().iterator(); o.hasNext();) {
                OrderOption orderOption = (OrderOption) o.next();

                // 選択肢が含まれている場合のみ処理
                if (orderOption.getOptionItemSet().size() > 0 && orderOption.isSelectionRequired()) {
                    // カバータイトルが未入力の場合はカバータイトルカラーを判定しない
                    if (orderOption.getName().equals(coverTitleColorName) && this.coverTitleEmpty) {
                        // Skipped while coverTitleEmpty is true, so whatever the colour input
                        // shows does not affect matching.
                        continue;
                    }

                    // コンポーネント名からオプションカテゴリの選択された選択肢を取得する
                    String orderOptionName = orderOption.getName();
                    // The value is the text component's text or the selected combo item's string.
                    // Any other component type, or a missing component, compares as "". A combo
                    // left on its placeholder yields the placeholder text, which matches no item
                    // unless an item has that display name.
                    JComponent inputComponent = ScreenUtils.getChildComponent(getMainPanel(), orderOptionName);
                    String value = "";
                    if (inputComponent instanceof JTextComponent) {
                        // テキストフィールドの場合
                        value = ((JTextComponent) inputComponent).getText();

                    } else if (inputComponent instanceof JComboBox) {
                        // プルダウンの場合
                        JComboBox comboBox = (JComboBox) inputComponent;
                        if (comboBox.getSelectedIndex() >= 0) {
                            value = comboBox.getSelectedItem().toString();
                        }
                    }

                    // 選択された選択肢とスペックの同名属性の比較
                    if (!StringUtils.isBlank(orderOption.getProductAttributeName())) {
                        // 商品属性の場合
                        boolean isOptionItemMatch = false;
                        // Finds the item whose display name equals the input and compares its
                        // attribute value with the product's attribute, where a missing attribute
                        // counts as "". For example, input Gloss with attribute value gloss
                        // matches a product whose attribute is gloss. An input that matches no
                        // item excludes the spec.
                        Product product = targetSpec.getParentVariation().getParentProduct();
                        String attributeName = orderOption.getProductAttributeName();
                        for (Iterator s = orderOption.getOptionItemSet().values().iterator(); s.hasNext();) {
                            OptionItem optionItem = (OptionItem) s.next();
                            String displayName = getOptionItemDisplayName(optionItem);
                            if (displayName.equals(value)) {
                                isOptionItemMatch = true;
                                // 選択肢と同名属性を持つか（同じ値を持つか）判定
                                String selectedAttributeValue = optionItem.getAttributeValue();
                                isMatch = AttributeUtils.getAttributeValue(product.getAttributeSet(), attributeName, "")
                                        .equals(selectedAttributeValue);
                                break;
                            }
                        }
                        if (isOptionItemMatch == false) {
                            isMatch = false;
                        }
                    } else if (!StringUtils.isBlank(orderOption.getVariationAttributeName())) {
                        // バリエーション属性の場合
                        boolean isOptionItemMatch = false;
                        // Same comparison, made against the variation's attributes. A missing
                        // variation attribute becomes "", so it matches an item whose attribute
                        // value is "".
                        Variation variation = targetSpec.getParentVariation();
                        String attributeName = orderOption.getVariationAttributeName();
                        for (Iterator s = orderOption.getOptionItemSet().values().iterator(); s.hasNext();) {
                            OptionItem optionItem = (OptionItem) s.next();
                            String displayName = getOptionItemDisplayName(optionItem);
                            if (displayName.equals(value)) {
                                isOptionItemMatch = true;
                                // 選択肢と同名属性を持つか（同じ値を持つか）判定

                                // 選択された属性値を取得
                                String selectedAttributeValue = optionItem.getAttributeValue();
                                // バリエーション属性が存在しない場合は空文字列で処理する
                                String validationVariationValue = AttributeUtils.getAttributeValue(variation.getAttributeSet(), attributeName);
                                if (validationVariationValue == null) {
                                    validationVariationValue = "";
                                }
                                isMatch = validationVariationValue.equals(selectedAttributeValue);
                                break;
                            }
                        }
                        if (isOptionItemMatch == false) {
                            isMatch = false;
                        }

                    } else if (!StringUtils.isBlank(orderOption.getSpecAttributeName())) {
                        // スペック属性の場合
                        boolean isOptionItemMatch = false;
                        // Same comparison, made against the spec's own attributes, with "" for a
                        // missing attribute.
                        String attributeName = orderOption.getSpecAttributeName();
                        for (Iterator s = orderOption.getOptionItemSet().values().iterator(); s.hasNext();) {
                            OptionItem optionItem = (OptionItem) s.next();
                            String displayName = getOptionItemDisplayName(optionItem);
                            if (displayName.equals(value)) {
                                isOptionItemMatch = true;
                                String selectedAttributeValue = optionItem.getAttributeValue();
                                isMatch = AttributeUtils.getAttributeValue(
                                        targetSpec.getAttributeSet(), attributeName, "")
                                        .equals(selectedAttributeValue);
                                break;
                            }
                        }
                        if (isOptionItemMatch == false) {
                            isMatch = false;
                        }
                    } else {
                        // 該当オプションのオプションアイテムを取得し、選択項目であるか判定する
                        boolean isOptionItemMatch = false;
                        // With no attribute name configured, the input only has to equal one of
                        // the option's item display names. It does not tell specs apart by itself.
                        for (Iterator iterator = orderOption.getOptionItemSet().values().iterator(); iterator
                                .hasNext();) {
                            OptionItem optionItem = (OptionItem) iterator.next();
                            String displayName = getOptionItemDisplayName(optionItem);
                            if (displayName.equals(value)) {
                                // 選択項目である場合、true
                                isOptionItemMatch = true;
                                break;
                            }
                        }
                        // 選択項目以外はスペックは対象外
                        if (isOptionItemMatch == false) {
                            isMatch = false;
                        }
                    }

                    // Checking stops at the first mismatching option.
                    if (!isMatch) {
                        break;
                    }

                }
            }

            if (isMatch) {
                // 商品名が一致しているかを判定する

                OrderOption orderOption = (OrderOption) targetSpec.getParentVariation().getParentProduct()
                        .getOrderOptionSet()
                        .get("productName");
                // The name test uses the product name when there is no productName option, and
                // otherwise only the display name of the option's first item in map order.
                if (orderOption == null) {
                    // 注文オプションが存在しない場合、商品名はProductオブジェクトから取得
                    if (targetSpec.getParentVariation().getParentProduct().getName().equals(selectProductName)) {
                        matchedList.add(targetSpec);
                    }
                } else {
                    // 先頭の選択肢のみ判定する
                    Iterator iterator = orderOption.getOptionItemSet().values().iterator();
                    if (iterator.hasNext()) {
                        OptionItem optionItem = (OptionItem) iterator.next();
                        if (getOptionItemDisplayName(optionItem).equals(selectProductName)) {
                            matchedList.add(targetSpec);
                        }
                    }
                }
            }



        }
        // For example, if two of three specs pass the option checks with the same product name,
        // the list holds 2 and null is returned.
        if (matchedList.size() == 1) {
            result = matchedList.get(0);
        }

        return result;
    }

    /**
     * PDF出力
     * 
     * @param detectedSpec 対象のスペック
     */
    public void pdfOutput(Spec detectedSpec) {

        // 現在日時
        Date nowDate = new Date();

        // 入力された注文オプション
        Map map = new HashMap();
        // Collects the current input of every order option of the chosen spec, keyed by option
        // name.
        map = setInputValue(map, detectedSpec);

        // PDF生成設定
        PdfGenerator pdf = null;
        GalleryBoxPdfGenerator galleryBoxPdf = null;

        // isConte also stores the conte flag on the spec, so it runs on every call, even when the
        // reorder below is skipped.
        boolean isConte = isConte(detectedSpec);
        // 初回のみ、カバーなし商品かつコンテ以外の場合はファイル順を並べ替える
        if (!isRetry && AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct()
                .getAttributeSet(), "noCover") && !isConte) {
            // 追加ページを先頭から置き、それ以外のファイルはその後ろに順に置く
            int additionalIndex = 0;
            // index is first counted up to the number of additional pages and then used as the
            // next slot for the other files. For example, files A(add), B, C(add), D give a count
            // of 2 and the new order A, C, B, D.
            int index = 0;
            for (int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
                if (dataCheckResult.getCheckFileInfoList()[i].isAdditionalPage()) {
                    index++;
                }
            }
            CheckFileInfo[] newCheckFileInfoList = new CheckFileInfo[dataCheckResult.getCheckFileInfoList().length];
            for (int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
                CheckFileInfo checkFileInfo = dataCheckResult.getCheckFileInfoList()[i];
                // Each additional page loses that status and sets the product's caseInclude to
                // "false" and coverWritesCase to "true". The changes are made on the shared
                // product and file objects, so they remain for later calls.
                if (checkFileInfo.isAdditionalPage()) {

                    // 追加ページ扱いを解除する
                    checkFileInfo.setAdditionalPage(false);

                    ((Attribute) detectedSpec.getParentVariation().getParentProduct().getAttributeSet()
                            .get("caseInclude")).setValue("false");
                    ((Attribute) detectedSpec.getParentVariation().getParentProduct().getAttributeSet()
                            .get("coverWritesCase")).setValue("true");
                    // 先頭にする
                    newCheckFileInfoList[additionalIndex] = checkFileInfo;
                    additionalIndex++;
                } else {
                    // With a single file, a non-additional file goes to slot 0.
                    if (newCheckFileInfoList.length == 1) {
                        // ファイルが1つのみの場合は先頭に置く
                        index = 0;
                    }
                    newCheckFileInfoList[index] = checkFileInfo;
                    index++;
                }
            }
            // The reordered array replaces the file list that the generators below receive.
            // isRetry is then set on every call, so the reorder and attribute changes happen at
            // most once even if OK is pressed again.
            dataCheckResult.setCheckFileInfoList(newCheckFileInfoList);
        }
        // 再実行時は並べ替えを行わない
        isRetry = true;

        // A Yes that set isGalleryBoxCheck selects the gallery box generators. The application
        // package picks the Japanese or Global variant, and any other package raises
        // message.error.003.
        if (isGalleryBoxCheck) {
            switch (Application.getInstance().getContext().getApplicationPackage()) {
                case ApplicationPackage.Japanese:
                    galleryBoxPdf =
                            new GalleryBoxJpPdfGenerator(detectedSpec, dataCheckResult.getCheckFileInfoList(),
                                    map, nowDate);
                    break;
                case ApplicationPackage.Global:
                    galleryBoxPdf =
                            new GalleryBoxGlPdfGenerator(detectedSpec, dataCheckResult.getCheckFileInfoList(),
                                    map, nowDate);
                    break;
                default:
                    throw new ApplicationException("message.error.003");
            }
            // The generator's default file name fills the save dialog. A null result leaves the
            // screen open with nothing generated.
            String outputFileName = FileUtils.openSaveFileDialog(this,
                    ApplicationUtils.getMessage("message.saveDialog.pdfSaveTitle"),
                    galleryBoxPdf.getPdfFileName(null));

            if (outputFileName != null) {
                // Output runs on a separate thread that is given this frame, while the A200
                // processing dialog is shown; onGalleryBoxPdfOutputFinished hides that dialog.
                GalleryBoxPdfOutputThread thread = new GalleryBoxPdfOutputThread(this, galleryBoxPdf, outputFileName);
                thread.start();
                processingDialog = AlertDialogFactory.createAlertDialog("A200");
                processingDialog.setVisible(true);
            }
        } else {
            switch (Application.getInstance().getContext().getApplicationPackage()) {
                case ApplicationPackage.Japanese:
                    pdf = new JpPdfGenerator(detectedSpec,
                            dataCheckResult.getCheckFileInfoList(), map, nowDate);
                    break;
                case ApplicationPackage.Global:
                    pdf = new GlPdfGenerator(detectedSpec,
                            dataCheckResult.getCheckFileInfoList(), map, nowDate);
                    break;
                default:
                    throw new ApplicationException("message.error.003");
            }

            // Same save-dialog and thread flow as the gallery box branch, using the standard
            // generator and PdfOutputThread.
            String outputFileName = FileUtils.openSaveFileDialog(this,
                    ApplicationUtils.getMessage("message.saveDialog.pdfSaveTitle"), pdf.getPdfFileName(null));
            if (outputFileName != null) {
                PdfOutputThread thread = new PdfOutputThread(this, pdf, outputFileName);
                thread.start();
                processingDialog = AlertDialogFactory.createAlertDialog("A200");
                processingDialog.setVisible(true);
            }
        }
    }

    /**
     * PDF出力完了時の処理
     *
     * @param thread PDF出力スレッド
     */
    public void onPdfOutputFinished(PdfOutputThread thread) {
        // 結果取得
        pdfOutputResult = thread.getPdfOutputResult();
        // The null check covers the case where no processing dialog was created before this
        // handler runs.
        if (processingDialog != null) {
            processingDialog.setVisible(false);
        }
        if (pdfOutputResult.getResult()) {
            // 終了ダイアログ表示
            JOptionPane.showMessageDialog(this, ApplicationUtils.getMessage("message.pdf.dialog.001"),
                    ApplicationUtils.getMessage("message.common.title"),
                    JOptionPane.INFORMATION_MESSAGE);

        } else {

            // An empty message id falls back to the generic message.error.301; otherwise the
            // generator's own message id is shown.
            if ("".equals(pdfOutputResult.getMessageId())) {
                JOptionPane.showMessageDialog(this,
                        ApplicationUtils.getMessage("message.error.301"),
                        ApplicationUtils.getMessage("message.common.title"), JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this,
                        ApplicationUtils.getMessage(pdfOutputResult.getMessageId()),
                        ApplicationUtils.getMessage("message.common.title"), JOptionPane.ERROR_MESSAGE);
            }
        }
        // Success or failure, the application ends once the modal message is closed.
        System.exit(0);
    }

    /**
     * GalleryBox用PDF出力完了時の処理
     *
     * @param thread GalleryBox用PDF出力スレッド
     */
    public void onGalleryBoxPdfOutputFinished(GalleryBoxPdfOutputThread thread) {
        // 結果取得
        galleryBoxPdfOutputResult = thread.getPdfOutputResult();
        // Same flow as onPdfOutputFinished, applied to the gallery box result.
        if (processingDialog != null) {
            processingDialog.setVisible(false);
        }
        if (galleryBoxPdfOutputResult.getResult()) {
            // 終了ダイアログ表示
            JOptionPane.showMessageDialog(this, ApplicationUtils.getMessage("message.pdf.dialog.001"),
                    ApplicationUtils.getMessage("message.common.title"),
                    JOptionPane.INFORMATION_MESSAGE);

        } else {

            // An empty message id falls back to message.error.301, exactly as on the standard
            // path.
            if ("".equals(galleryBoxPdfOutputResult.getMessageId())) {
                JOptionPane.showMessageDialog(this,
                        ApplicationUtils.getMessage("message.error.301"),
                        ApplicationUtils.getMessage("message.common.title"), JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this,
                        ApplicationUtils.getMessage(galleryBoxPdfOutputResult.getMessageId()),
                        ApplicationUtils.getMessage("message.common.title"), JOptionPane.ERROR_MESSAGE);
            }
        }

        // The process ends here after either message, as on the standard path.
        System.exit(0);

    }

    /**
     * （オプション選択肢）Map作成
     *
     * @param map 入力値Map
     * @param detectedSpec 選択したspec
     * @return 入力値Map
     */
    protected Map setInputValue(Map map, Spec detectedSpec) {

        // Every option key of the spec's product goes into the map, productName included. An
        // option with no component on screen maps to "". The map passed in is filled and returned.
        Map orderOptionSet = detectedSpec.getParentVariation().getParentProduct().getOrderOptionSet();
        for (Iterator i = orderOptionSet.keySet().iterator(); i.hasNext();) {
            String orderOptionName = (String) i.next();
            map.put(orderOptionName, getComponentInputValue(orderOptionName));
        }
        return map;
    }

    /**
     * コンポーネントの入力された値を取得する
     *
     * @param componentName フィールド名
     * @return 入力された値
     */
    protected String getComponentInputValue(String componentName) {
        // Component types are tested in order, and the first match decides. A spinner at 3 gives
        // "3", a combo gives its selected item cast to String, and an unknown or missing component
        // gives "".
        String value = "";

        JComponent component =
                ScreenUtils.getChildComponent(mainPanel, componentName);
        if (component instanceof JTextField) {
            JTextField textField =
                    (JTextField) ScreenUtils.getChildComponent(mainPanel, componentName);
            value = textField.getText();
        } else if (component instanceof JComboBox) {
            JComboBox comboBox =
                    (JComboBox) ScreenUtils.getChildComponent(mainPanel, componentName);
            value = (String) comboBox.getSelectedItem();

        } else if (component instanceof JTextArea) {
            JTextArea textArea =
                    (JTextArea) ScreenUtils.getChildComponent(mainPanel, componentName);
            value = textArea.getText();
        } else if (component instanceof JTextPane) {
            JTextPane textPane =
                    (JTextPane) ScreenUtils.getChildComponent(mainPanel, componentName);
            value = textPane.getText();
        } else if (component instanceof JSpinner) {
            JSpinner spinner =
                    (JSpinner) ScreenUtils.getChildComponent(mainPanel, componentName);
            value = spinner.getValue().toString();
        }
        return value;
    }

    /**
     * コンテ判定
     *
     */
    private boolean isConte(Spec detectedSpec) {
        // A spec is conte when its product has noCover true and mountType false and no file is an
        // additional page. The result is also written to the spec's conte flag, which is set to
        // false in every other case.
        boolean isConte = false;

        if (AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct()
                .getAttributeSet(), "noCover")
                && !AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct()
                        .getAttributeSet(), "mountType")) {
            // カバーなし、かつmountTypeがfalseの場合
            isConte = true;
            // One additional page is enough to rule out conte, so the loop stops there.
            for (int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
                CheckFileInfo checkFileInfo = dataCheckResult.getCheckFileInfoList()[i];
                // 追加ページが存在する場合はコンテとして認識しない
                if (checkFileInfo.isAdditionalPage()) {
                    isConte = false;
                    break;
                }

            }
            detectedSpec.setConteFlag(isConte);
        } else {
            detectedSpec.setConteFlag(false);
        }
        return isConte;
    }
}
