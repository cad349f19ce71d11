/*
 * Lower-case platform names. The Mac value contains spaces, so comparisons must use this exact
 * text.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	Platform.java
//
//
//*****************************************************************
public class Platform {
	
	public static final String Windows = "windows"; //$NON-NLS-1$

	public static final String MacOSX = "mac os x"; //$NON-NLS-1$
}
