/*
 * Stand-in for GMF's preferences hint (GMF is not served by Maven Central): which preference store the
 * diagram's appearance comes from. The stand-in has only the default one.
 */
package org.eclipse.gmf.runtime.diagram.core.preferences;

public class PreferencesHint {

	/** The default preferences. */
	public static final PreferencesHint USE_DEFAULTS = new PreferencesHint();

	private PreferencesHint() {
	}
}
