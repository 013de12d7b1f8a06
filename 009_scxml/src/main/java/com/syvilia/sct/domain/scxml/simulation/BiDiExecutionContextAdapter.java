/*
 * Keeps a runtime execution context and an SCXML executor in step in both directions. The init
 * method must run first, because it stores the executor and statechart and prepares the slots. It
 * attaches adapters to the slots so that a variable's new value is copied into the executor's
 * global context and a raised event is fired into the executor. As an SCXMLListener it also works
 * the other way: state entry and exit callbacks update the context's active states, and transition
 * callbacks record the matching graph transition as the executed element. SCXML ids are matched to
 * statechart vertices by comparing them with each vertex's fully qualified name.
 */
package com.syvilia.sct.domain.scxml.simulation;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.context.IExecutionContextInitializer;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.transformation.IModelSequencer;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.sruntime.SRuntimeFactory;
import com.syvilia.sct.model.sruntime.SRuntimePackage;
import com.syvilia.sct.model.sruntime.impl.ExecutionContextImpl;
import com.syvilia.sct.model.sruntime.impl.ExecutionVariableImpl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.scxml2.EventBuilder;
import org.apache.commons.scxml2.SCXMLExecutor;
import org.apache.commons.scxml2.SCXMLListener;
import org.apache.commons.scxml2.TriggerEvent;
import org.apache.commons.scxml2.model.EnterableState;
import org.apache.commons.scxml2.model.Transition;
import org.apache.commons.scxml2.model.TransitionTarget;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("unchecked")
public class BiDiExecutionContextAdapter extends ExecutionContextImpl implements SCXMLListener {

	@Inject
	private IModelSequencer sequencer;
	@Inject
	private IExecutionContextInitializer initializer;
	@Inject
	@Extension
	private IExpressionInterpreter expressionInterpreter;
	@Inject
	@Extension
	private IQualifiedNameProvider qualifiedNameProvider;

	@Extension
	private SRuntimeFactory sRuntimeFactory = SRuntimeFactory.eINSTANCE;

	protected SCXMLExecutor executor;

	private Statechart statechart;

	/**
	 * Returns the result of adding the Math slot, which is the last step. The adapters are
	 * installed before the _event and Math slots are added, so changes to those two slots are
	 * never forwarded to the executor.
	 */
	public boolean init(Statechart sc, SCXMLExecutor executor) {
		boolean _xblockexpression = false;
		{
			this.executor = executor;
			this.statechart = sc;

			ExecutionFlow flow = this.sequencer.transform(sc);

			// The initializer runs before any statement is evaluated, so the static init and init
			// statements below see the context after it has been set up from the flow.
			this.initializer.initialize(this, flow);

			Consumer<Execution> _function = (Execution it) -> {
				this.expressionInterpreter.evaluate(it.getStatement(), this);
			};
			// Only Execution steps are evaluated; other step types are skipped. The static init
			// sequence runs before the init sequence.
			Iterables.<Execution>filter(flow.getStaticInitSequence().getSteps(), Execution.class).forEach(_function);
			Consumer<Execution> _function_1 = (Execution it) -> {
				this.expressionInterpreter.evaluate(it.getStatement(), this);
			};
			Iterables.<Execution>filter(flow.getInitSequence().getSteps(), Execution.class).forEach(_function_1);

			this.installAdapter();

			// Builds a composite "_event" slot with one child, "_event.data", so expressions can
			// read the payload of the current event.
			final Procedure1<CompositeSlot> _function_2 = (CompositeSlot it) -> {
				it.setName("_event");
				it.setFqName("_event");
				final Procedure1<ExecutionVariableImpl> _function_3 = (ExecutionVariableImpl it_1) -> {

					it_1.setName("data");
					it_1.setFqName("_event.data");
				};
				// This variable stores nothing; each read computes its value as the value of the
				// first raised event, or null when no event is raised.
				ExecutionVariableImpl slot = new ExecutionVariableImpl() {
					@Override
					public Object getValue() {
						Object value = null;
						boolean _isEmpty = BiDiExecutionContextAdapter.this.getRaisedEvents().isEmpty();
						if (_isEmpty) {
							return null;
						}
						value = IterableExtensions.<ExecutionEvent>head(BiDiExecutionContextAdapter.this.getRaisedEvents()).getValue();
						return value;
					}
				};
				ExecutionVariableImpl _doubleArrow = ObjectExtensions.<ExecutionVariableImpl>operator_doubleArrow(slot, _function_3);
				it.getSlots().add(_doubleArrow);
			};
			CompositeSlot _doubleArrow = ObjectExtensions.<CompositeSlot>operator_doubleArrow(
					this.sRuntimeFactory.createCompositeSlot(), _function_2);
			this.slots.add(_doubleArrow);

			// Builds a "Math" slot with an empty "Math.floor" variable, so the name exists in the
			// context. SCXMLExecutionSlotResolver computes floor values itself when an
			// expression's text contains "Math.floor".
			final Procedure1<CompositeSlot> _function_3 = (CompositeSlot it) -> {
				it.setName("Math");
				it.setFqName("Math");
				final Procedure1<ExecutionVariable> _function_4 = (ExecutionVariable it_1) -> {

					it_1.setName("floor");
					it_1.setFqName("Math.floor");
				};
				ExecutionVariable _doubleArrow_1 = ObjectExtensions.<ExecutionVariable>operator_doubleArrow(
						this.sRuntimeFactory.createExecutionVariable(),
						_function_4);
				it.getSlots().add(_doubleArrow_1);
			};
			CompositeSlot _doubleArrow_1 = ObjectExtensions.<CompositeSlot>operator_doubleArrow(
					this.sRuntimeFactory.createCompositeSlot(), _function_3);
			_xblockexpression = this.slots.add(_doubleArrow_1);
		}
		return _xblockexpression;
	}

	/**
	 * Each call adds a further adapter to every slot, so calling it twice forwards each change
	 * twice. The slots are dispatched through adapt, which adapts events and variables and ignores
	 * any other slot.
	 */
	public void installAdapter() {
		Consumer<ExecutionSlot> _function = (ExecutionSlot it) -> {
			this.adapt(it);
		};
		this.getAllSlots().forEach(_function);
	}

	/**
	 * Only changes to the slot value are forwarded. They are stored in the executor's global
	 * context under the variable's simple name, not its fqName, so a variable "x" inside an
	 * interface is stored as "x".
	 */
	protected Boolean _adapt(final ExecutionVariable variable) {
		EList<Adapter> _eAdapters = variable.eAdapters();
		return _eAdapters.add(new AdapterImpl() {
			@Override
			public void notifyChanged(final Notification msg) {
				Object _feature = msg.getFeature();
				boolean _equals = Objects.equals(_feature, SRuntimePackage.Literals.EXECUTION_SLOT__VALUE);
				if (_equals) {
					BiDiExecutionContextAdapter.this.executor.getGlobalContext().set(variable.getName(), msg.getNewValue());
				}
			}
		});
	}

	/**
	 * Fires the event into the executor only when the raised flag turns true. raiseEvent resets
	 * the flag to false, which also notifies this adapter, but the getNewBooleanValue check
	 * ignores that change, so the event is not fired a second time.
	 */
	protected Boolean _adapt(final ExecutionEvent event) {
		EList<Adapter> _eAdapters = event.eAdapters();
		return _eAdapters.add(new AdapterImpl() {
			@Override
			public void notifyChanged(final Notification msg) {
				Object _feature = msg.getFeature();
				boolean _equals = Objects.equals(_feature, SRuntimePackage.Literals.EXECUTION_EVENT__RAISED);
				if (_equals) {
					boolean _newBooleanValue = msg.getNewBooleanValue();
					if (_newBooleanValue) {
						TriggerEvent _xblockexpression = null;
						{
							TriggerEvent trigger = null;
							Object _value = event.getValue();
							boolean _matched = false;
							// An event with a null value is built without data. Any other value is
							// attached as the trigger's data.
							if (Objects.equals(_value, null)) {
								_matched = true;
								String _fqName = event.getFqName();
								trigger = new EventBuilder(_fqName, 1).build();
							}
							if (!_matched) {
								String _fqName_1 = event.getFqName();
								trigger = new EventBuilder(_fqName_1, 1).data(event.getValue()).build();
							}
							_xblockexpression = trigger;
						}
						final TriggerEvent triggerEvent = _xblockexpression;
						BiDiExecutionContextAdapter.this.raiseEvent(triggerEvent, event);
					}
				}
			}
		});
	}

	/**
	 * triggerEvent runs on the caller's thread, so the executor has processed the event before the
	 * caller returns, and raises are processed in order. The event's raised flag is reset
	 * only after triggerEvent returns; if it throws, the flag stays true.
	 */
	protected void raiseEvent(final TriggerEvent triggerEvent, final ExecutionEvent e) {
		try {
			executor.triggerEvent(triggerEvent);
			e.setRaised(false);
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Slots that are neither events nor variables get no adapter. The null result only marks that
	 * nothing was added.
	 */
	protected Boolean _adapt(final Object object) {
		return null;
	}

	/**
	 * An id that matches no vertex name is ignored. This callback, onExit and onTransition are all
	 * synchronized on this adapter, so updates from the executor do not interleave.
	 */
	@Override
	public synchronized void onEntry(final EnterableState state) {
		final Vertex s = this.findState(state.getId());
		if ((s != null)) {
			this.getActiveStates().add(s);
		}
	}

	@Override
	public synchronized void onExit(final EnterableState state) {
		final Vertex s = this.findState(state.getId());
		if ((s != null)) {
			this.getActiveStates().remove(s);
		}
	}

	@Override
	public synchronized void onTransition(final TransitionTarget source, final TransitionTarget targetStates, final Transition transition, final String event) {
		final com.syvilia.sct.model.sgraph.Transition t = this.findTransition(source, targetStates, event);
		if ((t != null)) {
			this.getExecutedElements().clear();
			this.getExecutedElements().add(t);
		}
	}

	/**
	 * Returns null for a null event, for a source id that matches no vertex, and when an Exception
	 * is raised, which is printed to standard error. Errors are rethrown.
	 */
	protected com.syvilia.sct.model.sgraph.Transition findTransition(final TransitionTarget source, final TransitionTarget targetStates, final String event) {
		if (event == null) {
			return null;
		}
		try {
			com.syvilia.sct.model.sgraph.Transition _xblockexpression = null;
			{
				final Vertex sourceV = this.findState(source.getId());
				EList<com.syvilia.sct.model.sgraph.Transition> _outgoingTransitions = null;
				if (sourceV != null) {
					_outgoingTransitions = sourceV.getOutgoingTransitions();
				}
				Iterable<com.syvilia.sct.model.sgraph.Transition> _filter = null;
				if (_outgoingTransitions != null) {
					// Keeps the outgoing transitions whose target is the vertex named by the SCXML
					// target id. The target vertex is looked up again for every candidate
					// transition.
					final Function1<com.syvilia.sct.model.sgraph.Transition, Boolean> _function = (com.syvilia.sct.model.sgraph.Transition t) -> {
						final Vertex target = t.getTarget();
						final Vertex targetV = this.findState(targetStates.getId());
						return Boolean.valueOf(Objects.equals(target, targetV));
					};
					_filter = IterableExtensions.<com.syvilia.sct.model.sgraph.Transition>filter(_outgoingTransitions, _function);
				}
				final Iterable<com.syvilia.sct.model.sgraph.Transition> transitions = _filter;
				com.syvilia.sct.model.sgraph.Transition _xifexpression = null;
				if (transitions == null) {
					return null;
				}
				else {
					com.syvilia.sct.model.sgraph.Transition _xblockexpression_1 = null;
					{
						com.syvilia.sct.model.sgraph.Transition t = null;
						int _size = IterableExtensions.size(transitions);
						boolean _equals = (_size == 1);
						// If exactly one candidate remains, it is chosen without checking the
						// event. With several candidates, the first one whose specification text
						// contains the event name as a substring wins. For example, event "a"
						// matches the specification "ab / x=1".
						if (_equals) {
							t = IterableExtensions.<com.syvilia.sct.model.sgraph.Transition>head(transitions);
						}
						else {
							final Function1<com.syvilia.sct.model.sgraph.Transition, Boolean> _function_1 = (com.syvilia.sct.model.sgraph.Transition it) -> {
								return Boolean.valueOf((it.getSpecification() != null && it.getSpecification().contains(event)));
							};
							t = IterableExtensions.<com.syvilia.sct.model.sgraph.Transition>findFirst(transitions, _function_1);
						}
						_xblockexpression_1 = t;
					}
					_xifexpression = _xblockexpression_1;
				}
				_xblockexpression = _xifexpression;
			}
			return _xblockexpression;
		} catch (final Throwable _t) {
			if (_t instanceof Exception) {
				final Exception e = (Exception)_t;
				e.printStackTrace();
				return null;
			} else {
				throw Exceptions.sneakyThrow(_t);
			}
		}
	}

	/**
	 * Scans every object in the statechart and returns the first vertex whose fully qualified name
	 * equals the given name, or null. Each call walks the whole model, and it needs init to have
	 * set the statechart.
	 */
	public Vertex findState(final String name) {
		final Function1<Vertex, Boolean> _function = (Vertex it) -> {
			String _fullyQualifiedName = this.qualifiedNameProvider.getFullyQualifiedName(it).toString();
			return Boolean.valueOf(Objects.equals(_fullyQualifiedName, name));
		};
		return IteratorExtensions.<Vertex>findFirst(
				Iterators.<Vertex>filter(this.statechart.eAllContents(), Vertex.class),
				_function);
	}

	/**
	 * The returned iterator is lazy: names are computed as it is advanced, from the statechart's
	 * contents at that time.
	 */
	public Iterator<String> getAllVertices() {
		final Function1<Vertex, String> _function = (Vertex it) -> {
			return this.qualifiedNameProvider.getFullyQualifiedName(it).toString();
		};
		return IteratorExtensions.<Vertex, String>map(
				Iterators.<Vertex>filter(this.statechart.eAllContents(), Vertex.class),
				_function);
	}

	/**
	 * Copies a value only into a slot that has the same name here; slots that exist only in the
	 * other context are skipped. Active states are added to the existing ones, never removed, and
	 * the executor's configuration is then set to the same set of fully qualified names.
	 */
	@Override
	public void restore(final ExecutionContext that) {
		try {
			final List<ExecutionSlot> allSlots = that.getAllSlots();
			for (final ExecutionSlot executionSlot : allSlots) {
				{
					final ExecutionSlot slot = this.getSlot(executionSlot.getName());
					if ((slot != null)) {
						slot.setValue(executionSlot.getValue());
					}
				}
			}
			final List<EObject> iterable = that.getActiveStates();
			List<String> _xifexpression = null;
			if (iterable != null) {
				final Function1<EObject, String> _function = (EObject it) -> {
					return this.qualifiedNameProvider.getFullyQualifiedName(it).toString();
				};
				_xifexpression = ListExtensions.map(iterable, _function);
			}
			// The set removes duplicate names, so each state is looked up and added only once.
			final Set<String> names = IterableExtensions.<String>toSet(_xifexpression);
			final Consumer<String> _function_1 = (String it) -> {
				final Vertex vertex = this.findState(it);
				this.activeStates.add(vertex);
			};
			names.forEach(_function_1);
			this.executor.setConfiguration(names);
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Maps a Java value to a type name: Long to integer, Double to real, Boolean to boolean,
	 * String to string, null to void, and any other value to any.
	 */
	protected String _type(final Object object) {
		return "any";
	}

	protected String _type(final Long value) {
		return "integer";
	}

	protected String _type(final Double value) {
		return "real";
	}

	protected String _type(final Boolean value) {
		return "boolean";
	}

	protected String _type(final String value) {
		return "string";
	}

	protected String _type(final Void value) {
		return "void";
	}

	/**
	 * Checks ExecutionEvent before ExecutionVariable and uses the no-op case for any other object.
	 * A null argument throws IllegalArgumentException.
	 */
	@XbaseGenerated
	public Boolean adapt(final Object variable) {
		if (variable instanceof ExecutionEvent) {
			return _adapt((ExecutionEvent)variable);
		} else if (variable instanceof ExecutionVariable) {
			return _adapt((ExecutionVariable)variable);
		} else if (variable != null) {
			return _adapt(variable);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(variable).toString());
		}
	}

	/**
	 * null is checked explicitly and is typed as "void"; any unmatched value falls through to
	 * "any".
	 */
	@XbaseGenerated
	protected String type(final Object value) {
		if (value instanceof Double) {
			return _type((Double)value);
		} else if (value instanceof Long) {
			return _type((Long)value);
		} else if (value instanceof Boolean) {
			return _type((Boolean)value);
		} else if (value instanceof String) {
			return _type((String)value);
		} else if (value == null) {
			return _type((Void)null);
		} else {
			return _type(value);
		}
	}
}
