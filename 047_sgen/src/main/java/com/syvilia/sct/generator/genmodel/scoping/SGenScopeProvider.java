package com.syvilia.sct.generator.genmodel.scoping;

import com.google.common.base.Predicate;
import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ExpressionsPackage;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sgen.FeatureConfiguration;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgen.SGenPackage;
import com.syvilia.sct.model.sgen.extensions.GeneratorDescriptor;
import com.syvilia.sct.model.sgen.extensions.GeneratorRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IGlobalScopeProvider;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.Scopes;
import org.eclipse.xtext.scoping.impl.SimpleScope;
import org.eclipse.xtext.util.SimpleAttributeResolver;

/**
 * The SGen language's scopes:
 * <ul>
 * <li>the element of an entry: the elements of the entry's content type (e.g. statechart: a Statechart),
 * by name and by namespace.name, that are roots of the resources in the resource set, then those the
 * Xtext index exports;</li>
 * <li>a feature: the feature types of the libraries of the model's generator;</li>
 * <li>a parameter: the parameters of the feature's type;</li>
 * <li>a reference in a value: the properties of the model; the type of a property: boolean, integer,
 * real or string.</li>
 * </ul>
 */
public class SGenScopeProvider extends AbstractSGenScopeProvider {

	/** The property types; SCC's "-v name=value" overrides know these. */
	protected static final String[] PROPERTY_TYPES = { ITypeSystem.BOOLEAN, ITypeSystem.INTEGER, ITypeSystem.REAL, ITypeSystem.STRING };

	/**
	 * Reads a String attribute called namespace by reflection; elements without one give null.
	 */
	private static final SimpleAttributeResolver<EObject, String> NAMESPACE_RESOLVER = SimpleAttributeResolver.newResolver(String.class, "namespace");

	@Inject
	private IGlobalScopeProvider globalScopeProvider;

	@Inject
	private IQualifiedNameConverter qualifiedNameConverter;

	@Inject
	private ITypeSystem typeSystem;

	@Override
	public IScope getScope(EObject context, EReference reference) {
		if (reference == SGenPackage.Literals.GENERATOR_ENTRY__ELEMENT_REF) {
			GeneratorEntry entry = EcoreUtil2.getContainerOfType(context, GeneratorEntry.class);
			// A reference outside a generator entry has no candidates.
			return entry == null ? IScope.NULLSCOPE : scopeForElements(entry, reference);
		}
		if (reference == SGenPackage.Literals.FEATURE_CONFIGURATION__TYPE) {
			// An unknown model or generator gives an empty scope.
			return Scopes.scopeFor(getFeatureTypes(EcoreUtil2.getContainerOfType(context, GeneratorModel.class)));
		}
		if (reference == SGenPackage.Literals.FEATURE_PARAMETER_VALUE__PARAMETER) {
			FeatureConfiguration configuration = EcoreUtil2.getContainerOfType(context, FeatureConfiguration.class);
			FeatureType type = configuration == null ? null : configuration.getType();
			// An unresolved proxy feature type offers no parameters.
			return type == null || type.eIsProxy() ? IScope.NULLSCOPE : Scopes.scopeFor(type.getParameters());
		}
		GeneratorModel model = EcoreUtil2.getContainerOfType(context, GeneratorModel.class);
		// Property and type references resolve like this only inside a generator model; elsewhere
		// the default scoping applies.
		if (model != null && reference == ExpressionsPackage.Literals.ELEMENT_REFERENCE_EXPRESSION__REFERENCE) {
			return Scopes.scopeFor(model.getProperties());
		}
		if (model != null && reference == TypesPackage.Literals.TYPE_SPECIFIER__TYPE) {
			List<Type> types = new ArrayList<>();
			for (String name : PROPERTY_TYPES) {
				// Types come from the injected type system by name, in the order of
				// PROPERTY_TYPES.
				types.add(typeSystem.getType(name));
			}
			return Scopes.scopeFor(types);
		}
		return super.getScope(context, reference);
	}

	/**
	 * The feature types of the libraries of the model's generator; none for an unknown generator.
	 */
	protected List<FeatureType> getFeatureTypes(GeneratorModel model) {
		List<FeatureType> result = new ArrayList<>();
		// An unregistered generator id gives no generator and so no feature types.
		GeneratorDescriptor generator = model == null ? null : GeneratorRegistry.getGenerator(model.getGeneratorId());
		if (generator != null) {
			for (FeatureTypeLibrary library : generator.getFeatureTypeLibraries()) {
				result.addAll(library.getTypes());
			}
		}
		return result;
	}

	protected IScope scopeForElements(GeneratorEntry entry, EReference reference) {
		String contentType = entry.getContentType();
		Resource resource = entry.eResource();
		// The index entries are filtered by the same content-type test as the local roots.
		Predicate<IEObjectDescription> ofContentType = description -> isOfContentType(description.getEClass(), contentType);
		IScope global = globalScopeProvider.getScope(resource, reference, ofContentType);
		List<IEObjectDescription> local = new ArrayList<>();
		ResourceSet resourceSet = resource.getResourceSet();
		if (resourceSet != null) {
			// A copy, so resources added to the set while this loop runs do not break the
			// iteration.
			for (Resource other : new ArrayList<>(resourceSet.getResources())) {
				// The entry's own resource is skipped, and unloaded resources are left to the
				// index rather than loaded here.
				if (other == resource || !other.isLoaded()) {
					continue;
				}
				// Only root elements are candidates, not elements nested in them.
				for (EObject root : other.getContents()) {
					if (isOfContentType(root.eClass(), contentType)) {
						addDescriptions(root, local);
					}
				}
			}
		}
		// Local descriptions come first; the index is only asked for names not found among them.
		return new SimpleScope(global, local);
	}

	/**
	 * Whether elements of the class are of the content type: the class or one of its supertypes has
	 * its name (ignoring case), as a Statechart is of content type statechart.
	 */
	protected boolean isOfContentType(EClass eClass, String contentType) {
		if (contentType == null) {
			// Without a content type nothing matches, so the element scope is empty.
			return false;
		}
		if (contentType.equalsIgnoreCase(eClass.getName())) {
			return true;
		}
		// All supertypes, direct and indirect, are checked.
		for (EClass superType : eClass.getEAllSuperTypes()) {
			if (contentType.equalsIgnoreCase(superType.getName())) {
				return true;
			}
		}
		return false;
	}

	private void addDescriptions(EObject element, List<IEObjectDescription> result) {
		String name = SimpleAttributeResolver.NAME_RESOLVER.apply(element);
		if (name == null || name.isEmpty()) {
			// Unnamed elements cannot be referenced and get no description.
			return;
		}
		result.add(EObjectDescription.create(QualifiedName.create(name), element));
		String namespace = NAMESPACE_RESOLVER.apply(element);
		if (namespace != null && !namespace.isEmpty()) {
			// For a statechart Light in namespace a.b this adds both Light and a.b.Light, with the
			// namespace split by the name converter.
			result.add(EObjectDescription.create(qualifiedNameConverter.toQualifiedName(namespace).append(name), element));
		}
	}
}
