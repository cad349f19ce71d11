/*
 * Base for the application's main frames, which end the program when closed. initialize() caches
 * the context, the user and screen configuration, the locale name and the package name. It then
 * calls initializeFrame(), which resolves the screen definition, builds the window through
 * ScreenUtils, and sets the icon, title, resizability and always-on-top flag. mainPanel is passed
 * to ScreenUtils as it stands at that point, so it has to be set with setMainPanel before
 * initialize. Subclasses supply the screen name and must implement actionPerformed, since
 * getActionListener hands out the frame itself.
 */
package jp.co.zenrefen.filechecker.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.ScreenConfig;
import jp.co.zenrefen.filechecker.config.UserConfig;
import jp.co.zenrefen.filechecker.config.element.screeen.Screen;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.AttributeUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

/**
 * Base Frame
 */
public abstract class BaseFrame extends JFrame implements ActionListener, WindowListener, FileCheckerWindow {

	private static final long serialVersionUID = 1L;

	private ApplicationContext applicationContext = null;

	protected UserConfig userConfig = null;
	protected String screenName = null;
	protected ScreenConfig screenConfig = null;
	protected Screen screen = null;
	protected Map itemMap = null;
	protected String packageName = null;
	protected String localeName = null;

	/** メインパネル */
	protected JPanel mainPanel = null;

	public void initialize() {

		// 閉じるボタン処理
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.addWindowListener(this);

		// スクリーン名
		this.screenName = this.getScreenName();
		
		// 設定
		this.applicationContext = Application.getInstance().getContext();
		this.userConfig = this.applicationContext.getConfig().getUserConfig();
		this.screenConfig = this.applicationContext.getConfig().getScreenConfig();
		this.localeName = this.userConfig.getLocaleName();
        
        // パッケージ
        this.packageName = ApplicationPackage.ApplicationPackageNameList[Application.getInstance().getContext().getApplicationPackage()];

		// 画面初期化処理
		this.initializeFrame();
	}

	/**
	 * Must run after initialize() has filled localeName and applicationContext. It uses the cached
	 * locale, so a locale changed in UserConfig afterwards takes effect only on the next
	 * initialize().
	 */
	private void initializeFrame() {

		// 画面設定
		this.screen = Application.getInstance().getContext()
			.getConfig().getScreenConfig().getLanguage(this.localeName)
					.getScreen(this.getScreenName(), this.applicationContext.getPlatformName());

		if (this.screen == null) {
			throw new ApplicationException("message.error.999", "no screen setting on xml.");
		}
		this.itemMap = this.screen.getItemSet();
		ScreenUtils.initializeWindow(this, this.mainPanel);
		
		// タイトルアイコン
		this.setTitleIcon();

		// タイトル設定
		String titleId = new StringBuffer().append("message.").append(this.screenName)
			.append(".label.title").toString();
		// The title key is built from the screen name: a screen "main" gives
		// "message.main.label.title". An empty message for that key falls back to the common
		// title.
		String titleName = ApplicationUtils.getMessage(titleId);
		if ("".equals(titleName)) {
			this.setTitle(ApplicationUtils.getMessage("message.common.title"));
		} else {
			this.setTitle(titleName);
		}

		// リサイズ
		boolean resizable = AttributeUtils.getAttributeValueAsBoolean(this.getScreen().getAttributeSet(), "resizable");
		// Resizability comes from the screen's "resizable" attribute, read through AttributeUtils.
		this.setResizable(resizable);

		// 常に前面に表示
		this.setAlwaysOnTop(true);


	}

	public void setTitleIcon() {
		
		URL iconUrl;
		// The icon is chosen by package: Global gets the _gl image, and Japanese or any other
		// package code gets the _jp image.
		switch (Application.getInstance().getContext().getApplicationPackage()) {
		case ApplicationPackage.Global:
			// MIRECOD .GL
			iconUrl = this.getClass().getResource("/jp/co/zenrefen/filechecker/resources/image/appIcon_gl.png");
			break;

		case ApplicationPackage.Japanese:
			// MIRECOD .JP
			iconUrl = this.getClass().getResource("/jp/co/zenrefen/filechecker/resources/image/appIcon_jp.png");
			break;

		default:
			// MIRECOD .JP
			iconUrl = this.getClass().getResource("/jp/co/zenrefen/filechecker/resources/image/appIcon_jp.png");
			break;
		}

		ImageIcon icon = new ImageIcon(iconUrl);
		this.setIconImage(icon.getImage());
		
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
	
	/**
	 * Abstract so each frame handles its own events. getActionListener returns this frame, so
	 * actions routed through it land here.
	 */
	public abstract void actionPerformed(ActionEvent e);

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
