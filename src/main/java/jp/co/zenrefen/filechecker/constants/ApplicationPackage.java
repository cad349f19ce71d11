/*
 * Package identifiers whose int values index ApplicationPackageNameList: Japanese (0) gives "jp"
 * and Global (1) gives "gl".
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	ApplicationPackage.java
//
//
//*****************************************************************
public class ApplicationPackage {

	public static final int Japanese = 0;
	public static final int Global = 1;
	
	public static String[] ApplicationPackageNameList
		= new String[]{"jp", "gl"};
}
