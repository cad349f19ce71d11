/*
 * Index numbers 0 to 21 for page size measurements. Cover, body, fold line and case entries come
 * first, then three groups of four for the additional back cover, front cover and vellum.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	PageSize.java
//
//
//*****************************************************************
public class PageSize {
	/**
	 * The values run consecutively from 0 with no gaps. New entries belong at the end, or later
	 * numbers shift.
	 */
	public static final int CoverFat = 0;
	public static final int CoverMargin = 1;
	public static final int CoverDraw = 2;
	public static final int BodyDrawHalf = 3;
	public static final int BodyDraw = 4;
	public static final int FoldLine = 5;
	public static final int CaseFat = 6;
	public static final int CaseMargin = 7;
	public static final int CaseDraw = 8;
	public static final int CaseInsideTrim = 9;

	/**
	 * Each additional group follows the order fat, margin, draw, inside trim, starting at 10, 14
	 * and 18.
	 */
	public static final int AdditionalBackCoverFat = 10;
	public static final int AdditionalBackCoverMargin = 11;
	public static final int AdditionalBackCoverDraw = 12;
	public static final int AdditionalBackCoverInsideTrim = 13;

	public static final int AdditionalFrontCoverFat = 14;
	public static final int AdditionalFrontCoverMargin = 15;
	public static final int AdditionalFrontCoverDraw = 16;
	public static final int AdditionalFrontCoverInsideTrim = 17;

	public static final int AdditionalVellumFat = 18;
	public static final int AdditionalVellumMargin = 19;
	public static final int AdditionalVellumDraw = 20;
	public static final int AdditionalVellumInsideTrim = 21;
}
