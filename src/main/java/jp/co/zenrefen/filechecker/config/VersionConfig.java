/*
 * Reads version information from an XML file or a bundled classpath resource into a VersionSet
 * through Commons Digester rules, then answers lookups against it. A load method must run before
 * the accessors, because the constructor leaves the set null. Each later load replaces the
 * previous set. getVersion finds entries by a key built from an area and a platform name.
 */
package jp.co.zenrefen.filechecker.config;

import java.io.File;

import jp.co.zenrefen.filechecker.config.element.version.Version;
import jp.co.zenrefen.filechecker.config.element.version.VersionSet;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;

import org.apache.commons.digester.Digester;

public class VersionConfig {
    public static final String JP_AREA = "jp";

    // ----- Variables
    private VersionSet versionSet;

    // ----- Method
    // Constructor
    public VersionConfig() {
        initialize();
    }

    // Initialize
    protected void initialize() {
        // Both accessors dereference this field, so calling them before any load throws
        // NullPointerException.
        this.versionSet = null;
    }

    // Load from FILE ///////////////////////////////////////////////////////////
    public void load(final File file) throws Exception {
        // Create Digester
        final Digester digester = this.createDigester();
        // Parse XML
        this.versionSet = (VersionSet) digester.parse(file);
    }

    // Load from Package ////////////////////////////////////////////////////////
    public void load() throws Exception {
        // Create Digester
        final Digester digester = this.createDigester();
        // Parse XML
        this.versionSet = (VersionSet) digester.parse(
        		getClass().getResourceAsStream("/jp/co/zenrefen/filechecker/resources/filechecker_version.xml"));
    }
 


    // Create Digester
    //
    // <versionConfig>
    // |--<versionSet>
    // |  |--<currentVersion />
    // |  |--<version>description</version>
    // |--</versionSet>
    private Digester createDigester() {
        // versionConfig has no rule of its own, so the VersionSet created below is the first
        // object pushed and becomes the value parse returns.
        final Digester digester = new Digester();
        
        // versionSet/currentVersion
        final String curVer = "versionConfig/versionSet/currentVersion";
        // This is registered before the versionSet rule, but Digester matches rules by element
        // path, so the order across these different paths does not change the result.
        digester.addObjectCreate(
                curVer,
                Version.class);
        // Copies each attribute of currentVersion onto the Version property of the same name.
        digester.addSetProperties(curVer);
        // When currentVersion closes, its Version is handed to addCurrentVersion on the enclosing
        // VersionSet.
        digester.addSetNext(curVer, "addCurrentVersion");
        
        // versionSet
        final String verSet = "versionConfig/versionSet";
        digester.addObjectCreate(
                verSet,
                VersionSet.class);
        
        // versionSet/version
        final String version = "versionConfig/versionSet/version";
        // A new Version is made for every version element, and each one goes to addVersion when
        // its element ends.
        digester.addObjectCreate(
                version,
                Version.class);
        digester.addSetProperties(version);
        digester.addCallMethod(version, "setDescription", 1);
        // No attribute is named, so the element's body text fills parameter 0; for example,
        // <version>text</version> calls setDescription("text").
        digester.addCallParam(version, 0);
        digester.addSetNext(version, "addVersion");
        
        return digester;
    }

    // ----- Accessor
    public Version getCurrentVersion() {
        return this.versionSet.getCurrentVersion();
    }
    
    public Version getVersion(final String area, final String platformName) {
        final String key = ApplicationUtils.createVersionKey(area, platformName);
        // The cast assumes the version map holds Version values under keys built by
        // createVersionKey.
        return (Version) this.versionSet.getVersionMap().get(key);
    }
}
