/*
 * Extends STExt scoping for SCXML in two ways. Element references see three built-in elements on
 * top of the parent scope, held in a private in-memory resource: a hidden abstract Event type with
 * a data property of type any, an _event property typed Event, and a hidden Math type with a
 * static floor operation returning real. Active-state references resolve against every
 * RegularState of the enclosing statechart. They can also use names shortened by any region's
 * qualified name, with or without that name's first segment.
 */
package com.syvilia.sct.domain.scxml.scoping;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.naming.StextNameProvider;
import com.syvilia.sct.model.stext.scoping.STextScopeProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.impl.EObjectDescriptionLookUp;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.Scopes;
import org.eclipse.xtext.scoping.impl.ImportNormalizer;
import org.eclipse.xtext.scoping.impl.ImportScope;
import org.eclipse.xtext.scoping.impl.SimpleScope;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;

public class SCXMLScopeProvider extends STextScopeProvider {
	
	@Extension private TypesFactory _typesFactory = TypesFactory.eINSTANCE;
	
	/**
	 * getTypes uses it to look up the real and any types, so the built-ins can only be built after
	 * injection.
	 */
	@Inject
	private ITypeSystem ts;
	
	/**
	 * Set together with math when getTypes first fills the resource, and null until then.
	 */
	private Property eventData;
	
	private ComplexType math;
	
	/**
	 * An empty contents list is the only sign that the built-ins have not been built yet.
	 */
	private final ResourceImpl resource = new ResourceImpl();
	
	/** Lazily creates the built-in SCXML types (Event, _event, Math) on first access. */
	public EList<EObject> getTypes() {
		// Builds once; later calls return the same objects, so scopes always hand out the same
		// instances.
		if (resource.getContents().isEmpty()) {
			math = ObjectExtensions.operator_doubleArrow(TypesFactory.eINSTANCE.createComplexType(), (ComplexType it) -> {
				it.setName("Math");
				it.setVisible(false);
				// floor gets no parameters here, only a real result type.
				it.getFeatures().add(ObjectExtensions.operator_doubleArrow(_typesFactory.createOperation(), (Operation it_1) -> {
					it_1.setName("floor");

					it_1.setStatic(true);
					it_1.setTypeSpecifier(ObjectExtensions.operator_doubleArrow(_typesFactory.createTypeSpecifier(), (TypeSpecifier it_2) -> {
						it_2.setType(ts.getType("real"));
					}));
				}));
			});
			ComplexType eventType = ObjectExtensions.operator_doubleArrow(_typesFactory.createComplexType(), (ComplexType it) -> {
				it.setName("Event");
				it.setAbstract(true);
				it.setVisible(false);
				it.getFeatures().add(ObjectExtensions.operator_doubleArrow(_typesFactory.createProperty(), (Property it_1) -> {
					it_1.setName("data");
					it_1.setTypeSpecifier(ObjectExtensions.operator_doubleArrow(_typesFactory.createTypeSpecifier(), (TypeSpecifier it_2) -> {
						it_2.setType(ts.getType("any"));
					}));
				}));
			});
			// Its type points at the Event instance built just above, which is why Event is
			// created first.
			eventData = ObjectExtensions.operator_doubleArrow(TypesFactory.eINSTANCE.createProperty(), (Property it) -> {
				it.setName("_event");
				it.setTypeSpecifier(ObjectExtensions.operator_doubleArrow(TypesFactory.eINSTANCE.createTypeSpecifier(), (TypeSpecifier typeSpecifier) -> {
					typeSpecifier.setType(eventType);
				}));
			});
			// Adding them to a resource gives the built-ins a container, so statechart models
			// refer to objects that belong to a resource.
			resource.getContents().add(eventType);
			resource.getContents().add(eventData);
			resource.getContents().add(math);
		}
		return resource.getContents();
	}
	
	@Override
	public IScope scope_ElementReferenceExpression_reference(EObject context, EReference reference) {
		IScope parent = super.scope_ElementReferenceExpression_reference(context, reference);
		// SimpleScope looks in its own elements before falling back to the parent, so the
		// built-ins shadow parent entries with the same name; their names come from each object's
		// name attribute.
		return new SimpleScope(parent, Scopes.scopedElementsFor(getTypes()));
	}
	
	@Override
	public IScope scope_ActiveStateReferenceExpression_value(EObject context, EReference reference) {
		// Without an enclosing statechart, no state can be referenced.
		Statechart statechart = getStatechart(context);
		if (statechart == null) {
			return IScope.NULLSCOPE;
		}
		// States at any depth are candidates, each named by the injected StextNameProvider.
		List<RegularState> allStates = EcoreUtil2.getAllContentsOfType(statechart, RegularState.class);
		IScope scope = Scopes.scopeFor(allStates, delegate, IScope.NULLSCOPE);
		List<ImportNormalizer> activeStateNormalizer = getActiveStateNormalizer(context);
		// Copies the descriptions into a lookup that ImportScope can search with the names the
		// normalizers produce.
		ArrayList<IEObjectDescription> _newArrayList = Lists.newArrayList(scope.getAllElements());
		EObjectDescriptionLookUp eObjectDescriptionLookUp = new EObjectDescriptionLookUp(_newArrayList);
		// ImportScope lets each normalizer expand a written name and looks the result up; for
		// example, if a region is named x.r and a state is x.r.A, writing A resolves through x.r's
		// normalizer. The last argument turns off case-insensitive matching.
		return new ImportScope(activeStateNormalizer, scope, eObjectDescriptionLookUp, reference.getEReferenceType(), false);
	}
	
	@Override
	protected List<ImportNormalizer> getActiveStateNormalizer(EObject context) {
		// Copies the parent's normalizers into a new list so that list is left unchanged.
		List<ImportNormalizer> normalizer = Lists.newArrayList(super.getActiveStateNormalizer(context));
		Statechart statechart = getStatechart(context);
		// eAllContents visits nested regions too, so every region at any depth adds two
		// normalizers.
		IteratorExtensions.forEach(Iterators.filter(statechart.eAllContents(), Region.class), region -> {
			// A wildcard normalizer on the region's full name, matched case-sensitively.
			normalizer.add(new ImportNormalizer(delegate.getFullyQualifiedName(region), true, false));
			// Dropping the first segment lets a name like s.main.r also match as main.r.
			normalizer.add(new ImportNormalizer(delegate.getFullyQualifiedName(region).skipFirst(1), true, false));
			InputOutput.println(delegate.getFullyQualifiedName(region));
		});
		return normalizer;
	}

	
	/**
	 * Names both states and regions, so the region prefixes in the normalizers line up with the
	 * state names they must expand to.
	 */
	@Inject
	private StextNameProvider delegate;
	
}
