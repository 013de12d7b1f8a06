package com.syvilia.sct.types.lib;

import org.eclipse.emf.common.util.URI;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.base.types.libraries.AbstractTypeLibrary;

/**
 * The base types of statechart types: a <code>Statemachine</code> can be entered, exited and
 * asked whether it is active or final; a <code>CycleBasedStatemachine</code> is run cycle by
 * cycle from outside, an <code>EventDrivenStatemachine</code> runs whenever an event is raised.
 */
@Singleton
public class StatechartLibrary extends AbstractTypeLibrary {

	public static final String LIBRARY = "create.statechart";
	/**
	 * The URI of the library's package; getLibraryURI returns it.
	 */
	public static final URI LIBRARY_URI = URI.createURI(LIBRARY);
	public static final String PACKAGE_NAME = "sc";

	public static final String STATEMACHINE = "Statemachine";
	public static final String CYCLE_BASED = "CycleBasedStatemachine";
	public static final String EVENT_DRIVEN = "EventDrivenStatemachine";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected TypeAnnotations typeAnnotations;

	@Override
	protected Package createLibraryPackage() {
		return createBaseTypes();
	}

	protected Package createBaseTypes() {
		Package pkg = typeBuilder._package(PACKAGE_NAME);
		ComplexType statemachine = type(STATEMACHINE);
		// Abstract, because only its two subtypes stand for a concrete kind of statechart.
		statemachine.setAbstract(true);
		statemachine.getFeatures().add(typeBuilder._public(typeBuilder._op("enter", typeBuilder._void())));
		statemachine.getFeatures().add(typeBuilder._public(typeBuilder._op("exit", typeBuilder._void())));
		statemachine.getFeatures().add(typeBuilder._public(typeBuilder._op("isActive", typeBuilder._boolean())));
		statemachine.getFeatures().add(typeBuilder._public(typeBuilder._op("isFinal", typeBuilder._boolean())));

		ComplexType cycleBased = type(CYCLE_BASED);
		// The subtypes get enter, exit, isActive and isFinal through this supertype, so
		// statemachine must be built before them.
		cycleBased.getSuperTypes().add(typeBuilder._typeSpecifier(statemachine));
		cycleBased.getFeatures().add(typeBuilder._public(typeBuilder._op("runCycle", typeBuilder._void())));

		ComplexType eventDriven = type(EVENT_DRIVEN);
		// It adds no operation of its own: it is driven by raised events, so it has no runCycle.
		eventDriven.getSuperTypes().add(typeBuilder._typeSpecifier(statemachine));

		// All three are members of the package, so the getters below find them by name.
		pkg.getMember().add(statemachine);
		pkg.getMember().add(cycleBased);
		pkg.getMember().add(eventDriven);
		return pkg;
	}

	protected ComplexType type(String name) {
		ComplexType type = typeBuilder._complexType(name);
		typeBuilder._public(type);
		// Every type of this library is annotated as a reference type.
		typeAnnotations.annotateAsReferenceType(type);
		return type;
	}

	@Override
	public URI getLibraryURI() {
		return LIBRARY_URI;
	}

	public ComplexType getStatemachine() {
		// Looked up by the same name constant it was created with in type().
		return complexType(STATEMACHINE);
	}

	public ComplexType getCycleBased() {
		return complexType(CYCLE_BASED);
	}

	public ComplexType getEventDriven() {
		return complexType(EVENT_DRIVEN);
	}
}
