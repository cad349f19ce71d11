/*
 * A fixed list of seven languages, each pairing a display name written in that language with a
 * locale code. The list is built once, in display order, in a static block. Both lookup methods
 * scan it in order and return the first match, or null.
 */
package jp.co.zenrefen.filechecker.constants;

import java.util.ArrayList;
import java.util.List;

//*****************************************************************
//
//
//	Language.java
//
//
//*****************************************************************
public class Language {
	
	public static final String LOCALE_JA = "ja"; //$NON-NLS-1$
	public static final String LOCALE_EN = "en"; //$NON-NLS-1$
	
	/**
	 * getLanguageInfoList returns this list itself, so every caller shares one mutable list.
	 */
	private static List languageInfoList;
	
	static {
		List list = new ArrayList();
		list.add(new LanguageInfo("日本語", LOCALE_JA)); //$NON-NLS-1$
		list.add(new LanguageInfo("English", LOCALE_EN)); //$NON-NLS-1$
		list.add(new LanguageInfo("Français", "fr")); //$NON-NLS-1$ //$NON-NLS-2$
		list.add(new LanguageInfo("Deutsch", "de")); //$NON-NLS-1$ //$NON-NLS-2$
		list.add(new LanguageInfo("Nederlands", "nl")); //$NON-NLS-1$ //$NON-NLS-2$
		// The Chinese entries use language_COUNTRY codes, not bare language codes like the others.
		list.add(new LanguageInfo("中文(繁体)", "zh_TW")); //$NON-NLS-1$ //$NON-NLS-2$
		list.add(new LanguageInfo("中文(简体)", "zh_CN")); //$NON-NLS-1$ //$NON-NLS-2$
		languageInfoList = list;
	}
	
	public static List getLanguageInfoList() {
		
		return languageInfoList;
	}
	/**
	 * Matching uses equals, so it is exact and case-sensitive; a null argument finds nothing and
	 * returns null.
	 */
	public static LanguageInfo getLanguageInfoByLanguageName(final String languageName) {
		
		for (int i = 0; i < getLanguageInfoList().size(); i++) {
			LanguageInfo languageInfo = (LanguageInfo)getLanguageInfoList().get(i);
			if (languageInfo.getLanguageName().equals(languageName)) {
				return languageInfo;
			}
		}
		return null;
	}
	public static LanguageInfo getLanguageInfoByLocaleName(final String localeName) {
		
		for (int i = 0; i < getLanguageInfoList().size(); i++) {
			LanguageInfo languageInfo = (LanguageInfo)getLanguageInfoList().get(i);
			if (languageInfo.getLocaleName().equals(localeName)) {
				return languageInfo;
			}
		}
		return null;
	}
}
