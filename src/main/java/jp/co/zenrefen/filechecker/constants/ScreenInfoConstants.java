/*
 * Identifiers for three screens (V100 to V102) and two alerts (A100 and A101). Screens carry a V
 * prefix and alerts an A prefix.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	ScreenInfoConstants.java
//
//
//*****************************************************************
public class ScreenInfoConstants {
	
	public static final String USER_SETTING = "V100";
	public static final String ORDER_OPTION_SETTING = "V101";
	public static final String UPDATE_CHECK = "V102";
	
	public static final String ALERT1 = "A100";
	public static final String ALERT2 = "A101";
}
