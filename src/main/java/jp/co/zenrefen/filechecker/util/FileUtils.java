/*
 * File-name helpers: a factory for suffix filters, and a blocking save dialog that returns the
 * chosen file's full path. The dialog takes its button texts from ApplicationUtils.getMessage.
 */
package jp.co.zenrefen.filechecker.util;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;

/**
 * ファイルのユーティリティクラス
 *
 */
public class FileUtils {
	
	/**
	 * FilenameFilter を取得します
	 * @param extension
	 * @return
	 */
	public static FilenameFilter getFileExtensionFilter(String extension) {
		final String _extension = extension;
		
		return new FilenameFilter() {
			public boolean accept(File file, String name) {
				
				// Matches the suffix on the name only and is case-sensitive; with ".pdf", "a.PDF"
				// is rejected, and the directory argument is ignored.
				return name.endsWith(_extension);
			}
		};
	}
	
	//ファイル保存ダイアログを表示します
	public static String openSaveFileDialog(Frame parent,String dialogTitle,String defaultFileName){
		String filePath = null;
		
		// These texts are stored in the global UIManager defaults, so they stay in effect for
		// later Swing file choosers too.
		UIManager.put("FileChooser.cancelButtonText", ApplicationUtils.getMessage("message.saveDialog.cancelButtonText"));
		UIManager.put("FileChooser.cancelButtonToolTipText", ApplicationUtils.getMessage("message.saveDialog.saveDialog.cancelButtonToolTipText"));
		FileDialog fileChooser = new FileDialog(parent,dialogTitle,FileDialog.SAVE);
		fileChooser.setFile(defaultFileName);
		//PDFファイルのみ表示する
		FilenameFilter filter = new FilenameFilter(){
			public boolean accept(File dir, String name) {
				return name.endsWith(".pdf");
			}
		};
		fileChooser.setFilenameFilter(filter);
		fileChooser.setVisible(true);//ここでfileChooserオブジェクトに設定が返される
		//ファイル名の取得
		String fileName = fileChooser.getFile();
		// A cancelled dialog leaves the file name null, so the method returns null.
		if(StringUtils.isBlank(fileName) == false){
			//フルパスの作成
			filePath = (new StringBuffer()).append(fileChooser.getDirectory()).append(fileName).toString();
		}
		return filePath;
	}

}
