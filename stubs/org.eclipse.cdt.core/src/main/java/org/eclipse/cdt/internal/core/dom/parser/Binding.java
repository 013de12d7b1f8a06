/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: what a name declares (a type, variable,
 * function, namespace), with the names that define it and, for namespaces and classes, the scope of its
 * members.
 */
package org.eclipse.cdt.internal.core.dom.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.IName;
import org.eclipse.cdt.core.dom.ast.IProblemBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPConstructor;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPMethod;

/**
 * Variables, functions, typedefs, classes and namespaces all get this one class in this stub,
 * unlike CDT, which gives each its own binding interface.
 */
class Binding implements ICPPBinding {

	final String name;

	/** The scope the binding is declared in; null for template parameters, which are not qualified. */
	final Scope owner;

	final List<IName> definitions = new ArrayList<>();

	/** The scope of the members of a namespace or class. */
	Scope scope;

	Binding(String name, Scope owner) {
		this.name = name;
		this.owner = owner;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getQualifiedName() {
		List<String> names = new ArrayList<>(List.of(name));
		for (Scope s = owner; s != null; s = s.parent) {
			if (s.name != null) {
				names.add(0, s.name);
			}
		}
		return names.toArray(new String[0]);
	}

	static class Method extends Binding implements ICPPMethod {

		Method(String name, Scope owner) {
			super(name, owner);
		}

		@Override
		public boolean isDestructor() {
			return name.startsWith("~");
		}
	}

	static final class Constructor extends Method implements ICPPConstructor {

		Constructor(String name, Scope owner) {
			super(name, owner);
		}
	}

	/** The binding of a name that refers to nothing declared. */
	record Problem(String getName) implements IProblemBinding {
	}

	/**
	 * The names declared in a file, namespace, class or template: ordinary names and the tags of
	 * structs, unions and enums (which C++ also finds as ordinary names).
	 */
	static final class Scope {

		final Scope parent;

		/** The name in qualified names; null for the file, templates and linkage specifications. */
		final String name;

		final Map<String, Binding> names = new HashMap<>();

		final Map<String, Binding> tags = new HashMap<>();

		/** Whether it is the scope of a template's parameters (the declaration's names go to the enclosing one). */
		final boolean template;

		Scope(Scope parent, String name, boolean template) {
			this.parent = parent;
			this.name = name;
			this.template = template;
		}

		/** The binding the name has here or in an enclosing scope, or null. */
		Binding lookup(String simpleName, boolean tag, boolean cpp) {
			for (Scope s = this; s != null; s = s.parent) {
				Binding binding = s.find(simpleName, tag, cpp);
				if (binding != null) {
					return binding;
				}
			}
			return null;
		}

		Binding find(String simpleName, boolean tag, boolean cpp) {
			Binding binding = (tag ? tags : names).get(simpleName);
			return binding == null && cpp && !tag ? tags.get(simpleName) : binding;
		}
	}
}
