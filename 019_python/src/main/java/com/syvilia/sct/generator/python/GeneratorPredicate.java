package com.syvilia.sct.generator.python;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * The choices of the generator entry that decide the form of generated code.
 */
public class GeneratorPredicate {

	/**
	 * This is the entry being generated. Both answers are read from it through the helper on each
	 * call, not kept.
	 */
	@Inject
	protected GeneratorEntry entry;

	@Inject
	protected ICoreLibraryHelper coreLibraryHelper;

	/**
	 * A raised out event sets a flag that its <code>is_raised_...()</code> getter returns.
	 */
	public boolean useOutEventGetters() {
		return coreLibraryHelper.getOutEventGettersUsed(entry);
	}

	/**
	 * A raised out event is passed to the observers of its observable.
	 */
	public boolean useOutEventObservables() {
		return coreLibraryHelper.getOutEventObservablesUsed(entry);
	}
}
