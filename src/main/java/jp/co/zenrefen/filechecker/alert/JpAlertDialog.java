/*
 * Subclasses AlertDialog unchanged apart from declaring its own fixed serialization version
 * number.
 */
package jp.co.zenrefen.filechecker.alert;

public class JpAlertDialog extends AlertDialog {

	private static final long serialVersionUID = 1L;

}
