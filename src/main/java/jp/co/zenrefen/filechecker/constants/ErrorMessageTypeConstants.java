/*
 * Numbers the message types from 0 to 3. It maps their configuration names (error, info, warning,
 * question) to those numbers, stored as strings, and ScreenUtils.getMapIntValue turns the string
 * back into an int.
 */
package jp.co.zenrefen.filechecker.constants;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenrefen.filechecker.util.ScreenUtils;

//*****************************************************************
//
//
//	ErrorMessageTypeConstants.java
//
//
//*****************************************************************
public class ErrorMessageTypeConstants {
	
	public static final int ERROR = 0;
	/**
	 * Chained like the component types: ERROR 0, INFORMATION 1, WARNING 2, QUESTION 3.
	 */
	public static final int INFORMATION = ERROR + 1;
	public static final int WARNING = INFORMATION + 1;
	public static final int QUESTION = WARNING + 1;
	
	private static Map ErrorMessageTypeNameMap = new HashMap();
	
	static {
		ErrorMessageTypeNameMap.put("error", String.valueOf(ERROR)); //$NON-NLS-1$
		// The configuration name is "info", not "information".
		ErrorMessageTypeNameMap.put("info", String.valueOf(INFORMATION)); //$NON-NLS-1$
		ErrorMessageTypeNameMap.put("warning", String.valueOf(WARNING)); //$NON-NLS-1$
		ErrorMessageTypeNameMap.put("question", String.valueOf(QUESTION)); //$NON-NLS-1$
	}
	
	public static int getErrorMessageType(final String key) {
		
		return ScreenUtils.getMapIntValue(ErrorMessageTypeNameMap, key);
	}
}
