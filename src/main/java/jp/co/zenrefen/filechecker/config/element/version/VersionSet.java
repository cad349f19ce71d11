/*
 * Collects Version entries keyed by area and platform through ApplicationUtils.createVersionKey,
 * and keeps one current version apart from them. The current version starts as a new Version, and
 * addCurrentVersion replaces it without adding it to the map.
 */
package jp.co.zenrefen.filechecker.config.element.version;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenrefen.filechecker.util.ApplicationUtils;

//*****************************************************************
//
//
//	VersionSet.java
//
//
//*****************************************************************
public class VersionSet {

	private Version currentVersion;
	private Map versionMap;

	public VersionSet() {
		
		initialize();
	}
	
	private void initialize() {
		
		this.currentVersion = new Version();
		this.versionMap = new HashMap();
	}

	public void addVersion(final Version version) {
		
		// A version with the same area and platform key as an earlier one replaces it.
		this.versionMap.put(ApplicationUtils.createVersionKey(version.getArea(), version.getPlatformName()), version);
	}
	public void addCurrentVersion(final Version version) {
		
		this.currentVersion = version;
	}
	
	public Version getCurrentVersion() {
		
		return this.currentVersion;
	}
	
	public Map getVersionMap() {
		
		// Returns the live map, so callers see and can change its contents.
		return this.versionMap;
	}
}
