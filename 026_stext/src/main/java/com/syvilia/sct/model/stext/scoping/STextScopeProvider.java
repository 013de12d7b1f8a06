package com.syvilia.sct.model.stext.scoping;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.ParameterizedElement;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer.InferenceResult;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.extensions.STextExtensions;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.impl.EObjectDescriptionLookUp;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.Scopes;
import org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider;
import org.eclipse.xtext.scoping.impl.FilteringScope;
import org.eclipse.xtext.scoping.impl.ImportNormalizer;
import org.eclipse.xtext.scoping.impl.ImportScope;
import org.eclipse.xtext.scoping.impl.SimpleScope;

/**
 * The SText language's scope provider. A name in an expression is a declaration of the statechart
 * (of its internal scope or unnamed interface; a named interface by its name), else what the
 * delegate (StextImportAwareScopeProvider: imports, type libraries) offers. A feature call selects a
 * declaration of the owner: of a named interface, a package, or the owner's type as the type
 * inferrer infers it. Every scope is filtered by the ContextPredicateProvider.
 */
public class STextScopeProvider extends AbstractDeclarativeScopeProvider {

	@Inject
	protected ContextPredicateProvider predicateProvider;

	@Inject
	protected AnnotationsLibraryScopeProvider annotationsScopeProvider;

	@Inject
	protected ITypeSystemInferrer typeInferrer;

	@Inject
	protected IQualifiedNameProvider nameProvider;

	@Inject
	protected STextExtensions utils;

	@Inject
	protected ExpressionExtensions expressionExtensions;

	public IScope scope_ElementReferenceExpression_reference(EObject context, EReference reference) {
		// The same predicate filters the local declarations and the delegate's elements.
		Predicate<IEObjectDescription> predicate = getContextPredicate(context, reference);
		IScope delegateScope = getDelegate().getScope(context, reference);
		// Statechart declarations come before the delegate scope, so they hide imported elements
		// of the same name.
		return new FilteringScope(Scopes.scopeFor(getLocalDeclarations(context), delegateScope), predicate);
	}

	public IScope scope_FeatureCall_feature(FeatureCall context, EReference reference) {
		Predicate<IEObjectDescription> predicate = getContextPredicate(context, reference);
		Expression ownerExpression = context.getOwner();
		EObject owner = expressionExtensions.featureOrReference(ownerExpression);
		// A meta call offers the owner's meta features, unfiltered; an owner that is not a
		// declaration has none.
		if (context instanceof MetaCall) {
			return owner instanceof Declaration ? Scopes.scopeFor(((Declaration) owner).getMetaFeatures()) : IScope.NULLSCOPE;
		}
		// A named interface offers its own declarations by simple name.
		if (owner instanceof InterfaceScope) {
			return new FilteringScope(Scopes.scopeFor(((Scope) owner).getDeclarations()), predicate);
		}
		if (owner instanceof Package) {
			// Only the package's members; the empty parent lets nothing outside the package match.
			return addScopeForPackage((Package) owner, IScope.NULLSCOPE, predicate, context, reference);
		}
		// Otherwise the owner's inferred type decides; without an owner expression or an inferred
		// type the scope is empty.
		InferenceResult ownerType = ownerExpression == null ? null : typeInferrer.infer(ownerExpression);
		Type type = ownerType == null ? null : ownerType.getType();
		if (type instanceof ComplexType) {
			// A copy, since enumerators are appended to it below.
			List<EObject> features = new ArrayList<>(((ComplexType) type).getAllFeatures());
			if (type instanceof EnumerationType) {
				features.addAll(((EnumerationType) type).getEnumerator());
			}
			// Features of the type are not passed through the predicate.
			return Scopes.scopeFor(features);
		}
		return IScope.NULLSCOPE;
	}

	/**
	 * The states of the statechart by their qualified names, also relative to the statechart
	 * (main_region.A) and to the further namespaces of {@link #getActiveStateNormalizer(EObject)}.
	 */
	public IScope scope_ActiveStateReferenceExpression_value(EObject context, EReference reference) {
		Statechart statechart = getStatechart(context);
		if (statechart == null) {
			return IScope.NULLSCOPE;
		}
		// All regular states at any depth, including those in nested regions.
		List<RegularState> states = EcoreUtil2.getAllContentsOfType(statechart, RegularState.class);
		IScope scope = Scopes.scopeFor(states, nameProvider, IScope.NULLSCOPE);
		// The full-name descriptions are collected once, and the import scope resolves relative
		// names against them.
		List<IEObjectDescription> descriptions = Lists.newArrayList(scope.getAllElements());
		// Case-sensitive. With the statechart Light, main_region.A resolves to
		// Light.main_region.A; the full name still matches through the parent.
		return new ImportScope(getActiveStateNormalizer(context), scope, new EObjectDescriptionLookUp(descriptions), reference.getEReferenceType(), false);
	}

	/**
	 * The annotation types of the annotation libraries, then the other annotation types in scope.
	 */
	public IScope scope_Annotation_type(EObject context, EReference reference) {
		// Other annotation types in scope form the parent, so a library annotation type hides one
		// of the same name.
		IScope parent = new FilteringScope(getDelegate().getScope(context, reference), getContextPredicate(context, reference));
		// For a detached element the resource is null; only registered type libraries then
		// contribute, because loading needs a resource set.
		return new SimpleScope(parent, annotationsScopeProvider.getScope(context.eResource(), reference).getAllElements());
	}

	public IScope scope_TypeSpecifier_type(EObject context, EReference reference) {
		return new FilteringScope(getDelegate().getScope(context, reference), getContextPredicate(context, reference));
	}

	/**
	 * The parameters of the called operation or of the annotation's type, for named arguments.
	 */
	public IScope scope_Argument_parameter(EObject context, EReference reference) {
		// For an argument, its container holds the parameters; any other context is taken as that
		// holder itself.
		EObject owner = context instanceof Argument ? context.eContainer() : context;
		EObject parameterized = null;
		if (owner instanceof ArgumentExpression) {
			parameterized = expressionExtensions.featureOrReference(owner);
		} else if (owner instanceof Annotation) {
			parameterized = ((Annotation) owner).getType();
		}
		// Any holder without parameters gives the empty scope.
		return parameterized instanceof ParameterizedElement
				? Scopes.scopeFor(((ParameterizedElement) parameterized).getParameters())
				: IScope.NULLSCOPE;
	}

	/**
	 * The namespaces relative to which a state may be named in active(): the statechart.
	 */
	protected List<ImportNormalizer> getActiveStateNormalizer(EObject context) {
		Statechart statechart = getStatechart(context);
		QualifiedName name = statechart == null ? null : nameProvider.getFullyQualifiedName(statechart);
		// Without a statechart, or without a name for it, states can only be written with their
		// full names.
		if (name == null) {
			return Collections.emptyList();
		}
		// With the wildcard, any name under the statechart's name may be written without that
		// prefix; the match is case-sensitive.
		return Collections.singletonList(new ImportNormalizer(name, true, false));
	}

	/**
	 * The members of the package in front of the parent scope, filtered by the predicate.
	 */
	protected IScope addScopeForPackage(Package pkg, IScope parentScope, Predicate<IEObjectDescription> predicate,
			Expression context, EReference reference) {
		return new FilteringScope(Scopes.scopeFor(pkg.getMember(), parentScope), predicate);
	}

	/**
	 * The declarations of the statechart's scopes without name and its named interfaces.
	 */
	protected List<EObject> getLocalDeclarations(EObject context) {
		List<EObject> result = new ArrayList<>();
		Statechart statechart = getStatechart(context);
		if (statechart != null) {
			for (Scope scope : statechart.getScopes()) {
				// A named interface enters only as itself, so its members need the interface name
				// in front; every other scope adds its declarations directly.
				if (scope instanceof InterfaceScope && ((InterfaceScope) scope).getName() != null) {
					result.add(scope);
				} else {
					result.addAll(scope.getDeclarations());
				}
			}
		}
		return result;
	}

	protected Statechart getStatechart(EObject context) {
		return utils.getStatechart(context);
	}

	protected Predicate<IEObjectDescription> getContextPredicate(EObject context, EReference reference) {
		return predicateProvider.getPredicate(context.eClass(), reference);
	}
}
