/*
 * Starts the program as one shared instance that every other class reaches through getInstance.
 * run creates the context and loads its config, then sets the locale, resource bundle and dialog
 * button texts. Next it turns the command-line arguments into a startup mode and acts on that
 * mode. The settings screen and the file-check screen are queued on the Swing event thread, and
 * run returns at once. The two auto-drive modes run to the end on the calling thread. Any
 * exception thrown along the way is passed to systemErrorHandler instead of leaving run.
 */
package jp.co.zenrefen.filechecker;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.constants.StartupMode;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.orderoptionsetting.OrderOptionSettingRunner;
import jp.co.zenrefen.filechecker.pdf.AutoDrivePdfGenerator;
import jp.co.zenrefen.filechecker.pdfgallerybox.AutoDriveGalleryBoxPdfGenerator;
import jp.co.zenrefen.filechecker.usersetting.UserSettingRunner;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;

public class Application {

	/**
	 * Lock used only by getInstance, so that concurrent first calls still create a single
	 * instance.
	 */
	protected static Object sync = new Object();
	protected static Application instance = null;
	
	/**
	 * Stays null until run calls initialize, and getContext hands it back unchanged, so reading
	 * the context earlier gives null.
	 */
	private ApplicationContext applicationContext = null;
	/**
	 * Holds the JVM default until initializeLocale replaces it, and keeps that default for any
	 * package code other than Japanese or Global.
	 */
	private Locale applicationLocale = Locale.getDefault();
	private ResourceBundle resourceBundle = null;

	public static Application getInstance() {

		synchronized (sync) {
			if (instance == null) {
				instance = new Application();
			}
		}
		
		return instance;
	}

	/**
	 * The order matters: parseParameter writes into the context that initialize creates.
	 * ApplicationException is thrown without a throws clause, so it is unchecked and is caught
	 * below along with everything else.
	 */
	public void run(int applicationPackage, String arg[]) {
		try {

			// アプリケーションの初期化
			initialize(applicationPackage);

			// パラメータのチェック
			parseParameter(arg);
			
			switch (getContext().getStartupMode()) {
				// PDF化オペレーションの実行
				case StartupMode.FileCheck:
				{
					// Only queued here, so run ends while the screen is still being built on the
					// event thread.
					SwingUtilities.invokeLater(new OrderOptionSettingRunner());
					break;
				}
				
				// 自動運転PDF化オペレーションの実行
				case StartupMode.AutoDrive:
				{
					// Runs on the caller's thread and blocks until it finishes; the gallery-box
					// mode below does the same.
					AutoDrivePdfGenerator autoDrive = new AutoDrivePdfGenerator();
					autoDrive.executeAutoDrive();
					break;
				}
				// 自動運転PDF化オペレーション（ギャラリーボックス版）の実行
				case StartupMode.AutoDriveGalleryBox:
				{
					AutoDriveGalleryBoxPdfGenerator autoDriveGalleryBox = new AutoDriveGalleryBoxPdfGenerator();
					autoDriveGalleryBox.executeAutoDrive();
					break;
				}

				// ユーザー設定の実行
				case StartupMode.UserSetting:
				{
					SwingUtilities.invokeLater(new UserSettingRunner());
					break;
				}
				
				// ユーザー設定の２重起動チェック
				case StartupMode.UserSettingDuplicate:
				{
					// The duplicate-launch mode only shows this message and starts nothing else.
					JOptionPane.showMessageDialog(null, ApplicationUtils.getMessage("message.error.005", null));
					break;
				}
				
				default:
				{
					// Reached for any mode not listed above, and reported through the catch below.
					throw new ApplicationException("message.error.002");
				}
			}

		} catch (Exception e) {
			// getInstance returns this same object, since the constructor is used only through it.
			getInstance().systemErrorHandler(e);
		}
	}

	/**
	 * Protected, so outside the package and subclasses new objects come only from getInstance.
	 */
	protected Application() {

	}

	protected void initialize(int applicationPackage) throws Exception {
		applicationContext = new ApplicationContext(applicationPackage);
		// The config must be loaded before initializeLocale, because the Global branch reads the
		// locale name from the user config.
		getContext().getConfig().load();
		initializeLocale();
	}

	protected void initializeLocale() {
		// The Japanese package also writes "ja" back into the user config, so any saved locale
		// name is replaced.
		switch (getContext().getApplicationPackage()) {
			case ApplicationPackage.Japanese: {
				getContext().getConfig().getUserConfig().setLocaleName("ja");
				applicationLocale = new Locale("ja");
				break;
			}
			case ApplicationPackage.Global: {
				// Splits on underscore: "en_US" gives Locale("en", "US") and "fr" gives
				// Locale("fr", ""). A third part, as in "ja_JP_JP", is dropped.
				String[] locale = getContext().getConfig().getUserConfig().getLocaleName().split("_");
				String lang = locale[0];
				String country = "";
				if (locale.length > 1) {
					country = locale[1];
				}
				applicationLocale = new Locale(lang, country);
				break;
			}
		}
		resourceBundle = ResourceBundle.getBundle("jp.co.zenrefen.filechecker.resources.filechecker30", applicationLocale);
		// These UIManager keys relabel the OK and Cancel buttons of JOptionPane dialogs shown from
		// now on.
		UIManager.put("OptionPane.okButtonText", ApplicationUtils.getMessage("message.common.ok"));
		UIManager.put("OptionPane.cancelButtonText", ApplicationUtils.getMessage("message.common.cancel"));
	}

	/**
	 * With no arguments the mode is UserSetting. A first argument of "-autodrive" or
	 * "-autodriveGalleryBox" needs a second one as the instruction file name, or
	 * ApplicationException is thrown. Any other first argument means FileCheck: ["in", "x"] sets
	 * the target directory "in" and the maker identifier "x".
	 */
	protected void parseParameter(String arg[]) {
		
		if (arg.length == 0) {
			// パラメータ無し:ユーザー設定画面を開く
			getContext().setStartupMode(StartupMode.UserSetting);
			return;
		} 
		if (arg.length >= 1) {
			// The switches are compared with exact case, so "-AutoDrive" falls through to
			// FileCheck and is taken as a directory name.
			if ("-userSettingDuplicate".equals(arg[0])) {
				// ユーザー設定画面の２重起動チェック
				getContext().setStartupMode(StartupMode.UserSettingDuplicate);
				return;
			} 
			if ("-autodrive".equals(arg[0])) {
				// 自動運転PDF化のためのパラメータ
				if (arg.length >= 2) {
					getContext().setStartupMode(StartupMode.AutoDrive);
					getContext().setAutoDriveInstructionFileName(arg[1]);
				} else {
					throw new ApplicationException("message.error.001");
				}
				return;
			} 
			if ("-autodriveGalleryBox".equals(arg[0])) {
				// 自動運転PDF化ギャラリーボックス版のためのパラメータ
				if (arg.length >= 2) {
					getContext().setStartupMode(StartupMode.AutoDriveGalleryBox);
					getContext().setAutoDriveInstructionFileName(arg[1]);
				} else {
					throw new ApplicationException("message.error.001");
				}
				return;
			} 
		}

		// パラメータ１が指定された場合：通常のオペレーション（入稿ダイアログ画面表示）
		getContext().setStartupMode(StartupMode.FileCheck);
		
		// 立上げパスをアプリケーションコンテキストに保持する
		getContext().setTargetDirectoryName(arg[0]);

		// 作成者識別の指定があれば、アプリケーションコンテキストに保持する
		if (arg.length >= 2) {
			// Arguments after the second are ignored.
			getContext().setMadeByIdentifier(arg[1]);
		}
		
	}
	
	/**
	 * Prints the stack trace and then shows the same generic message whatever the exception was.
	 */
	public void systemErrorHandler(Exception e) {

		e.printStackTrace();

		JOptionPane.showMessageDialog(
				null,
				ApplicationUtils.getMessage("message.error.999", null),
				"SYSTEM ERROR",
				JOptionPane.ERROR_MESSAGE);
		
	}
	
	/**
	 * Returns null until initialize has run.
	 */
	public ApplicationContext getContext() {
		return applicationContext;
	}

	public Locale getApplicationLocale() {
		return applicationLocale;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * A later call to initializeLocale replaces whatever bundle is set here.
	 */
	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

}
