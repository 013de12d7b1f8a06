package com.syvilia.sct.generator.cpp.features;

import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * The features of a generator entry that C++ code reads (the library "CPP Generator", see
 * {@link CPPDefaultFeatureValueProvider} for their defaults); the licence text is that of C code.
 */
public class GenmodelEntriesExtension extends GenmodelEntries {

	/**
	 * These names must match those of the feature type library, because values are looked up by
	 * them.
	 */
	public static final String LIBRARY_NAME = "CPP Generator";
	public static final String IDENTIFIER_SETTINGS = "IdentifierSettings";
	public static final String MODULE_NAME = "moduleName";
	public static final String HEADER_FILENAME_EXTENSION = "headerFilenameExtension";
	public static final String SOURCE_FILENAME_EXTENSION = "sourceFilenameExtension";
	public static final String GENERATOR_OPTIONS = "GeneratorOptions";
	public static final String INNER_FUNCTION_VISIBILITY = "innerFunctionVisibility";
	public static final String STATIC_OPERATION_CALLBACK = "staticOperationCallback";
	public static final String SMART_POINTERS = "smartPointers";
	public static final String VISIBILITY_PRIVATE = "private";
	public static final String VISIBILITY_PROTECTED = "protected";
	public static final String TRACING = "Tracing";
	public static final String TRACING_ENTER_STATE = "enterState";
	public static final String TRACING_EXIT_STATE = "exitState";
	public static final String GENERAL_FEATURES = "GeneralFeatures";
	public static final String TIMER_SERVICE = "timerService";
	public static final String TIMER_SERVICE_TIME_TYPE = "timerServiceTimeType";

	/**
	 * Owned objects (queued events, the timer service, callbacks) are held by <code>std::unique_ptr</code>
	 * and <code>std::shared_ptr</code> rather than plain pointers.
	 */
	public boolean useSmartPointers(GeneratorEntry it) {
		return booleanValue(it, GENERATOR_OPTIONS, SMART_POINTERS, false);
	}

	public boolean usePlainPointers(GeneratorEntry it) {
		return !useSmartPointers(it);
	}

	/**
	 * A statechart used by another (a submachine) is referenced by a plain pointer.
	 */
	public boolean usePlainStatemachineRefPointers(GeneratorEntry it) {
		// There is no separate parameter: this follows the smartPointers option.
		return usePlainPointers(it);
	}

	/**
	 * The operation callbacks are held by plain pointers.
	 */
	public boolean usePlainOperationCallbackPointers(GeneratorEntry it) {
		// This also follows the smartPointers option alone.
		return usePlainPointers(it);
	}

	/**
	 * The operations are static functions of the callback class, which the user defines, instead of
	 * methods of a callback object.
	 */
	public boolean useStaticOPC(GeneratorEntry it) {
		return booleanValue(it, GENERATOR_OPTIONS, STATIC_OPERATION_CALLBACK, false);
	}

	/**
	 * The visibility (private or protected) of the functions that the state machine uses itself.
	 */
	public String getInnerFunctionVisibility(GeneratorEntry it) {
		// Private is used when the option is missing or blank.
		return stringValue(it, GENERATOR_OPTIONS, INNER_FUNCTION_VISIBILITY, VISIBILITY_PRIVATE);
	}

	/**
	 * The state machine tells a trace observer when a state is entered or exited.
	 */
	public boolean tracingUsed(GeneratorEntry it) {
		// One of the two parameters is enough to turn tracing on.
		return tracingEnterState(it) || tracingExitState(it);
	}

	public boolean tracingEnterState(GeneratorEntry it) {
		return booleanValue(it, TRACING, TRACING_ENTER_STATE, false);
	}

	public boolean tracingExitState(GeneratorEntry it) {
		return booleanValue(it, TRACING, TRACING_EXIT_STATE, false);
	}

	/**
	 * A timer service implementation is generated beside the state machine.
	 */
	public boolean useTimerService(GeneratorEntry it) {
		return booleanValue(it, GENERAL_FEATURES, TIMER_SERVICE, false);
	}

	/**
	 * The C++ type of the time values of the timer service; empty for the default.
	 */
	public String getTimerServiceTimeType(GeneratorEntry it) {
		// Missing, blank and empty values all give the empty default.
		return stringValue(it, GENERAL_FEATURES, TIMER_SERVICE_TIME_TYPE, "");
	}

	/**
	 * The name of the state machine class and its files; empty for the statechart's name.
	 */
	public String getModuleName(GeneratorEntry it) {
		return stringValue(it, IDENTIFIER_SETTINGS, MODULE_NAME, "");
	}

	public String getHeaderFilenameExtension(GeneratorEntry it) {
		return stringValue(it, IDENTIFIER_SETTINGS, HEADER_FILENAME_EXTENSION, "h");
	}

	public String getSourceFilenameExtension(GeneratorEntry it) {
		return stringValue(it, IDENTIFIER_SETTINGS, SOURCE_FILENAME_EXTENSION, "cpp");
	}

	protected boolean booleanValue(GeneratorEntry it, String feature, String parameter, boolean defaultValue) {
		// A null entry or a missing parameter gives the default.
		FeatureParameterValue value = it == null ? null : it.getFeatureParameterValue(feature, parameter);
		// A value that is present is used as is. The default applies only when it is absent.
		return value == null ? defaultValue : value.getBooleanValue();
	}

	protected String stringValue(GeneratorEntry it, String feature, String parameter, String defaultValue) {
		FeatureParameterValue value = it == null ? null : it.getFeatureParameterValue(feature, parameter);
		String text = value == null ? null : value.getStringValue();
		// Blank text counts as missing. Other text is trimmed: " hpp " gives "hpp", while "  "
		// gives the default.
		return text == null || text.isBlank() ? defaultValue : text.trim();
	}
}
