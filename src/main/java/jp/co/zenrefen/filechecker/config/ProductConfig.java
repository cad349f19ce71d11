/*
 * Reads and writes the product configuration XML, a tree of languages, products, variations,
 * specs, order options, option items, an XML template and four kinds of additional page, each
 * level able to carry its own attribute set. load() and load(File) parse a file into a LanguageSet
 * through one shared Digester rule set, replacing the held set only when parsing succeeds.
 * save(File) walks that same object tree and rebuilds it as a DOM, using the element and attribute
 * names the Digester patterns expect, then writes it out as UTF-8. getLanguage() looks up one
 * language in the held set, falling back to the Global package's name when a non-Japanese locale
 * is missing.
 */
package jp.co.zenrefen.filechecker.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.LanguageSet;
import jp.co.zenrefen.filechecker.config.element.product.BackCoverPage;
import jp.co.zenrefen.filechecker.config.element.product.FrontCoverPage;
import jp.co.zenrefen.filechecker.config.element.product.Language;
import jp.co.zenrefen.filechecker.config.element.product.OptionItem;
import jp.co.zenrefen.filechecker.config.element.product.OrderOption;
import jp.co.zenrefen.filechecker.config.element.product.Page;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.config.element.product.Variation;
import jp.co.zenrefen.filechecker.config.element.product.VellumPage;
import jp.co.zenrefen.filechecker.config.element.product.XmlTemplate;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.util.ConvertUtils;

import org.apache.commons.digester.Digester;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 商品設定ファイルの読込/保存
 * 
 */
public class ProductConfig {
	
	/**
	 * Root of the loaded configuration, shared by save() and getLanguage(). It starts as an empty
	 * LanguageSet and is only reassigned after a parse returns, so a parse that throws leaves the
	 * previous set in place.
	 */
	private LanguageSet languageSet;
	
	/**
	 * Constructor
	 */
	public ProductConfig() {
		super();
		// initialize() is protected and runs from the constructor, so an override in a subclass
		// executes before that subclass's own field initializers.
		initialize();
	}
	
	/**
	 * 初期化処理
	 */
	protected void initialize() {
		// Gives getLanguageSet(), getLanguage() and save() a non-null set to work on before any
		// load() has been called.
		this.languageSet = new LanguageSet();
	}
	
	/**
	 * 商品設定ファイルの読込処理(デフォルトXML)
	 * 
	 * @throws java.lang.Exception
	 */
	public void load() throws Exception {
		// A new Digester is built for every load because a Digester instance holds parse state on
		// its object stack.
		Digester digester = setupDigester();

		// The bundled resource is chosen by the running application package. For any value other
		// than Japanese or Global, no case matches and languageSet keeps whatever it held before.
		switch (Application.getInstance().getContext().getApplicationPackage()) {
			case ApplicationPackage.Japanese: {
				// parse() returns the first object the rules create, which is the LanguageSet made
				// for productConfig/languageSet, so the cast matches the rule set.
				this.languageSet = (LanguageSet)digester.parse(this.getClass().getResourceAsStream("/jp/co/zenrefen/filechecker/resources/filechecker30_product_jp.xml"));
				break;
			}
			case ApplicationPackage.Global: {
				this.languageSet = (LanguageSet)digester.parse(this.getClass().getResourceAsStream("/jp/co/zenrefen/filechecker/resources/filechecker30_product_gl.xml"));
				break;
			}
		}
	}
	
	/**
	 * 商品設定ファイルの読込処理(指定したXML)
	 * 
	 * @param xmlFile XMLファイル
	 * @throws java.lang.Exception
	 */
	public void load(File xmlFile) throws Exception {
		// Uses the same rule set as the bundled resources, so a file written by save(File) can be
		// read back here.
		Digester   digester = setupDigester();
		// The held set is replaced only if the whole file parses. Any parse or rule failure
		// propagates as an exception before the assignment.
		this.languageSet = (LanguageSet)digester.parse(xmlFile);
	}
	
	/**
	 * Each nesting level follows the same three steps: create the bean when its element opens,
	 * copy the element's XML attributes onto same-named bean properties, and on the element's end
	 * pass the finished bean to the named adder on its parent. Elements without a matching
	 * pattern, including the productConfig root itself, create nothing.
	 */
	private Digester setupDigester() {
		Digester digester = new Digester();

		// The LanguageSet needs no SetNext because it becomes the bottom of the stack and is the
		// value parse() returns.
		digester.addObjectCreate("productConfig/languageSet", LanguageSet.class);
		digester.addObjectCreate("productConfig/languageSet/language", Language.class);
		digester.addSetProperties ("productConfig/languageSet/language");
		// When a language element closes, addLanguage is called on the LanguageSet beneath it, so
		// a language is only added once its whole subtree has been built.
		digester.addSetNext("productConfig/languageSet/language", "addLanguage");
		
		// Attribute sets appear at four depths (language, product, variation, spec). Each depth
		// needs its own pattern because the patterns are absolute paths from the root.
		digester.addObjectCreate("productConfig/languageSet/language/attributeSet/attribute", Attribute.class);
		digester.addSetProperties ("productConfig/languageSet/language/attributeSet/attribute");
		digester.addSetNext("productConfig/languageSet/language/attributeSet/attribute", "addAttribute");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product", Product.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product");
		digester.addSetNext("productConfig/languageSet/language/productSet/product", "addProduct");

		// The attribute rule is repeated for products and has the same shape as the language-level
		// rule above. Only the path differs.
		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/attributeSet/attribute", Attribute.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/attributeSet/attribute");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/attributeSet/attribute", "addAttribute");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/variationSet/variation", Variation.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/variationSet/variation");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/variationSet/variation", "addVariation");

		// Variation-level attributes are attached through the Variation's own addAttribute, one
		// level below the product's.
		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/variationSet/variation/attributeSet/attribute", Attribute.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/variationSet/variation/attributeSet/attribute");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/variationSet/variation/attributeSet/attribute", "addAttribute");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/variationSet/variation/specSet/spec", Spec.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/variationSet/variation/specSet/spec");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/variationSet/variation/specSet/spec", "addSpec");

		// Spec-level attributes form the deepest attribute set. The pattern goes through
		// variationSet/variation/specSet/spec.
		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/variationSet/variation/specSet/spec/attributeSet/attribute", Attribute.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/variationSet/variation/specSet/spec/attributeSet/attribute");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/variationSet/variation/specSet/spec/attributeSet/attribute", "addAttribute");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/orderOptionSet/orderOption", OrderOption.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/orderOptionSet/orderOption");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/orderOptionSet/orderOption", "addOrderOption");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/orderOptionSet/orderOption/optionItemSet/optionItem", OptionItem.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/orderOptionSet/orderOption/optionItemSet/optionItem");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/orderOptionSet/orderOption/optionItemSet/optionItem", "addOptionItem");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/xmlTemplate", XmlTemplate.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/xmlTemplate");
		// The template text is stored as the element's body rather than as an XML attribute, so it
		// is delivered to setContents through a one-argument method call instead of SetProperties.
		digester.addCallMethod("productConfig/languageSet/language/productSet/product/xmlTemplate", "setContents", 1);
	    // Parameter 0 is taken from the xmlTemplate element's body text. save() writes that body
	    // as a CDATA section, so markup inside the template is read back as plain text.
	    digester.addCallParam("productConfig/languageSet/language/productSet/product/xmlTemplate", 0);
		// A product has a single template set through setXmlTemplate, unlike the collections above
		// that are added with add* methods.
		digester.addSetNext("productConfig/languageSet/language/productSet/product/xmlTemplate", "setXmlTemplate");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/additionalPageSet/page", Page.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/additionalPageSet/page");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/additionalPageSet/page", "addPage");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/additionalBackCoverPageSet/backCoverPage", BackCoverPage.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/additionalBackCoverPageSet/backCoverPage");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/additionalBackCoverPageSet/backCoverPage", "addBackCoverPage");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/additionalFrontCoverPageSet/frontCoverPage", FrontCoverPage.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/additionalFrontCoverPageSet/frontCoverPage");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/additionalFrontCoverPageSet/frontCoverPage", "addFrontCoverPage");

		digester.addObjectCreate("productConfig/languageSet/language/productSet/product/additionalVellumPageSet/vellumPage", VellumPage.class);
		digester.addSetProperties ("productConfig/languageSet/language/productSet/product/additionalVellumPageSet/vellumPage");
		digester.addSetNext("productConfig/languageSet/language/productSet/product/additionalVellumPageSet/vellumPage", "addVellumPage");

		// Every element that save() writes for a product has a matching pattern here, so this rule
		// set and save() must be changed together for a round trip to keep working.
		return digester;
	}
	
	/**
	 * 商品設定ファイルの保存処理
	 * 
	 * @param xmlFile XMLファイル
	 * @throws java.lang.Exception
	 */
	public void save(File xmlFile) throws Exception {
		// DOMの生成
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// A fresh, empty DOM Document is built in memory. Nothing touches the target file until
		// the whole tree has been assembled.
		DocumentBuilder builder = dbFactory.newDocumentBuilder();
		Document doc = builder.newDocument();

		// ルートノードの生成
		Element root = doc.createElement("productConfig");
		// productConfig is the single document root and languageSet its only child, which mirrors
		// the root-level patterns in setupDigester().
		doc.appendChild(root);
		
		// 言語セットノードの生成
		Element languageSet = doc.createElement("languageSet");
		root.appendChild(languageSet);
		
		// Languages are written in the iteration order of the language map's values, and that
		// order becomes the element order in the saved file.
		for(Iterator ite = getLanguageSet().getLanguageMap().values().iterator(); ite.hasNext();) {
			Language language = (Language)ite.next();
			
			// 言語ノードの生成
			Element elementLanguage = doc.createElement("language");
			// name and displayOrder are written as XML attributes, so SetProperties turns them
			// back into the Language's properties on reload. displayOrder is written as a decimal
			// string and converted back to the property's type.
			elementLanguage.setAttribute("name",language.getName());
			elementLanguage.setAttribute("displayOrder",Integer.toString(language.getDisplayOrder()));
			languageSet.appendChild(elementLanguage);
			
			// 属性セットノードの生成
			createAttributeSetNode(doc,elementLanguage,language.getAttributeSet());
			
			// 商品セットノードの生成
			Element productSet = doc.createElement("productSet");
			elementLanguage.appendChild(productSet);

			// Products, variations and specs are nested loops over each parent's collection. The
			// element nesting below must stay aligned with the Digester paths, or the reloaded
			// tree will be missing those levels.
			for(Iterator ite2 = language.getProductSet().values().iterator(); ite2.hasNext();) {
				Product product = (Product)ite2.next();

				// 商品ノードの生成
				Element elementProduct = doc.createElement("product");
				elementProduct.setAttribute("name",product.getName());
				elementProduct.setAttribute("displayOrder",Integer.toString(product.getDisplayOrder()));
				productSet.appendChild(elementProduct);
				
				// 属性セットノードの生成
				createAttributeSetNode(doc,elementProduct,product.getAttributeSet());
				
				// バリエーションセットノードの生成
				Element variationSet = doc.createElement("variationSet");
				elementProduct.appendChild(variationSet);

				// Each variation is written with its attribute set and then its specSet. An empty
				// collection still produces an empty set element.
				for(Iterator ite3 = product.getVariationSet().values().iterator(); ite3.hasNext();) {
					Variation variation = (Variation)ite3.next();

					// バリエーションノードの生成
					Element elementVariation = doc.createElement("variation");
					elementVariation.setAttribute("name",variation.getName());
					elementVariation.setAttribute("displayOrder",Integer.toString(variation.getDisplayOrder()));
					variationSet.appendChild(elementVariation);
					
					// 属性セットノードの生成
					createAttributeSetNode(doc,elementVariation,variation.getAttributeSet());

					// スペックセットノードの生成
					Element specSet = doc.createElement("specSet");
					elementVariation.appendChild(specSet);

					// Spec is the innermost product level. It has only name, displayOrder and an
					// attribute set.
					for(Iterator ite4 = variation.getSpecSet().values().iterator(); ite4.hasNext();) {
						Spec spec = (Spec)ite4.next();

						// スペックノードの生成
						Element elementSpec = doc.createElement("spec");
						elementSpec.setAttribute("name",spec.getName());
						elementSpec.setAttribute("displayOrder",Integer.toString(spec.getDisplayOrder()));
						specSet.appendChild(elementSpec);

						// 属性セットノードの生成
						createAttributeSetNode(doc,elementSpec,spec.getAttributeSet());

					}
				}
				
				// オプションセットノードの生成
				Element orderOptionSet = doc.createElement("orderOptionSet");
				elementProduct.appendChild(orderOptionSet);

				// Order options carry many more XML attributes than other nodes. Each attribute
				// name has to match an OrderOption property name for SetProperties to restore it
				// on load.
				for(Iterator ite3 = product.getOrderOptionSet().values().iterator(); ite3.hasNext();) {
					OrderOption orderOption = (OrderOption)ite3.next();

					// オプションノードの生成
					Element elementOrderOption = doc.createElement("orderOption");
					elementOrderOption.setAttribute("name",orderOption.getName());
					elementOrderOption.setAttribute("displayOrder",Integer.toString(orderOption.getDisplayOrder()));
					elementOrderOption.setAttribute("displayName",orderOption.getDisplayName());
					elementOrderOption.setAttribute("inputType",orderOption.getInputType());
					// The boolean and pdfOutput values go through ConvertUtils.toString, so
					// reloading depends on that text converting back to the property's type.
					elementOrderOption.setAttribute("selectionRequired",ConvertUtils.toString(orderOption.isSelectionRequired()));
					elementOrderOption.setAttribute("pdfOutput",ConvertUtils.toString(orderOption.getPdfOutput()));
					elementOrderOption.setAttribute("editable",ConvertUtils.toString(orderOption.isEditable()));
					elementOrderOption.setAttribute("unsupported",ConvertUtils.toString(orderOption.isUnsupported()));
					elementOrderOption.setAttribute("productAttributeName",orderOption.getProductAttributeName());
					elementOrderOption.setAttribute("variationAttributeName",orderOption.getVariationAttributeName());
					elementOrderOption.setAttribute("specAttributeName",orderOption.getSpecAttributeName());
					elementOrderOption.setAttribute("messageId",orderOption.getMessageId());

					// customTextLength and customTextNoPermissionChar are written straight from
					// their getters without conversion.
					elementOrderOption.setAttribute("customTextLength",orderOption.getCustomTextLength());
					elementOrderOption.setAttribute("customTextNoPermissionChar",orderOption.getCustomTextNoPermissionChar());
					elementOrderOption.setAttribute("customTextHalfCharOnly",ConvertUtils.toString(orderOption.isCustomTextHalfCharOnly()));
					orderOptionSet.appendChild(elementOrderOption);

					// オプションアイテムセットノードの生成
					createOptionItemSetNode(doc,elementOrderOption,orderOption.getOptionItemSet());

				}
				
				// xmlテンプレートノードの生成
				Element xmlTemplate = doc.createElement("xmlTemplate");
				// getXmlTemplate() must return a template here. A product without one makes
				// getContents() throw a NullPointerException and aborts the whole save.
				XmlTemplate template = product.getXmlTemplate();
				xmlTemplate.setNodeValue(template.getContents());
				elementProduct.appendChild(xmlTemplate);

				// The template text goes into a CDATA section so that XML markup inside it is kept
				// as text and is not parsed as child elements when the file is read back.
				CDATASection cdata = doc.createCDATASection(template.getContents());
				xmlTemplate.appendChild(cdata);

				// ページセットノードの生成
				Element additionalPageSet = doc.createElement("additionalPageSet");
				elementProduct.appendChild(additionalPageSet);

				// The four additional page collections share the same three XML attributes (name,
				// displayOrder, fileName) and differ only in element names. Each set element name
				// must match its Digester pattern.
				for(Iterator ite3 = product.getAdditionalPageSet().values().iterator(); ite3.hasNext();) {
					Page page = (Page)ite3.next();

					// ページノードの生成
					Element elementPage = doc.createElement("page");
					elementPage.setAttribute("name",page.getName());
					elementPage.setAttribute("displayOrder",Integer.toString(page.getDisplayOrder()));
					elementPage.setAttribute("fileName",page.getFileName());
					additionalPageSet.appendChild(elementPage);
				}

				// 表紙セットノードの生成
				Element additionalBackCoverPageSet = doc.createElement("additionalBackCoverPageSet");
				elementProduct.appendChild(additionalBackCoverPageSet);

				// The back cover pages are written under additionalBackCoverPageSet/backCoverPage,
				// the path setupDigester() maps to addBackCoverPage.
				for(Iterator ite3 = product.getAdditionalBackCoverPageSet().values().iterator(); ite3.hasNext();) {
					BackCoverPage page = (BackCoverPage)ite3.next();

					// 表紙ノードの生成
					Element elementBackCoverPage = doc.createElement("backCoverPage");
					elementBackCoverPage.setAttribute("name",page.getName());
					elementBackCoverPage.setAttribute("displayOrder",Integer.toString(page.getDisplayOrder()));
					elementBackCoverPage.setAttribute("fileName",page.getFileName());
					additionalBackCoverPageSet.appendChild(elementBackCoverPage);
				}

				// 表2セットノードの生成
				Element additionalFrontCoverPageSet = doc.createElement("additionalFrontCoverPageSet");
				elementProduct.appendChild(additionalFrontCoverPageSet);

				for(Iterator ite3 = product.getAdditionalFrontCoverPageSet().values().iterator(); ite3.hasNext();) {
					FrontCoverPage page = (FrontCoverPage)ite3.next();

					// 表2ノードの生成
					Element elementFrontCoverPage = doc.createElement("frontCoverPage");
					elementFrontCoverPage.setAttribute("name",page.getName());
					elementFrontCoverPage.setAttribute("displayOrder",Integer.toString(page.getDisplayOrder()));
					elementFrontCoverPage.setAttribute("fileName",page.getFileName());
					additionalFrontCoverPageSet.appendChild(elementFrontCoverPage);
				}

				// ベラム紙セットノードの生成
				Element additionalVellumPageSet = doc.createElement("additionalVellumPageSet");
				elementProduct.appendChild(additionalVellumPageSet);

				for(Iterator ite3 = product.getAdditionalVellumPageSet().values().iterator(); ite3.hasNext();) {
					VellumPage page = (VellumPage)ite3.next();

					// ベラム紙ノードの生成
					Element elementVellumPage = doc.createElement("vellumPage");
					elementVellumPage.setAttribute("name",page.getName());
					elementVellumPage.setAttribute("displayOrder",Integer.toString(page.getDisplayOrder()));
					elementVellumPage.setAttribute("fileName",page.getFileName());
					additionalVellumPageSet.appendChild(elementVellumPage);
				}

			}
		}
		
		// FileOutputStream の準備
		BufferedWriter writer = new BufferedWriter(
			new OutputStreamWriter(
				new FileOutputStream(xmlFile), "utf-8"
			)
		);
		
		// The FileOutputStream has already opened the target, which truncates an existing file. If
		// the transform fails, the file is left empty or partial, and the finally block still
		// closes the writer.
		try {
			// DOMをUTF-8でファイルへ書き出し
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			
			// Both the source and the result are filled in through setters. The result is bound to
			// the UTF-8 writer, so the character encoding comes from that writer and not from a
			// file path.
			DOMSource source = new DOMSource();
			source.setNode(doc);
	
			StreamResult result = new StreamResult();
			result.setWriter(writer);
	
			// A Transformer created without a stylesheet copies the DOM to the writer unchanged,
			// with no indentation added.
			transformer.transform(source, result);
		}
		finally {
			// writerのクローズ
			writer.close();
		}
	}
	
	/**
	 * 属性セットノードの生成を行う.
	 * 
	 * @param doc
	 * @param parent
	 * @param sortedMap
	 */
	private void createAttributeSetNode(Document doc,Element parent,SortedMap sortedMap) {
		// The default names "attributeSet" and "attribute" are the ones every attribute pattern in
		// setupDigester() expects.
		createAttributeSetNode(doc,parent, sortedMap, "attributeSet", "attribute");
	}

	/**
	 * オプションセットノードの生成を行う.
	 * 
	 * @param doc
	 * @param parent
	 * @param sortedMap
	 */
	private void createOptionItemSetNode(Document doc,Element parent,SortedMap sortedMap) {
		// オプションセットノードの生成
		Element optionItemSet = doc.createElement("optionItemSet");
		// The optionItemSet element is appended even when the map is empty, matching how the other
		// set elements are always written.
		parent.appendChild(optionItemSet);
		
		// xmlへの追記を行う
		for(Iterator ite2 = sortedMap.values().iterator();ite2.hasNext();) {
			OptionItem item = (OptionItem)ite2.next();
			
			// オプションノードの生成
			Element element = doc.createElement("optionItem");
			// The XML attribute names here (value through value5, attributeValue, messageId) must
			// match OptionItem's property names, because addSetProperties restores them by name.
			element.setAttribute("name",item.getName());
			element.setAttribute("value",item.getValue());
			element.setAttribute("value2",item.getValue2());
			element.setAttribute("value3",item.getValue3());
			element.setAttribute("value4",item.getValue4());
			element.setAttribute("value5",item.getValue5());
			element.setAttribute("attributeValue",item.getAttributeValue());
			// displayOrder is the only numeric field here. It is written as a decimal string, for
			// example 3 becomes "3".
			element.setAttribute("displayOrder",Integer.toString(item.getDisplayOrder()));
			element.setAttribute("messageId",item.getMessageId());
			optionItemSet.appendChild(element);
		}
	}

	/**
	 * 属性セットノードの生成を行う.
	 * 
	 * @param doc
	 * @param parent
	 * @param sortedMap
	 * @param attributeSetElementName
	 * @param attributeElementName
	 */
	private void createAttributeSetNode(Document doc,Element parent,SortedMap sortedMap,String attributeSetElementName,String attributeElementName) {
		// Values come from a SortedMap, so the attributes are written in the map's key order.
		Element attributeSet = doc.createElement(attributeSetElementName);
		parent.appendChild(attributeSet);
		
		// xmlへの追記を行う
		for(Iterator ite2 = sortedMap.values().iterator();ite2.hasNext();) {
			// Only name, value and displayOrder are saved. Any other Attribute state does not
			// survive a save/load round trip.
			Attribute attribute = (Attribute)ite2.next();
			
			// 属性ノードの生成
			Element element = doc.createElement(attributeElementName);
			element.setAttribute("name",attribute.getName());
			element.setAttribute("value",attribute.getValue());
			element.setAttribute("displayOrder",Integer.toString(attribute.getDisplayOrder()));
			attributeSet.appendChild(element);
		}
	}

	/**
	 * Returns the live set, not a copy, so changes made through it are exactly what save() writes.
	 */
	public LanguageSet getLanguageSet() {
		return this.languageSet;
	}
	
	/**
	 * Looks up a language by the given locale name as the map key, for example "ja" or a locale
	 * string supplied by the caller.
	 */
	public Language getLanguage(String localeName) {
		String displayLocaleName = localeName;
		Map languageMap = this.languageSet.getLanguageMap();
		
		// 日本語以外で未定義の言語はデフォルト言語にフォールバック
		if(!"ja".equals(localeName) && !languageMap.containsKey(displayLocaleName)) {
			// A locale other than "ja" that is missing from the map is replaced by the Global
			// package's name from ApplicationPackageNameList. For example, "fr" with no "fr" entry
			// resolves to that Global entry instead.
			displayLocaleName = ApplicationPackage.ApplicationPackageNameList[ApplicationPackage.Global];
		}
		
		// Returns null when the key is still absent. This covers "ja" itself when it is undefined,
		// and a fallback name that is also missing.
		return (Language)languageMap.get(displayLocaleName);
	}

}
