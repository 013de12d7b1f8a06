package com.syvilia.sct.ui.editor;

import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;

/**
 * The statechart diagram editor's plug-in, as far as others use it: the preferences hint of its
 * diagrams (GMF's default preferences, the only ones of the GMF stand-in).
 */
public class DiagramActivator {

	/**
	 * Diagrams made with this hint take GMF's default preferences.
	 */
	public static final PreferencesHint DIAGRAM_PREFERENCES_HINT = PreferencesHint.USE_DEFAULTS;
}
