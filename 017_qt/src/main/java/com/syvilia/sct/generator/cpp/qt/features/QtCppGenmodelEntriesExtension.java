package com.syvilia.sct.generator.cpp.qt.features;

import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class QtCppGenmodelEntriesExtension extends GenmodelEntriesExtension {

	/* We always want to use pointers for external access, i.e. getter/setter */
	public boolean usePlainPointers(GeneratorEntry it) {
		return false;
	}

	/**
	 * Smart pointers are on for every generator entry, in line with the smartPointers validation
	 * in the feature value provider.
	 */
	@Override
	public boolean useSmartPointers(GeneratorEntry it) {
		return true;
	}

	/* We always want to use a "free pointer" for the internal statemachine reference */
	public boolean usePlainStatemachineRefPointers(GeneratorEntry it) {
		return true;
	}
}
