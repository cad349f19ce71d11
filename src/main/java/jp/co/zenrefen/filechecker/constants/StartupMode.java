/*
 * Integer startup modes with gaps between groups: user setting at 0 and 1, file check at 10, and
 * auto drive at 20 and 21.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	StartupMode.java
//
//
//*****************************************************************
public class StartupMode {
	
	public static final int UserSetting = 0;
	public static final int UserSettingDuplicate = 1;
	public static final int FileCheck = 10;
	public static final int AutoDrive = 20;
	public static final int AutoDriveGalleryBox = 21;
}
