/*
 * Spec keeps named attribute elements in a map sorted by name, a link to its parent Variation, and
 * a conte flag. Static getXSize/getYSize helpers turn those attributes into scaled sizes. The
 * int-based pair picks attribute keys by PageSize constant in getSize(Spec,int,int). The
 * String-based pair reads one named attribute in getSize(Spec,String,boolean,int). Both multiply
 * by ProductConstants.NORMAL_RESOLUTION, divide by ApplicationConstants.MM_PER_INCH rounding up,
 * and let getSizeResult choose the X or Y value. The parent Variation must be set before any
 * lookup that reads its attributes.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import java.math.BigDecimal;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.zenrefen.filechecker.config.element.NamedElement;
import jp.co.zenrefen.filechecker.constants.ApplicationConstants;
import jp.co.zenrefen.filechecker.constants.PageSize;
import jp.co.zenrefen.filechecker.constants.ProductConstants;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

public class Spec extends NamedElement {
	private static final long serialVersionUID = 1L;

	/**
	 * Selector values passed as target to getSizeResult: 0 returns the width-side value and 1 the
	 * height-side value.
	 */
	private static final int GET_SIZE_X = 0;
	private static final int GET_SIZE_Y = 1;

	/**
	 * Null until setParentVariation is called; the BodyDraw, BodyDrawHalf and isVariation lookups
	 * dereference it and throw NullPointerException while it is unset.
	 */
	private Variation parentVariation;
	/**
	 * Keyed by element name, so iteration runs in name order; all size lookups read their keys
	 * from this map through AttributeUtils.
	 */
	private SortedMap attributeSet;

	/**
	 * Reset to false by initialize; only read and written through isConte and setConteFlag.
	 */
	private boolean conteFlag;

	//===============
	// コンストラクタ

	public Spec() {
		// Field setup lives in initialize rather than in the constructor, so a fresh Spec and a
		// reinitialized one start from the same state.
		this.initialize();
	}

	/**
	 * @see jp.co.zenrefen.filechecker.config.element.NamedElement#initialize()
	 */
	protected void initialize() {
		this.parentVariation = null;
		this.attributeSet = new TreeMap();

		this.conteFlag = false;

		// Own fields are reset first and the parent's initialize runs last, so the name and other
		// inherited state are reset after this class's fields.
		super.initialize();
	}

	//================
	// 親Variation

	/**
	 * 親商品形態を返します
	 */
	public Variation getParentVariation() {
		return this.parentVariation;
	}

	/**
	 * 親商品形態をセットします
	 */
	public void setParentVariation(Variation parentVariation) {
		this.parentVariation = parentVariation;
	}
	
	//===========
	// 属性操作

	/**
	 * 属性を追加登録します
	 */
	public void addAttribute(NamedElement element) {
		// Keys by getName(), so a second element with the same name replaces the first; a null
		// name throws from TreeMap's natural ordering.
		this.attributeSet.put(element.getName(), element);
	}

	/**
	 * 属性一式を返します
	 */
	public SortedMap getAttributeSet() {
		// Returns the live map, so changes made by a caller change this Spec's attributes and
		// later size results.
		return this.attributeSet;
	}

	//=================
	// サイズ取得

	/**
	 * X軸サイズを返します（spec）
	 * @param Spec spec サイズ整合性のSpecエレメント
	 * @param int sizeType サイズを取得するタイプ
	 * @return 取得したサイズ
	 */
	public static BigDecimal getXSize(Spec spec, int sizeType) {
		// sizeType must match a PageSize case in getSize; any other value yields
		// ApplicationConstants.BIG_DECIMAL_ZERO.
		return getSize(spec, sizeType, GET_SIZE_X);
	}

	/**
	 * Y軸サイズを返します（spec）
	 * @param Spec spec サイズ整合性のSpecエレメント
	 * @param int sizeType サイズを取得するタイプ
	 * @return 取得したサイズ
	 */
	public static BigDecimal getYSize(Spec spec, int sizeType) {
		return getSize(spec, sizeType, GET_SIZE_Y);
	}

	/**
	 * X軸サイズを返します
	 * @param Spec spec サイズ整合性のSpecエレメント
	 * @param boolean isVariation variationで判定するか否か
	 * @param String attributeName サイズを取得する属性名
	 * @return 取得したサイズ
	 */
	public static BigDecimal getXSize(Spec spec, boolean isVariation, String attributeName) {
		// The X and Y variants read the same attributeName, so for a given name both return the
		// same scaled value.
		return getSize(spec, attributeName, isVariation, GET_SIZE_X);
	}

	/**
	 * Y軸サイズを返します
	 * @param Spec spec サイズ整合性のSpecエレメント
	 * @param boolean isVariation variationで判定するか否か
	 * @param String attributeName サイズを取得する属性名
	 * @return 取得したサイズ
	 */
	public static BigDecimal getYSize(Spec spec, boolean isVariation, String attributeName) {
		return getSize(spec, attributeName, isVariation, GET_SIZE_Y);
	}

	/**
	 * Each case loads a width-side and a height-side value for one PageSize kind, then scales
	 * them. The Fat kinds scale and return inside their case. Every other matched kind breaks out
	 * to the shared scaling below.
	 */
	private static BigDecimal getSize(Spec spec, int sizeType, int target) {
		BigDecimal width = ApplicationConstants.BIG_DECIMAL_ZERO;
		BigDecimal height = ApplicationConstants.BIG_DECIMAL_ZERO;

		// Case labels are PageSize constants, so they must be compile-time constants and distinct,
		// or the switch does not compile.
		switch (sizeType) {
		// 厚さ・高さ
		case PageSize.CoverFat:
			// 厚さ
			BigDecimal specFat = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "fat");
			// 高さ
			BigDecimal specHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "height");
			// Y軸マージン
			BigDecimal specMerginY = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "merginY");

			// 幅 = 厚さ × 通常解像度 ÷ 1インチ
			width = specFat.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);
			// 高さ = （高さ − Y軸マージン × 2.0）× 通常解像度 ÷ 1インチ
			height = specHeight.subtract(specMerginY.multiply(new BigDecimal(2.0))).multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);

			// Returns here because width and height are already scaled; breaking instead would run
			// the shared scaling below a second time.
			return getSizeResult(width, height, target);

		// マージン
		case PageSize.CoverMargin:
			// X軸マージン
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "merginX");
			// Y軸マージン
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "merginY");
			
			// Margin values leave the case raw and are scaled after the switch, e.g. merginX 3
			// becomes 3 × NORMAL_RESOLUTION ÷ MM_PER_INCH, rounded up to DIVIDE_SCALE places.
			break;

		// 原寸
		case PageSize.CoverDraw:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "width");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "height");

			break;

		// 商品形態の1/2幅・高さ
		case PageSize.BodyDrawHalf:
			// 1/2の幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getParentVariation().getAttributeSet(), "halfSize");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getParentVariation().getAttributeSet(), "height");

			break;

		// 商品形態の原寸
		case PageSize.BodyDraw:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getParentVariation().getAttributeSet(), "width");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getParentVariation().getAttributeSet(), "height");
			
			break;

		// 折り線
		case PageSize.FoldLine:
			// 折り線X
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "foldLineX");
			// 折り厚さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "foldFat");
			
			break;

		// ケース厚さ・高さ
		case PageSize.CaseFat:
			// 厚さ
			BigDecimal specCaseFat = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseFat");
			// 高さ
			BigDecimal specCaseHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseHeight");
			// Y軸マージン
			BigDecimal specCaseMerginY = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseMerginY");

			// 幅 = 厚さ × 通常解像度 ÷ 1インチ
			width = specCaseFat.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);
			// 高さ = （高さ − Y軸マージン × 2.0）× 通常解像度 ÷ 1インチ
			height = specCaseHeight.subtract(specCaseMerginY.multiply(new BigDecimal(2.0))).multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);

			return getSizeResult(width, height, target);

		// ケースマージン
		case PageSize.CaseMargin:
			// X軸マージン
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseMerginX");
			// Y軸マージン
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseMerginY");
			
			break;

		// ケース原寸
		case PageSize.CaseDraw:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseWidth");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseHeight");

			break;

		// ケース断ち切り
		case PageSize.CaseInsideTrim:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseInsideTrimX");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseInsideTrimY");

			break;

		// 裏表紙厚さ・高さ
		case PageSize.AdditionalBackCoverFat:
			// 厚さ
			BigDecimal specAdditionalBackCoverFat = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverFat");
			// 高さ
			BigDecimal specAdditionalBackCoverHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverHeight");
			// Y軸マージン
			BigDecimal specAdditionalBackCoverMerginY = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverMerginY");

			// 幅 = 厚さ × 通常解像度 ÷ 1インチ
			width = specAdditionalBackCoverFat.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);
			// 高さ = （高さ − Y軸マージン × 2.0）× 通常解像度 ÷ 1インチ
			height = specAdditionalBackCoverHeight.subtract(specAdditionalBackCoverMerginY.multiply(new BigDecimal(2.0))).multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);

			return getSizeResult(width, height, target);

		// 裏表紙マージン
		case PageSize.AdditionalBackCoverMargin:
			// X軸マージン
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverMerginX");
			// Y軸マージン
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverMerginY");

			break;

		// 裏表紙原寸
		case PageSize.AdditionalBackCoverDraw:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverWidth");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverHeight");

			break;

		// 裏表紙断ち切り
		case PageSize.AdditionalBackCoverInsideTrim:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverInsideTrimX");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverInsideTrimY");

			break;

		// 表紙厚さ・高さ
		case PageSize.AdditionalFrontCoverFat:
			// 厚さ
			BigDecimal specAdditionalFrontCoverFat = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverFat");
			// 高さ
			BigDecimal specAdditionalFrontCoverHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverHeight");
			// Y軸マージン
			BigDecimal specAdditionalFrontCoverMerginY = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverMerginY");

			// 幅 = 厚さ × 通常解像度 ÷ 1インチ
			width = specAdditionalFrontCoverFat.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);
			// 高さ = （高さ − Y軸マージン × 2.0）× 通常解像度 ÷ 1インチ
			height = specAdditionalFrontCoverHeight.subtract(specAdditionalFrontCoverMerginY.multiply(new BigDecimal(2.0))).multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);

			return getSizeResult(width, height, target);

		// 表紙マージン
		case PageSize.AdditionalFrontCoverMargin:
			// X軸マージン
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverMerginX");
			// Y軸マージン
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverMerginY");

			break;

		// 表紙原寸
		case PageSize.AdditionalFrontCoverDraw:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverWidth");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverHeight");

			break;

		// 表紙断ち切り
		case PageSize.AdditionalFrontCoverInsideTrim:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverInsideTrimX");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverInsideTrimY");

			break;

		// ヴェラム厚さ・高さ
		case PageSize.AdditionalVellumFat:
			// 厚さ
			BigDecimal specAdditionalVellumFat = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumFat");
			// 高さ
			BigDecimal specAdditionalVellumHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumHeight");
			// Y軸マージン
			BigDecimal specAdditionalVellumMerginY = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumMerginY");

			// 幅 = 厚さ × 通常解像度 ÷ 1インチ
			width = specAdditionalVellumFat.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);
			// 高さ = （高さ − Y軸マージン × 2.0）× 通常解像度 ÷ 1インチ
			height = specAdditionalVellumHeight.subtract(specAdditionalVellumMerginY.multiply(new BigDecimal(2.0))).multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);

			return getSizeResult(width, height, target);

		// ヴェラムマージン
		case PageSize.AdditionalVellumMargin:
			// X軸マージン
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumMerginX");
			// Y軸マージン
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumMerginY");

			break;

		// ヴェラム原寸
		case PageSize.AdditionalVellumDraw:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumWidth");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumHeight");

			break;

		// ヴェラム断ち切り
		case PageSize.AdditionalVellumInsideTrim:
			// 幅
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumInsideTrimX");
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumInsideTrimY");

			break;

		// width and height still hold their initial zero here, so an unmatched sizeType returns
		// ApplicationConstants.BIG_DECIMAL_ZERO for both axes.
		default:
			// 上記以外：換算せずにそのまま返す
			return getSizeResult(width, height, target);
		}

		// ROUND_CEILING rounds toward positive infinity at DIVIDE_SCALE places, so positive values
		// round up and negative ones move toward zero.
		width = width.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);
		height = height.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);

		return getSizeResult(width, height, target);
	}

	/**
	 * Unlike the int-based path, this path has no PageSize switch, no margin subtraction and no
	 * early return: it always scales the one attribute it reads.
	 */
	private static BigDecimal getSize(Spec spec, String attributeName, boolean isVariation, int target) {
		BigDecimal width = ApplicationConstants.BIG_DECIMAL_ZERO;
		BigDecimal height = ApplicationConstants.BIG_DECIMAL_ZERO;

		// When isVariation is true, the value is read from the parent Variation's attributes, so
		// the parent must be set first.
		if (isVariation) {
			// 直接variationの属性を見る
			// サイズ
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getParentVariation().getAttributeSet(), attributeName);
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getParentVariation().getAttributeSet(), attributeName);
		} else {
			// サイズ
			width = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), attributeName);
			// 高さ
			height = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), attributeName);
		}

		// Uses the same resolution ÷ MM_PER_INCH ceiling scaling as the shared tail of the
		// int-based getSize.
		width = width.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);
		height = height.multiply(ProductConstants.NORMAL_RESOLUTION).divide(ApplicationConstants.MM_PER_INCH, ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);

		return getSizeResult(width, height, target);
	}

	/**
	 * Picks the X or Y value by target. Both getSize methods pass only GET_SIZE_X or GET_SIZE_Y,
	 * so the zero fallback after the switch is reached only for other targets.
	 */
	private static BigDecimal getSizeResult(BigDecimal x, BigDecimal y, int target) {
		switch (target) {
		case GET_SIZE_X:
			return x;
		case GET_SIZE_Y:
			return y;
		}

		return ApplicationConstants.BIG_DECIMAL_ZERO;
	}

	//=================
	// コンテ

	public boolean isConte() {
		return this.conteFlag;
	}

	public void setConteFlag(boolean isConte) {
		this.conteFlag = isConte;
	}
	
}
