/*
 * String names for four kinds of input control: text field, combo box, spinner and text area.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	InputType.java
//
//
//*****************************************************************
public class InputType {
	
	public static final String TEXT_FIELD = "textField"; //$NON-NLS-1$
	public static final String COMBO_BOX = "comboBox"; //$NON-NLS-1$
	public static final String SPINNER = "spinner"; //$NON-NLS-1$
	public static final String TEXT_AREA = "textArea"; //$NON-NLS-1$
}
