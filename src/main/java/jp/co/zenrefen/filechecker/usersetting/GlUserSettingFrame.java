/*
 * Shows and stores the activation code and display language for the user settings screen. On
 * window open, setDefaultValue fills the base version label, the code field and a language combo.
 * The save button then calls save, which checks and adjusts the code, writes both values to the
 * shared userConfig, and may switch the application's resource bundle before confirming. A false
 * return keeps the frame open.
 */
package jp.co.zenrefen.filechecker.usersetting;

import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.constants.Language;
import jp.co.zenrefen.filechecker.constants.LanguageInfo;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * アクティベーションコードを表示・設定するフレームのあるクラス
 *
 */
public class GlUserSettingFrame extends UserSettingFrame
{
	private static final long serialVersionUID = 1L;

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
		
		// Both components are looked up by name in mainPanel; if either is absent, its first use
		// below throws NullPointerException, which is rewrapped as ApplicationException.
		JTextField textActivationCd = (JTextField) ScreenUtils.getChildComponent(mainPanel, "activationCd");
		JComboBox comboLanguage = (JComboBox) ScreenUtils.getChildComponent(mainPanel, "language");
		
		try
		{
			textActivationCd.setText(userConfig.getActivationCode());
			
			// 言語
			List langList = Language.getLanguageInfoList();
			for (int i = 0; i < langList.size(); i++)
			{
				LanguageInfo langInfo = (LanguageInfo)langList.get(i);
				// 日本語に対応する言語コードは除外
				if(!"ja".equals(langInfo.getLocaleName()))
				{
					comboLanguage.addItem(langInfo.getLanguageName());
				}
			}
			// Preselects the entry for the inherited localeName; if the lookup yields null,
			// getLanguageName throws into the handler below.
			comboLanguage.setSelectedItem(Language.getLanguageInfoByLocaleName(localeName).getLanguageName());
		}
		catch (NullPointerException e) {
			// 領域に対応するコンポーネント設定が取得できない場合
			throw new ApplicationException("message.error.999", "no screen item setting on xml.");
		}
	}

	protected boolean save()
	{
		boolean resultMessageOutputFlg = false;
		
		// アクティベーションコード
		String activationCd = ScreenUtils.getChildComponentText(mainPanel, "activationCd", itemMap);
		// 言語
		String language = ScreenUtils.getChildComponentText(mainPanel, "language", itemMap);
		// With no selection, the Japanese name is used so languageInfo can still be resolved by
		// name.
		if(StringUtils.isEmpty(language)){
			language = "日本語";
		}
		//選択された言語PO情報
		LanguageInfo languageInfo = Language.getLanguageInfoByLanguageName(language);
		
		// An empty code clears the stored one; the unregistered notice appears only if a code was
		// previously set, and no locale switch or completion message follows.
		if (activationCd == null || "".equals(activationCd))
		{
			// 未設定
			if (userConfig.getActivationCode() == null || userConfig.getActivationCode().equals(""))
			{
				//登録済みを表示しない。
			}
			else
			{
				ApplicationUtils.showMessageDialog(this, JOptionPane.INFORMATION_MESSAGE, "message.V100.settingUnregistered",
						ArrayUtils.EMPTY_OBJECT_ARRAY);
			}
		}
		else
		{
			// 英数字チェック
			if (!activationCd.matches("[0-9a-zA-Z]+"))
			{
				// Any character outside ASCII letters and digits rejects the code before anything
				// is stored.
				ApplicationUtils.showMessageDialog(this, JOptionPane.INFORMATION_MESSAGE, "message.error.404", ArrayUtils.EMPTY_OBJECT_ARRAY);
				return false;
			}
			// 2文字目を小文字に変換
			if (activationCd.length() >= 2)
			{
				// Rebuilds the code with only the second character lowercased, e.g. "AB12C"
				// becomes "Ab12C"; a one-character code is kept as is.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < activationCd.length(); i++)
				{
					if (i == 1)
					{
						sb.append(activationCd.substring(1, 2).toLowerCase());
					}
					else
					{
						sb.append(activationCd.charAt(i));
					}
				}
				activationCd = sb.toString();
			}
			
			resultMessageOutputFlg = true;
		}
		
		// アクティベーションコードを保持
		userConfig.setActivationCode(activationCd);
		
		// 言語を保持
		userConfig.setLocaleName(languageInfo.getLocaleName());

		// 画面を終了
		try
		{
			userConfig.save();
			
			// 完了メッセージ
			if(resultMessageOutputFlg)
			{
				// ロケール再設定
				// ISO 639で定義されている小文字の2文字コードと、ISO 3166(JIS X 0304)で定義されている大文字2文字コードの組み合わせ
				String[] localeStr = languageInfo.getLocaleName().split("_");
				String country = "";
				if(localeStr.length > 1)
				{
					country = localeStr[1];
				}
				Locale newLocale = new Locale(localeStr[0], country);
				ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.co.zenrefen.filechecker.resources.filechecker30", newLocale);
				// Installing the bundle and OK text before the dialog makes the completion message
				// appear in the newly chosen language.
				Application.getInstance().setResourceBundle(resourceBundle);
				UIManager.put("OptionPane.okButtonText", ApplicationUtils.getMessage("message.common.ok"));
				
				ApplicationUtils.showMessageDialog(this, JOptionPane.INFORMATION_MESSAGE, 
						"message.V100.settingSaved", ArrayUtils.EMPTY_OBJECT_ARRAY);
			}
			return true;
		}
		catch (Exception e)
		{
			// 保存失敗の場合
			ApplicationException exception = new ApplicationException("message.error.999");
			// 例外をセット
			exception.setCause(e);
			throw exception;
		}
		finally {
			// Runs on success and on failure; validation failures return earlier and keep the
			// frame.
			dispose();
		}
	}
}
