/*
 * A named configuration element with its attributes and items, each in a map keyed by element
 * name, plus a platform name that starts empty. Language reads getName and getPlatformName to
 * build the key it files the screen under.
 */
package jp.co.zenrefen.filechecker.config.element.screeen;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

//*****************************************************************
//
//
//	Screen.java
//
//
//*****************************************************************
public class Screen extends NamedElement {

	private static final long serialVersionUID = 1L;
	
	private Map attributeSet;
	private Map itemSet;
	private String platformName;
	
	public Screen() {
		
		initialize();
	}

	protected void initialize() {
		
		this.attributeSet = new HashMap();
		this.itemSet = new HashMap();
		this.platformName = "";
		super.initialize();
	}
	
	public void addAttribute(final NamedElement namedElement) {
		
		// An element whose name is already present replaces the earlier one; the same holds for
		// addItem.
		this.attributeSet.put(namedElement.getName(), namedElement);
	}
	
	public Map getAttributeSet() {
		
		// Returns the live map, not a copy, so changes made by the caller change this screen.
		return this.attributeSet;
	}
	
	public void addItem(final NamedElement namedElement) {
		
		this.itemSet.put(namedElement.getName(), namedElement);
	}
	
	public Map getItemSet() {
		
		return this.itemSet;
	}
	
	public String getPlatformName() {
		
		return this.platformName;
	}
	/**
	 * Language reads the platform when addScreen is called, so set it before the screen is added.
	 */
	public void setPlatformName(final String platform) {
		
		this.platformName = platform;
	}
}
