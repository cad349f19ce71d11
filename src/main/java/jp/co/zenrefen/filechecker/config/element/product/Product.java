/*
 * Models one product within a language: its attributes, variations, four kinds of added pages,
 * order options and an XML template. Every collection is a TreeMap keyed by element name, so
 * iteration follows name order and a repeated name replaces the earlier entry. Each add method
 * except addAttribute first points the child back to this product. Language.addProduct does the
 * same one level up, so a built tree can be walked in both directions.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

public class Product extends NamedElement {
    private static final long serialVersionUID = 1L;

    // ----- Variables
    private Language parentLanguage;

    private SortedMap attributeSet;             // TreeMap<String,Attribute>
    private SortedMap variationSet;             // TreeMap<String,Variation>
    private SortedMap additionalPageSet;        // TreeMap<String,Page>
    private SortedMap additionalBackCoverPageSet;   // TreeMap<String,BackCoverPage>
    private SortedMap additionalFrontCoverPageSet;  // TreeMap<String,FrontCoverPage>
    private SortedMap additionalVellumPageSet;      // TreeMap<String,VellumPage>
    private SortedMap orderOptionSet;           // TreeMap<String,OrderOption>

    /**
     * Given a fresh XmlTemplate in initialize, so a product has a template object even before
     * setXmlTemplate is called.
     */
    private XmlTemplate xmlTemplate;

    // ----- Method
    // Constructor
    public Product() {
        initialize();
    }

    // Initialize
    protected void initialize() {
        // Null until Language.addProduct links this product to its language.
        this.parentLanguage = null;
        this.attributeSet = new TreeMap();
        this.variationSet = new TreeMap();
        this.additionalPageSet = new TreeMap();
        this.additionalBackCoverPageSet = new TreeMap();
        this.additionalFrontCoverPageSet = new TreeMap();
        this.additionalVellumPageSet = new TreeMap();
        this.orderOptionSet = new TreeMap();
        this.xmlTemplate = new XmlTemplate();
        super.initialize();
    }

    // ----- Accessor
    public void addAttribute(NamedElement attribute) {
        this.attributeSet.put(
                attribute.getName(),
                attribute);
    }

    /**
     * As in every add method here, the name is read once as the map key. It must be set before
     * adding, and renaming afterwards leaves the entry filed under the old name.
     */
    public void addVariation(final Variation variation) {
        variation.setParentProduct(this);
        this.variationSet.put(
                variation.getName(),
                variation);
    }
    
    public void addPage(final Page page) {
        page.setParentProduct(this);
        this.additionalPageSet.put(
                page.getName(),
                page);
    }
    
    public void addBackCoverPage(final BackCoverPage page) {
        page.setParentProduct(this);
        this.additionalBackCoverPageSet.put(
                page.getName(),
                page);
    }
    
    public void addFrontCoverPage(final FrontCoverPage page) {
        page.setParentProduct(this);
        this.additionalFrontCoverPageSet.put(
                page.getName(),
                page);
    }
    
    public void addVellumPage(final VellumPage page) {
        page.setParentProduct(this);
        this.additionalVellumPageSet.put(
                page.getName(),
                page);
    }
    
    public void addOrderOption(final OrderOption orderOption) {
        orderOption.setParentProduct(this);
        this.orderOptionSet.put(
                orderOption.getName(),
                orderOption);
    }

    public Language getParentLanguage() {
        return this.parentLanguage;
    }

    public void setParentLanguage(final Language parentLanguage) {
        this.parentLanguage = parentLanguage;
    }

    public SortedMap getAttributeSet() {
        return this.attributeSet;
    }
    
    public SortedMap getVariationSet() {
        return this.variationSet;
    }
    
    public XmlTemplate getXmlTemplate() {
        return this.xmlTemplate;
    }
    
    /**
     * Links the template to this product before storing it. A null argument throws a
     * NullPointerException on that first call, leaving the previous template in place.
     */
    public void setXmlTemplate(final XmlTemplate xmlTemplate) {
        xmlTemplate.setParentProduct(this);
        this.xmlTemplate = xmlTemplate;
    }

    /**
     * These getters hand back the live maps, so entries put in through them skip the parent
     * linking that the add methods perform.
     */
    public SortedMap getAdditionalPageSet() {
        return this.additionalPageSet;
    }

    public SortedMap getAdditionalBackCoverPageSet() {
        return this.additionalBackCoverPageSet;
    }

    public SortedMap getAdditionalFrontCoverPageSet() {
        return this.additionalFrontCoverPageSet;
    }

    public SortedMap getAdditionalVellumPageSet() {
        return this.additionalVellumPageSet;
    }

    public SortedMap getOrderOptionSet() {
        return this.orderOptionSet;
    }

}
