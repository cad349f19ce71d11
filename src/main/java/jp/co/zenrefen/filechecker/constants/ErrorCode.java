/*
 * Message-resource keys for error categories, each in the form message.error. plus a number.
 * INFORMATION alone is an empty string, not a key of that form.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	ErrorCode.java
//
//
//*****************************************************************
public class ErrorCode {

	public static final String UNAUTHORIZED = "message.error.901"; //$NON-NLS-1$
	public static final String INVALID_OPERATION = "message.error.902"; //$NON-NLS-1$
	public static final String NOT_FOUND = "message.error.903"; //$NON-NLS-1$
	public static final String INVALID_PARAMETER = "message.error.904"; //$NON-NLS-1$
	public static final String INFORMATION = ""; //$NON-NLS-1$
	public static final String ANOTHER = "message.error.999"; //$NON-NLS-1$
}
