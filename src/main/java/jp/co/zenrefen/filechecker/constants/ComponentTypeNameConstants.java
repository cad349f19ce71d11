/*
 * Numbers the kinds of screen component from 0 to 11 and maps the names used in configuration to
 * those numbers. Each number is stored in the map as its decimal string. getType passes the map
 * and the name to ScreenUtils.getMapIntValue to get an int back.
 */
package jp.co.zenrefen.filechecker.constants;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenrefen.filechecker.util.ScreenUtils;

//*****************************************************************
//
//
//	ComponentTypeNameConstants.java
//
//
//*****************************************************************
public class ComponentTypeNameConstants {
	
	/**
	 * Each constant is the one before plus one, e.g. J_LABEL = 0 + 1 + 1 + 1 = 3. A type inserted
	 * in the middle of the chain renumbers every type after it.
	 */
	public static final int J_TEXT_FIELD = 0;
	public static final int CUSTOM_TEXT_FIELD = J_TEXT_FIELD + 1;
	public static final int J_TEXT_AREA = CUSTOM_TEXT_FIELD + 1;
	public static final int J_LABEL = J_TEXT_AREA + 1;
	public static final int J_BUTTON = J_LABEL + 1;
	public static final int J_COMBO_BOX = J_BUTTON + 1;
	public static final int J_CHECK_BOX = J_COMBO_BOX + 1;
	public static final int J_RADIO_BUTTON = J_CHECK_BOX + 1;
	public static final int J_PASSWORD_FIELD = J_RADIO_BUTTON + 1;
	public static final int IMAGE = J_PASSWORD_FIELD + 1;
	public static final int ERROR_BODY = IMAGE + 1;
	public static final int SPINNER = ERROR_BODY + 1;
	
	private static Map ComponentTypeNameMap = new HashMap();
	
	static {
		// Stored as strings, e.g. "label" maps to "3" and "spinner" to "11".
		ComponentTypeNameMap.put("text", String.valueOf(J_TEXT_FIELD)); //$NON-NLS-1$
		ComponentTypeNameMap.put("customText", String.valueOf(CUSTOM_TEXT_FIELD)); //$NON-NLS-1$
		ComponentTypeNameMap.put("textArea", String.valueOf(J_TEXT_AREA)); //$NON-NLS-1$
		ComponentTypeNameMap.put("label", String.valueOf(J_LABEL)); //$NON-NLS-1$
		ComponentTypeNameMap.put("button", String.valueOf(J_BUTTON)); //$NON-NLS-1$
		ComponentTypeNameMap.put("combo", String.valueOf(J_COMBO_BOX)); //$NON-NLS-1$
		ComponentTypeNameMap.put("check", String.valueOf(J_CHECK_BOX)); //$NON-NLS-1$
		ComponentTypeNameMap.put("radio", String.valueOf(J_RADIO_BUTTON)); //$NON-NLS-1$
		ComponentTypeNameMap.put("password", String.valueOf(J_PASSWORD_FIELD)); //$NON-NLS-1$
		ComponentTypeNameMap.put("image", String.valueOf(IMAGE)); //$NON-NLS-1$
		ComponentTypeNameMap.put("errorBody", String.valueOf(ERROR_BODY)); //$NON-NLS-1$
		ComponentTypeNameMap.put("spinner", String.valueOf(SPINNER)); //$NON-NLS-1$
	}
	
	/**
	 * The result for a name that is not in the map is whatever ScreenUtils.getMapIntValue gives
	 * for a missing key.
	 */
	public static int getType(final String key) {
		
		return ScreenUtils.getMapIntValue(ComponentTypeNameMap, key);
	}
}
