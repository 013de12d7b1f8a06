package com.syvilia.base.types;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.google.inject.Inject;
import com.syvilia.base.types.annotations.ClassificationAnnotations;
import com.syvilia.base.types.annotations.NamespaceAnnotations;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.base.types.typesystem.ITypeSystem;

/**
 * Builds types model elements. Built-in types are taken from the injected type system.
 */
public class TypeBuilder {

	/**
	 * Holds the annotation types created by {@link #_annotationType(String)}, one per name, so
	 * that annotations referring to them are never dangling.
	 */
	protected static final Resource ANNOTATION_TYPES = new ResourceImpl(URI.createURI("types:/annotationtypes"));

	/**
	 * Static and shared by all builders, so every access synchronizes on the map itself.
	 */
	protected static final Map<String, AnnotationType> annotationTypes = new HashMap<>();

	/**
	 * Not final, so a subclass may build from another factory.
	 */
	protected TypesFactory factory = TypesFactory.eINSTANCE;

	@Inject
	protected ITypeSystem typeSystem;

	public Package _package(String name) {
		Package pkg = factory.createPackage();
		pkg.setName(name);
		return pkg;
	}

	/**
	 * Marks a package whose members are generated without namespace.
	 */
	public Package _no_namespace(Package pkg) {
		// Like every _annotate call, this adds a further annotation even if the package already
		// has one.
		return _annotate(pkg, NamespaceAnnotations.NO_NAMESPACE_ANNOTATION);
	}

	public ComplexType _complexType() {
		return factory.createComplexType();
	}

	public ComplexType _complexType(String name) {
		ComplexType type = _complexType();
		type.setName(name);
		return type;
	}

	public TypeParameter _typeParam(String name) {
		TypeParameter param = factory.createTypeParameter();
		param.setName(name);
		return param;
	}

	public TypeSpecifier _typeSpecifier(Type type) {
		TypeSpecifier typeSpecifier = factory.createTypeSpecifier();
		typeSpecifier.setType(type);
		return typeSpecifier;
	}

	public TypeSpecifier _typeSpecifier(Type type, TypeSpecifier... typeArguments) {
		TypeSpecifier typeSpecifier = _typeSpecifier(type);
		// Type arguments are appended in order; with none the result equals _typeSpecifier(type).
		for (TypeSpecifier typeArgument : typeArguments) {
			typeSpecifier.getTypeArguments().add(typeArgument);
		}
		return typeSpecifier;
	}

	public Property _variable(String name) {
		Property property = factory.createProperty();
		property.setName(name);
		return property;
	}

	public Property _variable(String name, Type type) {
		return _variable(name, _typeSpecifier(type));
	}

	public Property _variable(String name, TypeSpecifier typeSpecifier) {
		Property property = _variable(name);
		property.setTypeSpecifier(typeSpecifier);
		return property;
	}

	public Property _variable(String name, Type type, Expression initialValue) {
		return _variable(name, _typeSpecifier(type), initialValue);
	}

	public Property _variable(String name, TypeSpecifier typeSpecifier, Expression initialValue) {
		Property property = _variable(name, typeSpecifier);
		property.setInitialValue(initialValue);
		return property;
	}

	/**
	 * A part is a property that holds an instance of its type.
	 */
	public Part _part(String name) {
		Part part = factory.createPart();
		part.setName(name);
		return part;
	}

	public Part _part(String name, Type type) {
		Part part = _part(name);
		part.setTypeSpecifier(_typeSpecifier(type));
		return part;
	}

	public Event _event(String name) {
		Event event = factory.createEvent();
		event.setName(name);
		return event;
	}

	public Event _in(Event event) {
		event.setDirection(Direction.IN);
		return event;
	}

	/**
	 * An operation without type specifier, e.g. a constructor.
	 */
	public Operation _op(String name) {
		Operation operation = factory.createOperation();
		operation.setName(name);
		return operation;
	}

	public Operation _op(String name, Type returnType) {
		return _op(name, _typeSpecifier(returnType));
	}

	public Operation _op(String name, TypeSpecifier returnType) {
		Operation operation = _op(name);
		operation.setTypeSpecifier(returnType);
		return operation;
	}

	/**
	 * Adds a parameter to the operation and returns the operation.
	 */
	public Operation _param(Operation operation, String name, Type type) {
		return _param(operation, name, _typeSpecifier(type));
	}

	public Operation _param(Operation operation, String name, TypeSpecifier typeSpecifier) {
		// The parameter is appended last, and the operation owns it from then on.
		operation.getParameters().add(_lambda_param(name, typeSpecifier));
		return operation;
	}

	/**
	 * A parameter that is not yet owned, e.g. for a lambda expression.
	 */
	public Parameter _lambda_param(String name, Type type) {
		return _lambda_param(name, _typeSpecifier(type));
	}

	public Parameter _lambda_param(String name, TypeSpecifier typeSpecifier) {
		Parameter parameter = factory.createParameter();
		parameter.setName(name);
		parameter.setTypeSpecifier(typeSpecifier);
		return parameter;
	}

	public Operation _body(Operation operation, Expression implementation) {
		operation.setImplementation(implementation);
		return operation;
	}

	/**
	 * Marks an operation that has no return type, e.g. a constructor.
	 */
	public Operation _no_return_type(Operation operation) {
		// Any return type already set is cleared before the marker is added.
		operation.setTypeSpecifier(null);
		return _annotate(operation, ClassificationAnnotations.NO_RETURN_TYPE_ANNOTATION);
	}

	public <T extends AnnotatableElement> T _public(T element) {
		return _visibility(element, VisibilityAnnotations.Visibility.PUBLIC);
	}

	public <T extends AnnotatableElement> T _protected(T element) {
		return _visibility(element, VisibilityAnnotations.Visibility.PROTECTED);
	}

	public <T extends AnnotatableElement> T _private(T element) {
		return _visibility(element, VisibilityAnnotations.Visibility.PRIVATE);
	}

	/**
	 * Replaces any visibility annotation of the element.
	 */
	protected <T extends AnnotatableElement> T _visibility(T element, VisibilityAnnotations.Visibility visibility) {
		// Annotations with a null type are kept; afterwards the element has exactly one visibility
		// annotation.
		element.getAnnotations().removeIf(a -> a.getType() != null
				&& VisibilityAnnotations.Visibility.of(a.getType().getName()) != null);
		return _annotate(element, visibility.annotationName());
	}

	/**
	 * Marks an element that the generator added and the user did not define.
	 */
	public <T extends AnnotatableElement> T _synthetic(T element) {
		return _annotate(element, ClassificationAnnotations.SYNTHETIC_ANNOTATION);
	}

	/**
	 * Marks a declaration that exists only in the model and has no instance in generated code.
	 */
	public <T extends AnnotatableElement> T _no_instance(T element) {
		return _annotate(element, ClassificationAnnotations.NO_INSTANCE_ANNOTATION);
	}

	public <T extends AnnotatableElement> T _annotate(T element, String annotationTypeName, Expression... arguments) {
		return _annotate(element, _annotationType(annotationTypeName), arguments);
	}

	/**
	 * Adds an annotation of the given type with the expressions as its arguments in order.
	 */
	public <T extends AnnotatableElement> T _annotate(T element, AnnotationType annotationType, Expression... arguments) {
		Annotation annotation = factory.createAnnotation();
		annotation.setType(annotationType);
		// The arguments keep the order of the expressions; with none the annotation has no
		// arguments.
		for (Expression value : arguments) {
			Argument argument = factory.createArgument();
			argument.setValue(value);
			annotation.getArguments().add(argument);
		}
		element.getAnnotations().add(annotation);
		return element;
	}

	/**
	 * The annotation type of that name. Equal names give the same instance.
	 */
	public AnnotationType _annotationType(String name) {
		synchronized (annotationTypes) {
			AnnotationType annotationType = annotationTypes.get(name);
			if (annotationType == null) {
				annotationType = factory.createAnnotationType();
				annotationType.setName(name);
				annotationTypes.put(name, annotationType);
				// Holding the type in a resource gives it a container, so references to it can be
				// saved and resolved.
				ANNOTATION_TYPES.getContents().add(annotationType);
			}
			return annotationType;
		}
	}

	/**
	 * A deep copy of the element; references to objects outside it are kept.
	 */
	public <T extends EObject> T copy(T element) {
		return EcoreUtil.copy(element);
	}

	public Type _void() {
		return typeSystem.getType(ITypeSystem.VOID);
	}

	public Type _any() {
		return typeSystem.getType(ITypeSystem.ANY);
	}

	public Type _boolean() {
		return typeSystem.getType(ITypeSystem.BOOLEAN);
	}

	public Type _integer() {
		return typeSystem.getType(ITypeSystem.INTEGER);
	}

	public Type _real() {
		return typeSystem.getType(ITypeSystem.REAL);
	}

	public Type _string() {
		return typeSystem.getType(ITypeSystem.STRING);
	}

	public Type _array() {
		return typeSystem.getType(ITypeSystem.ARRAY);
	}

	public Type _function() {
		return typeSystem.getType(ITypeSystem.FUNCTION);
	}

	/**
	 * The operation that calls a value of the function type.
	 */
	public Operation _function_apply() {
		// Assumes the type system's function type is a ComplexType; otherwise this cast throws.
		ComplexType function = (ComplexType) _function();
		for (Declaration feature : function.getFeatures()) {
			if (feature instanceof Operation && ITypeSystem.FUNCTION_APPLY.equals(feature.getName())) {
				return (Operation) feature;
			}
		}
		// Null when the function type has no operation of that name.
		return null;
	}
}
