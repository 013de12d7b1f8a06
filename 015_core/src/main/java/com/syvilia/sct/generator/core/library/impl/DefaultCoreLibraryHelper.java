package com.syvilia.sct.generator.core.library.impl;

import com.syvilia.sct.generator.core.library.ICoreLibraryConstants;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.FeatureConfiguration;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgen.extensions.GeneratorDescriptor;
import com.syvilia.sct.model.sgen.extensions.GeneratorRegistry;
import com.syvilia.sct.model.sgen.extensions.LibraryDescriptor;
import com.syvilia.sct.model.sgen.extensions.LibraryRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.EcoreUtil2;

/**
 * Reads the core features of an entry; a parameter the entry leaves out has the default value of its
 * library's default value provider, or the default of this helper (a generator binds a subclass to
 * change them, e.g. no observables).
 */
public class DefaultCoreLibraryHelper implements ICoreLibraryHelper, ICoreLibraryConstants {

	@Override
	public FeatureParameterValue getTargetProjectValue(GeneratorEntry entry) {
		// Falls back to a default value, so the project of the statechart is used when the entry
		// names none.
		return getValueOrDefault(entry, OUTLET_FEATURE, OUTLET_FEATURE_TARGET_PROJECT);
	}

	@Override
	public FeatureParameterValue getTargetFolderValue(GeneratorEntry entry) {
		return getValueOrDefault(entry, OUTLET_FEATURE, OUTLET_FEATURE_TARGET_FOLDER);
	}

	@Override
	public FeatureParameterValue getLibraryTargetFolderValue(GeneratorEntry entry) {
		// No default lookup here. Null lets OutputConfigProvider fall back to the target folder.
		return entry.getFeatureParameterValue(OUTLET_FEATURE, OUTLET_FEATURE_LIBRARY_TARGET_FOLDER);
	}

	@Override
	public FeatureParameterValue getApiTargetFolderValue(GeneratorEntry entry) {
		return entry.getFeatureParameterValue(OUTLET_FEATURE, OUTLET_FEATURE_API_TARGET_FOLDER);
	}

	@Override
	public boolean getSkipLibraryFiles(GeneratorEntry entry) {
		FeatureParameterValue value = entry.getFeatureParameterValue(OUTLET_FEATURE, OUTLET_FEATURE_SKIP_LIBRARY_FILES);
		// Absent means false: library files are generated.
		return value != null && value.getBooleanValue();
	}

	@Override
	public boolean getOutEventObservablesUsed(GeneratorEntry entry) {
		FeatureParameterValue value = entry.getFeatureParameterValue(OUT_EVENT_API_FEATURE, OUT_EVENT_API_FEATURE_OBSERVABLES);
		// Absent means the overridable default, true here.
		return value != null ? value.getBooleanValue() : getOutEventObservablesUsedDefault();
	}

	@Override
	public boolean getOutEventGettersUsed(GeneratorEntry entry) {
		FeatureParameterValue value = entry.getFeatureParameterValue(OUT_EVENT_API_FEATURE, OUT_EVENT_API_FEATURE_GETTERS);
		// Absent means the overridable default, false here.
		return value != null ? value.getBooleanValue() : getOutEventGettersUsedDefault();
	}

	/**
	 * Out events are observables unless the entry says otherwise.
	 */
	protected boolean getOutEventObservablesUsedDefault() {
		return true;
	}

	/**
	 * Out events have no getters unless the entry asks for them.
	 */
	protected boolean getOutEventGettersUsedDefault() {
		return false;
	}

	/**
	 * The entry's value of the parameter, else a new value holding its default value; null if there is
	 * neither.
	 */
	protected FeatureParameterValue getValueOrDefault(GeneratorEntry entry, String featureName, String parameterName) {
		FeatureParameterValue value = entry.getFeatureParameterValue(featureName, parameterName);
		// The entry's own value wins as it is, even when blank. Only validation reports it.
		if (value != null) {
			return value;
		}
		FeatureParameter parameter = findParameter(entry, featureName, parameterName);
		// The entry's element, the statechart, is the context of the default. Its resource gives
		// the project name.
		return parameter == null ? null : LibraryRegistry.createDefaultValue(parameter, entry.getElementRef());
	}

	/**
	 * The parameter of the feature type the entry configures, else of the feature types of the entry's
	 * generator, else of the core library.
	 */
	protected FeatureParameter findParameter(GeneratorEntry entry, String featureName, String parameterName) {
		List<FeatureType> candidates = new ArrayList<>();
		FeatureConfiguration configuration = entry.getFeatureConfiguration(featureName);
		// An unresolved type is skipped, as its parameters cannot be read.
		if (configuration != null && configuration.getType() != null && !configuration.getType().eIsProxy()) {
			candidates.add(configuration.getType());
		}
		// Generator libraries come before the core library. A generator's Outlet carrying
		// apiTargetFolder is therefore found before the core Outlet.
		for (FeatureTypeLibrary library : getLibraries(entry)) {
			for (FeatureType type : library.getTypes()) {
				if (featureName.equals(type.getName())) {
					candidates.add(type);
				}
			}
		}
		// The first parameter of that name wins, in candidate order: the configured type, then the
		// generator's types, then the core types.
		for (FeatureType type : candidates) {
			for (FeatureParameter parameter : type.getParameters()) {
				if (parameterName.equals(parameter.getName())) {
					return parameter;
				}
			}
		}
		return null;
	}

	protected List<FeatureTypeLibrary> getLibraries(GeneratorEntry entry) {
		List<FeatureTypeLibrary> result = new ArrayList<>();
		// An entry outside a generator model, or of an unregistered generator, gets only the core
		// library.
		GeneratorModel model = EcoreUtil2.getContainerOfType(entry, GeneratorModel.class);
		GeneratorDescriptor generator = model == null ? null : GeneratorRegistry.getGenerator(model.getGeneratorId());
		if (generator != null) {
			result.addAll(generator.getFeatureTypeLibraries());
		}
		// The core library is appended last, even if a generator library already holds the same
		// types.
		LibraryDescriptor core = LibraryRegistry.getLibrary(LIBRARY_ID);
		if (core != null) {
			result.add(core.getLibrary());
		}
		return result;
	}
}
