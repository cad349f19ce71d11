/*
 * Carries one version entry: the area and platform it applies to, a version string, an update URL,
 * a download URL and a description. The constructor calls a private initialize() that sets all six
 * fields to empty strings. Getters therefore return "" rather than null until a setter replaces
 * the value.
 */
package jp.co.zenrefen.filechecker.config.element.version;

//*****************************************************************
//
//
//	Version.java
//
//
//*****************************************************************
/**
 * バージョン情報（エリア・プラットフォーム毎の更新情報の取得先と配布先）
 */
public class Version {

	private String area;
	private String platformName;
	private String version;
	private String updateUrl;
	private String downloadUrl;
	private String description;

	public Version() {
		
		initialize();
	}
	
	/**
	 * Being private, it cannot be overridden, so every constructor call runs exactly this reset.
	 */
	private void initialize() {
		
		this.area = "";
		this.platformName = "";
		this.version = "";
		this.updateUrl = "";
		this.downloadUrl = "";
		this.description = "";
	}

	public String getArea() {
		
		return this.area;
	}

	public void setArea(final String area) {
		
		this.area = area;
	}

	public String getPlatformName() {
		
		return this.platformName;
	}

	public void setPlatformName(final String platformName) {
		
		this.platformName = platformName;
	}

	public String getVersion() {
		
		return this.version;
	}

	/**
	 * Stores the text as given; nothing here parses, validates or compares version strings.
	 */
	public void setVersion(final String version) {
		
		this.version = version;
	}

	public String getUpdateUrl() {
		
		return this.updateUrl;
	}

	public void setUpdateUrl(final String updateUrl) {
		
		this.updateUrl = updateUrl;
	}

	public String getDownloadUrl() {
		
		return this.downloadUrl;
	}

	public void setDownloadUrl(final String downloadUrl) {
		
		this.downloadUrl = downloadUrl;
	}

	public String getDescription() {
		
		return this.description;
	}

	public void setDescription(final String description) {
		
		this.description = description;
	}
}
