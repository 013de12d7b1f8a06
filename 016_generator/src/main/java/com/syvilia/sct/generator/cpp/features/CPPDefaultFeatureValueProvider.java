package com.syvilia.sct.generator.cpp.features;

import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.generator.core.library.impl.CoreLibraryDefaultFeatureValueProvider;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/**
 * The default values and checks of the library "CPP Generator": those of the core features (Outlet),
 * and
 * <ul>
 * <li>IdentifierSettings: moduleName is the statechart's name, the files end in <code>.h</code> and
 * <code>.cpp</code>, the separator is <code>_</code>;</li>
 * <li>GeneratorOptions: inner functions are private, no static operation callbacks, plain pointers, no
 * meta source; innerFunctionVisibility must be private or protected;</li>
 * <li>Includes relative to the including file, only the headers that are used;</li>
 * <li>no tracing, no timer service.</li>
 * </ul>
 * A module name must be a C++ identifier.
 */
public class CPPDefaultFeatureValueProvider extends CoreLibraryDefaultFeatureValueProvider {

	/**
	 * These are the messages of the two checks below. MSG_IDENTIFIER takes the rejected value
	 * through %s.
	 */
	public static final String MSG_VISIBILITY = "The visibility of inner functions must be 'private' or 'protected'.";
	/** The name. */
	public static final String MSG_IDENTIFIER = "'%s' is not a valid identifier.";

	@Override
	public boolean isProviderFor(FeatureTypeLibrary library) {
		// This provider answers only for the library with this exact name.
		return GenmodelEntriesExtension.LIBRARY_NAME.equals(library.getName());
	}

	@Override
	public void setDefaultValue(FeatureType featureType, FeatureParameterValue parameterValue, EObject context) {
		String name = parameterValue.getParameter().getName();
		switch (featureType.getName()) {
		case GenmodelEntriesExtension.IDENTIFIER_SETTINGS:
			// The module name gets a default only when the context is a NamedElement. Otherwise
			// the value is left unset.
			if (GenmodelEntriesExtension.MODULE_NAME.equals(name) && context instanceof NamedElement) {
				parameterValue.setValue(((NamedElement) context).getName());
			} else if (GenmodelEntriesExtension.HEADER_FILENAME_EXTENSION.equals(name)) {
				parameterValue.setValue("h");
			} else if (GenmodelEntriesExtension.SOURCE_FILENAME_EXTENSION.equals(name)) {
				parameterValue.setValue("cpp");
			} else if ("separator".equals(name)) {
				parameterValue.setValue("_");
			}
			break;
		case GenmodelEntriesExtension.GENERATOR_OPTIONS:
			if (GenmodelEntriesExtension.INNER_FUNCTION_VISIBILITY.equals(name)) {
				parameterValue.setValue(GenmodelEntriesExtension.VISIBILITY_PRIVATE);
			} else {
				// Every other GeneratorOptions parameter defaults to false, so any option added
				// there gets a boolean default.
				parameterValue.setValue(false);
			}
			break;
		case "Includes":
			// useRelativePaths defaults to true, and every other Includes parameter to false.
			parameterValue.setValue("useRelativePaths".equals(name));
			break;
		case GenmodelEntriesExtension.TRACING:
			parameterValue.setValue(false);
			break;
		case GenmodelEntriesExtension.GENERAL_FEATURES:
			// Only timerService gets a default here. The other GeneralFeatures parameters, such as
			// the time type, stay unset.
			if (GenmodelEntriesExtension.TIMER_SERVICE.equals(name)) {
				parameterValue.setValue(false);
			}
			break;
		default:
			// Feature types of the core, such as Outlet, go to the superclass.
			super.setDefaultValue(featureType, parameterValue, context);
		}
	}

	@Override
	public IStatus validateParameterValue(FeatureParameterValue parameterValue) {
		String name = parameterValue.getParameter().getName();
		// Checks are chosen by parameter name alone, whatever the feature. The first failing check
		// returns its error. The superclass checks only values that pass these.
		if (GenmodelEntriesExtension.INNER_FUNCTION_VISIBILITY.equals(name)) {
			String visibility = parameterValue.getStringValue();
			// A missing visibility fails too, since null equals neither value.
			if (!GenmodelEntriesExtension.VISIBILITY_PRIVATE.equals(visibility) && !GenmodelEntriesExtension.VISIBILITY_PROTECTED.equals(visibility)) {
				return error(MSG_VISIBILITY);
			}
		}
		if (GenmodelEntriesExtension.MODULE_NAME.equals(name)) {
			String module = parameterValue.getStringValue();
			// A name must start with a letter or underscore, followed by letters, digits or
			// underscores. For example, Valve_2 passes, while 2Valve and my-machine fail. A null
			// name fails and is reported as null.
			if (module == null || !module.matches("[A-Za-z_][A-Za-z0-9_]*")) {
				return error(String.format(MSG_IDENTIFIER, module));
			}
		}
		return super.validateParameterValue(parameterValue);
	}
}
