/*
 * Integer codes for book binding types. The values have gaps (1 to 3, 5 and 10 are not used), so
 * code should compare against these constants, not loop over a range.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	BindType.java
//
//
//*****************************************************************
public class BindType {

	public static final int BindStitch = 0;
	public static final int BindHardCover = 4;
	public static final int BindSoftCover = 6;
	public static final int BindEX = 7;
	public static final int BindAttachCover = 8;
	public static final int BindBoard = 9;
	public static final int BindFLX = 11;
	public static final int BindBoardBox = 12;
	public static final int BindLX = 13;
	public static final int BindEXD = 14;
	public static final int BindEXLayFlat = 15;
	public static final int BindHardCoverLayFlat = 16;
	public static final int BindBoardNeoClassic = 17;
}
