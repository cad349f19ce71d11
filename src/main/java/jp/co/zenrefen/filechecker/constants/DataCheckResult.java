/*
 * Integer results of the file and image checks: -1 means not yet checked, 0 means success, and
 * each kind of failure has its own code from 1000 upward in steps of 100. Failures are grouped as
 * directory and file problems, image format and colour profile problems, size and resolution
 * mismatches against the product, and one block each for the additional back cover, front cover
 * and vellum images.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	DataCheckResult.java
//
//
//*****************************************************************
public class DataCheckResult {

	/**
	 * Negative, so it can never be confused with Ok or with any failure code.
	 */
	public static final int Uncheck = -1;
	public static final int Ok = 0;
	
	/**
	 * Failure codes start at 1000 and step by 100, e.g. NotExistsFile 1100 and InvalidFileName
	 * 1200.
	 */
	public static final int NotDirectory = 1000;
	public static final int NotExistsFile = 1100;
	public static final int InvalidFileName = 1200;
	
	public static final int MixedPageDigit = 1300;
	public static final int NotExistsColorProfile = 1400;
	public static final int InvalidJpegImage = 1500;
	public static final int NoRGBColorProfile = 1600;
	public static final int NoSameColorProfile = 1700;
	
	public static final int InvalidProductCaseSize = 1800;
	public static final int InvalidProductCaseResolution = 1900;
	public static final int InvalidProductCoverSize = 2000;
	public static final int InvalidProductContentSize = 2100;
	public static final int InvalidImageFileCount = 2200;
	
	public static final int UnmatchCoverSizeAndContentSize = 2300;
	public static final int InvalidProductContentResolution = 2400;
	public static final int NoExistCoverImage = 2500;
	public static final int SizeMismatchContents = 2600;
	public static final int SizeMismatchCoverAndContents = 2700;
	public static final int NoExistCaseImage = 2800;
	public static final int InvalidRenderingIntent = 2900;
	public static final int NotExistsCoverImage = 3000;
	public static final int InvalidProductCoverResolution = 3100;
	public static final int OtherError = 3200;
	
	/**
	 * Each additional-image block keeps the same order: image missing, bad file name, bad size,
	 * bad resolution. Back cover is 3300 to 3600, front cover 3700 to 4000 and vellum 4100 to
	 * 4400.
	 */
	public static final int NotExistsBackCoverImage = 3300;
	public static final int InvalidProductAdditionalBackCoverFileName = 3400;
	public static final int InvalidProductAdditionalBackCoverSize = 3500;
	public static final int InvalidProductAdditionalBackCoverResolution = 3600;
	
	public static final int NotExistsFrontCoverImage = 3700;
	public static final int InvalidProductAdditionalFrontCoverFileName = 3800;
	public static final int InvalidProductAdditionalFrontCoverSize = 3900;
	public static final int InvalidProductAdditionalFrontCoverResolution = 4000;
	
	public static final int NotExistsVellumImage = 4100;
	public static final int InvalidProductAdditionalVellumFileName = 4200;
	public static final int InvalidProductAdditionalVellumSize = 4300;
	public static final int InvalidProductAdditionalVellumResolution = 4400;
}
