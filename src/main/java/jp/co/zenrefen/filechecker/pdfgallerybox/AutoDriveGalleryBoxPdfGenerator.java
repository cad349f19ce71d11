/*
 * Runs a batch of gallery-box PDF generations driven by an instruction XML whose path comes from
 * the application context, and logs progress to a file beside that XML. The constructor loads the
 * XML. executeAutoDrive then orders its parameter sets numerically, asks for one confirmation, and
 * handles each set in turn: it points the shared context at the set's image directory, runs the
 * gallery-box data check, builds an input map of order-option values, narrows the detected specs
 * to exactly one, and writes that spec's PDF. The fields selectProductName and comboSelectName
 * carry the product name chosen while the input map is filled into spec selection, so
 * setInputValue must run before getSelectedSpec for each set. A failure in one set is logged and
 * counted without stopping later sets, and a closing dialog reports the total.
 */
package jp.co.zenrefen.filechecker.pdfgallerybox;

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
 * GalleryBoxPDF自動作成クラス
 */
public class AutoDriveGalleryBoxPdfGenerator {

	/**
	 * Shared application context, rewritten for each parameter set by setCommandLineContext before
	 * that set's check runs.
	 */
	private ApplicationContext context;

	private AutoDriveConfig autoDriveConfig;

	/**
	 * Logger named "autoDriveLog". init attaches a file handler at level ALL, so every entry also
	 * lands in the log file next to the instruction XML.
	 */
	private Logger autoDriveLog;

	/**
	 * Failed parameter sets: a failed check, no single spec, a PDF failure or any exception. The
	 * field is only ever incremented, so it totals failures since construction.
	 */
	private int errorCount = 0;

	/**
	 * Product name chosen by setInputValueProductName. getSelectedSpec keeps only specs whose
	 * product name, or one of whose productName option items, equals it, so a null value lets no
	 * spec through.
	 */
	private String selectProductName;

	/**
	 * Set only when several product names were detected and the XML names one of them.
	 * setInputValueFromSpec uses it to pick the spec that supplies default option values, and
	 * falls back to the first detected spec when it is null.
	 */
	private String comboSelectName = null;
	
	/**
	 * コンストラクタ
	 * @throws Exception 処理失敗
	 */
	public AutoDriveGalleryBoxPdfGenerator() throws Exception {
		// All setup happens here, so a broken XML ends the process before executeAutoDrive can be
		// called.
		this.init();
	}
	
	/**
	 * 初期化
	 * @throws Exception 処理失敗
	 */
	private void init() throws Exception{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		context = Application.getInstance().getContext();
		autoDriveConfig = new AutoDriveConfig();
		String autoDriveXmlPathStr = context.getAutoDriveInstructionFileName();
		File autoDriveXmlFile = new File(autoDriveXmlPathStr);
		
		// The handler is attached before the XML is loaded, so a load failure is already written
		// to the log file.
		autoDriveLog = Logger.getLogger("autoDriveLog");
		// getAbsoluteFile lets a bare relative file name resolve to the working directory instead
		// of giving a null parent.
		String logfolder = autoDriveXmlFile.getAbsoluteFile().getParent();
		FileHandler fh = new FileHandler(logfolder +File.separator +"fileCheckerAutoDriveLog.txt");
		fh.setFormatter(new SimpleFormatter());
		autoDriveLog.addHandler(fh);
		autoDriveLog.setLevel(Level.ALL);
				
		try {
			autoDriveConfig.load(autoDriveXmlFile);
		} catch (Exception e) {
			autoDriveLog.log(Level.WARNING,"自動生成用xmlの読み込み時にエラーが発生しました。自動生成用xmlの内容を確認してください。");
			JOptionPane.showMessageDialog(null, "自動生成用xmlの読み込み時にエラーが発生したため、PDF自動生成処理を開始できませんでした。\n自動生成用xmlの内容を確認してください。");
			// On a load failure the process exits with status 0 after telling the user, so no
			// instance exists without a loaded config.
			System.exit(0);
		}
	}
	
	/**
	 * 自動生成処理実行
	 * @throws Exception 処理失敗
	 */
	public void executeAutoDrive() throws Exception {

		// parameterSetMapのキーをorder値に変換
		SortedMap parameterSetMap = autoDriveConfig.getParameterSetMap();
		// The config keys are order strings, and string ordering would put "10" before "2".
		// Rebuilding them as Integers runs "1", "10", "2" as 1, 2, 10. Keys that parse to the same
		// number, such as "01" and "1", collapse into one entry, and the one later in string order
		// ("1") wins.
		Iterator keyIterator = parameterSetMap.keySet().iterator();
		SortedMap sortedParameterSetMap = new TreeMap();

		while (keyIterator.hasNext()) {
			String keyStr = (String) keyIterator.next();
			Integer key = new Integer(0);
			try {
				key = new Integer(keyStr);
			} catch (NumberFormatException e) {
				autoDriveLog.log(Level.WARNING,"自動生成用xmlのparameterSet「order」は数値で指定してください。");
				JOptionPane.showMessageDialog(null, "自動生成用xmlの読み込み時にエラーが発生したため、PDF自動生成処理を開始できませんでした。\n自動生成用xmlのparameterSet「order」は数値で指定してください。");
				// One non-numeric order aborts the whole run before any set is processed and
				// before the confirmation dialog appears.
				return;
			}
			sortedParameterSetMap.put(key, autoDriveConfig.getParameterSetMap().get(keyStr));
		}

		// 確認ダイアログ表示
		Frame frame = JOptionPane.getRootFrame();
		frame.setAlwaysOnTop(true);
		// The count shown is taken after duplicate orders have collapsed. Any answer other than
		// OK, including closing the dialog, ends the run.
		if (JOptionPane.showConfirmDialog(frame,
				"PDF自動出力処理を開始します。\nチェック数：" + sortedParameterSetMap.size() + "件\n" + "処理終了時にはアラートが表示されます。",
				"FileChecker自動PDF生成", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
		} else {
			return;
		}

		// 自動チェック生成ループ
		autoDriveLog.log(Level.INFO, "自動出力開始 チェック数：" + sortedParameterSetMap.size() + "件");
		
		Iterator sortedKeyIterator = sortedParameterSetMap.keySet().iterator();
		
		while (sortedKeyIterator.hasNext()) {
			try {
				ParameterSet parameterSet = (ParameterSet) sortedParameterSetMap.get(sortedKeyIterator.next());
				// 前のparameterSetの商品名選択を持ち越さない
				selectProductName = null;
				comboSelectName = null;
				// This must run before the log line below, which reports this set's directory from
				// the context. A missing imageDirectory or madeBy parameter throws, and the catch
				// at the bottom counts that as an error.
				setCommandLineContext(parameterSet.getCommandLineParameterMap());
				
				autoDriveLog.log(Level.INFO, parameterSet.getOrder() + "件目PDF生成開始 ターゲットファイル：" + context.getTargetDirectoryName());
				
				CheckResult checkResult = null;
				checkResult = new DataChecker().galleryBoxCheck();
				
				// A failed check skips the rest of this set; no input map is built and no PDF is
				// written.
				if (!checkResult.getResult()) {
					// チェック処理エラー
					autoDriveLog.log(Level.WARNING, "JPEGチェック処理エラー：" + checkResult.getErrorMessage());
					this.errorCount++;
					continue;
				}
				
				//自動出力用にinputMapを生成
				Map inputMap = setInputValue(parameterSet, checkResult);
				//自動出力用にSpecを生成
				Spec selectedSpec = getSelectedSpec(checkResult, parameterSet, inputMap);
				// Null means that either no detected spec or more than one survived the matching.
				if (selectedSpec == null) {
					autoDriveLog.log(Level.WARNING, "Specが一つに絞りきれないためPDFを出力できませんでした。自動生成用xmlを確認してください。");
					this.errorCount++;
					continue;
				}
				
				//自動作成処理
				pdfOutputForAutoDrive(selectedSpec, parameterSet, checkResult, inputMap);
				comboSelectName = null;
				
			} catch (Exception e) {
				// Any exception, including one from a missing parameter or from generation, is
				// logged with its stack trace and counted, and the loop moves on to the next set.
				autoDriveLog.log(Level.WARNING, "PDF生成中にエラーが発生しました。", e);
				this.errorCount++;
			}
		}

		// The count also includes PDF failures recorded inside pdfOutputForAutoDrive.
		if (this.errorCount == 0) {
			autoDriveLog.log(Level.INFO, "全件正常に終了しました。");
			JOptionPane.showMessageDialog(null, "PDF自動出力処理が全件正常に終了しました。");
		} else {
			autoDriveLog.log(Level.INFO, this.errorCount + "件のエラーが発生しました。ログをご確認ください。");
			JOptionPane.showMessageDialog(null, "PDF自動出力処理が終了しました。\n" + this.errorCount + "件のエラーが発生しています。ログをご確認ください。");
		}
	}

	/**
	 *		自動出力処理実行時に受け取ったコンテキストを設定
	 */
	private void setCommandLineContext(Map commandLineParameterMap) {

		// Both parameters must exist in the set's command-line map.
		String imageDirectory = ((Parameter) commandLineParameterMap.get("imageDirectory")).getValue();
		String madeBy = ((Parameter) commandLineParameterMap.get("madeBy")).getValue();

		context.setTargetDirectoryName(imageDirectory);
		// An empty madeBy leaves whatever identifier the context already holds, which may have
		// been set by an earlier parameter set.
		if (!"".equals(madeBy)) {
			// madeByの指定があった場合だけ上書き
			context.setMadeByIdentifier(madeBy);
		}
	}

	/**
	 * A spec survives when every order option of its product that has items and requires a
	 * selection is satisfied by the input map's value, and its product name then matches
	 * selectProductName. Options are checked in the sorted order of the option set, and the method
	 * returns a spec only when exactly one survives.
	 */
	private Spec getSelectedSpec(CheckResult dataCheckResult, ParameterSet parameterSet, Map inputMap) {
		Spec result = null;
		
		List matched = new ArrayList();
		
		for (int i=0; i < dataCheckResult.getDetectedSpecList().length; i++) {
			boolean match = true;
			
			Spec targetSpec = dataCheckResult.getDetectedSpecList()[i];
			
			SortedMap orderOptionSet = targetSpec.getParentVariation().getParentProduct().getOrderOptionSet();
			Iterator orderOptionIterator = orderOptionSet.values().iterator();
			while(orderOptionIterator.hasNext()) {
				OrderOption orderOption = (OrderOption)orderOptionIterator.next();
				
				// Options with no items, or with no required selection, never cause a spec to be
				// rejected.
				if(orderOption.getOptionItemSet().size() > 0 && orderOption.isSelectionRequired()) {
					
					String optionName = orderOption.getName();
					String value = "";
					// The value is null when the input map lacks this option; equals then never
					// matches, so the spec fails.
					value = (String)inputMap.get(optionName);
					
					// Product-level attribute. The item whose display name equals the value
					// supplies the expected attribute value. For example, if value "Large" matches
					// an item whose attribute value is "L", the product's attribute named by
					// productAttributeName must be "L".
					if( !StringUtils.isBlank(orderOption.getProductAttributeName())) {
						boolean optionMatch = false;
						/*
						 * 商品属性から選択オプションを抽出する場合
						 */
						// 商品属性から取得する場合の処理
						Product product = targetSpec.getParentVariation().getParentProduct();
						String attributeName = orderOption.getProductAttributeName();
						// 選択値と一致する商品属性値を取得か確認する
						Iterator itemIterator = orderOption.getOptionItemSet().values().iterator();
						while(itemIterator.hasNext()) {
							OptionItem optionItem = (OptionItem)itemIterator.next();
							String name = getOptionItemDisplayName(optionItem);
							if(name.equals(value)) {
								// 対象のオプションの選択値と一致する商品属性値が取得できた場合、条件クリア
								optionMatch = true;
								// Specに設定されている商品属性値に同じ値があるかを確認する
								String attributeValue = optionItem.getAttributeValue();
								// The first item that matches decides, and the equality result
								// replaces match.
								match = AttributeUtils.getAttributeValue(product.getAttributeSet(), attributeName).equals(attributeValue);
								break;
							}
						}
						// If no item has that display name, the spec fails regardless of its
						// attributes.
						if(!optionMatch) {
							match = false;
						}
					}else if( !StringUtils.isBlank(orderOption.getVariationAttributeName())) {
						/*
						 * キャラクターから選択オプションを抽出する場合
						 */
						
						boolean optionMatch = false;
						// キャラクター属性から取得する場合の処理
						Variation variation = targetSpec.getParentVariation();
						String attributeName = orderOption.getVariationAttributeName();
						// 選択値と一致する商品属性値を取得か確認する
						Iterator itemIterator = orderOption.getOptionItemSet().values().iterator();
						while(itemIterator.hasNext()) {
							OptionItem optionItem = (OptionItem)itemIterator.next();
							String name = getOptionItemDisplayName(optionItem);
							if(name.equals(value)) {
								// 対象のオプションの選択値と一致する商品属性値が取得できた場合、条件クリア
								optionMatch = true;
								// Specに設定されている商品属性値に同じ値があるかを確認する
								String attributeValue = optionItem.getAttributeValue();
								match = AttributeUtils.getAttributeValue(variation.getAttributeSet(), attributeName).equals(attributeValue);
								break;
							}
						}
						if(!optionMatch) {
							match = false;
						}
					}else if( !StringUtils.isBlank(orderOption.getSpecAttributeName())) {
						/*
						 * Specから選択オプションを抽出する場合
						 */
						
						boolean optionMatch = false;
						// Spec属性から取得する場合の処理
						String attributeName = orderOption.getSpecAttributeName();
						// 選択値と一致する商品属性値を取得か確認する
						Iterator itemIterator = orderOption.getOptionItemSet().values().iterator();
						while(itemIterator.hasNext()) {
							OptionItem optionItem = (OptionItem)itemIterator.next();
							String name = getOptionItemDisplayName(optionItem);
							if(name.equals(value)) {
								// 対象のオプションの選択値と一致する商品属性値が取得できた場合、条件クリア
								optionMatch = true;
								// Specに設定されている商品属性値に同じ値があるかを確認する
								String attributeValue = optionItem.getAttributeValue();
								match = AttributeUtils.getAttributeValue(targetSpec.getAttributeSet(), attributeName).equals(attributeValue);
								break;
							}
						}
						if(!optionMatch) {
							match = false;
						}
					}else {
						/*
						 * 通常の選択オプションの場合
						 */
						boolean optionMatch = false;
						// With no attribute name, the value only has to be one of the items'
						// display names.
						Iterator itemIterator = orderOption.getOptionItemSet().values().iterator();
						while(itemIterator.hasNext()) {
							OptionItem optionItem = (OptionItem)itemIterator.next();
							String name = getOptionItemDisplayName(optionItem);
							if(name.equals(value)) {
								optionMatch = true;
								break;
							}
						}
						if(!optionMatch) {
							match = false;
						}
					}
					//選択オプション1つ分の処理が終わった段階で一致でなければここで一旦ループを抜ける
					if(!match) {
						break;
					}
				}
			}
			
			if(match) {
				OrderOption orderOption = (OrderOption)targetSpec.getParentVariation().getParentProduct().getOrderOptionSet().get("productName");
				// Without a productName option the product's own name is compared; with one, any
				// item's display name may match.
				if(orderOption == null) {
					// productNameの注文オプションが無い場合は商品名で比較する
					if(targetSpec.getParentVariation().getParentProduct().getName().equals(selectProductName))
						matched.add(targetSpec);
				} else {
					Iterator iterator = orderOption.getOptionItemSet().values().iterator();
					while(iterator.hasNext()) {
						OptionItem optionItem = (OptionItem)iterator.next();
						if(this.getOptionItemDisplayName(optionItem).equals(selectProductName)) {
							matched.add(targetSpec);
							break;
						}
					}
				}
			}
		}
		// If two specs of different variations both pass, the size is 2 and null is returned; the
		// caller logs and counts that.
		if(matched.size() == 1) {
			result = (Spec)matched.get(0);
		}
		return(result);
	}
	
	/**
	 * オプション名を返す。<br>
	 * ※MessageId設定してい場合は、登録されているメッセージを返す。
	 * @param optionItem オプション 
	 * @return 選択肢名
	 */
	private String getOptionItemDisplayName(OptionItem optionItem) {
		// A non-blank message id replaces the name with the looked-up message. Input map values
		// and every comparison use this display form, so they stay consistent with each other.
		String result = optionItem.getName();
		if(!StringUtils.isBlank(optionItem.getMessageId())) {
			result = ApplicationUtils.getMessage(optionItem.getMessageId());
		}
		return result;
	}

	/**
	 *		自動出力処理
	 */
	private void pdfOutputForAutoDrive(Spec detectedSpec, ParameterSet parameterSet, CheckResult dataCheckResult, Map inputMap) {
		// One timestamp is handed to the generator for the whole document.
		Date nowDate = new Date();
		String filePath;
		GalleryBoxPdfGenerator pdf = null;
		
		boolean isTempChange = false;
		String tempCaseInc = "";
		String tempCoverWritesCase ="";
		
		//商品属性noCoverが設定されている場合リスト並びを変更 ※0,1ページ目の内容を逆にする
		if((AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(), "noCover")) && !this.isConte(detectedSpec, dataCheckResult)) {
			// Reordering is done only for noCover products that are not treated as conte. isConte
			// is reached only when noCover is true, and it records its answer on the spec.
			CheckFileInfo[] infoList = new CheckFileInfo[dataCheckResult.getCheckFileInfoList().length];
			// 追加ページを先頭から置き、それ以外のファイルはその後ろに順に置く
			int additionalIndex = 0;
			// The first pass counts additional pages so that other files start right after them.
			// For example, [A, P1, B, P2], with P1 and P2 as additional pages, becomes [P1, P2, A,
			// B].
			int infoListIndex = 0;
			for( int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
				if(dataCheckResult.getCheckFileInfoList()[i].isAdditionalPage()) {
					infoListIndex++;
				}
			}
			for( int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
				CheckFileInfo info = dataCheckResult.getCheckFileInfoList()[i];
				if(info.isAdditionalPage()) {
					// Moved pages lose their additional flag. Until the restore after output, the
					// product's caseInclude is "false" and coverWritesCase is "true".
					info.setAdditionalPage(false);
					// 元の値は最初の追加ページでのみ保存する
					if(!isTempChange) {
						// Saving again on a later additional page would capture the values already
						// overwritten here and lose the originals.
						tempCaseInc = ((Attribute)detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("caseInclude")).getValue();
						tempCoverWritesCase = ((Attribute)detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("coverWritesCase")).getValue();
					}
					isTempChange = true;
					((Attribute)detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("caseInclude")).setValue("false");
					((Attribute)detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("coverWritesCase")).setValue("true");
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
			// The generator receives this reordered list.
			dataCheckResult.setCheckFileInfoList(infoList);
		}
		
		// The generator class is chosen by package, and both take the same arguments.
		switch(Application.getInstance().getContext().getApplicationPackage()) {
			case ApplicationPackage.Global :
				pdf = new GalleryBoxGlPdfGenerator(detectedSpec, dataCheckResult.getCheckFileInfoList(), inputMap, nowDate);
				break;
			case ApplicationPackage.Japanese :
				pdf =new GalleryBoxJpPdfGenerator(detectedSpec, dataCheckResult.getCheckFileInfoList(), inputMap, nowDate);
				break;
		}
		
		filePath = null;
		// Naming, writing, logging and the attribute restore all happen only in the
		// AutoDriveGalleryBox startup mode.
		if(Application.getInstance().getContext().getStartupMode() == StartupMode.AutoDriveGalleryBox) {
			
			int autoOrder = parameterSet.getOrder();
			String fileName = "";
			String id = "";
			
			// The id comes from customerId or activationCd, which setInputValueFromXml filled, and
			// is empty when absent.
			if (Application.getInstance().getContext().getApplicationPackage() == ApplicationPackage.Japanese) {
				if (inputMap.get("customerId") != null) {
					id = (String) inputMap.get("customerId");
				}
			} else if (Application.getInstance().getContext().getApplicationPackage() == ApplicationPackage.Global) {
				if (inputMap.get("activationCd") != null) {
					id = (String) inputMap.get("activationCd");
				}
			}
			
			fileName = pdf.getPdfFileName(id);
			
			// With order 3 and output directory D, the path is D, a separator, then
			// "autoGenerator3_" followed by the generator's name. Different orders therefore never
			// share a path.
			filePath = ((Parameter)parameterSet.getOutputParameterMap().get("pdfOutputDirectory")).getValue()
									+ File.separator + "autoGenerator" + autoOrder + "_" + fileName;
			
			if (filePath != null) {
				GalleryBoxPdfOutputResult pdfOutputResult = pdf.generatePdf(filePath);
				if(pdfOutputResult.getResult()) {
					autoDriveLog.log(Level.INFO, "PDF出力成功");
				} else {
					// An empty message id falls back to the message key message.error.301.
					if("".equals(pdfOutputResult.getMessageId())) {
						// エラー処理
						autoDriveLog.log(Level.WARNING, "PDF作成エラー：" + ApplicationUtils.getMessage("message.error.301"));
						this.errorCount++;
					}else {
						autoDriveLog.log(Level.WARNING, "PDF作成エラー：" + ApplicationUtils.getMessage(pdfOutputResult.getMessageId()));
						this.errorCount++;
					}
				}
			}
			
			//商品属性noCoverを設定による一時的なcategory設定の変更を戻す
			if((AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(), "noCover")) && isTempChange) {
				// Puts back the values saved from the first additional page, so the product's
				// attributes end as they began.
				isTempChange = false;
				((Attribute)detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("caseInclude")).setValue(tempCaseInc);
				((Attribute)detectedSpec.getParentVariation().getParentProduct().getAttributeSet().get("coverWritesCase")).setValue(tempCoverWritesCase);
			}			
		}
	}
	
	/**
	 * The order matters. Product name comes first because it sets the fields setInputValueFromSpec
	 * reads. Pages and book size then overwrite any default already placed under those keys. XML
	 * comes last: its customer fields overwrite, but other options are filled only where still
	 * empty.
	 */
	private Map setInputValue(ParameterSet parameterSet, CheckResult dataCheckResult) {
		Map inputMap = new HashMap();
		inputMap = setInputValueProductName(inputMap, dataCheckResult, parameterSet);
		inputMap = setInputValueFromSpec(inputMap, dataCheckResult, parameterSet);
		inputMap = setInputValuePages(inputMap, dataCheckResult);
		inputMap = setInputValueBookSize(inputMap, dataCheckResult);
		inputMap = setInputValueFromXml(inputMap, parameterSet, dataCheckResult);
		
		return inputMap;
	}
	
	/**
	 * Customer fields (Japanese) or activationCd (Global) are always taken from XML. Every other
	 * order-option key of every detected spec's product, except productName, is filled from XML
	 * only where no value exists yet.
	 */
	private Map setInputValueFromXml(Map map, ParameterSet parameterSet, CheckResult dataCheckResult) {
		if (Application.getInstance().getContext().getApplicationPackage() == ApplicationPackage.Japanese) {
			setInputValueFromXml(map, "customerId",parameterSet);
			setInputValueFromXml(map, "customerName",parameterSet);
			setInputValueFromXml(map,"customerTel",parameterSet);
		} else if (Application.getInstance().getContext().getApplicationPackage() == ApplicationPackage.Global) {
			setInputValueFromXml(map,"activationCd",parameterSet);
		}

		for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {
			Spec spec = dataCheckResult.getDetectedSpecList()[i];
			Map orderOptionSet = spec.getParentVariation().getParentProduct().getOrderOptionSet();
			Iterator iterator = orderOptionSet.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (!key.equals("productName"))
					setInputValueFromXmlIfEmpty(map, key, parameterSet);
			}
		}

		return map;
	}
	
	/**
	 * Overwrites any existing value. A missing key is only noted at INFO level and leaves the map
	 * unchanged.
	 */
	private Map setInputValueFromXml(Map map, String key, ParameterSet parameterSet) {
		if (parameterSet.getOrderOptionParameterMap().get(key) != null) {
			map.put(key,((Parameter)parameterSet.getOrderOptionParameterMap().get(key)).getValue());
		}
		else {
  			autoDriveLog.log(Level.INFO,"XMLに"+key+"の項目がありませんでした。");
		}
		return map;
	}
	
	private Map setInputValueFromXmlIfEmpty(Map map, String key, ParameterSet parameterSet) {
		// Only a missing or empty-string value is replaced, and only when the XML has the key.
		if ((map.get(key) == null || map.get(key).equals("")) && parameterSet.getOrderOptionParameterMap().get(key) != null) {
			map.put(key, ((Parameter) parameterSet.getOrderOptionParameterMap().get(key)).getValue());
		}

		return map;
	}
	
	protected Map setInputValueProductName(Map inputMap, CheckResult dataCheckResult, ParameterSet parameterSet) {

		// SpecListから商品名一覧を生成
		if (dataCheckResult.getDetectedSpecList().length > 0) {

			// The TreeMap removes duplicate names, so several specs of one product count as a
			// single name.
			SortedMap productMap = new TreeMap();
			for (int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++) {
				Spec spec = dataCheckResult.getDetectedSpecList()[i];
				OrderOption orderOption = (OrderOption) spec.getParentVariation().getParentProduct().getOrderOptionSet().get("productName");
				if(orderOption != null) {
					Iterator iterator = orderOption.getOptionItemSet().values().iterator();
					while(iterator.hasNext()) {
						OptionItem optionItem = (OptionItem)iterator.next();
						String productName = this.getOptionItemDisplayName(optionItem);
						productMap.put(productName, productName);
					}
				}
				else {
					String productName = spec.getParentVariation().getParentProduct().getName();
					productMap.put(productName, productName);
				}
			}

			// 商品名一覧種類数から処理を分岐
			if (productMap.size() == 1) {
				// 商品名一覧種類数が1種類の場合はproductNameに設定
				Iterator productIterator = productMap.values().iterator();
				// A single name is used without consulting the XML, and comboSelectName stays
				// null.
				if (productIterator.hasNext()) {
					String productName = (String) productIterator.next();
					inputMap.put("productName", productName);
					this.selectProductName = productName;
				}

			} else {

				// 商品名一覧種類数が2種類以上の場合、自動生成用xmlで指定されたParameterが存在するかを確認
				if (parameterSet.getOrderOptionParameterMap().get("productName") != null) {

					String productName = ((Parameter) parameterSet.getOrderOptionParameterMap().get("productName")).getValue();

					if (productName != null) {
						Iterator productIterator = productMap.values().iterator();
						while (productIterator.hasNext()) {
							String specProductName = (String) productIterator.next();
							if (specProductName.equals(productName)) {
								// SpecListの商品名一覧の中に指定の商品名が含まれている場合
								this.comboSelectName = productName;
								break;
							}
						}
						// The XML name is stored even when it was not detected. In that case
						// comboSelectName stays null, setInputValueFromSpec uses the first spec,
						// and getSelectedSpec finds no match.
						inputMap.put("productName", productName);
						this.selectProductName = productName;
					}
				}
			}
		}
		
		return inputMap;
	}

	/*
	 * 選択オプションを選択された商品に合わせてればspecの内容以外を設定する。
	 */
	private Map setInputValueFromSpec(Map map, CheckResult dataCheckResult, ParameterSet parameterSet) {

		
		//実際の選択は既にbookSizeを除き絞り込まれている前提
		Spec spec = null;
		
		if (this.comboSelectName != null){
			// The loop never stops early, so the last detected spec whose product carries the
			// chosen name wins.
			for(int i = 0; i < dataCheckResult.getDetectedSpecList().length; i++)
			{
				Spec tempSpec = dataCheckResult.getDetectedSpecList()[i];
				OrderOption orderOption = (OrderOption) tempSpec.getParentVariation().getParentProduct().getOrderOptionSet().get("productName");
				if (orderOption != null) {
					Iterator iterator = orderOption.getOptionItemSet().values().iterator();
					while (iterator.hasNext()) {
						OptionItem optionItem = (OptionItem) iterator.next();
						String productName = this.getOptionItemDisplayName(optionItem);
						if (this.comboSelectName.equals(productName)) {
							spec = dataCheckResult.getDetectedSpecList()[i];
						}
					}
				} 
				else {
					String productName = tempSpec.getParentVariation().getParentProduct().getName();
					if (this.comboSelectName.equals(productName)) {
						spec = dataCheckResult.getDetectedSpecList()[i];
					}
				}		
			}
		}
		else
		{
			// Without a chosen name, the first detected spec supplies the defaults.
			spec = dataCheckResult.getDetectedSpecList()[0];
		}

		// 選択されたSpecの商品の選択オプションから入力値を設定する。
		SortedMap orderOptionSet = spec.getParentVariation().getParentProduct().getOrderOptionSet();
		Iterator optionIterator = orderOptionSet.values().iterator();
		while(optionIterator.hasNext()) {
			OrderOption orderOption = (OrderOption)optionIterator.next();
			String optionName = orderOption.getName();
			// 商品名以外のオプションを設定
			if (!optionName.equals("productName")) {
				
				// For non-blank input types other than textField, only comboBox takes a value
				// here, and only a non-empty XML value. Other types are left for the XML fill that
				// runs later.
				if (!StringUtils.isBlank(orderOption.getInputType()) && !"textField".equals(orderOption.getInputType())) {

					/*
					 * オプション形式が"comboBox"の場合 
					 * ParameterからoptionNameと一致するパラメータの値を使用する。
					 */
					if ("comboBox".equals(orderOption.getInputType())) {
						Parameter xmlParameter = (Parameter) parameterSet.getOrderOptionParameterMap()
								.get(optionName);
						if (xmlParameter != null && !xmlParameter.getValue().equals("")) {
							map.put(optionName, ((Parameter) parameterSet.getOrderOptionParameterMap()
								.get(optionName)).getValue());
						}
					}
					continue;
				}

				/*
				 * オプション形式が未指定または"textField"の場合 
				 * Variationに対応して設定された選択肢を自動的に設定（基本的には選択肢は一つの想定しか自動作成できない）
				 */
				Iterator itemIterator = orderOption.getOptionItemSet().values().iterator();
				// 一つ目の選択肢を設定
				if(itemIterator.hasNext())
				{
					// Only the first item is used; an option with no items is left unset.
					OptionItem optionItem = (OptionItem) itemIterator.next();
		     		map.put(optionName, this.getOptionItemDisplayName(optionItem));
				}
			}
		}

		return map;
	}

	private Map setInputValuePages(Map map, CheckResult dataCheckResult) {
		if (dataCheckResult.getDetectedSpecList().length > 0) {
			// Taken from the first detected spec; a null or "0" page count is stored as an empty
			// string.
			Spec spec = dataCheckResult.getDetectedSpecList()[0];
			String pageCount = AttributeUtils.getAttributeValue(spec.getAttributeSet(), "pageCount");
			if (pageCount == null || pageCount.equals("0")) {
				pageCount = "";
			}
			map.put("bookPages", pageCount);
		}
		return map;
	}

	private Map setInputValueBookSize(Map map, CheckResult dataCheckResult) {
		if (dataCheckResult.getDetectedSpecList().length > 0) {
			Spec spec = dataCheckResult.getDetectedSpecList()[0];
			// The variation's "type" attribute is the key into the bookSize option's items, and
			// that item's display name is stored.
			String key = AttributeUtils.getAttributeValue(spec.getParentVariation().getAttributeSet(), "type");
			OrderOption orderOption = (OrderOption) spec.getParentVariation().getParentProduct().getOrderOptionSet().get("bookSize");
			map.put("bookSize", getOptionItemDisplayName((OptionItem) orderOption.getOptionItemSet().get(key)));
		}

		return map;
	}
	
	/**
	 * Returns true only when noCover is set, mountType is not set and no file is an additional
	 * page. Each return also writes the same answer to the spec's conte flag.
	 */
	private boolean isConte(Spec detectedSpec, CheckResult dataCheckResult) {
		
		if((AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(), "noCover")) == false ||
			AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(), "mountType") == true) {
			detectedSpec.setConteFlag(false);
			return false;
		}
		
		for (int i = 0; i < dataCheckResult.getCheckFileInfoList().length; i++) {
			CheckFileInfo fileInfo = dataCheckResult.getCheckFileInfoList()[i];
			
			if (fileInfo.isAdditionalPage()) {
				detectedSpec.setConteFlag(false);
				return false;
			}
		}
		
		detectedSpec.setConteFlag(true);
		return true;
	}
}
