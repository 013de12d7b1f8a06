package com.syvilia.sct.domain.extension;

import com.google.inject.Module;
import com.google.inject.name.Names;

/**
 * Binds the String named "options" to the options it is given.
 */
public class TestModuleProvider implements IModuleProvider {

	@Override
	public Module getModule(String... options) {
		// The options are joined in the order given, e.g. a, b binds "a,b".
		return binder -> binder.bind(String.class).annotatedWith(Names.named("options")).toInstance(String.join(",", options));
	}
}
