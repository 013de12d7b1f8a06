/*
 * Supplies false as the default for whether out-event observables are used.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.syvilia.sct.generator.core.library.impl.DefaultCoreLibraryHelper;

public class QtCoreLibraryHelper extends DefaultCoreLibraryHelper{

	protected boolean getOutEventObservablesUsedDefault() {
		return false;
	}
}
