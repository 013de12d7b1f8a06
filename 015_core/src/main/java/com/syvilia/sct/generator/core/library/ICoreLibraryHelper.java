package com.syvilia.sct.generator.core.library;

import com.google.inject.ImplementedBy;
import com.syvilia.sct.generator.core.library.impl.DefaultCoreLibraryHelper;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * Reads the core features of a generator entry (see {@link ICoreLibraryConstants}).
 */
@ImplementedBy(DefaultCoreLibraryHelper.class)
public interface ICoreLibraryHelper {

	/**
	 * The entry's target project, or its default value; null if it has neither.
	 */
	FeatureParameterValue getTargetProjectValue(GeneratorEntry entry);

	/**
	 * The entry's target folder, or its default value; null if it has neither.
	 */
	FeatureParameterValue getTargetFolderValue(GeneratorEntry entry);

	/**
	 * The entry's library target folder; null if it names none (the library files then go to the
	 * target folder).
	 */
	FeatureParameterValue getLibraryTargetFolderValue(GeneratorEntry entry);

	/**
	 * The entry's API target folder; null if it names none (the API files then go to the target
	 * folder).
	 */
	FeatureParameterValue getApiTargetFolderValue(GeneratorEntry entry);

	/**
	 * Whether the library files are left out of the generation; false unless the entry says so.
	 */
	boolean getSkipLibraryFiles(GeneratorEntry entry);

	/**
	 * Whether out events are offered as observables.
	 */
	boolean getOutEventObservablesUsed(GeneratorEntry entry);

	/**
	 * Whether out events are offered through getters.
	 */
	boolean getOutEventGettersUsed(GeneratorEntry entry);
}
