/*
 * Adds submachine support to generated execution flows. When a statechart is marked as a
 * submachine, defineSubmachineFeatures makes its flow implement the library's submachine interface
 * and adds a cycle operation, an enable-next-event operation, a context member and a setter for
 * that member. When a flow references submachine statecharts, defineSubmachineOwnerFeatures adds,
 * for each submachine-typed property, an owner event and a context part typed by a shared context
 * type, and queues an init action that hands each part to its submachine. Features are created
 * through concept objects, and the getters look up what those define steps produced, so the define
 * methods must run before the getters are used.
 */
package com.syvilia.sct.model.sexec.concepts;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.garvolio.create.base.model.core.ConceptModel;
import com.garvolio.create.base.model.core.EventModel;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.base.types.libraries.AbstractTypeLibrary;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.SexecBuilder;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;
import com.syvilia.sct.model.stext.stext.SubmachineReferenceExpression;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Bound as a Guice singleton, so the concept fields below are shared by every caller that receives
 * this instance from the injector.
 */
@Singleton
public class SubMachine {

	@Inject
	@Extension
	protected ExpressionExtensions expressionExtensions;
	@Inject
	@Extension
	protected SExecExtensions sExecExtensions;
	@Inject
	protected SexecBuilder sexec;
	@Inject
	@Extension
	protected StatechartAnnotations statechartAnnotations;
	@Inject
	@Extension
	protected SubmachineTypeLibrary lib;
	@Inject
	@Extension
	protected TypeBuilder typeBuilder;
	@Inject
	@Extension
	protected ExpressionBuilder exprBuilder;
	@Inject
	@Extension
	protected EventModel eventModel;
	@Inject
	@Extension
	protected MicroStep microStep;
	@Inject
	@Extension
	protected Documentation documentation;
	@Inject
	@Extension
	protected RunCycleMethod runCycleMethod;
	@Inject
	@Extension
	protected StatechartUtil statechartUtil;
	@Inject
	@Extension
	protected SuperStep superStep;
	@Inject
	@Extension
	protected OriginTracing originTracing;
	@Inject
	@Extension
	protected EventProcessing eventProcessing;
	@Inject
	@Extension
	protected EventBuffer eventBuffer;
	@Inject
	@Extension
	protected EventQueue eventQueue;
	@Inject
	@Extension
	protected TypeAnnotations typeAnnotations;
	@Inject
	@Extension
	protected OnInitHook onInitHook;

	/**
	 * Joined with an underscore to a submachine property's name to name its context part; for
	 * example, property sub gives part sub_ctx.
	 */
	public static final String CTX_POSTFIX = "ctx";
	/**
	 * Name of the context member added to a submachine flow; setSubmachineContext assigns to it.
	 */
	public static final String SUBMACHINE_CONTEXT_MEMBER = "_submachineContext_";
	/**
	 * Used both as the generated context type's name and as the name of its constructor operation.
	 */
	public static final String SUBMACHINE_CTX_TYPE = "SubmachineCtx";

	/**
	 * Names of the concept sequences that wrap the submachine cycle in begin and end run-cycle
	 * trace steps.
	 */
	public static final String TRACE_SUBCYCLE_START = "traceSubCycleStart";
	public static final String TRACE_SUBCYCLE_END = "traceSubCycleEnd";

	/**
	 * True when the state holds at least one reference whose target passes appliesSubMachine; it
	 * builds the full list only to test whether it is empty.
	 */
	public boolean embedsSubMachine(final State state) {
		int _size = this.embeddedSubMachines(state).size();
		boolean _greaterThan = (_size > 0);
		if (_greaterThan) {
			return true;
		}
		return false;
	}

	/**
	 * Flattens the members of every scope of the state, keeps only SubmachineReferenceExpression
	 * members, and then keeps those whose referenced feature or element passes appliesSubMachine.
	 * Results follow scope order, then member order. A state without scopes, or without such
	 * references, yields an empty list.
	 */
	public List<SubmachineReferenceExpression> embeddedSubMachines(
			final State state) {
		final Functions.Function1<Scope, EList<EObject>> _function = (Scope it) -> {
			return it.getMembers();
		};
		final Functions.Function1<SubmachineReferenceExpression, Boolean> _function_1 = (SubmachineReferenceExpression it) -> {
			return Boolean.valueOf(this
					.appliesSubMachine(this.expressionExtensions
							.featureOrReference(it.getSubmachine())));
		};
		return IterableExtensions.<SubmachineReferenceExpression> toList(IterableExtensions
				.<SubmachineReferenceExpression> filter(
						Iterables.<SubmachineReferenceExpression> filter(
								Iterables.<EObject> concat(ListExtensions.<Scope, EList<EObject>> map(
										state.getScopes(), _function)),
								SubmachineReferenceExpression.class),
						_function_1));
	}

	/**
	 * Checks each statechart that statechartUtil reports as referenced by the flow, and stops at
	 * the first one carrying the submachine annotation.
	 */
	public boolean hasReferencedSubmachine(final ExecutionFlow owner) {
		final Functions.Function1<Statechart, Boolean> _function = (Statechart it) -> {
			return Boolean.valueOf(this.appliesSubMachine(it));
		};
		return IterableExtensions.<Statechart> exists(this.statechartUtil.referencedStatecharts(owner),
				_function);
	}

	/**
	 * Fallback for any non-null value that matches no more specific overload.
	 */
	protected boolean _appliesSubMachine(final Object it) {
		return false;
	}

	protected boolean _appliesSubMachine(final Type it) {
		return false;
	}

	/**
	 * A complex type counts only when its traced origin is a statechart annotated as a submachine.
	 * A type with any other origin, or with none, yields false.
	 */
	protected boolean _appliesSubMachine(final ComplexType it) {
		Object _origin = this.originTracing.origin(it);
		if ((_origin instanceof Statechart)) {
			Object _origin_1 = this.originTracing.origin(it);
			return this.statechartAnnotations.isSubMachine(((Statechart) _origin_1));
		} else {
			return false;
		}
	}

	/**
	 * A property is judged by the origin of its type, so a variable typed by a submachine
	 * statechart's generated type answers true. A null origin, or an origin that is not a
	 * statechart, yields false.
	 */
	protected boolean _appliesSubMachine(final Property it) {
		Object _origin = this.originTracing.origin(it.getType());
		boolean _notEquals = (_origin != null);
		if (_notEquals) {
			Object _origin_1 = this.originTracing.origin(it.getType());
			return ((_origin_1 instanceof Statechart)
					&& this.statechartAnnotations.isSubMachine(((Statechart) _origin_1)));
		}
		return false;
	}

	/**
	 * A flow answers through the statechart it was generated from.
	 */
	protected boolean _appliesSubMachine(final ExecutionFlow it) {
		return this.statechartAnnotations.isSubMachine(this.sExecExtensions.statechart(it));
	}

	protected boolean _appliesSubMachine(final Statechart it) {
		return this.statechartAnnotations.isSubMachine(it);
	}

	// Dispatches to the _appliesSubMachine overload matching the runtime type.
	@XbaseGenerated
	public boolean appliesSubMachine(final Object it) {
		// Order matters: ExecutionFlow is tested before ComplexType, and a flow is a ComplexType
		// here because defineSubmachineFeatures passes one to adaptSubMachineInterface. Flows are
		// therefore judged by their statechart's annotation, not by origin tracing. The first
		// matching test wins for any object of several types.
		if (it instanceof ExecutionFlow) {
			return _appliesSubMachine((ExecutionFlow) it);
		}
		if (it instanceof ComplexType) {
			return _appliesSubMachine((ComplexType) it);
		}
		if (it instanceof Property) {
			return _appliesSubMachine((Property) it);
		}
		if (it instanceof Type) {
			return _appliesSubMachine((Type) it);
		}
		if (it instanceof Statechart) {
			return _appliesSubMachine((Statechart) it);
		}
		if (it != null) {
			return _appliesSubMachine(it);
		}
		// Only a null argument reaches this point.
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object> asList(it).toString());
	}

	/**
	 * Returns runSubmachineCycle, enableNextEvent and setSubmachineContext in that order, as a
	 * read-only list. The entries come straight from the concept lookups, so they depend on
	 * defineSubmachineFeatures having run for this flow.
	 */
	public List<Operation> allSubmachineOperations(final ExecutionFlow flow) {
		final Operation runSubmachineCycle = this.getRunSubmachineCycle(flow);
		final Operation enableNextEvent = this.getEnableNextEvent(flow);
		final Operation setSubmachineContext = this.getSetSubmachineContext(flow);
		return Collections.<Operation> unmodifiableList(CollectionLiterals.<Operation> newArrayList(runSubmachineCycle,
				enableNextEvent, setSubmachineContext));
	}

	/**
	 * Lazily filters the flow's direct Part features to those typed by a complex type that the
	 * context-type concept reports as applying. The first filter guards the cast in the second.
	 */
	public Iterable<Part> getSubmachineContextPoints(final ExecutionFlow flow) {
		final Functions.Function1<Part, Boolean> _function = (Part it) -> {
			Type _type = it.getType();
			return Boolean.valueOf((_type instanceof ComplexType));
		};
		final Functions.Function1<Part, Boolean> _function_1 = (Part it) -> {
			Type _type = it.getType();
			ConceptModel.Concept<ExecutionFlow, ComplexType> _submachineContextTypeConcept = this.submachineContextTypeConcept;
			return Boolean.valueOf(_submachineContextTypeConcept.appliesTo(((ComplexType) _type)));
		};
		return IterableExtensions.<Part> filter(
				IterableExtensions.<Part> filter(Iterables.<Part> filter(flow.getFeatures(), Part.class),
						_function),
				_function_1);
	}

	/**
	 * Only flows of statecharts annotated as submachines get these features. The context member is
	 * defined before setSubmachineContext because that operation's body looks the member up
	 * through getSubmachineContextMember.
	 */
	public void defineSubmachineFeatures(final ExecutionFlow flow) {
		final boolean applies = this.appliesSubMachine(flow);
		if (applies) {
			// Adds the library's SubmachineInterface as a super type of the flow.
			this.adaptSubMachineInterface(flow);
			this.runSubmachineCycleConcept.define(flow);
			this.enableNextEventConcept.define(flow);
			this.subMachineContextMemberConcept.define(flow);
			this.setSubmachineContextConcept.define(flow);
		}
	}

	/**
	 * Order matters. Each context point's initializer reads its property's submachine event, so
	 * events come first, and points are typed by the context type, so that type is defined before
	 * addCtxPoints.
	 */
	public void defineSubmachineOwnerFeatures(final ExecutionFlow flow) {
		final boolean hasReferenced = this.hasReferencedSubmachine(flow);
		if (hasReferenced) {
			this.addSubmachineEvents(flow);
			this.submachineContextTypeConcept.define(flow);
			this.addCtxPoints(flow);
		}
	}

	/**
	 * Appends a type specifier for SubmachineInterface and returns the list's add result; each
	 * call appends a new specifier.
	 */
	public boolean adaptSubMachineInterface(final ComplexType it) {
		EList<TypeSpecifier> _superTypes = it.getSuperTypes();
		TypeSpecifier _typeSpecifier = this.typeBuilder
				._typeSpecifier(this.lib.getSubmachineInterface());
		return _superTypes.add(_typeSpecifier);
	}

	/**
	 * Visits every Property contained anywhere in the owner, at any depth, and defines a context
	 * point for each one whose type passes appliesSubMachine.
	 */
	protected void addCtxPoints(final ExecutionFlow owner) {
		final Functions.Function1<Property, Boolean> _function = (Property it) -> {
			return Boolean.valueOf(this.appliesSubMachine(it.getType()));
		};
		final Procedures.Procedure1<Property> _function_1 = (Property it) -> {
			this.submachineContextPointConcept.define(it);
		};
		IteratorExtensions.<Property> forEach(
				IteratorExtensions.<Property> filter(
						Iterators.<Property> filter(owner.eAllContents(), Property.class),
						_function),
				_function_1);
	}

	/**
	 * Uses the same traversal as addCtxPoints, defining one owner event for each submachine-typed
	 * property.
	 */
	protected void addSubmachineEvents(final ExecutionFlow owner) {
		final Functions.Function1<Property, Boolean> _function = (Property it) -> {
			return Boolean.valueOf(this.appliesSubMachine(it.getType()));
		};
		final Procedures.Procedure1<Property> _function_1 = (Property it) -> {
			this.submachineEventConcept.define(it);
		};
		IteratorExtensions.<Property> forEach(
				IteratorExtensions.<Property> filter(
						Iterators.<Property> filter(owner.eAllContents(), Property.class),
						_function),
				_function_1);
	}

	/**
	 * Looks up the event that addSubmachineEvents defined for this property.
	 */
	public Event getSubmachineEvent(final Property it) {
		return (Event) this.submachineEventConcept.definition(it);
	}

	/**
	 * Looks up the context part that addCtxPoints defined for this property.
	 */
	public Part getSubmachineContextPoint(final Property it) {
		return (Part) this.submachineContextPointConcept.definition(it);
	}

	/**
	 * Looks up the context type that defineSubmachineOwnerFeatures defined for this owner flow.
	 */
	public ComplexType submachineContextType(final ExecutionFlow it) {
		return (ComplexType) this.submachineContextTypeConcept.definition(it);
	}

	/**
	 * A non-null lookup means the context type has been defined for this flow.
	 */
	public boolean definesSubmachineContextType(final ExecutionFlow it) {
		final ComplexType contextType = this.submachineContextType(it);
		if ((contextType != null)) {
			return true;
		}
		return false;
	}

	/**
	 * A flow is a ComplexType, so this goes through the feature search in _eventRaised.
	 */
	public boolean hasEventRaised(final ExecutionFlow owner) {
		final Operation raised = this.eventRaised(owner);
		if ((raised != null)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first Operation feature named eventRaised, or null when there is none.
	 */
	protected Operation _eventRaised(final ComplexType it) {
		final Functions.Function1<Operation, Boolean> _function = (Operation it_1) -> {
			String _name = it_1.getName();
			return Boolean.valueOf(Objects.equals(_name, SubmachineTypeLibrary.EVENT_RAISED));
		};
		return IterableExtensions.<Operation> head(
				IterableExtensions.<Operation> filter(
						Iterables.<Operation> filter(it.getFeatures(), Operation.class),
						_function));
	}

	/**
	 * Types that are not complex have no features to search.
	 */
	protected Operation _eventRaised(final Type it) {
		return null;
	}

	// Dispatches to the _eventRaised overload matching the runtime type.
	@XbaseGenerated
	public Operation eventRaised(final Type it) {
		// Complex types are searched, any other non-null type yields null, and null raises
		// IllegalArgumentException.
		if (it instanceof ComplexType) {
			return _eventRaised((ComplexType) it);
		}
		if (it != null) {
			return _eventRaised(it);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object> asList(it).toString());
	}

	/**
	 * Each getter below casts the lookup result of its concept for this flow.
	 */
	public Property getSubmachineContextMember(final ExecutionFlow it) {
		return (Property) this.subMachineContextMemberConcept.definition(it);
	}

	public Operation getRunSubmachineCycle(final ExecutionFlow it) {
		return (Operation) this.runSubmachineCycleConcept.definition(it);
	}

	public Operation getEnableNextEvent(final ExecutionFlow it) {
		return (Operation) this.enableNextEventConcept.definition(it);
	}

	public Operation getSetSubmachineContext(final ExecutionFlow it) {
		return (Operation) this.setSubmachineContextConcept.definition(it);
	}

	// Event of the owner that is raised by the submachine; activating it enables the submachine's next event.
	private ConceptModel.Concept<Property, Event> submachineEventConcept = ConceptModel
			.<Property, Event> featureConcept(Property.class, Event.class, "submachine_event",
					(Property it) -> {
						// Names the event after the property; for example, property sub gives
						// event subEvent. The matcher at the end applies the same rule to
						// recognise an existing event.
						final Event result = typeBuilder._event(it.getName() + "Event");
						return ObjectExtensions.<Event> operator_doubleArrow(typeBuilder._in(result), (Event it_1) -> {
							// The event is marked protected and synthetic.
							typeBuilder._protected(it_1);
							typeBuilder._synthetic(it_1);
							// Defines the event's activation operation and sets its body to a call
							// of enableNextEvent on the submachine property. Activating this event
							// therefore lets that submachine proceed to its next event.
							ObjectExtensions.<Operation> operator_doubleArrow(
									(Operation) this.eventModel.getActivateEventConcept().define(this.sExecExtensions.event(it_1)),
									(Operation operation) -> {
										typeBuilder
												._body(
														operation,
														exprBuilder
																._block(
																		exprBuilder
																				._call(exprBuilder
																						._ref(it),
																						lib.getSubmachineInterfaceEnableNextEvent())));
									});
						});
					},
					(Property it) -> this.sExecExtensions.flow(it).getFeatures(), (Property prop, Event event) -> {
						// An existing feature counts as this concept's event exactly when its name
						// is the property name plus Event.
						return Objects.equals(event.getName(), prop.getName() + "Event");
					});

	// Context part handed to the submachine; its callback stores the submachine event and notifies the owner.
	private ConceptModel.Concept<Property, Part> submachineContextPointConcept = ConceptModel
			.<Property, Part> featureConcept(Property.class, Part.class, "submachine_event",
					(Property it) -> {
						// Names the part as the property name, an underscore and ctx. It is typed
						// by the owner's context type, which is looked up here and so must already
						// be defined.
						final Part result = typeBuilder._part(
								it.getName() + "_" + CTX_POSTFIX,
								this.submachineContextType(this.sExecExtensions.flow(it)));
						return ObjectExtensions.<Part> operator_doubleArrow(result, (Part it_1) -> {
							typeBuilder._protected(it_1);
							typeBuilder._synthetic(it_1);
							final ExecutionFlow flow = this.sExecExtensions.flow(it);
							final Event event = this.getSubmachineEvent(it);
							// Wraps a reference to the owner event with its store-event step, so
							// the callback first records that the submachine raised something.
							final MetaCall captureEvent = exprBuilder._meta(exprBuilder._ref(event),
									eventModel.getStoreEventConcept().define(event));
							ArgumentExpression _xifexpression = null;
							// If the owner is itself a submachine, it passes the notification
							// upward by calling eventRaised on its own context member. A top-level
							// owner instead calls its own run cycle.
							boolean _appliesSubMachine = this.appliesSubMachine(flow);
							if (_appliesSubMachine) {
								_xifexpression = exprBuilder._call(exprBuilder._ref((EObject) this.subMachineContextMemberConcept.define(flow)),
										lib.getSubmachineContextInterfaceEventRaised());
							}
							else {
								_xifexpression = exprBuilder._call(this.runCycleMethod.runCycle(flow));
							}
							final ArgumentExpression callOwner = _xifexpression;
							// The callback runs both steps in order: store the event, then notify
							// the parent or run the cycle.
							final LambdaExpression initCtxPoint = exprBuilder
									._lambda(exprBuilder
											._block(captureEvent, callOwner));
							// The part's initial value constructs the context type with this
							// lambda as its only argument.
							it_1.setInitialValue(exprBuilder._initialization(Collections.<Expression> unmodifiableList(CollectionLiterals
									.<Expression> newArrayList(initCtxPoint))));
							// Builds a call that passes the part to setSubmachineContext on the
							// submachine property; for property sub this is
							// sub.setSubmachineContext(sub_ctx).
							final FeatureCall assignContext = (FeatureCall) exprBuilder
									._with(exprBuilder
											._call(exprBuilder
													._ref(it),
													lib.getSubmachineInterfaceSetSubmachineContext()),
											exprBuilder._ref(it_1));
							// Queued as an on-init action of the owner flow rather than placed in
							// the part's initializer.
							this.onInitHook.addOnInitAction(flow, assignContext);
						});
					},
					(Property flow) -> this.sExecExtensions.flow(flow).getFeatures(), (Property prop, Part part) -> {
						// An existing part counts as this concept's result exactly when its name
						// is the property name, an underscore and ctx.
						return Objects.equals(part.getName(), prop.getName() + "_" + CTX_POSTFIX);
					});

	private ConceptModel.Concept<ExecutionFlow, ComplexType> submachineContextTypeConcept = ConceptModel
			.<ExecutionFlow, ComplexType> featureConcept(ExecutionFlow.class, ComplexType.class,
					"SubmachineCtx",
					(ExecutionFlow owner) -> {
						// Builds a public reference type named SubmachineCtx that implements
						// SubmachineContextInterface and holds the callback in a function-typed
						// variable.
						final ComplexType result = typeBuilder
								._complexType(SUBMACHINE_CTX_TYPE);
						return ObjectExtensions.<ComplexType> operator_doubleArrow(result, (ComplexType it) -> {
							typeBuilder._public(it);
							typeAnnotations.annotateAsReferenceType(it);
							it.getSuperTypes()
									.add(typeBuilder._typeSpecifier(lib.getSubmachineContextInterface()));
							// Holds the callback given to the constructor; eventRaised checks it
							// against null before use.
							final Property onEventRaised = typeBuilder._variable(
									"onEventRaised",
									typeBuilder._function());
							it.getFeatures().add(onEventRaised);
							// eventRaised returns void. When onEventRaised is set, it applies it
							// with a single null argument; otherwise it does nothing.
							it.getFeatures().add(
									ObjectExtensions.<Operation> operator_doubleArrow(
											typeBuilder._op(
													SubmachineTypeLibrary.EVENT_RAISED,
													typeBuilder._void()),
											(Operation it_1) -> {
												typeBuilder
														._body(
																it_1,
																exprBuilder
																		._block(exprBuilder
																				._then(exprBuilder
																						._if(exprBuilder
																								._notEquals(exprBuilder
																										._ref(onEventRaised),
																										exprBuilder
																												._null())),
																						exprBuilder
																								._with(exprBuilder
																										._call(exprBuilder
																												._ref(onEventRaised),
																												typeBuilder
																														._function_apply()),
																										exprBuilder
																												._null()))));
											}));
							// The constructor takes the callback as onEventRaised_ and assigns it
							// to onEventRaised. It has no return type and shares the type's name.
							it.getFeatures().add(
									ObjectExtensions.<Operation> operator_doubleArrow(
											typeBuilder._op(
													SUBMACHINE_CTX_TYPE),
											(Operation it_1) -> {
												final Parameter onEventRaisedParam =
														typeBuilder
																._lambda_param(
																		"onEventRaised_",
																		(Type) typeBuilder
																				._function());
												it_1.getParameters().add(onEventRaisedParam);
												typeBuilder._no_return_type(it_1);
												documentation
														.documentation(
																it_1,
																"Constructor for SumachineContext that implements the interface 'SumachineContextInterface'");
												it_1.setImplementation(exprBuilder
														._block(exprBuilder._assign(exprBuilder._ref(onEventRaised),
																exprBuilder._ref(onEventRaisedParam))));
											}));
						});
					});

	/**
	 * The context member is typed by the context interface and is not const, because
	 * setSubmachineContext assigns it.
	 */
	private ConceptModel.Concept<ExecutionFlow, Property> subMachineContextMemberConcept = ConceptModel
			.<ExecutionFlow, Property> featureConcept(ExecutionFlow.class, Property.class, SUBMACHINE_CONTEXT_MEMBER,
					(ExecutionFlow it) -> {
						return ObjectExtensions.<Property> operator_doubleArrow(
								this.typeBuilder._variable(SUBMACHINE_CONTEXT_MEMBER,
										lib.getSubmachineContextInterface()),
								(Property it_1) -> {
									typeBuilder._public(it_1);
									typeBuilder._synthetic(it_1);
									it_1.setConst(false);
								});
					});

	private ConceptModel.Concept<ExecutionFlow, Operation> runSubmachineCycleConcept = ConceptModel
			.<ExecutionFlow, Operation> featureConcept(ExecutionFlow.class, Operation.class, "runSubmachineCycle",
					(ExecutionFlow owner) -> {
						// Returns true when this cycle changed state. The body runs in this order:
						// begin trace, reset the state-changed flag, run the superstep loop around
						// the microstep, clear in-events when that method exists, end trace, then
						// return based on the flag.
						final Operation result = typeBuilder
								._op(SubmachineTypeLibrary.RUN_SUBMACHINE_CYCLE,
										typeBuilder._boolean());
						return ObjectExtensions.<Operation> operator_doubleArrow(
								result,
								(Operation it) -> {
									typeBuilder._public(it);
									documentation.documentation(it,
											"Performs a 'cycle' step in context of the submachine.");
									final BlockExpression impl = exprBuilder._block();
									final Sequence traceCycleStart = ObjectExtensions
											.<Sequence> operator_doubleArrow(
													sexec._conceptSequence(TRACE_SUBCYCLE_START),
													(Sequence it_1) -> {
														it_1.getSteps().add(sexec._traceBeginRunCycle());
													});
									impl.getExpressions()
											.add(exprBuilder._ref(traceCycleStart));
									// Resetting before the loop makes the returned value reflect
									// only changes recorded during this cycle.
									impl.getExpressions().add(exprBuilder._assign(exprBuilder._ref(superStep.stateChangedProperty(owner)),
											exprBuilder._false()));
									ElementReferenceExpression _xifexpression = null;
									// When the flow has no microstep method, the superstep loop
									// receives null instead of a call.
									boolean _exists = this.sExecExtensions
											.exists(microStep.microStep(owner));
									if (_exists) {
										_xifexpression = exprBuilder
												._call(microStep.microStep(owner));
									}
									else {
										_xifexpression = null;
									}
									final ElementReferenceExpression microStepCall = _xifexpression;
									impl.getExpressions()
											.add(this.superStep._superStepLoop(owner,
													microStepCall));
									// Clearing in-events is skipped when the flow has no such
									// method.
									final Method clearInEvents =
											this.eventProcessing.clearInEvents(owner);
									boolean _notEquals = (clearInEvents != null);
									if (_notEquals) {
										impl.getExpressions()
												.add(exprBuilder._call(this.eventProcessing.clearInEvents(owner)));
									}
									final Sequence traceCycleEnd = ObjectExtensions
											.<Sequence> operator_doubleArrow(
													sexec._conceptSequence(TRACE_SUBCYCLE_END),
													(Sequence it_1) -> {
														it_1.getSteps().add(sexec._traceEndRunCycle());
													});
									impl.getExpressions()
											.add(exprBuilder._ref(traceCycleEnd));
									// Equivalent to: if the state-changed flag is set, return
									// true; otherwise return false.
									final IfExpression ifStateChanged = exprBuilder
											._else(exprBuilder
													._then(exprBuilder
															._if(exprBuilder._ref(superStep.stateChangedProperty(owner))),
															exprBuilder
																	._block(exprBuilder._return(exprBuilder._true()))),
													exprBuilder
															._block(exprBuilder._return(exprBuilder._false())));
									impl.getExpressions().add(ifStateChanged);
									it.setImplementation(impl);
								});
					});

	private ConceptModel.Concept<ExecutionFlow, Operation> enableNextEventConcept = ConceptModel
			.<ExecutionFlow, Operation> featureConcept(ExecutionFlow.class, Operation.class, "enableNextEvent",
					(ExecutionFlow owner) -> {
						// Implements the interface's enableNextEvent with a void result.
						final Operation result = typeBuilder
								._op(SubmachineTypeLibrary.ENABLE_NEXT_EVENT,
										typeBuilder._void());
						return ObjectExtensions.<Operation> operator_doubleArrow(
								result,
								(Operation it) -> {
									typeBuilder._public(it);
									documentation
											.documentation(
													it,
													"Allow the parent to enable processing the next event of the submachine.");
									final BlockExpression impl = exprBuilder._block();
									// With an event queue, the body calls the @nextEvent concept
									// sequence as an operation. Otherwise the body stays empty and
									// the method does nothing.
									if (this.eventQueue.requiresEventQueue(owner)) {
										impl.getExpressions().add(ObjectExtensions
												.<ElementReferenceExpression> operator_doubleArrow(
														exprBuilder._ref(
																sexec._conceptSequence("@nextEvent")),
														(ElementReferenceExpression it_1) -> {
															it_1.setOperationCall(true);
														}));
									}
									it.setImplementation(impl);
								});
					});

	private ConceptModel.Concept<ExecutionFlow, Operation> setSubmachineContextConcept = ConceptModel
			.<ExecutionFlow, Operation> featureConcept(ExecutionFlow.class, Operation.class,
					"setSubmachineContext",
					(ExecutionFlow owner) -> {
						final Operation result = typeBuilder
								._op(SubmachineTypeLibrary.SET_SUBMACHINE_CONTEXT,
										typeBuilder._void());
						return ObjectExtensions.<Operation> operator_doubleArrow(
								result,
								(Operation it) -> {
									// The parameter ctx_ is typed by the context interface. The
									// body assigns it to the member looked up from the owner, so
									// subMachineContextMemberConcept must have been defined for
									// this flow first.
									final Parameter ctxIfaceParam = typeBuilder
											._lambda_param("ctx_",
													typeBuilder
															._typeSpecifier(lib.getSubmachineContextInterface()));
									it.getParameters().add(ctxIfaceParam);
									typeBuilder._public(it);
									documentation.documentation(it, "Sets the parental submachine context.");
									it.setImplementation(exprBuilder._block(exprBuilder._assign(
											exprBuilder._ref(getSubmachineContextMember(owner)),
											exprBuilder._ref(ctxIfaceParam))));
								});
					});

	/**
	 * Type library in package sc that holds the two interfaces shared by owners and submachines,
	 * identified by the URI built from LIBRARY.
	 */
	@Singleton
	public static class SubmachineTypeLibrary
			extends AbstractTypeLibrary {

		public static final String LIBRARY = "create.submachine";
		public static final URI LIBRARY_URI = URI.createURI(LIBRARY);
		public static final String SC_PACKAGE_NAME = "sc";

		public static final String SUBMACHINE_INTERFACE = "SubmachineInterface";
		public static final String RUN_SUBMACHINE_CYCLE = "runSubmachineCycle";
		public static final String ENABLE_NEXT_EVENT = "enableNextEvent";
		public static final String SET_SUBMACHINE_CONTEXT = "setSubmachineContext";

		public static final String SUBMACHINE_CONTEXT_INTERFACE = "SubmachineContextInterface";
		public static final String EVENT_RAISED = "eventRaised";

		@Inject
		@Extension
		protected TypeBuilder typeBuilder;
		@Inject
		@Extension
		protected TypeAnnotations typeAnnotations;

		@Override
		protected com.syvilia.base.types.Package createLibraryPackage() {
			// The context interface is built first because setSubmachineContext on the submachine
			// interface takes it as its subCtxIface parameter. Both interfaces are public
			// reference types added to the package.
			return ObjectExtensions.<com.syvilia.base.types.Package> operator_doubleArrow(typeBuilder._package(SC_PACKAGE_NAME), (com.syvilia.base.types.Package it) -> {
				final ComplexType subMachineContext = ObjectExtensions.<ComplexType> operator_doubleArrow(typeBuilder._complexType(SUBMACHINE_CONTEXT_INTERFACE), (ComplexType it_1) -> {
					typeBuilder._public(it_1);
					typeAnnotations.annotateAsReferenceType(it_1);
					it_1.getFeatures().add(typeBuilder._op(EVENT_RAISED, typeBuilder._void()));
				});
				final ComplexType subMachine = ObjectExtensions.<ComplexType> operator_doubleArrow(typeBuilder._complexType(SUBMACHINE_INTERFACE), (ComplexType it_1) -> {
					typeBuilder._public(it_1);
					typeAnnotations.annotateAsReferenceType(it_1);
					it_1.getFeatures().add(typeBuilder._op(RUN_SUBMACHINE_CYCLE, typeBuilder._boolean()));
					it_1.getFeatures().add(typeBuilder._op(ENABLE_NEXT_EVENT, typeBuilder._void()));
					it_1.getFeatures().add(typeBuilder._param(typeBuilder._op(SET_SUBMACHINE_CONTEXT, typeBuilder._void()),
							"subCtxIface", typeBuilder._typeSpecifier(subMachineContext)));
				});
				it.getMember().add(subMachine);
				it.getMember().add(subMachineContext);
			});
		}

		/**
		 * Searches the package members by name and casts the result; it returns null when no
		 * member has that name.
		 */
		public ComplexType getSubmachineContextInterface() {
			final Functions.Function1<Declaration, Boolean> _function = (Declaration it) -> {
				String _name = it.getName();
				return Boolean.valueOf(Objects.equals(_name, SUBMACHINE_CONTEXT_INTERFACE));
			};
			return ((ComplexType) IterableExtensions.<Declaration> findFirst(getLibraryPackage().getMember(), _function));
		}

		/**
		 * The eventRaised operation of the context interface, found by name among its features.
		 */
		public Operation getSubmachineContextInterfaceEventRaised() {
			final Functions.Function1<Declaration, Boolean> _function = (Declaration it) -> {
				String _name = it.getName();
				return Boolean.valueOf(Objects.equals(_name, SubmachineTypeLibrary.EVENT_RAISED));
			};
			return ((Operation) IterableExtensions.<Declaration> findFirst(
					getSubmachineContextInterface().getFeatures(), _function));
		}

		/**
		 * Found by name among the package members, in the same way as the context interface.
		 */
		public ComplexType getSubmachineInterface() {
			final Functions.Function1<Declaration, Boolean> _function = (Declaration it) -> {
				String _name = it.getName();
				return Boolean.valueOf(Objects.equals(_name, SUBMACHINE_INTERFACE));
			};
			return ((ComplexType) IterableExtensions.<Declaration> findFirst(getLibraryPackage().getMember(), _function));
		}

		/**
		 * Unlike the lookups that search all declarations, this one filters to Operation first, so
		 * the result needs no cast.
		 */
		public Operation getSubmachineInterfaceEnableNextEvent() {
			final Functions.Function1<Operation, Boolean> _function = (Operation it) -> {
				String _name = it.getName();
				return Boolean.valueOf(Objects.equals(_name, SubmachineTypeLibrary.ENABLE_NEXT_EVENT));
			};
			return IterableExtensions.<Operation> findFirst(
					Iterables.<Operation> filter(getSubmachineInterface().getFeatures(), Operation.class),
					_function);
		}

		/**
		 * Same search as getSubmachineInterfaceEnableNextEvent, but for runSubmachineCycle.
		 */
		public Operation getSubmachineInterfaceRunSubmachineCycle() {
			final Functions.Function1<Operation, Boolean> _function = (Operation it) -> {
				String _name = it.getName();
				return Boolean.valueOf(Objects.equals(SubmachineTypeLibrary.RUN_SUBMACHINE_CYCLE, _name));
			};
			return IterableExtensions.<Operation> findFirst(
					Iterables.<Operation> filter(getSubmachineInterface().getFeatures(), Operation.class),
					_function);
		}

		/**
		 * Searches all features of the submachine interface by name and casts the match.
		 */
		public Operation getSubmachineInterfaceSetSubmachineContext() {
			final Functions.Function1<Declaration, Boolean> _function = (Declaration it) -> {
				String _name = it.getName();
				return Boolean.valueOf(Objects.equals(_name, SubmachineTypeLibrary.SET_SUBMACHINE_CONTEXT));
			};
			return ((Operation) IterableExtensions.<Declaration> findFirst(
					getSubmachineInterface().getFeatures(), _function));
		}

		/**
		 * Returns the fixed URI built from LIBRARY.
		 */
		@Override
		public URI getLibraryURI() {
			return LIBRARY_URI;
		}
	}
}
