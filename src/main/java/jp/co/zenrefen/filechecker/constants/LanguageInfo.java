/*
 * An immutable pair of a language's display name and its locale code. Both fields are set only by
 * the constructor.
 */
package jp.co.zenrefen.filechecker.constants;

//*****************************************************************
//
//
//	LanguageInfo.java
//
//
//*****************************************************************
public class LanguageInfo {

	private String languageName;
	private String localeName;

	public LanguageInfo(String languageName, String localeName) {
		this.languageName = languageName;
		this.localeName = localeName;
	}
	
	public String getLanguageName() {
		return this.languageName;
	}

	public String getLocaleName() {
		return this.localeName;
	}
}
