/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the settings of a folder, here those of
 * the C language of GCC.
 */
package org.eclipse.cdt.core.settings.model;

public class ICFolderDescription {

	public static final String GCC_C_LANGUAGE = "org.eclipse.cdt.core.gcc";

	private final ICLanguageSetting[] languageSettings = { new ICLanguageSetting(GCC_C_LANGUAGE) };

	public ICLanguageSetting[] getLanguageSettings() {
		return languageSettings;
	}
}
