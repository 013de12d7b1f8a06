/*
 * Stand-in for Xtext UI, which Maven Central does not serve: the base of a language's UI module,
 * made with the plug-in of the language's UI. Its bind, provide and configure methods are the
 * bindings (Xtext's AbstractGenericModule).
 */
package org.eclipse.xtext.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.service.AbstractGenericModule;

public class DefaultUiModule extends AbstractGenericModule {

	/**
	 * The plugin is ignored and nothing is bound here, unlike Xtext's module.
	 */
	public DefaultUiModule(AbstractUIPlugin plugin) {
	}
}
