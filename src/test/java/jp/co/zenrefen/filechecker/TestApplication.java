package jp.co.zenrefen.filechecker;

import java.util.prefs.Preferences;

import jp.co.zenrefen.filechecker.config.UserConfig;

/**
 * Test helper: prepares the program as {@link Application#run} does before it parses the arguments.
 */
public class TestApplication {

	/**
	 * Clears the saved user settings and loads the configuration of a package.
	 * @param applicationPackage 0 = Japanese package, 1 = global package
	 * @return the application
	 */
	public static Application start(int applicationPackage) throws Exception {
		// Clearing the saved settings keeps a test from seeing settings saved by earlier tests or
		// on the machine.
		Preferences.userNodeForPackage(UserConfig.class).clear();
		return restart(applicationPackage);
	}

	/**
	 * Loads the configuration of a package again, keeping the saved user settings (the next start).
	 * @param applicationPackage 0 = Japanese package, 1 = global package
	 * @return the application
	 */
	public static Application restart(int applicationPackage) throws Exception {
		Application application = Application.getInstance();
		// Application is a single instance, so this replaces the configuration that earlier tests
		// loaded.
		application.initialize(applicationPackage);
		return application;
	}
}
