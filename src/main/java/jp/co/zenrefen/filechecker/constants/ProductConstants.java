/*
 * Product specification constants: a fixed contents resolution, a reference resolution of 72 as a
 * BigDecimal, and the key names for variation and specification values. Spec keys follow a prefix
 * pattern. Plain names (width, height, fat, merginX, and so on) serve the main part, case-prefixed
 * names serve the case, and additionalBackCover, additionalFrontCover and additionalVellum
 * prefixes serve the extra images. Each prefixed group has width, height, fat, two margins, two
 * inside trims and a resolution.
 */
package jp.co.zenrefen.filechecker.constants;

import java.math.BigDecimal;

//*****************************************************************
//
//
//	ProductConstants.java
//
//
//*****************************************************************
public class ProductConstants {

	/**
	 * Held as an int, unlike NORMAL_RESOLUTION, so arithmetic that mixes the two needs a
	 * conversion such as BigDecimal.valueOf.
	 */
	public static final int CONTENTS_RESOLUTION = 271;
	/**
	 * Held as a BigDecimal so it combines directly with MM_PER_INCH; e.g. 144 units at this
	 * resolution give 144 / 72 × 25.4 = 50.8 mm.
	 */
	public static final BigDecimal NORMAL_RESOLUTION = BigDecimal.valueOf(72);

	public static final String VARIATION_BOOK_NAME = "bookName"; //$NON-NLS-1$
	public static final String VARIATION_TYPE = "type"; //$NON-NLS-1$
	public static final String VARIATION_HALF_SIZE = "halfSize"; //$NON-NLS-1$
	public static final String VARIATION_HEIGHT = "height"; //$NON-NLS-1$
	/**
	 * The strings "width" and "height" are the same as SPEC_WIDTH and SPEC_HEIGHT below.
	 */
	public static final String VARIATION_WIDTH  = "width"; //$NON-NLS-1$
	public static final String VARIATION_FINISH_TYPE = "finishType"; //$NON-NLS-1$

	/**
	 * bind and pageCount have no part prefix, unlike the size keys that follow.
	 */
	public static final String SPEC_BIND = "bind"; //$NON-NLS-1$
	public static final String SPEC_PAGE_COUNT = "pageCount"; //$NON-NLS-1$
	public static final String SPEC_CASE_WIDTH = "caseWidth"; //$NON-NLS-1$
	public static final String SPEC_CASE_HEIGHT = "caseHeight"; //$NON-NLS-1$
	public static final String SPEC_CASE_FAT = "caseFat"; //$NON-NLS-1$
	/**
	 * The key text is spelt "Mergin", and every margin key below uses the same spelling, so
	 * configuration must use "caseMerginX" exactly; "caseMarginX" will not match.
	 */
	public static final String SPEC_CASE_MERGIN_X = "caseMerginX"; //$NON-NLS-1$
	public static final String SPEC_CASE_MERGIN_Y = "caseMerginY"; //$NON-NLS-1$
	public static final String SPEC_CASE_INSIDE_TRIM_X = "caseInsideTrimX"; //$NON-NLS-1$
	public static final String SPEC_CASE_INSIDE_TRIM_Y = "caseInsideTrimY"; //$NON-NLS-1$
	public static final String SPEC_CASE_RESOLUTION = "caseResolution"; //$NON-NLS-1$

	/**
	 * Each additional part repeats the case's eight keys under its own prefix: width, height, fat,
	 * margin X and Y, inside trim X and Y, resolution.
	 */
	public static final String SPEC_ADDITIONAL_BACK_COVER_WIDTH = "additionalBackCoverWidth"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_BACK_COVER_HEIGHT = "additionalBackCoverHeight"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_BACK_COVER_FAT = "additionalBackCoverFat"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_BACK_COVER_MERGIN_X = "additionalBackCoverMerginX"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_BACK_COVER_MERGIN_Y = "additionalBackCoverMerginY"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_BACK_COVER_INSIDE_TRIM_X = "additionalBackCoverInsideTrimX"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_BACK_COVER_INSIDE_TRIM_Y = "additionalBackCoverInsideTrimY"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_BACK_COVER_RESOLUTION = "additionalBackCoverResolution"; //$NON-NLS-1$

	public static final String SPEC_ADDITIONAL_FRONT_COVER_WIDTH = "additionalFrontCoverWidth"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_FRONT_COVER_HEIGHT = "additionalFrontCoverHeight"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_FRONT_COVER_FAT = "additionalFrontCoverFat"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_FRONT_COVER_MERGIN_X = "additionalFrontCoverMerginX"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_FRONT_COVER_MERGIN_Y = "additionalFrontCoverMerginY"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_FRONT_COVER_INSIDE_TRIM_X = "additionalFrontCoverInsideTrimX"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_FRONT_COVER_INSIDE_TRIM_Y = "additionalFrontCoverInsideTrimY"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_FRONT_COVER_RESOLUTION = "additionalFrontCoverResolution"; //$NON-NLS-1$

	public static final String SPEC_ADDITIONAL_VELLUM_WIDTH = "additionalVellumWidth"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_VELLUM_HEIGHT = "additionalVellumHeight"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_VELLUM_FAT = "additionalVellumFat"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_VELLUM_MERGIN_X = "additionalVellumMerginX"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_VELLUM_MERGIN_Y = "additionalVellumMerginY"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_VELLUM_INSIDE_TRIM_X = "additionalVellumInsideTrimX"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_VELLUM_INSIDE_TRIM_Y = "additionalVellumInsideTrimY"; //$NON-NLS-1$
	public static final String SPEC_ADDITIONAL_VELLUM_RESOLUTION = "additionalVellumResolution"; //$NON-NLS-1$

	/**
	 * The unprefixed keys have no inside trim keys, unlike the prefixed groups, but they add
	 * foldLineX and foldFat.
	 */
	public static final String SPEC_WIDTH = "width"; //$NON-NLS-1$
	public static final String SPEC_HEIGHT = "height"; //$NON-NLS-1$
	public static final String SPEC_FAT = "fat"; //$NON-NLS-1$
	public static final String SPEC_MERGIN_X = "merginX"; //$NON-NLS-1$
	public static final String SPEC_MERGIN_Y = "merginY"; //$NON-NLS-1$
	public static final String SPEC_RESOLUTION = "resolution"; //$NON-NLS-1$
	public static final String SPEC_FOLD_LINE_X = "foldLineX"; //$NON-NLS-1$
	public static final String SPEC_FOLD_FAT = "foldFat"; //$NON-NLS-1$
}
