/*
 * Stand-in for Xtext UI, which Maven Central does not serve: the UI module of a language whose files
 * are EMF resources without an Xtext grammar (e.g. a domain's files of types).
 */
package org.eclipse.xtext.ui.resource.generic;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.ui.DefaultUiModule;

/**
 * Binds nothing of its own, unlike Xtext's module for EMF files.
 */
public class EmfUiModule extends DefaultUiModule {

	public EmfUiModule(AbstractUIPlugin plugin) {
		super(plugin);
	}
}
