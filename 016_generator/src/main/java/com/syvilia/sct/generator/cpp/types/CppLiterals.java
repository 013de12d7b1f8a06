package com.syvilia.sct.generator.cpp.types;

import com.google.inject.Singleton;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.ComplexType;
import com.syvilia.sct.generator.cpp11.types.Cpp11Literals;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.emf.ecore.EObject;

/**
 * The literals of C++ code. A member of a class or namespace of the code model is written with the
 * names of its classes and namespaces, so that it can be named outside them, e.g. in the definition of
 * a method: <code>Light::raiseOn</code>, <code>Light::State::main_region_On</code>.
 */
@Singleton
public class CppLiterals extends Cpp11Literals {

	@Override
	public String asLiteral(Object it) {
		String literal = super.asLiteral(it);
		// Enumerators keep the literal of the superclass unchanged. Every other named element is
		// prefixed with its qualifier.
		if (it instanceof NamedElement && !(it instanceof com.syvilia.base.types.Enumerator)) {
			return qualifier(((NamedElement) it).eContainer()) + literal;
		}
		return literal;
	}

	/**
	 * The names of the enclosing classes and namespaces, each followed by <code>::</code>. The types of
	 * an execution flow belong to it alone and are named without, and a package that no other holds,
	 * such as a header's, is no namespace.
	 */
	protected String qualifier(EObject container) {
		StringBuilder qualifier = new StringBuilder();
		for (EObject it = container; it != null; it = it.eContainer()) {
			if (it instanceof ExecutionFlow) {
				// Reaching an execution flow drops everything collected below it as well.
				return "";
			}
			// A package counts only if another package holds it. Unnamed classes and packages add
			// nothing.
			if ((it instanceof ComplexType || it instanceof com.syvilia.base.types.Package && it.eContainer() instanceof com.syvilia.base.types.Package)
					&& ((NamedElement) it).getName() != null) {
				// The walk goes outward, so each name is put in front: Light, then State, give
				// "Light::State::".
				qualifier.insert(0, ((NamedElement) it).getName() + NAMESPACE_SEPARATOR());
			}
		}
		return qualifier.toString();
	}
}
