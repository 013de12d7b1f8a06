package com.garvolio.create.base.model.bindings;

import org.eclipse.emf.common.util.URI;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.base.types.libraries.AbstractTypeLibrary;

/**
 * The reactive types: an <code>Observable&lt;T&gt;</code> notifies its subscribed
 * <code>Observer&lt;T&gt;</code>s of new values; a <code>SimpleObserver&lt;T&gt;</code> is an
 * observer that calls a function for each value and subscribes itself to an observable.
 */
@Singleton
public class ReactiveModel extends AbstractTypeLibrary {

	public static final String LIBRARY = "create.reactive";
	public static final URI LIBRARY_URI = URI.createURI(LIBRARY);
	public static final String PACKAGE_NAME = "rx";

	public static final String OBSERVABLE = "Observable";
	public static final String OBSERVER = "Observer";
	public static final String SIMPLE_OBSERVER = "SimpleObserver";
	public static final String NEXT = "next";
	public static final String SUBSCRIBE = "subscribe";
	public static final String UNSUBSCRIBE = "unsubscribe";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected TypeAnnotations typeAnnotations;

	@Override
	protected Package createLibraryPackage() {
		Package pkg = typeBuilder._package(PACKAGE_NAME);

		// Observer is built first because the subscribe and unsubscribe parameters of Observable
		// are typed Observer<T>.
		ComplexType observer = genericType(OBSERVER);
		// genericType adds exactly one type parameter, so index 0 is T.
		TypeParameter observerT = observer.getTypeParameters().get(0);
		observer.getFeatures().add(typeBuilder._param(typeBuilder._op(NEXT, typeBuilder._void()), "value", observerT));

		ComplexType observable = genericType(OBSERVABLE);
		TypeParameter observableT = observable.getTypeParameters().get(0);
		observable.getFeatures().add(typeBuilder._param(typeBuilder._op(NEXT, typeBuilder._void()), "value", observableT));
		// subscribe and unsubscribe take an Observer of the observable's own T and return boolean,
		// unlike the void ones of SimpleObserver.
		observable.getFeatures().add(typeBuilder._param(typeBuilder._op(SUBSCRIBE, typeBuilder._boolean()), "observer",
				typeBuilder._typeSpecifier(observer, typeBuilder._typeSpecifier(observableT))));
		observable.getFeatures().add(typeBuilder._param(typeBuilder._op(UNSUBSCRIBE, typeBuilder._boolean()),
				"observer", typeBuilder._typeSpecifier(observer, typeBuilder._typeSpecifier(observableT))));

		ComplexType simpleObserver = genericType(SIMPLE_OBSERVER);
		TypeParameter simpleT = simpleObserver.getTypeParameters().get(0);
		// SimpleObserver<T> is an Observer<T>, with its T passed on as the supertype's argument.
		simpleObserver.getSuperTypes().add(typeBuilder._typeSpecifier(observer, typeBuilder._typeSpecifier(simpleT)));
		simpleObserver.getFeatures().add(typeBuilder._param(typeBuilder._op(SUBSCRIBE, typeBuilder._void()),
				"observable", typeBuilder._typeSpecifier(observable, typeBuilder._typeSpecifier(simpleT))));
		simpleObserver.getFeatures().add(typeBuilder._param(typeBuilder._op(UNSUBSCRIBE, typeBuilder._void()),
				"observable", typeBuilder._typeSpecifier(observable, typeBuilder._typeSpecifier(simpleT))));

		// The package order is Observable, Observer, SimpleObserver, which differs from the build
		// order above.
		pkg.getMember().add(observable);
		pkg.getMember().add(observer);
		pkg.getMember().add(simpleObserver);
		return pkg;
	}

	protected ComplexType genericType(String name) {
		ComplexType type = typeBuilder._complexType(name);
		typeBuilder._public(type);
		typeAnnotations.annotateAsReferenceType(type);
		type.getTypeParameters().add(typeBuilder._typeParam("T"));
		return type;
	}

	@Override
	public URI getLibraryURI() {
		return LIBRARY_URI;
	}

	/**
	 * Returns the first operation of that name among the type's own features, or null; supertype
	 * features are not searched.
	 */
	protected Operation operation(ComplexType type, String name) {
		for (Declaration feature : type.getFeatures()) {
			if (feature instanceof Operation && name.equals(feature.getName())) {
				return (Operation) feature;
			}
		}
		return null;
	}

	public ComplexType observableType() {
		return complexType(OBSERVABLE);
	}

	public ComplexType observerType() {
		return complexType(OBSERVER);
	}

	public ComplexType simpleObserverType() {
		return complexType(SIMPLE_OBSERVER);
	}

	/**
	 * The operation by which a simple observer subscribes itself to an observable.
	 */
	public Operation simpleObserverTypeSubscribe() {
		// This is SimpleObserver's void subscribe with an observable parameter, not Observable's
		// subscribe.
		return operation(simpleObserverType(), SUBSCRIBE);
	}

	public boolean isObservableType(Type type) {
		// Identity check against the library's own type; null is never observable.
		return type != null && type == observableType();
	}

	public boolean isObserverType(Type type) {
		// Both the Observer and the SimpleObserver types count as observers; no other subtype
		// does.
		return type != null && (type == observerType() || type == simpleObserverType());
	}

	public boolean isSimpleObserverType(Type type) {
		return type != null && type == simpleObserverType();
	}
}
