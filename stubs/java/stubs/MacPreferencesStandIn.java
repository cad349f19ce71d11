package stubs;

import java.lang.reflect.Constructor;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Stand-in for the Mac OS X preferences store, for runs on Linux.
 * <p>
 * Every run on Linux passes {@code -Dos.name="Mac OS X"} as the user's platform; the JDK then asks for
 * its Mac preferences factory, which a Linux JDK does not have. Started with
 * {@code -Djava.util.prefs.PreferencesFactory=stubs.MacPreferencesStandIn} and
 * {@code --add-opens=java.prefs/java.util.prefs=ALL-UNNAMED}, this hands every call on to the JDK's own
 * file-system preferences (their folder is set by {@code -Djava.util.prefs.userRoot}).
 * It is not used on Windows or Mac OS X.
 */
public class MacPreferencesStandIn implements PreferencesFactory {

	/** the JDK's file-system preferences factory */
	private final PreferencesFactory fileSystemFactory;

	public MacPreferencesStandIn() throws Exception {
		Constructor constructor = Class.forName("java.util.prefs.FileSystemPreferencesFactory").getDeclaredConstructor();
		constructor.setAccessible(true);
		this.fileSystemFactory = (PreferencesFactory) constructor.newInstance();
	}

	public Preferences userRoot() {
		return this.fileSystemFactory.userRoot();
	}

	public Preferences systemRoot() {
		return this.fileSystemFactory.systemRoot();
	}
}
