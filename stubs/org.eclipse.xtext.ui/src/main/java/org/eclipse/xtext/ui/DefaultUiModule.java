/*
 * Stand-in for Xtext UI, which Maven Central does not serve: the base of a language's UI module,
 * made with the plug-in of the language's UI, which it binds. Its bind, provide and configure
 * methods are the bindings (Xtext's AbstractGenericModule).
 */
package org.eclipse.xtext.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.service.AbstractGenericModule;

import com.google.inject.Binder;

public class DefaultUiModule extends AbstractGenericModule {

	private final AbstractUIPlugin plugin;

	public DefaultUiModule(AbstractUIPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void configure(Binder binder) {
		super.configure(binder);
		binder.bind(AbstractUIPlugin.class).toInstance(plugin);
	}
}
