/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: an entry of a language's settings.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICLanguageSettingEntry extends ICSettingEntry {
}
