package com.syvilia.sct.generator.python.naming;

import com.google.inject.Singleton;
import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.generator.python.features.IPythonFeatureConstants;
import com.syvilia.sct.model.sexec.naming.DefaultNamingService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Short names of a flow's elements for Python: a name that is a Python keyword gets a trailing '_'
 * when escaped. One instance serves a generator run, so the names that {@link Naming} asks for are
 * those of the flow the generator initialized it with.
 */
@Singleton
public class PythonNamingService extends DefaultNamingService {

	/**
	 * Lookup is exact and case-sensitive.
	 */
	private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(IPythonFeatureConstants.PYTHON_KEYWORDS));

	/**
	 * The methods every generated state machine class has.
	 */
	private static final Set<String> STATEMACHINE_METHODS = new HashSet<>(Arrays.asList("__init__", "enter", "exit",
			"run_cycle", "is_active", "is_final", "is_state_active", "time_elapsed"));

	/**
	 * The suffixes of the names the generator derives from an event's name (its value, observable and
	 * observer).
	 */
	private static final String[] DERIVED_SUFFIXES = { "_value", "_observable", "_observer" };

	@Override
	public boolean isKeyword(String name) {
		// null is never a keyword.
		return name != null && KEYWORDS.contains(name);
	}

	public boolean isKeyword(NamedElement element) {
		return element != null && isKeyword(element.getName());
	}

	/**
	 * The name is that of a method of the generated state machine class.
	 */
	public boolean isStatemachineMethod(String name) {
		// Exact, case-sensitive match against the fixed method names.
		return name != null && STATEMACHINE_METHODS.contains(name);
	}

	/**
	 * The name has the form of one the generator derives from an event's name, e.g.
	 * <code>done_value</code> for the value of event <code>done</code>.
	 */
	public boolean isDerivedIdentifier(String name) {
		if (name == null) {
			return false;
		}
		// Only the ending is checked, so "total_value" counts even with no event named "total".
		for (String suffix : DERIVED_SUFFIXES) {
			if (name.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
}
