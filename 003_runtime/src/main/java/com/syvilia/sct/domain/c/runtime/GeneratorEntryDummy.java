package com.syvilia.sct.domain.c.runtime;

import com.syvilia.sct.model.sgen.impl.GeneratorEntryImpl;

/**
 * Placeholder generator entry bound in the C domain runtime module.
 */
public class GeneratorEntryDummy extends GeneratorEntryImpl {
	
}
