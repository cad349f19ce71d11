/*
 * Starts the user-settings screen by first running the update check, then building the frame
 * variant that matches the application package in the application context, initializing it and
 * showing it. The frame stays in a field that getMainFrame exposes, so that method returns null
 * until execute has run.
 */
package jp.co.zenrefen.filechecker.usersetting;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.base.BaseRunner;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.update.UpdateDialog;

public class UserSettingRunner extends BaseRunner
{
	/** Main画面フレーム */
	private UserSettingFrame mainFrame = null;
	
	public void execute()
	{
		UpdateDialog.checkNewVersion();
		
		initialize();
		
		// 画面表示
		getMainFrame().setVisible(true);
	}
	
	private void initialize()
	{
		switch (Application.getInstance().getContext().getApplicationPackage())
		{
		case ApplicationPackage.Japanese:
			mainFrame = new JpUserSettingFrame();
			break;
		case ApplicationPackage.Global:
			mainFrame = new GlUserSettingFrame();
			break;
		default:
			// Any other package value stops here, so no frame is created or shown.
			throw new ApplicationException("message.error.003");
		}
		
		mainFrame.initialize();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.zenrefen.filechecker.base.BaseRunner#getMainFrame()
	 */
	public UserSettingFrame getMainFrame()
	{
		return mainFrame;
	}

}
