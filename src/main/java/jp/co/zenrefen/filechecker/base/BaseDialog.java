/*
 * Base for the application's modal dialogs. initialize() looks up this window's screen definition
 * by the user's locale, the platform name and the name from getScreenName(), keeps its item map,
 * and hands itself and mainPanel to ScreenUtils.initializeWindow. The dialog is its own action and
 * window listener. mainPanel is passed to ScreenUtils as it stands when initialize runs, so a
 * panel set later with setMainPanel does not reach that call.
 */
package jp.co.zenrefen.filechecker.base;

import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.element.screeen.Screen;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

/**
 * Base Dialog
 */
public abstract class BaseDialog extends JDialog implements ActionListener, WindowListener, FileCheckerWindow {

	private static final long serialVersionUID = 1L;

	/** メインパネル */
	protected JPanel mainPanel = null;

	/** 画面設定 */
	protected Screen screen = null;
	
	/** 項目のデータ設定用Map */
	protected Map itemMap = null;
	
	/**
	 * 初期処理.
	 */
	public void initialize() {
		this.initialize(this.getScreenName());
	}
		
	/** 
	 * 初期化処理
	 * @param screenName
	 */
	public void initialize(String screenName) {
		// Window設定
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Registered as its own window listener, so subclass overrides of the empty window
		// callbacks below receive the events.
		this.addWindowListener(this);
		this.setModal(true);
		this.setResizable(false);
		
		// 画面設定
		this.screen = Application.getInstance().getContext()
			.getConfig().getScreenConfig().getLanguage(
				Application.getInstance().getContext().getConfig().getUserConfig().getLocaleName())
					.getScreen(screenName, Application.getInstance().getContext().getPlatformName());
		// A screen name with no entry for this locale and platform ends initialization with an
		// ApplicationException, before the item map or the layout is set.
		if (this.screen == null) {
			throw new ApplicationException("message.error.999", "no screen setting on xml.");
		}
		this.itemMap = this.screen.getItemSet();

		ScreenUtils.initializeWindow(this, this.mainPanel);

		// 常に前面に表示
		this.setAlwaysOnTop(true);
	}
	
	public ActionListener getActionListener() {
		return this;
	}
	
	public Screen getScreen() {
		return this.screen;
	}
	
	public JPanel getMainPanel() {
		return this.mainPanel;
	}
	
	public void setMainPanel(JPanel panel) {
		this.mainPanel = panel;
	}
	
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	
}
