package com.syvilia.sct.generator.scxml;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.EventSpec;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.expressions.expressions.RegularEventSpec;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.TimeEventType;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.core.ISGraphGenerator;
import com.syvilia.sct.generator.scxml.modifications.CompositeStateWithoutEntryModification;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.EntryKind;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.Reaction;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.stext.stext.DefaultTrigger;
import com.syvilia.sct.model.stext.stext.EntryEvent;
import com.syvilia.sct.model.stext.stext.ExitEvent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Writes a statechart as the SCXML document &lt;statechart name&gt;.scxml. It works on the copy
 * that SCXMLModelModifications rewrites, so entry and exit points, joins, compound assignments and
 * reactions on several events are already plain states, transitions and conditions. The
 * statechart's regions, and those of orthogonal states, become states of their own (a region of
 * orthogonal state S is S.r); a choice or synchronization becomes a state that transitions without
 * event leave at once. A time event is sent, delayed, when its state is entered and cancelled when
 * it is left.
 */
public class SCXMLGenerator implements ISGraphGenerator {

	@Inject
	@Extension
	protected SCXMLModelModifications modifications;

	@Inject
	@Extension
	protected SCXMLExpressions expressions;

	@Inject
	@Extension
	protected SCXMLDataModelGenerator dataModel;

	@Inject
	@Extension
	protected IQualifiedNameProvider names;

	@Override
	public void generate(final Statechart statechart, final GeneratorEntry entry, final IFileSystemAccess fsa) {
		// The document is written from the modified copy, not from the statechart passed in.
		fsa.generateFile(statechart.getName() + ".scxml", this.scxml(this.modifications.modify(statechart)));
	}

	public CharSequence scxml(final Statechart it) {
		// Several top-level regions form a parallel with the statechart's id, and that id is the
		// initial state. A single region is itself the initial state. get(0) requires at least one
		// region.
		boolean orthogonal = it.getRegions().size() > 1;
		String initial = orthogonal ? this.id(it) : this.regionId(it.getRegions().get(0));
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		_builder.newLine();
		_builder.append("<scxml xmlns=\"http://www.w3.org/2005/07/scxml\" version=\"1.0\" initial=\"" + initial + "\">");
		_builder.newLine();
		_builder.append("\t");
		_builder.append(this.dataModel.generate(it), "\t");
		_builder.newLineIfNotEmpty();
		if (orthogonal) {
			_builder.append("\t<parallel id=\"" + initial + "\">");
			_builder.newLine();
		}
		for (Region region : it.getRegions()) {
			_builder.append(orthogonal ? "\t\t" : "\t");
			// Regions under the parallel are indented one level deeper.
			_builder.append(this.regionState(region), orthogonal ? "\t\t" : "\t");
			_builder.newLineIfNotEmpty();
		}
		if (orthogonal) {
			_builder.append("\t</parallel>");
			_builder.newLine();
		}
		_builder.append("</scxml>");
		_builder.newLine();
		return _builder;
	}

	/**
	 * A region written as a state of its own: the statechart's regions and those of orthogonal states.
	 */
	protected CharSequence regionState(final Region it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("<state id=\"" + this.regionId(it) + "\">");
		_builder.newLine();
		_builder.append("\t");
		_builder.append(this.regionContent(it), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("</state>");
		_builder.newLine();
		return _builder;
	}

	/**
	 * The default entry as the initial transition, then the vertices.
	 */
	protected CharSequence regionContent(final Region it) {
		StringConcatenation _builder = new StringConcatenation();
		// Only the first default entry is used, and only its first outgoing transition. An entry
		// without transitions gives no <initial>.
		Vertex entry = IterableExtensions.findFirst(it.getVertices(), CompositeStateWithoutEntryModification::isDefaultEntry);
		if (entry != null && !entry.getOutgoingTransitions().isEmpty()) {
			_builder.append("<initial>");
			_builder.newLine();
			_builder.append("\t");
			_builder.append(this.transition(entry.getOutgoingTransitions().get(0)), "\t");
			_builder.newLineIfNotEmpty();
			_builder.append("</initial>");
			_builder.newLine();
		}
		for (Vertex vertex : it.getVertices()) {
			// The default entry is listed here too, but vertex() writes nothing for an initial
			// entry.
			_builder.append(this.vertex(vertex));
		}
		return _builder;
	}

	protected CharSequence vertex(final Vertex it) {
		StringConcatenation _builder = new StringConcatenation();
		if (it instanceof State) {
			State state = (State) it;
			// Several regions make the state a parallel, with each region a child state. A single
			// region's content goes straight into the state.
			boolean parallel = state.getRegions().size() > 1;
			_builder.append((parallel ? "<parallel" : "<state") + " id=\"" + this.id(it) + "\">");
			_builder.newLine();
			_builder.append("\t");
			_builder.append(this.stateBody(state), "\t");
			_builder.newLineIfNotEmpty();
			for (Region region : state.getRegions()) {
				_builder.append("\t");
				_builder.append(parallel ? this.regionState(region) : this.regionContent(region), "\t");
				_builder.newLineIfNotEmpty();
			}
			_builder.append(parallel ? "</parallel>" : "</state>");
			_builder.newLine();
		} else if (it instanceof FinalState || it instanceof Exit) {
			// An exit that no transition of its composite state leaves by ends the region.
			_builder.append("<final id=\"" + this.id(it) + "\"/>");
			_builder.newLine();
		} else if (it instanceof Choice) {
			_builder.append("<state id=\"" + this.id(it) + "\">");
			_builder.newLine();
			// SCXML takes the first enabled transition, so the default transition goes last.
			for (Transition transition : it.getOutgoingTransitions()) {
				// Two passes keep the given order among the non-default transitions.
				if (!(transition.getTrigger() instanceof DefaultTrigger)) {
					_builder.append("\t");
					_builder.append(this.transition(transition), "\t");
					_builder.newLineIfNotEmpty();
				}
			}
			for (Transition transition : it.getOutgoingTransitions()) {
				if (transition.getTrigger() instanceof DefaultTrigger) {
					_builder.append("\t");
					_builder.append(this.transition(transition), "\t");
					_builder.newLineIfNotEmpty();
				}
			}
			_builder.append("</state>");
			_builder.newLine();
		} else if (it instanceof Synchronization) {
			_builder.append("<state id=\"" + this.id(it) + "\">");
			_builder.newLine();
			_builder.append("\t");
			_builder.append(this.fork((Synchronization) it), "\t");
			_builder.newLineIfNotEmpty();
			_builder.append("</state>");
			_builder.newLine();
		} else if (it instanceof Entry && ((Entry) it).getKind() != EntryKind.INITIAL) {
			// Every non-initial entry kind other than deep history becomes a shallow history.
			String type = ((Entry) it).getKind() == EntryKind.DEEP_HISTORY ? "deep" : "shallow";
			_builder.append("<history id=\"" + this.id(it) + "\" type=\"" + type + "\">");
			_builder.newLine();
			// Only the first outgoing transition becomes the history's default transition.
			if (!it.getOutgoingTransitions().isEmpty()) {
				_builder.append("\t");
				_builder.append(this.transition(it.getOutgoingTransitions().get(0)), "\t");
				_builder.newLineIfNotEmpty();
			}
			_builder.append("</history>");
			_builder.newLine();
		}
		return _builder;
	}

	/**
	 * The data model of the state's scopes, its entry and exit actions with the sending and
	 * cancelling of its time events, its transitions and then its local reactions.
	 */
	protected CharSequence stateBody(final State it) {
		// Time events of outgoing transitions and local reactions are all scheduled while the
		// state is active.
		List<TimeEventSpec> timeEvents = new ArrayList<>();
		for (Transition transition : it.getOutgoingTransitions()) {
			timeEvents.addAll(EcoreUtil2.eAllOfType(transition, TimeEventSpec.class));
		}
		for (Reaction reaction : it.getLocalReactions()) {
			timeEvents.addAll(EcoreUtil2.eAllOfType(reaction, TimeEventSpec.class));
		}
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(this.dataModel.generate(it));
		StringConcatenation onentry = new StringConcatenation();
		StringConcatenation onexit = new StringConcatenation();
		for (Reaction reaction : it.getLocalReactions()) {
			EventSpec event = this.event(reaction);
			if (event instanceof EntryEvent) {
				onentry.append(this.guarded(reaction));
			} else if (event instanceof ExitEvent) {
				onexit.append(this.guarded(reaction));
			}
		}
		// Sends follow the entry actions and cancels follow the exit actions. Each cancel uses the
		// same fully qualified name the send uses as its id.
		for (TimeEventSpec timeEvent : timeEvents) {
			onentry.append(this.send(timeEvent));
			onexit.append("<cancel sendid=\"" + this.names.getFullyQualifiedName(timeEvent) + "\"/>");
			onexit.newLine();
		}
		// block() writes nothing for empty content, so a state without actions or time events gets
		// no onentry or onexit.
		_builder.append(this.block("onentry", onentry));
		_builder.append(this.block("onexit", onexit));
		// SCXML picks transitions in document order, so outgoing transitions take priority over
		// local reactions on the same event.
		for (Transition transition : it.getOutgoingTransitions()) {
			_builder.append(this.transition(transition));
			_builder.newLineIfNotEmpty();
		}
		for (Reaction reaction : it.getLocalReactions()) {
			EventSpec event = this.event(reaction);
			if (!(event instanceof EntryEvent || event instanceof ExitEvent)) {
				_builder.append(this.transition(reaction));
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	protected CharSequence block(final String element, final CharSequence content) {
		StringConcatenation _builder = new StringConcatenation();
		if (content.length() > 0) {
			_builder.append("<" + element + ">");
			_builder.newLine();
			_builder.append("\t");
			_builder.append(content, "\t");
			_builder.newLineIfNotEmpty();
			_builder.append("</" + element + ">");
			_builder.newLine();
		}
		return _builder;
	}

	/**
	 * An entry or exit reaction's actions, inside an if when it has a guard.
	 */
	protected CharSequence guarded(final Reaction it) {
		// Entry and exit reactions are expected to have a ReactionTrigger; any other trigger fails
		// this cast.
		ReactionTrigger trigger = (ReactionTrigger) it.getTrigger();
		if (trigger.getGuard() == null) {
			return this.actions(it);
		}
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("<if cond=\"" + this.expressions.code(trigger.getGuard().getExpression()) + "\">");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		_builder.append(this.actions(it), "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("</if>");
		_builder.newLine();
		return _builder;
	}

	/**
	 * The reaction's one event (TransitionMultipleEventModification splits the others off), or null.
	 */
	protected EventSpec event(final Reaction it) {
		// This is null for a trigger that is not a ReactionTrigger or that has no events.
		return it.getTrigger() instanceof ReactionTrigger ? IterableExtensions.head(((ReactionTrigger) it.getTrigger()).getTriggers()) : null;
	}

	/**
	 * A transition, or a local reaction as a transition without target. Always-events and
	 * transitions with only a guard have no event.
	 */
	protected CharSequence transition(final Reaction it) {
		StringBuilder attributes = new StringBuilder();
		EventSpec event = this.event(it);
		if (event instanceof RegularEventSpec) {
			attributes.append(" event=\"" + this.names.getFullyQualifiedName(this.expressions.definition(((RegularEventSpec) event).getEvent())) + "\"");
		} else if (event instanceof TimeEventSpec) {
			attributes.append(" event=\"" + this.names.getFullyQualifiedName(event) + "\"");
		}
		if (it.getTrigger() instanceof ReactionTrigger && ((ReactionTrigger) it.getTrigger()).getGuard() != null) {
			attributes.append(" cond=\"" + this.expressions.code(((ReactionTrigger) it.getTrigger()).getGuard().getExpression()) + "\"");
		}
		// A local reaction has no target, and SCXML does not exit or re-enter the state for a
		// targetless transition.
		if (it instanceof Transition) {
			attributes.append(" target=\"" + this.id(((Transition) it).getTarget()) + "\"");
		}
		CharSequence actions = this.actions(it);
		// A periodic time event of a local reaction is sent again when it has been taken.
		if (!(it instanceof Transition) && event instanceof TimeEventSpec && ((TimeEventSpec) event).getType() == TimeEventType.EVERY) {
			actions = actions.toString() + this.send((TimeEventSpec) event);
		}
		return this.element("transition" + attributes, actions);
	}

	/**
	 * A synchronization is left by one transition to the targets of all its transitions, with all
	 * their actions.
	 */
	protected CharSequence fork(final Synchronization it) {
		// SCXML takes a space-separated list of target ids. The actions are concatenated in
		// transition order.
		List<String> targets = new ArrayList<>();
		StringConcatenation actions = new StringConcatenation();
		for (Transition transition : it.getOutgoingTransitions()) {
			targets.add(this.id(transition.getTarget()));
			actions.append(this.actions(transition));
		}
		return this.element("transition target=\"" + String.join(" ", targets) + "\"", actions);
	}

	protected CharSequence element(final String start, final CharSequence content) {
		StringConcatenation _builder = new StringConcatenation();
		// Empty content gives a self-closing element.
		if (content.length() == 0) {
			_builder.append("<" + start + "/>");
		} else {
			_builder.append("<" + start + ">");
			_builder.newLine();
			_builder.append("\t");
			_builder.append(content, "\t");
			_builder.newLineIfNotEmpty();
			// The closing tag takes the name before the first space: from 'transition event="a"
			// target="b"' it closes </transition>.
			_builder.append("</" + start.split(" ")[0] + ">");
		}
		_builder.newLine();
		return _builder;
	}

	protected CharSequence actions(final Reaction it) {
		StringConcatenation _builder = new StringConcatenation();
		if (it.getEffect() instanceof ReactionEffect) {
			for (Expression action : ((ReactionEffect) it.getEffect()).getActions()) {
				// Each action is trimmed and written on a line of its own.
				_builder.append(this.expressions.executableContent(action).toString().trim());
				_builder.newLineIfNotEmpty();
			}
		}
		return _builder;
	}

	/**
	 * Sends the time event to the state machine itself after its time, with the event's name as the
	 * id to cancel it by. A literal time is written as milliseconds (delay="200ms"), any other as an
	 * expression of milliseconds.
	 */
	protected CharSequence send(final TimeEventSpec it) {
		String name = this.names.getFullyQualifiedName(it).toString();
		// Units become milliseconds: seconds are multiplied by 1000, microseconds divided by 1000,
		// nanoseconds by 1000000, and milliseconds left as they are.
		long factor = 1;
		long divisor = 1;
		switch (it.getUnit()) {
		case SECOND:
			factor = 1000;
			break;
		case MICROSECOND:
			divisor = 1000;
			break;
		case NANOSECOND:
			divisor = 1000000;
			break;
		default:
			break;
		}
		Expression value = it.getValue();
		String delay;
		if (value instanceof PrimitiveValueExpression && ((PrimitiveValueExpression) value).getValue() instanceof IntLiteral) {
			// The literal is multiplied before dividing, with integer division: 2 s gives
			// "2000ms", 1500 µs gives "1ms", 500 ns gives "0ms".
			delay = "delay=\"" + ((IntLiteral) ((PrimitiveValueExpression) value).getValue()).getValue() * factor / divisor + "ms\"";
		} else {
			// Any other value is kept as an expression in parentheses, with the unit factor
			// applied to it: "(t) * 1000" for seconds.
			delay = "delayexpr=\"(" + this.expressions.code(value) + ")" + (factor > 1 ? " * " + factor : "") + (divisor > 1 ? " / " + divisor : "") + "\"";
		}
		// The id equals the event name, which is what the state's onexit cancels by.
		return "<send event=\"" + name + "\" id=\"" + name + "\" " + delay + "/>\n";
	}

	protected String id(final EObject it) {
		return this.names.getFullyQualifiedName(it).toString();
	}

	/**
	 * The id of a region written as a state: its name, after the name of its state.
	 */
	protected String regionId(final Region it) {
		if (it.getComposite() instanceof State) {
			// A region of a state gets its name appended to the state's qualified name, such as
			// S.r. A region of the statechart keeps its own name.
			return this.names.getFullyQualifiedName((State) it.getComposite()).append(this.names.getFullyQualifiedName(it)).toString();
		}
		return this.names.getFullyQualifiedName(it).toString();
	}
}
