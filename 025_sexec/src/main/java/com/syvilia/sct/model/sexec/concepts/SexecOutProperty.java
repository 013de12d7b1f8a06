package com.syvilia.sct.model.sexec.concepts;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

import com.garvolio.create.base.model.bindings.ReactiveModel;
import com.garvolio.create.base.model.core.ConceptModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;

/**
 * Properties that others observe: an observable of the property's type (meta property
 * <code>&lt;name&gt;Observable</code>) and the operation that gives it
 * (<code>get&lt;Name&gt;Observable</code>).
 */
@Singleton
public class SexecOutProperty {

	public static final String OBSERVABLE_SUFFIX = "Observable";

	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;

	@Inject
	protected ExpressionBuilder exprBuilder;

	@Inject
	protected ReactiveModel reactiveModel;

	protected final ConceptModel.Concept<Property, Property> observableConcept = ConceptModel
			.<Property, Property> featureConcept(Property.class, Property.class, "outPropertyObservable",
					(Property property) -> {
						// Name example: property "speed" gives "speedObservable".
						Property observable = _typeBuilder._variable(property.getName() + OBSERVABLE_SUFFIX,
								observableType(property));
						_typeBuilder._protected(observable);
						return _typeBuilder._synthetic(observable);
					});

	protected final ConceptModel.Concept<Property, Operation> observableGetterConcept = ConceptModel
			.<Property, Operation> featureConcept(Property.class, Operation.class, "outPropertyObservableGetter",
					(Property property) -> {
						// Example: "speed" gives "getSpeedObservable". The body refers to the
						// observable through define, so the getter never points to a missing
						// property.
						Operation getter = _typeBuilder._op(
								"get" + StringExtensions.toFirstUpper(property.getName()) + OBSERVABLE_SUFFIX,
								observableType(property));
						_typeBuilder._public(getter);
						_typeBuilder._synthetic(getter);
						return _typeBuilder._body(getter,
								exprBuilder._block(exprBuilder._return(exprBuilder._ref(observableConcept.define(property)))));
					});

	protected TypeSpecifier observableType(Property property) {
		// An untyped property gets a bare observable type. Otherwise the property's type becomes
		// the type argument, copied so the property keeps its own.
		return property.getTypeSpecifier() == null ? _typeBuilder._typeSpecifier(reactiveModel.observableType())
				: _typeBuilder._typeSpecifier(reactiveModel.observableType(), EcoreUtil.copy(property.getTypeSpecifier()));
	}

	public void defineFeatures(Property property) {
		observableConcept.define(property);
		// The observable comes first, then the getter; the getter would also create the observable
		// through define.
		defineOutPropertyObservableGetter(property);
	}

	protected void defineOutPropertyObservableGetter(Property property) {
		observableGetterConcept.define(property);
	}

	public Property outPropertyObservable(Property property) {
		// Null-safe, and it only looks up, so it stays null until defineFeatures has run for the
		// property.
		return property == null ? null : observableConcept.definition(property);
	}

	/**
	 * The getter of the property's observable, or null if it was not defined.
	 */
	public Operation outPropertyObservableGetter(Property property) {
		return property == null ? null : observableGetterConcept.definition(property);
	}
}
