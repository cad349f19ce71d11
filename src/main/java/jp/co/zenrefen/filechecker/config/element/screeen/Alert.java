/*
 * A Screen subclass that adds nothing of its own; Language.getAlert casts stored alerts to this
 * type.
 */
package jp.co.zenrefen.filechecker.config.element.screeen;

//*****************************************************************
//
//
//	Alert.java
//
//
//*****************************************************************
public class Alert extends Screen {

	private static final long serialVersionUID = 1L;
}
