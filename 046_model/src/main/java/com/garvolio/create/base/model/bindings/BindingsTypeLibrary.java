package com.garvolio.create.base.model.bindings;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.libraries.AbstractTypeLibrary;

/**
 * The library with the bind operation: <code>bind(target, source)</code> keeps target equal to
 * the value of the source expression.
 */
@Singleton
public class BindingsTypeLibrary extends AbstractTypeLibrary {

	public static final String LIBRARY = "create.bindings";
	public static final URI LIBRARY_URI = URI.createURI(LIBRARY);
	public static final String PACKAGE_NAME = "bindings";
	public static final String BIND_OPERATION = "bind";

	@Inject
	protected TypeBuilder typeBuilder;

	@Override
	protected Package createLibraryPackage() {
		Package pkg = typeBuilder._package(PACKAGE_NAME);
		Operation bind = typeBuilder._op(BIND_OPERATION, typeBuilder._void());
		// Both parameters use the any type, so no particular target or source type is required.
		typeBuilder._param(bind, "target", typeBuilder._any());
		typeBuilder._param(bind, "source", typeBuilder._any());
		typeBuilder._public(bind);
		// Static: bind is a package-level operation, not a member of some type.
		bind.setStatic(true);
		pkg.getMember().add(bind);
		return pkg;
	}

	@Override
	public URI getLibraryURI() {
		return LIBRARY_URI;
	}

	public Operation bindOperation() {
		// Looked up by name on each call; null if the library package has no such operation.
		for (Declaration member : getLibraryPackage().getMember()) {
			if (member instanceof Operation && BIND_OPERATION.equals(member.getName())) {
				return (Operation) member;
			}
		}
		return null;
	}

	public boolean isBindOperation(EObject element) {
		// An identity check: only the library's own operation counts, not another operation named
		// bind. A null element is never the bind operation.
		return element != null && element == bindOperation();
	}
}
