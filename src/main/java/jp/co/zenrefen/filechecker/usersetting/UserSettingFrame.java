/*
 * Base frame for the user settings screen. setDefaultValue fills the version label from the
 * application context, and subclasses call it first. actionPerformed routes the cancel, save and
 * update buttons, leaving validation and storage to each subclass's save.
 */
package jp.co.zenrefen.filechecker.usersetting;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.base.BaseFrame;
import jp.co.zenrefen.filechecker.config.VersionConfig;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.update.UpdateDialog;
import jp.co.zenrefen.filechecker.update.UpdateDialogFactory;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

/**
 * 
 * ユーザー設定を表示・設定するフレームの下位クラスです
 *
 */
public abstract class UserSettingFrame extends BaseFrame
{
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * @return 画面名 "V100"
	 * @see jp.co.zenrefen.filechecker.base.BaseFrame#getScreenName()
	 */
	public String getScreenName()
	{
		return "V100";
	}

	public void setDefaultValue()
	{
		// A missing label yields null, and the NullPointerException from setText is reported as
		// ApplicationException.
		JLabel labelVersion = (JLabel) ScreenUtils.getChildComponent(mainPanel, "labelVersion");
		ApplicationContext context = Application.getInstance().getContext();
		VersionConfig currentVersionConfig = context.getConfig().getVersionConfig();
		String version = currentVersionConfig.getCurrentVersion().getVersion();

		try
		{
			labelVersion.setText(ApplicationUtils.getMessage(
					"message.V100.label.version",  new Object[]{version}));
		}
		catch (NullPointerException e)
		{
			// 領域に対応するコンポーネント設定が取得できない場合
			throw new ApplicationException("message.error.999", "no screen item setting on xml.");
		}
	}
	
	/**
	 * Returns false when input is rejected and true once settings are stored.
	 */
	protected abstract boolean save();

	/*
	 * (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Cancel always ends the process. Save ends it only when save returns true, so a false
		// return leaves the frame open for correction. Update opens the update dialog without
		// closing anything.
		String cmd = e.getActionCommand();

		// 「キャンセル」ボタン
		if (cmd.equals("buttonCancel"))
		{
			dispose();
			System.exit(0);
		}
		// 「保存」ボタン
		else if (cmd.equals("buttonOk"))
		{
			// 入力エラーの場合は画面を閉じない
			if (save())
			{
				System.exit(0);
			}
		}
		// バージョンアップ
		else if (cmd.equals("buttonUpdate"))
		{
			UpdateDialog dialog = UpdateDialogFactory.createUpdateDialog();
			dialog.setVisible(true);
		}
	}

}
