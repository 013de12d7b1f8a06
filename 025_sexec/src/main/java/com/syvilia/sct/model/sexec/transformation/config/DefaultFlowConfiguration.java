package com.syvilia.sct.model.sexec.transformation.config;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;

/**
 * The execution semantics as the statechart's annotations say: <code>@EventDriven</code> (default:
 * cycle based), <code>@ParentFirstExecution</code> (default: child first),
 * <code>@SuperSteps(enabled)</code> (default: off) and <code>@EventBuffering(inEvents,
 * localEvents)</code> (default: off). An event-driven statechart queues its in events and its local
 * events.
 */
public class DefaultFlowConfiguration implements IFlowConfiguration {

	@Inject
	protected StatechartAnnotations statechartAnnotations;

	@Override
	public boolean isEventDriven(Statechart statechart) {
		return statechartAnnotations.isEventDriven(statechart);
	}

	@Override
	public boolean isParentFirstExecution(Statechart statechart) {
		return statechartAnnotations.isParentFirstExecution(statechart);
	}

	@Override
	public boolean isSuperStepsEnabled(Statechart statechart) {
		return statechartAnnotations.isSuperStep(statechart);
	}

	@Override
	public boolean isInEventBuffering(Statechart statechart) {
		Annotation annotation = statechart.getAnnotationOfType(StatechartAnnotations.EVENT_BUFFERING_ANNOTATION);
		// A bare @EventBuffering turns in event buffering on. So does a first argument that is not
		// a true/false literal.
		return annotation != null && booleanArgument(annotation, 0, true);
	}

	@Override
	public boolean isLocalEventBuffering(Statechart statechart) {
		Annotation annotation = statechart.getAnnotationOfType(StatechartAnnotations.EVENT_BUFFERING_ANNOTATION);
		// The second argument is localEvents. @EventBuffering(false) buffers local events but not
		// in events, since the missing argument defaults to true.
		return annotation != null && booleanArgument(annotation, 1, true);
	}

	@Override
	public boolean isApplyIncomingEventQueue(Statechart statechart) {
		// Queueing follows event-driven mode alone; @EventBuffering has no say in it.
		return isEventDriven(statechart);
	}

	@Override
	public boolean isApplyInternalEventQueue(Statechart statechart) {
		return isEventDriven(statechart);
	}

	/**
	 * The boolean literal of the annotation's argument at that index, or the default if there is
	 * none.
	 */
	protected boolean booleanArgument(Annotation annotation, int index, boolean defaultValue) {
		// Too few arguments gives the default. @EventBuffering(false) has one argument, so index 1
		// falls back.
		if (annotation.getArguments().size() <= index) {
			return defaultValue;
		}
		Argument argument = annotation.getArguments().get(index);
		Expression value = argument.getValue();
		// Only a literal counts. An expression such as a variable reference is not evaluated and
		// falls back to the default.
		if (value instanceof PrimitiveValueExpression && ((PrimitiveValueExpression) value).getValue() instanceof BoolLiteral) {
			return ((BoolLiteral) ((PrimitiveValueExpression) value).getValue()).isValue();
		}
		return defaultValue;
	}
}
