/*
 * Builds an AlertDialog subclass chosen by the application package in the context, then fills it
 * through initialize. It must be called after Application.run has created the context.
 */
package jp.co.zenrefen.filechecker.alert;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.exception.ApplicationException;

public class AlertDialogFactory {

	public static AlertDialog createAlertDialog(String screenName) {
		// Null lists leave every position at the screen's default, or "" when the screen has none.
		return createAlertDialog(screenName, null, null);
	}
	public static AlertDialog createAlertDialog(String screenName, String messageIdList, String imageFileNameList) {

		AlertDialog dialog = null;

		switch (Application.getInstance().getContext().getApplicationPackage()) {
		case ApplicationPackage.Global:
			dialog = new GlAlertDialog();
			break;
		case ApplicationPackage.Japanese:
			dialog = new JpAlertDialog();
			break;
		// Any other package code throws before a dialog is created.
		default:
			throw new ApplicationException("message.error.003");
		}
		
		dialog.initialize(screenName, messageIdList, imageFileNameList);
		
		return dialog;
	}
}
