/*
 * Edits the customer ID, name and telephone number held in userConfig. setDefaultValue sets the
 * base version label, then copies the stored values into three named text fields. save reads them
 * back and checks them in a fixed order. It stops at the first failing rule with a warning and a
 * false return that keeps the frame open; otherwise it stores and saves all three.
 */
package jp.co.zenrefen.filechecker.usersetting;

import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

import org.apache.commons.lang.ArrayUtils;

/**
 * ユーザー設定を表示・設定するフレームのあるクラス
 *
 */
public class JpUserSettingFrame extends UserSettingFrame
{
	private static final long	serialVersionUID	= 1L;
	
	/*
	 * (非 Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e)
	{
		setDefaultValue();
		setAlwaysOnTop(false);
	}
	
	public void setDefaultValue()
	{
		super.setDefaultValue();
		
		// A missing component gives null here, and the first setText then throws
		// NullPointerException, rewrapped as ApplicationException.
		JTextField textUserId = (JTextField) ScreenUtils.getChildComponent(mainPanel, "customerId");
		JTextField textUserName = (JTextField) ScreenUtils.getChildComponent(mainPanel, "customerName");
		JTextField textUserTel = (JTextField) ScreenUtils.getChildComponent(mainPanel, "customerTel");
		
		try
		{
			textUserId.setText(userConfig.getUserId());
			textUserName.setText(userConfig.getUserName());
			textUserTel.setText(userConfig.getTelephoneNumber());
		}
		catch (NullPointerException e)
		{
			// 領域に対応するコンポーネント設定が取得できない場合
			throw new ApplicationException("message.error.999", "no screen item setting on xml.");
		}
	}
	
	protected boolean save()
	{
		// ユーザーID
		String userId = ScreenUtils.getChildComponentText(mainPanel, "customerId", itemMap);
		// ユーザー名
		String userName = ScreenUtils.getChildComponentText(mainPanel, "customerName", itemMap);
		// 電話番号
		String tel = ScreenUtils.getChildComponentText(mainPanel, "customerTel", itemMap);
		
		// 全入力ブランクの場合
		if ("".equals(userId)&&"".equals(userName)&&"".equals(tel))
		{
			// When all three fields are blank the user is warned and the whole process ends here,
			// with nothing stored or saved.
			JOptionPane.showMessageDialog(
					this,
					ApplicationUtils.getMessage("message.V100.settingCancel"),
					ApplicationUtils.getMessage("message.common.title"),
					JOptionPane.WARNING_MESSAGE
			);
			System.exit(0);
		}
		
		// ユーザーID
		if ("".equals(userId)) {
			JOptionPane.showMessageDialog(
					this, 
					ApplicationUtils.getMessage("message.error.401"),
					ApplicationUtils.getMessage("message.common.title"),
					JOptionPane.WARNING_MESSAGE
			);
			return false;
		}
		// ユーザー名
		if ("".equals(userName)) {
			JOptionPane.showMessageDialog(
					this, 
					ApplicationUtils.getMessage("message.error.402"), 
					ApplicationUtils.getMessage("message.common.title"),
					JOptionPane.WARNING_MESSAGE
			);
			return false;
		}
		// 電話番号
		if ("".equals(tel)) {
			JOptionPane.showMessageDialog(this,
					ApplicationUtils.getMessage("message.error.403"), ApplicationUtils
							.getMessage("message.common.title"),
					JOptionPane.WARNING_MESSAGE
			);
			return false;
		}
		
		// 全角チェック
		if ( !isHankaku(userId) || !isHankaku(tel)) {
			JOptionPane.showMessageDialog(this,
					ApplicationUtils.getMessage("message.error.406"), 
					ApplicationUtils.getMessage("message.common.title"),
					JOptionPane.WARNING_MESSAGE
			);
			return false;
		}
		
		// ユーザーID
		// 半角9で始まる6桁かチェック
		if ( ( !"".equals(userId) && !"9".equals(userId.substring(0, 1)) ) || userId.length() != 6) {
			JOptionPane.showMessageDialog(this,
					ApplicationUtils.getMessage("message.error.404"), ApplicationUtils
							.getMessage("message.common.title"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// 電話番号
		if ( !tel.matches("[0-9\\-]+") ) {
			JOptionPane.showMessageDialog( this, ApplicationUtils.getMessage( "message.error.405" ),
					ApplicationUtils.getMessage("message.common.title"), JOptionPane.WARNING_MESSAGE );
			return false;
		}
		
		// ユーザーID保持
		userConfig.setUserId(userId);
		// ユーザー名保持
		userConfig.setUserName(userName);
		// 電話番号保持
		userConfig.setTelephoneNumber(tel);
		
		// 画面を終了
		try {
			// Any error from userConfig.save is rethrown as ApplicationException with the original
			// cause; the finally block disposes the frame either way.
			userConfig.save();
			
			// 完了メッセージ
			ApplicationUtils.showMessageDialog(this, JOptionPane.INFORMATION_MESSAGE, 
					"message.V100.settingSaved", ArrayUtils.EMPTY_OBJECT_ARRAY);
			
			return true;
		}
		catch (Exception e) {
			// 保存失敗の場合
			ApplicationException exception = new ApplicationException("message.error.999");
			// 例外をセット
			exception.setCause(e);
			throw exception;
		}
		finally {
			dispose();
		}
	}
	
	// 半角チェック
	private boolean isHankaku( String str )
	{
		// Fails on the first character outside space through tilde, i.e. printable ASCII; an empty
		// string passes.
		for( int i = 0; i < str.length(); i++ )
		{
			char c = str.charAt( i );
			if( ( ' ' > c || c > '~' ) )
			{
				return false;
			}
		}
		return true;
	}
}
