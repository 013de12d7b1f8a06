package com.syvilia.sct.generator.typescript;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.SexecPackage;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The names of generated TypeScript code. A statechart <code>Light</code> is the class
 * <code>LightStatemachine</code> in <code>LightStatemachine.ts</code>, with the states of the enumeration
 * <code>State</code> (no state: <code>NullState</code>); the default interface is the object
 * <code>sCInterface</code> of the class <code>SCInterface</code>, a named interface <code>user</code>
 * <code>sCIUser</code> of <code>SCIUser</code>, the internal scope <code>sCInternal</code> of
 * <code>SCInternal</code>; an event <code>on</code> with its value <code>onValue</code>. A name that is a
 * TypeScript keyword ends with an underscore.
 */
public class Naming {

	@Inject
	@Extension
	protected TypescriptNamingService _typescriptNamingService;

	public String asEscapedIdentifier(String it) {
		// A keyword gets an underscore: "delete" becomes "delete_".
		return _typescriptNamingService.isKeyword(it) ? it + "_" : it;
	}

	public String typescript(String it) {
		return it + ".ts";
	}

	public String statemachineClassName(ExecutionFlow it) {
		// The name is made an identifier, then upper-cased at its first letter.
		return StringExtensions.toFirstUpper(_typescriptNamingService.asIdentifier(it.getName())) + "Statemachine";
	}

	public String statemachineModuleName(ExecutionFlow it) {
		return typescript(statemachineClassName(it));
	}

	public String statemachineInterfaceName(ExecutionFlow it) {
		// The interface name is the same as the class name.
		return statemachineClassName(it);
	}

	/**
	 * The object that holds the members of a scope (null: the internal scope).
	 */
	public String getInterfaceName(Scope it) {
		// "SCIUser" gives "sCIUser" and "SCInterface" gives "sCInterface". The handler service's
		// raise builds these same names.
		return StringExtensions.toFirstLower(getInterfaceImplName(it));
	}

	/**
	 * The class of the object that holds the members of a scope (null: the internal scope).
	 */
	public String getInterfaceImplName(Scope it) {
		if (it instanceof InterfaceScope) {
			String name = ((InterfaceScope) it).getName();
			// A null or empty name is the default interface. "user" gives "SCIUser"; only the
			// first letter changes.
			return name == null || name.isEmpty() ? "SCInterface" : "SCI" + StringExtensions.toFirstUpper(name);
		}
		return "SCInternal";
	}

	public String getValueIdentifier(Event it) {
		// The escape applies to the combined name: "on" gives "onValue".
		return asEscapedIdentifier(it.getName() + "Value");
	}

	public String identifier(Declaration it) {
		return asEscapedIdentifier(it.getName());
	}

	public String stateName(ExecutionState it) {
		return _typescriptNamingService.getShortName(it);
	}

	public String stateName(RegularState it) {
		return _typescriptNamingService.getShortName(it);
	}

	public String getNullStateName() {
		return "NullState";
	}

	/**
	 * The method of a step: a method's body is the method, any other step has a method of its own.
	 */
	public String functionName(Step it) {
		// The body of a method gets the method's name, so a call to that step calls the method.
		if (it.eContainer() instanceof Method && it.eContainingFeature() == SexecPackage.Literals.METHOD__BODY) {
			return methodName((Method) it.eContainer());
		}
		return _typescriptNamingService.getShortName(it);
	}

	/**
	 * A method of the flow is named by its name, unless other methods have it too (the reactions of the
	 * states).
	 */
	public String methodName(Method it) {
		if (it.eContainer() instanceof ExecutionFlow) {
			for (Declaration feature : ((ExecutionFlow) it.eContainer()).getFeatures()) {
				// The method itself is excluded by identity. If two states both have a method
				// "react", both get short names, while a unique name is kept as it is.
				if (feature != it && feature instanceof Method && it.getName().equals(feature.getName())) {
					return _typescriptNamingService.getShortName(it);
				}
			}
		}
		return it.getName();
	}

	public String functionName(Check it) {
		return _typescriptNamingService.getShortName(it);
	}
}
