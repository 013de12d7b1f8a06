package com.syvilia.sct.model.stext.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.AnnotationType;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.libraries.AbstractTypeLibrary;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.emf.common.util.URI;

/**
 * The annotations of a statechart that select how it executes, and the library of their annotation
 * types: @EventDriven or @CycleBased(period) (the default), @ParentFirstExecution or
 * @ChildFirstExecution (the default), @SuperSteps(enabled) and @EventBuffering(inEvents, localEvents).
 * SubMachine and DebugExecution are read by name; their annotation types come from the domains.
 */
public class StatechartAnnotations {

	public static final String EVENT_DRIVEN_ANNOTATION = "EventDriven";
	public static final String CYCLE_BASED_ANNOTATION = "CycleBased";
	public static final String PARENT_FIRST_ANNOTATION = "ParentFirstExecution";
	public static final String CHILD_FIRST_ANNOTATION = "ChildFirstExecution";
	public static final String SUPER_STEP_ANNOTATION = "SuperSteps";
	public static final String EVENT_BUFFERING_ANNOTATION = "EventBuffering";
	public static final String SUB_MACHINE_ANNOTATION = "SubMachine";
	public static final String DEBUG_EXECUTION_ANNOTATION = "DebugExecution";

	/**
	 * The cycle period in milliseconds of a cycle based statechart without one.
	 */
	public static final long DEFAULT_CYCLE_PERIOD = 200;

	public static final URI LIBRARY_URI = URI.createURI("stext.statechart.annotations");

	public boolean isEventDriven(Statechart statechart) {
		// Presence alone counts. With @CycleBased also present, event driven wins.
		return statechart.getAnnotationOfType(EVENT_DRIVEN_ANNOTATION) != null;
	}

	/**
	 * Cycle based unless the statechart is event driven.
	 */
	public boolean isCycleBased(Statechart statechart) {
		return !isEventDriven(statechart);
	}

	/**
	 * The period of @CycleBased(period), else {@value #DEFAULT_CYCLE_PERIOD}; -1 for an event
	 * driven statechart.
	 */
	public long getCyclePeriod(Statechart statechart) {
		if (isEventDriven(statechart)) {
			// -1 stands for no period; callers must check it before scheduling cycles.
			return -1;
		}
		// Without @CycleBased the argument is null and the default applies. @CycleBased(100) gives
		// 100; a non-literal period also gives 200.
		Expression period = argument(statechart.getAnnotationOfType(CYCLE_BASED_ANNOTATION), 0);
		if (period instanceof PrimitiveValueExpression && ((PrimitiveValueExpression) period).getValue() instanceof IntLiteral) {
			return ((IntLiteral) ((PrimitiveValueExpression) period).getValue()).getValue();
		}
		return DEFAULT_CYCLE_PERIOD;
	}

	/**
	 * Parent states react before their active children; without the annotation children come first.
	 */
	public boolean isParentFirstExecution(Statechart statechart) {
		// @ChildFirstExecution is never read: with both annotations present, parent first wins.
		return statechart.getAnnotationOfType(PARENT_FIRST_ANNOTATION) != null;
	}

	/**
	 * @SuperSteps or @SuperSteps(true): a cycle goes on while transitions are taken.
	 */
	public boolean isSuperStep(Statechart statechart) {
		Annotation annotation = statechart.getAnnotationOfType(SUPER_STEP_ANNOTATION);
		// @SuperSteps(false) turns super steps off; a non-literal argument leaves them on.
		return annotation != null && booleanArgument(annotation, 0, true);
	}

	public boolean isSubMachine(Statechart statechart) {
		// A null statechart gives false rather than a NullPointerException, as in
		// isDebugExecution.
		return statechart != null && statechart.getAnnotationOfType(SUB_MACHINE_ANNOTATION) != null;
	}

	public boolean isDebugExecution(Statechart statechart) {
		return statechart != null && statechart.getAnnotationOfType(DEBUG_EXECUTION_ANNOTATION) != null;
	}

	protected Expression argument(Annotation annotation, int index) {
		// A null annotation or too few arguments gives null, which callers turn into their
		// default.
		if (annotation == null || annotation.getArguments().size() <= index) {
			return null;
		}
		Argument argument = annotation.getArguments().get(index);
		return argument.getValue();
	}

	protected boolean booleanArgument(Annotation annotation, int index, boolean defaultValue) {
		Expression value = argument(annotation, index);
		if (value instanceof PrimitiveValueExpression && ((PrimitiveValueExpression) value).getValue() instanceof BoolLiteral) {
			return ((BoolLiteral) ((PrimitiveValueExpression) value).getValue()).isValue();
		}
		return defaultValue;
	}

	/**
	 * The annotation types of SText, a type library of the language: EventDriven, CycleBased(period:
	 * integer), ParentFirstExecution, ChildFirstExecution, SuperSteps(enabled: boolean) and
	 * EventBuffering(inEvents: boolean, localEvents: boolean), in a package without name.
	 */
	@Singleton
	public static class Library extends AbstractTypeLibrary {

		@Inject
		protected TypeBuilder typeBuilder;

		@Override
		public URI getLibraryURI() {
			return LIBRARY_URI;
		}

		@Override
		protected Package createLibraryPackage() {
			Package library = typeBuilder._package(null);
			library.getMember().add(annotationType(EVENT_DRIVEN_ANNOTATION));
			AnnotationType cycleBased = annotationType(CYCLE_BASED_ANNOTATION);
			// Parameter order is argument order: the readers above take period, enabled and
			// inEvents at index 0.
			cycleBased.getParameters().add(typeBuilder._lambda_param("period", typeBuilder._integer()));
			library.getMember().add(cycleBased);
			library.getMember().add(annotationType(PARENT_FIRST_ANNOTATION));
			library.getMember().add(annotationType(CHILD_FIRST_ANNOTATION));
			AnnotationType superSteps = annotationType(SUPER_STEP_ANNOTATION);
			superSteps.getParameters().add(typeBuilder._lambda_param("enabled", typeBuilder._boolean()));
			library.getMember().add(superSteps);
			AnnotationType eventBuffering = annotationType(EVENT_BUFFERING_ANNOTATION);
			eventBuffering.getParameters().add(typeBuilder._lambda_param("inEvents", typeBuilder._boolean()));
			// Must stay second: DefaultFlowConfiguration reads index 1 as localEvents.
			eventBuffering.getParameters().add(typeBuilder._lambda_param("localEvents", typeBuilder._boolean()));
			library.getMember().add(eventBuffering);
			return library;
		}

		/**
		 * A new annotation type; TypeBuilder's _annotationType shares one instance per name, which
		 * would tie it to TypeBuilder's resource.
		 */
		protected AnnotationType annotationType(String name) {
			AnnotationType type = TypesFactory.eINSTANCE.createAnnotationType();
			type.setName(name);
			return type;
		}
	}
}
