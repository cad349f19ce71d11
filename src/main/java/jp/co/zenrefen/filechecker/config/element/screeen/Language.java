/*
 * Holds the screens and alerts for one language in two hash maps. Screens are filed under a key
 * that ApplicationUtils.createScreenKey builds from screen name and platform name. Lookup tries
 * that key first, then the name followed by "-". Alerts are filed under their plain name.
 */
package jp.co.zenrefen.filechecker.config.element.screeen;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenrefen.filechecker.config.element.NamedElement;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;

//*****************************************************************
//
//
//	Language.java
//
//
//*****************************************************************
public class Language extends NamedElement {

	private static final long serialVersionUID = 1L;
	
	private Map screenSet;
	private Map alertSet;
	
	public Language() {
		
		initialize();
	}
	
	/**
	 * Creates fresh empty maps and then runs NamedElement's initialization; the constructor calls
	 * it, so every instance starts with no screens or alerts.
	 */
	protected void initialize() {
		
		this.screenSet = new HashMap();
		this.alertSet = new HashMap();
		super.initialize();
	}
	
	public void addScreen(final Screen screen) {
		
		// A screen whose name and platform give an existing key replaces the earlier one.
		this.screenSet.put(ApplicationUtils.createScreenKey(screen.getName()
				, screen.getPlatformName()), screen);
	}
	
	public Screen getScreen(final String name, final String platformName) {

		String key = ApplicationUtils.createScreenKey(name, platformName);
		Screen screen = (Screen)this.screenSet.get(key);
		if (screen == null) {
			// When nothing matches name and platform, retry with the name plus "-"; null is
			// returned when neither key exists.
			screen = (Screen)this.screenSet.get(new StringBuffer().append(name).append("-").toString());
		}
		return screen;
	}
	
	/**
	 * Any NamedElement is accepted, but getAlert casts to Alert, so only Alert instances should be
	 * stored here or getAlert throws ClassCastException.
	 */
	public void addAlert(final NamedElement namedElement) {
		
		this.alertSet.put(namedElement.getName(), namedElement);
	}
	
	public Alert getAlert(final String name) {
		
		return (Alert)this.alertSet.get(name);
	}
}
