package com.syvilia.sct.simulation.core.sexec.container;

import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper.PackageImport;
import java.util.Optional;
import org.eclipse.emf.ecore.resource.Resource;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.xbase.lib.Extension;

import com.google.inject.Inject;
import com.syvilia.base.expressions.interpreter.context.BuiltInTypeContextInitializer;
import com.syvilia.base.expressions.interpreter.context.IExecutionContextInitializer;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotInitialValueProvider;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer.InferenceResult;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.LazyPopulatedSlot;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;
import com.syvilia.sct.model.stext.stext.ImportScope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecInterpreter;
import com.syvilia.sct.types.lib.StatechartLibrary;

/**
 * Fills an execution context with the slots of an execution flow: a composite slot for each scope
 * ("default" for the unnamed interface, a named interface by its name, "internal", "time events",
 * "imports"), in it a slot for each declaration: a variable (also for an operation, whose value
 * stands for its result), an event with its direction. A declaration of a complex type gets a
 * composite slot whose slots (those of the type's features) are made when first asked for; one of a
 * reference type (e.g. a statechart) a reference slot. A slot's fqName is the qualified name of its
 * declaration, its value the initial value that the {@link IExecutionSlotInitialValueProvider} gives.
 * Built-in types that need slots of their own kind are made by the
 * {@link BuiltInTypeContextInitializer}.
 */
public class ComplexTypeAwareContextInitializer implements IExecutionContextInitializer {

	@Inject
	@Extension
	protected ITypeSystemInferrer _iTypeSystemInferrer;

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	@Inject
	protected IQualifiedNameProvider qualifiedNameProvider;

	@Inject(optional = true)
	protected IPackageImport2URIMapper packageImportMapper;

	@Inject
	protected IExecutionSlotInitialValueProvider initialValueProvider;

	@Inject
	protected BuiltInTypeContextInitializer builtInTypeContextInitializer;

	@Inject
	protected TypeAnnotations typeAnnotations;

	protected SRuntimeFactory runtimeFactory = SRuntimeFactory.eINSTANCE;

	@Override
	public void initialize(ExecutionContext context, EObject element) {
		// Only execution flows can be initialized; anything else throws.
		if (!(element instanceof ExecutionFlow)) {
			throw new IllegalArgumentException("Cannot initialize a context for " + element + ".");
		}
		ExecutionFlow flow = (ExecutionFlow) element;
		// A type already set on the context is kept.
		if (context.getType() == null) {
			context.setType(flow);
		}
		for (Scope scope : flow.getScopes()) {
			CompositeSlot scopeSlot = runtimeFactory.createCompositeSlot();
			scopeSlot.setName(scopeName(scope));
			// Only a named interface gets its qualified name as fqName; other scopes use their
			// slot name, e.g. "internal".
			QualifiedName name = scope instanceof InterfaceScope && ((InterfaceScope) scope).getName() != null
					? qualifiedNameProvider.getFullyQualifiedName(scope) : null;
			scopeSlot.setFqName(name == null ? scopeSlot.getName() : name.toString());
			for (EObject member : scope.getMembers()) {
				if (member instanceof Declaration) {
					ExecutionSlot slot = createExecutionSlotFor((Declaration) member);
					if (slot != null) {
						scopeSlot.getSlots().add(slot);
					}
				}
			}
			// Import slots are added after the scope's own member slots.
			if (scope instanceof ImportScope) {
				addImports(scopeSlot, (ImportScope) scope, flow.getSourceElement());
			}
			// Empty scopes are dropped, but an interface scope always gets a slot, even with no
			// declarations.
			if (!scopeSlot.getSlots().isEmpty() || scope instanceof InterfaceScope) {
				context.getSlots().add(scopeSlot);
			}
		}
	}

	/**
	 * For each package the statechart imports (e.g. a header), a composite slot named by the package
	 * with the slots of its declarations other than types (e.g. a header's #define values).
	 */
	protected void addImports(CompositeSlot scopeSlot, ImportScope scope, EObject statechart) {
		// Without a mapper (its injection is optional), a resource or a resource set, no import
		// slots are made.
		Resource resource = statechart == null ? null : statechart.eResource();
		if (packageImportMapper == null || resource == null || resource.getResourceSet() == null) {
			return;
		}
		for (String packageImport : scope.getImports()) {
			Optional<PackageImport> found = packageImportMapper.findPackageImport(resource, packageImport);
			if (found.isPresent()) {
				// Passing true loads the imported resource on demand.
				for (EObject root : resource.getResourceSet().getResource(found.get().getUri(), true).getContents()) {
					// Only Package roots give a slot; other roots are skipped.
					if (root instanceof com.syvilia.base.types.Package) {
						CompositeSlot packageSlot = runtimeFactory.createCompositeSlot();
						packageSlot.setName(((com.syvilia.base.types.Package) root).getName());
						packageSlot.setFqName(packageSlot.getName());
						for (Declaration member : ((com.syvilia.base.types.Package) root).getMember()) {
							ExecutionSlot slot = createExecutionSlotFor(member);
							if (slot != null) {
								packageSlot.getSlots().add(slot);
							}
						}
						scopeSlot.getSlots().add(packageSlot);
					}
				}
			}
		}
	}

	protected String scopeName(Scope scope) {
		if (scope instanceof InterfaceScope) {
			String name = ((InterfaceScope) scope).getName();
			// A null or empty name is the unnamed interface, "default".
			return name == null || name.isEmpty() ? SexecInterpreter.DEFAULT_SCOPE : name;
		}
		if (scope instanceof InternalScope) {
			return SexecInterpreter.INTERNAL_SCOPE;
		}
		if (scope instanceof ImportScope) {
			return SexecInterpreter.IMPORT_SCOPE;
		}
		// A scope of another kind is the time events scope if it holds a time event, else it is
		// treated as internal.
		for (EObject member : scope.getMembers()) {
			if (member instanceof TimeEvent) {
				return SexecInterpreter.TIME_EVENT_SCOPE;
			}
		}
		return SexecInterpreter.INTERNAL_SCOPE;
	}

	/**
	 * The slot of the declaration; null for one that holds no value (e.g. a type).
	 */
	public ExecutionSlot createExecutionSlotFor(Declaration element) {
		// Types, and declarations other than properties, events and operations, get no slot.
		if (element instanceof Type || !(element instanceof Property || element instanceof Event || element instanceof Operation)) {
			return null;
		}
		InferenceResult inferenceResult = _iTypeSystemInferrer.infer(element);
		Type type = inferenceResult == null ? null : inferenceResult.getType();
		// The built-in initializer is tried first; if it gives null, or the element is untyped, a
		// plain slot is made.
		if (type != null && _iTypeSystem.isBuiltInType(type)) {
			ExecutionSlot slot = element instanceof TypedElement
					? builtInTypeContextInitializer.createSlot((TypedElement) element, type, this) : null;
			return slot != null ? slot : transform(element);
		}
		// The type may be null here; transformByType then falls back to transform.
		return transformByType(type, element, inferenceResult);
	}

	/**
	 * A slot that holds the declaration's value itself: an event for an event, else a variable.
	 */
	public ExecutionSlot transform(Declaration element) {
		ExecutionSlot slot;
		if (element instanceof Event) {
			ExecutionEvent event = runtimeFactory.createExecutionEvent();
			event.setDirection(((Event) element).getDirection());
			slot = event;
		} else {
			slot = runtimeFactory.createExecutionVariable();
		}
		describe(slot, element, typeOf(element));
		slot.setValue(value(initialValueProvider.getInitialValue(element)));
		return slot;
	}

	/**
	 * A composite slot for a complex type, a reference slot for a reference type, else the plain slot.
	 */
	protected ExecutionSlot transformByType(Type type, Declaration element, InferenceResult inferenceResult) {
		Type origin = type == null ? null : type.getOriginType();
		// Enumerations and operations keep plain slots even when complex, since an operation's
		// slot holds its result.
		if (origin instanceof ComplexType && !(origin instanceof EnumerationType) && !(element instanceof Operation)) {
			ExecutionSlot slot;
			// Reference types are checked first, so a statechart gets a reference slot with no
			// slots of its features.
			if (isReferenceType((ComplexType) origin)) {
				slot = element instanceof Event ? runtimeFactory.createReferenceExecutionEvent() : runtimeFactory.createReferenceSlot();
			} else if (element instanceof Event) {
				slot = runtimeFactory.createCompositeExecutionEvent();
				describe(slot, element, type);
				// An event's slots are made at once, not lazily.
				populate((CompositeSlot) slot, ((CompositeSlot) slot).getSlots(false), inferenceResult);
			} else {
				// Making slots only on request keeps a type whose feature has the same type from
				// recursing at once.
				slot = createLazyPopulatedSlot(inferenceResult);
			}
			// Only events carry a direction.
			if (slot instanceof ExecutionEvent) {
				((ExecutionEvent) slot).setDirection(((Event) element).getDirection());
			}
			describe(slot, element, type);
			return slot;
		}
		return transform(element);
	}

	/**
	 * A composite slot whose slots (one per feature of its type) are made when first asked for.
	 */
	protected CompositeSlot createLazyPopulatedSlot(InferenceResult inferenceResult) {
		LazyPopulatedSlot slot = runtimeFactory.createLazyPopulatedSlot();
		// The populator keeps the inference result for when the slots are first asked for.
		slot.setPopulator((composite, slots) -> populate(composite, slots, inferenceResult));
		return slot;
	}

	/**
	 * Adds the slots of the composite's type's features; their fqNames below the composite's.
	 */
	protected void populate(CompositeSlot composite, List<ExecutionSlot> slots, InferenceResult inferenceResult) {
		// The composite's type is the one describe() set; a type that is not complex gives no
		// slots.
		Type origin = composite.getType() == null ? null : composite.getType().getOriginType();
		if (!(origin instanceof ComplexType)) {
			return;
		}
		for (Declaration feature : ((ComplexType) origin).getAllFeatures()) {
			// Operations among the features get no slot here.
			if (feature instanceof Property || feature instanceof Event) {
				ExecutionSlot slot = createExecutionSlotFor(feature);
				if (slot != null) {
					slots.add(slot);
					// This overrides the fqName from describe(). For example, composite
					// "default.p" with feature x gives "default.p.x".
					slot.setFqName(composite.getFqName() + "." + slot.getName());
				}
			}
		}
	}

	protected void describe(ExecutionSlot slot, Declaration element, Type type) {
		slot.setName(element.getName());
		QualifiedName name = qualifiedNameProvider.getFullyQualifiedName(element);
		// A declaration without a qualified name uses its plain name.
		slot.setFqName(name == null ? element.getName() : name.toString());
		slot.setType(type);
		// Only const properties are read-only; events and operations stay writable.
		slot.setWritable(!(element instanceof Property && ((Property) element).isConst()));
		slot.setDeclaration(element);
	}

	protected Type typeOf(Declaration element) {
		InferenceResult result = _iTypeSystemInferrer.infer(element);
		return result == null ? null : result.getType();
	}

	/**
	 * A reference type's values are referred to, not copied: statecharts and types annotated so.
	 */
	public boolean isReferenceType(ComplexType type) {
		return isStatemachine(type) || typeAnnotations.isReferenceTypeAnnotated(type);
	}

	/**
	 * The type of a statechart: an execution flow or a statechart type of the statechart library.
	 */
	protected boolean isStatemachine(ComplexType type) {
		if (type instanceof ExecutionFlow) {
			return true;
		}
		// The type's own name or any supertype's name may match the statechart library's types.
		if (isStatemachineName(type.getName())) {
			return true;
		}
		for (Type superType : _iTypeSystem.getSuperTypes(type)) {
			if (isStatemachineName(superType.getName())) {
				return true;
			}
		}
		return false;
	}

	private boolean isStatemachineName(String name) {
		return StatechartLibrary.STATEMACHINE.equals(name) || StatechartLibrary.CYCLE_BASED.equals(name)
				|| StatechartLibrary.EVENT_DRIVEN.equals(name);
	}

	/**
	 * The value that an initial value stands for; a domain computes e.g. lazy initial values here.
	 */
	public Object value(Object initialValue) {
		return initialValue;
	}
}
