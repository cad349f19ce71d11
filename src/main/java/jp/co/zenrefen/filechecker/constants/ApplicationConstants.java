/*
 * Application-wide constants: the window title, boolean strings, BigDecimal helpers for
 * arithmetic, command-line option flags, and where the message bundle, XML configuration files and
 * icons sit on the classpath.
 */
package jp.co.zenrefen.filechecker.constants;

import java.math.BigDecimal;

//*****************************************************************
//
//
//	ApplicationConstants.java
//
//
//*****************************************************************
public class ApplicationConstants {

	public static final String APP_TITLE = "File Checker"; //$NON-NLS-1$
	/**
	 * Shared BigDecimal zero, so arithmetic code need not build a new one each time.
	 */
	public static final BigDecimal BIG_DECIMAL_ZERO = BigDecimal.valueOf(0);
	public static final String BOOLEAN_TRUE = "true"; //$NON-NLS-1$
	public static final String BOOLEAN_FALSE = "false"; //$NON-NLS-1$
	public static final int DIVIDE_SCALE = 14;
	
	/**
	 * Millimetres per inch as an exact decimal; e.g. 2 inches × 25.4 = 50.8 mm.
	 */
	public static final BigDecimal MM_PER_INCH = new BigDecimal("25.4"); //$NON-NLS-1$
	
	/**
	 * Command-line option strings, each with a leading hyphen, to be matched exactly.
	 */
	public static final String OPTION_USER_SETTING_DUPLICATE_MODE = "-userSettingDuplicate"; //$NON-NLS-1$
	public static final String OPTION_AUTO_DRIVE_MODE = "-autodrive"; //$NON-NLS-1$
	public static final String OPTION_AUTO_DRIVE_GALLERY_BOX_MODE = "-autodriveGalleryBox"; //$NON-NLS-1$

	/**
	 * Base name in dotted package form, as a ResourceBundle expects, unlike the slash-separated
	 * paths below.
	 */
	public static final String MESSAGE_RESOURCE_NAME = "jp.co.zenrefen.filechecker.resources.filechecker30"; //$NON-NLS-1$
	/**
	 * The leading slash makes these absolute classpath paths, resolved from the root instead of
	 * relative to a class's package.
	 */
	public static final String SCREEEN_CONFIG_NAME = "/jp/co/zenrefen/filechecker/resources/filechecker30_screen.xml"; //$NON-NLS-1$
	public static final String PRODUCT_CONFIG_NAME_JP = "/jp/co/zenrefen/filechecker/resources/filechecker30_product_jp.xml"; //$NON-NLS-1$
	public static final String PRODUCT_CONFIG_NAME_GL = "/jp/co/zenrefen/filechecker/resources/filechecker30_product_gl.xml"; //$NON-NLS-1$
	public static final String VERSION_CONFIG_NAME = "/jp/co/zenrefen/filechecker/resources/filechecker_version.xml"; //$NON-NLS-1$
	/**
	 * One icon per application package, matching the "jp" and "gl" names in ApplicationPackage.
	 */
	public static final String SCREEEN_ICON_JP = "/jp/co/zenrefen/filechecker/resources/image/appIcon_jp.png"; //$NON-NLS-1$
	public static final String SCREEEN_ICON_GL = "/jp/co/zenrefen/filechecker/resources/image/appIcon_gl.png"; //$NON-NLS-1$
	/**
	 * Ends with a slash so an image file name can be appended directly.
	 */
	public static final String IMAGE_DIRECTORY = "/jp/co/zenrefen/filechecker/resources/image/"; //$NON-NLS-1$
}
