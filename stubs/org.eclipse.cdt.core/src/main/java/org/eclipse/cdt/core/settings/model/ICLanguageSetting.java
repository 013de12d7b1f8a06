/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the settings of a language (e.g. the
 * include paths of GCC's C), by the kind of their entries.
 */
package org.eclipse.cdt.core.settings.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICLanguageSetting {

	private final String languageId;

	private final Map<Integer, List<ICLanguageSettingEntry>> entries = new HashMap<>();

	public ICLanguageSetting(String languageId) {
		this.languageId = languageId;
	}

	public String getLanguageId() {
		return languageId;
	}

	public List<ICLanguageSettingEntry> getSettingEntriesList(int kind) {
		return new ArrayList<>(entries.getOrDefault(kind, List.of()));
	}

	public void setSettingEntries(int kind, List<ICLanguageSettingEntry> list) {
		entries.put(kind, new ArrayList<>(list));
	}
}
