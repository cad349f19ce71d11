/*
 * Subclasses AlertDialog without adding behaviour, only a fixed serialization version number.
 */
package jp.co.zenrefen.filechecker.alert;

public class GlAlertDialog extends AlertDialog {

	private static final long serialVersionUID = 1L;

}
