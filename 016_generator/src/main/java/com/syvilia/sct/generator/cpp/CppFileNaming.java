package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The names of the files of C++ code. The module of a statechart, the name of its class and of its
 * files <code>Light.h</code> and <code>Light.cpp</code>, is its name, or for the statechart of the entry
 * the IdentifierSettings' moduleName.
 */
public class CppFileNaming {

	/**
	 * Extension fields are injected so their methods can be called as if they belonged to this
	 * class.
	 */
	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected INamingService _iNamingService;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	protected GeneratorEntry entry;

	public String module(ExecutionFlow it) {
		return module(_sExecExtensions.statechart(it));
	}

	public String module(Statechart it) {
		// Only the statechart that the entry refers to (compared by identity) takes the
		// moduleName, and only if it is not empty; every other statechart keeps its own name.
		String moduleName = _genmodelEntriesExtension.getModuleName(entry);
		if (!moduleName.isEmpty() && entry.getElementRef() == it) {
			return moduleName;
		}
		// The identifier with its first letter upper-cased, e.g. a statechart "light" gives the
		// module "Light".
		return StringExtensions.toFirstUpper(_iNamingService.asIdentifier(it.getName()));
	}

	/**
	 * A class of the code model with the classes that it lies in, e.g. <code>Light::User</code>.
	 */
	public String module(ComplexType it) {
		String module = it.getName();
		// Walks outwards through enclosing ComplexTypes and stops at the first container that is
		// not one, or that is an ExecutionFlow, so the flow's own name is never a prefix.
		for (EObject container = it.eContainer(); container instanceof ComplexType && !(container instanceof ExecutionFlow); container = container.eContainer()) {
			module = ((ComplexType) container).getName() + "::" + module;
		}
		return module;
	}

	public String typesModule() {
		return "sc_types";
	}

	public String statemachineInterfaceModule() {
		return "sc_statemachine";
	}

	public String timerInterfaceModule() {
		return "sc_timer";
	}

	public String timerServiceModule() {
		return "sc_timer_service";
	}

	public String rxModule() {
		return "sc_rxcpp";
	}

	public String tracingModule() {
		return "sc_tracing";
	}

	public String metaModule(ExecutionFlow it) {
		return module(it) + "Meta";
	}

	public String h(String it) {
		// The configured extension may be given with or without its dot; both ".h" and "h" give
		// "Light.h".
		return it + "." + extension(_genmodelEntriesExtension.getHeaderFilenameExtension(entry));
	}

	public String cpp(String it) {
		return it + "." + extension(_genmodelEntriesExtension.getSourceFilenameExtension(entry));
	}

	protected String extension(String it) {
		// Removes only one leading dot, so "..h" keeps one.
		return it.startsWith(".") ? it.substring(1) : it;
	}

	/**
	 * The name as an include guard uses it, e.g. <code>LIGHT</code>.
	 */
	public String define(String it) {
		// Upper-cases with the default locale, e.g. "Light" gives "LIGHT".
		return it.toUpperCase();
	}
}
