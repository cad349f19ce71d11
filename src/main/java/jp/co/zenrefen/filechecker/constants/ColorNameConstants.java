/*
 * Turns lower-case colour names, with underscores between words, into java.awt.Color constants.
 * The static map is filled once when the class loads. An unknown name gives black, so a misspelt
 * colour name in configuration shows up as black instead of an error.
 */
package jp.co.zenrefen.filechecker.constants;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

//*****************************************************************
//
//
//	ColorNameConstants.java
//
//
//*****************************************************************
public class ColorNameConstants {
	
	private static Map ColorNameMap = new HashMap();
	
	static {
		ColorNameMap.put("black", Color.BLACK); //$NON-NLS-1$
		ColorNameMap.put("blue", Color.BLUE); //$NON-NLS-1$
		ColorNameMap.put("cyan", Color.CYAN); //$NON-NLS-1$
		ColorNameMap.put("dark_gray", Color.DARK_GRAY); //$NON-NLS-1$
		ColorNameMap.put("gray", Color.GRAY); //$NON-NLS-1$
		ColorNameMap.put("green", Color.GREEN); //$NON-NLS-1$
		ColorNameMap.put("light_gray", Color.LIGHT_GRAY); //$NON-NLS-1$
		ColorNameMap.put("magenta", Color.MAGENTA); //$NON-NLS-1$
		ColorNameMap.put("orange", Color.ORANGE); //$NON-NLS-1$
		ColorNameMap.put("pink", Color.PINK); //$NON-NLS-1$
		ColorNameMap.put("red", Color.RED); //$NON-NLS-1$
		ColorNameMap.put("white", Color.WHITE); //$NON-NLS-1$
		ColorNameMap.put("yellow", Color.YELLOW); //$NON-NLS-1$
	}
	
	/**
	 * Lookup is case-sensitive: "red" gives Color.RED but "Red" gives Color.BLACK. A null key also
	 * gives black, because HashMap.get(null) finds no entry here.
	 */
	public static Color getColor(final String key) {
		
		Object returnValue = ColorNameMap.get(key);
		if (returnValue == null) {
			returnValue = Color.BLACK;
		}
		return (Color)returnValue;
	}
}
