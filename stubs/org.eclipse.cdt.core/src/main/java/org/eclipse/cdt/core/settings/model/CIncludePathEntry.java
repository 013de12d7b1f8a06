/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: an include path of a language's
 * settings; equal for the same path and flags.
 */
package org.eclipse.cdt.core.settings.model;

import java.util.Objects;

public final class CIncludePathEntry implements ICLanguageSettingEntry {

	private final String name;

	private final int flags;

	public CIncludePathEntry(String name, int flags) {
		this.name = name;
		this.flags = flags;
	}

	@Override
	public int getKind() {
		return INCLUDE_PATH;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CIncludePathEntry && ((CIncludePathEntry) other).name.equals(name) && ((CIncludePathEntry) other).flags == flags;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, flags);
	}
}
