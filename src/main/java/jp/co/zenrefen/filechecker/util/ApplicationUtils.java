/*
 * Shared helpers: message lookup through the application's resource bundle, formatted with
 * MessageFormat; dialogs that show those messages; hyphen-joined key builders; and deep copying by
 * serialization. showMessageDialog goes through getMessage, so a failed lookup shows an empty
 * dialog rather than throwing.
 */
package jp.co.zenrefen.filechecker.util;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import jp.co.zenrefen.filechecker.Application;

/**
 * システム共通のユーティリティクラス
 *
 */
public class ApplicationUtils {
	
	/**
	 * メッセージを取得します
	 */
	public static String getMessage(String messageId)
	{
		return getMessage(messageId, null);
	}
	
	/**
	 * メッセージを取得します
	 */
	public static String getMessage(String messageId, Object[] params)
	{
		String result = "";
		// Any failure, such as a missing key or a malformed pattern, is swallowed and leaves the
		// empty string as the result.
		try {
			MessageFormat formatter = new MessageFormat(Application.getInstance().getResourceBundle().getString(messageId));
			result = formatter.format(params);
		} catch (Exception e) {
			// メッセージ取得に失敗。なにもしない
		}
		return result;
	}
	
	/**
	 * メッセージダイアログを表示します
	 */
	public static void showMessageDialog(Component parentComponent, int messageType, String messageId)
	{
		showMessageDialog(parentComponent, messageType, messageId, null);
	}
	
	/**
	 * メッセージダイアログを表示します
	 */
	public static void showMessageDialog(Component parentComponent, int messageType, String messageId, Object[] params)
	{
		String message = getMessage(messageId, params);
		
		JOptionPane.showMessageDialog(
			parentComponent, 
			message, 
			"File Checker", 
			messageType);
	}
	
	/**
	 * バージョン情報のキーを生成します
	 */
	public static String createVersionKey(String area, String platform)
	{
		// Joins with a hyphen, so area "A" and platform "B" give "A-B"; createScreenKey builds
		// keys of the same form.
		return new StringBuffer(area).append("-").append(platform).toString();
	}
	
	/**
	 * 画面情報のキーを生成します
	 */
	public static String createScreenKey(String name, String platform)
	{
		return new StringBuffer(name).append("-").append(platform).toString();
	}
	
	/**
	 * 渡されたオブジェクトのクローンを作成します。
	 * @param src
	 * @throws Exception
	 * @return クローンにより生成された複製
	 */
	public static Object cloneObject(Object src) throws Exception {
		// Writes the object graph to an in-memory byte array and reads it back, which gives a deep
		// copy; every reachable object must be serializable or the write throws.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(src);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		Object dest = ois.readObject();
		return dest;
	}
}
