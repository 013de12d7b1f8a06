package com.syvilia.sct.domain.c.modules;

import com.google.inject.Injector;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResourceFactory;
import com.syvilia.sct.domain.extension.IDomain;

public class HeadlessCHeaderResourceFactory extends CHeaderResourceFactory {

	protected Injector getInjector(IDomain domain, String... options) {
		// Copies the caller's options and appends the headless flag, so the injector this factory
		// builds always carries the headless bindings too; with options [a, b], opts becomes [a,
		// b, "com.syvilia.sct.headless"].
		String[] opts = new String[options.length + 1];
		for (int i = 0; i < options.length; i++) {
			opts[i] = options[i];

		}
		opts[options.length] = "com.syvilia.sct.headless";
		return domain.getInjector("com.syvilia.sct.resource", opts);
	}

}
