/*
 * Turns UML state machine vertices into sgraph vertices. transformVertex caches the result per
 * source vertex, hands off to createVertex, which dispatches on runtime type to a _createVertex
 * overload, and then records the origin of the result. States have their own cache, copy their
 * name, transform their sub-regions through the region transformation, and get a textual
 * specification built from entry, internal-transition, do and exit behaviour. Final states are
 * cached and named, and pseudostates are mapped by kind to Entry, Choice, Synchronization or Exit
 * elements. The predicates classify entry and exit points of states, optionally requiring a name.
 */
package com.syvilia.sct.uml2.transformation.impl;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.ChoiceKind;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.EntryKind;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.uml2.transformation.IActionTransformation;
import com.syvilia.sct.uml2.transformation.IRegionTransformation;
import com.syvilia.sct.uml2.transformation.ITransitionTransformation;
import com.syvilia.sct.uml2.transformation.IVertexTransformation;
import com.syvilia.sct.uml2.transformation.logging.ILogger;
import com.syvilia.sct.uml2.transformation.util.StringExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.Behavior;
import org.eclipse.uml2.uml.FinalState;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.Region;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@Singleton
public class DefaultVertexTransformation implements IVertexTransformation {

	/**
	 * Single EMF factory used for every sgraph element this class creates.
	 */
	private final SGraphFactory factory = SGraphFactory.eINSTANCE;

	@Inject
	@Extension
	protected ILogger _iLogger;

	@Inject
	@Extension
	protected IActionTransformation _iActionTransformation;

	@Inject
	@Extension
	protected ITransitionTransformation _iTransitionTransformation;

	@Inject
	@Extension
	protected StringExtension _stringExtension;

	@Inject
	@Extension
	protected IRegionTransformation _iRegionTransformation;

	@Inject
	@Extension
	protected OriginTracing _originTracing;

	@Override
	public Vertex transformVertex(final org.eclipse.uml2.uml.Vertex vertex) {
		// each source vertex is transformed only once; later calls return the cached result
		ArrayList<Object> _newArrayList = CollectionLiterals.<Object>newArrayList(vertex);
		// The key is a one-element list, so lookups rely on the vertex's own equals and hashCode.
		synchronized (this.transformVertexCache) {
			boolean _containsKey = this.transformVertexCache.containsKey(_newArrayList);
			if (_containsKey) {
				return this.transformVertexCache.get(_newArrayList);
			}
			// The created vertex is stored before origin tracing. For a null pseudostate kind, or
			// a kind the switch does not list, createVertex returns null, and that null is what
			// gets cached and returned on later calls.
			Vertex _createVertex = this.createVertex(vertex);
			this.transformVertexCache.put(_newArrayList, _createVertex);
		}
		Vertex _get = this.transformVertexCache.get(_newArrayList);
		this.initTransformVertex(_get, vertex);
		// Returns the cache entry, which is the same object that was just traced.
		return this.transformVertexCache.get(_newArrayList);
	}

	private final HashMap<ArrayList<Object>, Vertex> transformVertexCache = CollectionLiterals
			.<ArrayList<Object>, Vertex>newHashMap();

	private void initTransformVertex(final Vertex it, final org.eclipse.uml2.uml.Vertex vertex) {
		this._originTracing.traceOrigin(it, vertex);
	}

	/**
	 * The State overload has its own cache, so reaching a state through transformVertex or calling
	 * this overload directly yields the same sgraph State. The state is registered before
	 * initCreateVertex runs, and that initialization transforms the nested regions.
	 */
	protected Vertex _createVertex(final State state) {
		ArrayList<Object> _newArrayList = CollectionLiterals.<Object>newArrayList(state);
		synchronized (this.stateCache) {
			boolean _containsKey = this.stateCache.containsKey(_newArrayList);
			if (_containsKey) {
				return this.stateCache.get(_newArrayList);
			}
			com.syvilia.sct.model.sgraph.State _createState = this.factory.createState();
			this.stateCache.put(_newArrayList, _createState);
		}
		com.syvilia.sct.model.sgraph.State it = ((com.syvilia.sct.model.sgraph.State) this.stateCache
				.get(_newArrayList));
		this.initCreateVertex(it, state);
		return this.stateCache.get(_newArrayList);
	}

	private final HashMap<ArrayList<Object>, Vertex> stateCache = CollectionLiterals
			.<ArrayList<Object>, Vertex>newHashMap();

	private void initCreateVertex(final com.syvilia.sct.model.sgraph.State it, final State state) {
		String _name = state.getName();
		it.setName(_name);
		// Each UML sub-region is transformed by the region transformation and appended in source
		// order.
		EList<Region> _regions = state.getRegions();
		final Consumer<Region> _function = new Consumer<Region>() {
			@Override
			public void accept(final Region region) {
				EList<com.syvilia.sct.model.sgraph.Region> _regions = it.getRegions();
				com.syvilia.sct.model.sgraph.Region _transformRegion = DefaultVertexTransformation.this._iRegionTransformation
						.transformRegion(region);
				_regions.add(_transformRegion);
			}
		};
		_regions.forEach(_function);
		String _transformActions = this.transformActions(state);
		String _makeNullIfEmpty = this._stringExtension.makeNullIfEmpty(_transformActions);
		it.setSpecification(_makeNullIfEmpty);
	}

	/**
	 * Builds the state's specification text from four parts in fixed order: entry behaviour,
	 * internal transitions, do activity and exit behaviour. A behaviour is transformed only when
	 * it is present. Each part is passed through makeNullIfEmpty, and only non-null parts are
	 * written to the result.
	 */
	public String transformActions(final State state) {
		String _xblockexpression = null;
		{
			String resultString = null;
			StringConcatenation _builder = new StringConcatenation();
			Behavior _entry = state.getEntry();
			String _transformAction = null;
			if (_entry != null) {
				_transformAction = this._iActionTransformation.transformAction(_entry);
			}
			_builder.append(_transformAction);
			final String entryString = this._stringExtension.makeNullIfEmpty(_builder);
			StringConcatenation _builder_1 = new StringConcatenation();
			String _transformInternalTransition = this.transformInternalTransition(state);
			_builder_1.append(_transformInternalTransition);
			final String reactionString = this._stringExtension.makeNullIfEmpty(_builder_1);
			StringConcatenation _builder_2 = new StringConcatenation();
			Behavior _doActivity = state.getDoActivity();
			String _transformAction_1 = null;
			if (_doActivity != null) {
				_transformAction_1 = this._iActionTransformation.transformAction(_doActivity);
			}
			_builder_2.append(_transformAction_1);
			final String doString = this._stringExtension.makeNullIfEmpty(_builder_2);
			StringConcatenation _builder_3 = new StringConcatenation();
			Behavior _exit = state.getExit();
			String _transformAction_2 = null;
			if (_exit != null) {
				_transformAction_2 = this._iActionTransformation.transformAction(_exit);
			}
			_builder_3.append(_transformAction_2);
			final String exitString = this._stringExtension.makeNullIfEmpty(_builder_3);
			StringConcatenation _builder_4 = new StringConcatenation();
			{
				// The entry, do and exit parts are prefixed with the keywords "entry", "oncycle"
				// and "exit". Each keyword is followed directly by the transformed text, with no
				// separator added here. Internal transitions are written without a keyword.
				if ((entryString != null)) {
					_builder_4.append("entry");
					_builder_4.append(entryString);
					_builder_4.newLineIfNotEmpty();
				}
			}
			{
				if ((reactionString != null)) {
					_builder_4.append(reactionString);
					_builder_4.newLineIfNotEmpty();
				}
			}
			{
				if ((doString != null)) {
					_builder_4.append("oncycle");
					_builder_4.append(doString);
					_builder_4.newLineIfNotEmpty();
				}
			}
			{
				// The exit part comes last and gets no line break. For a state with only entry and
				// exit parts, the result is the "entry" line followed by "exit" and the exit text.
				if ((exitString != null)) {
					_builder_4.append("exit");
					_builder_4.append(exitString);
				}
			}
			resultString = _builder_4.toString();
			_xblockexpression = resultString;
		}
		return _xblockexpression;
	}

	/**
	 * Final states use their own cache, with the same register-then-initialize order as ordinary
	 * states.
	 */
	protected Vertex _createVertex(final FinalState finalState) {
		ArrayList<Object> _newArrayList = CollectionLiterals.<Object>newArrayList(finalState);
		synchronized (this.finalStateCache) {
			boolean _containsKey = this.finalStateCache.containsKey(_newArrayList);
			if (_containsKey) {
				return this.finalStateCache.get(_newArrayList);
			}
			com.syvilia.sct.model.sgraph.FinalState _createFinalState = this.factory.createFinalState();
			this.finalStateCache.put(_newArrayList, _createFinalState);
		}
		com.syvilia.sct.model.sgraph.FinalState it = ((com.syvilia.sct.model.sgraph.FinalState) this.finalStateCache
				.get(_newArrayList));
		this.initCreateVertexFinal(it, finalState);
		return this.finalStateCache.get(_newArrayList);
	}

	private final HashMap<ArrayList<Object>, Vertex> finalStateCache = CollectionLiterals
			.<ArrayList<Object>, Vertex>newHashMap();

	private void initCreateVertexFinal(final com.syvilia.sct.model.sgraph.FinalState it, final FinalState finalState) {
		String _name = finalState.getName();
		String _makeNullIfEmpty = null;
		// A null name stays null; a non-null name goes through makeNullIfEmpty before it is set.
		if (_name != null) {
			_makeNullIfEmpty = this._stringExtension.makeNullIfEmpty(_name);
		}
		it.setName(_makeNullIfEmpty);
	}

	/**
	 * Pseudostates are not cached here; their only caching is in transformVertex. A null kind, or
	 * a kind the switch does not list, leaves the result null.
	 */
	protected Vertex _createVertex(final Pseudostate pseudoState) {
		com.syvilia.sct.model.sgraph.Pseudostate _xblockexpression = null;
		{
			com.syvilia.sct.model.sgraph.Pseudostate sPS = null;
			PseudostateKind _kind = pseudoState.getKind();
			if (_kind != null) {
				switch (_kind) {
				// An initial pseudostate becomes an Entry of kind INITIAL. Unlike every other
				// case, its name is not copied.
				case INITIAL_LITERAL:
					sPS = this.createEntry(EntryKind.INITIAL);
					break;
				// Join and fork both map to a Synchronization; the two cases differ only in the
				// source kind.
				case JOIN_LITERAL:
					Synchronization _createSynchronization = this.factory.createSynchronization();
					sPS = _createSynchronization;
					String _name = pseudoState.getName();
					String _makeNullIfEmpty = null;
					if (_name != null) {
						_makeNullIfEmpty = this._stringExtension.makeNullIfEmpty(_name);
					}
					sPS.setName(_makeNullIfEmpty);
					break;
				case FORK_LITERAL:
					Synchronization _createSynchronization_1 = this.factory.createSynchronization();
					sPS = _createSynchronization_1;
					String _name_1 = pseudoState.getName();
					String _makeNullIfEmpty_1 = null;
					if (_name_1 != null) {
						_makeNullIfEmpty_1 = this._stringExtension.makeNullIfEmpty(_name_1);
					}
					sPS.setName(_makeNullIfEmpty_1);
					break;
				// A junction maps to a STATIC Choice, while the choice case below maps to a
				// DYNAMIC Choice.
				case JUNCTION_LITERAL:
					Choice _createChoice = this.createChoice(ChoiceKind.STATIC);
					sPS = _createChoice;
					String _name_2 = pseudoState.getName();
					String _makeNullIfEmpty_2 = null;
					if (_name_2 != null) {
						_makeNullIfEmpty_2 = this._stringExtension.makeNullIfEmpty(_name_2);
					}
					sPS.setName(_makeNullIfEmpty_2);
					break;
				case CHOICE_LITERAL:
					Choice _createChoice_1 = this.createChoice(ChoiceKind.DYNAMIC);
					sPS = _createChoice_1;
					String _name_3 = pseudoState.getName();
					String _makeNullIfEmpty_3 = null;
					if (_name_3 != null) {
						_makeNullIfEmpty_3 = this._stringExtension.makeNullIfEmpty(_name_3);
					}
					sPS.setName(_makeNullIfEmpty_3);
					break;
				case SHALLOW_HISTORY_LITERAL:
					Entry _createEntry = this.createEntry(EntryKind.SHALLOW_HISTORY);
					sPS = _createEntry;
					String _name_4 = pseudoState.getName();
					String _makeNullIfEmpty_4 = null;
					if (_name_4 != null) {
						_makeNullIfEmpty_4 = this._stringExtension.makeNullIfEmpty(_name_4);
					}
					sPS.setName(_makeNullIfEmpty_4);
					break;
				case DEEP_HISTORY_LITERAL:
					Entry _createEntry_1 = this.createEntry(EntryKind.DEEP_HISTORY);
					sPS = _createEntry_1;
					String _name_5 = pseudoState.getName();
					String _makeNullIfEmpty_5 = null;
					if (_name_5 != null) {
						_makeNullIfEmpty_5 = this._stringExtension.makeNullIfEmpty(_name_5);
					}
					sPS.setName(_makeNullIfEmpty_5);
					break;
				// Entry points also become INITIAL entries. An info message records this mapping,
				// and a warning is logged when the name is null or empty, but the Entry is
				// returned either way.
				case ENTRY_POINT_LITERAL:
					Entry _createEntry_2 = this.createEntry(EntryKind.INITIAL);
					sPS = _createEntry_2;
					String _name_6 = pseudoState.getName();
					String _makeNullIfEmpty_6 = null;
					if (_name_6 != null) {
						_makeNullIfEmpty_6 = this._stringExtension.makeNullIfEmpty(_name_6);
					}
					sPS.setName(_makeNullIfEmpty_6);
					this._iLogger.logInfo(pseudoState,
							"uml2:PseudoState of kind \'ENTRY_POINT_LITERAL\' is transformed to an sct:Entry of kind 'INITIAL'.");
					String _name_7 = pseudoState.getName();
					boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(_name_7);
					if (_isNullOrEmpty) {
						this._iLogger.logWarning(pseudoState,
								"uml2:PseudoState of kind \'ENTRY_POINT_LITERAL\' has to have a name");
					}
					break;
				case EXIT_POINT_LITERAL:
					Exit _createExit = this.factory.createExit();
					sPS = _createExit;
					String _name_8 = pseudoState.getName();
					String _makeNullIfEmpty_7 = null;
					if (_name_8 != null) {
						_makeNullIfEmpty_7 = this._stringExtension.makeNullIfEmpty(_name_8);
					}
					sPS.setName(_makeNullIfEmpty_7);
					break;
				// A terminate pseudostate is mapped to an Exit in the same way as an exit point,
				// and a warning is logged against the source element.
				case TERMINATE_LITERAL:
					Exit _createExit_1 = this.factory.createExit();
					sPS = _createExit_1;
					String _name_9 = pseudoState.getName();
					String _makeNullIfEmpty_8 = null;
					if (_name_9 != null) {
						_makeNullIfEmpty_8 = this._stringExtension.makeNullIfEmpty(_name_9);
					}
					sPS.setName(_makeNullIfEmpty_8);
					this._iLogger.logWarning(pseudoState,
							"uml2:PseudoState of kind \'Terminal\' is not transformed!");
					break;
				default:
					break;
				}
			}
			_xblockexpression = (sPS);
		}
		return _xblockexpression;
	}

	/**
	 * Returns a new Choice of the given kind on every call; nothing is cached.
	 */
	public Choice createChoice(final ChoiceKind choiceKind) {
		Choice _xblockexpression = null;
		{
			Choice choice = this.factory.createChoice();
			choice.setKind(choiceKind);
			_xblockexpression = (choice);
		}
		return _xblockexpression;
	}

	/**
	 * Returns a new Entry of the given kind on every call, like createChoice.
	 */
	public Entry createEntry(final EntryKind entryKind) {
		Entry _xblockexpression = null;
		{
			Entry entry = this.factory.createEntry();
			entry.setKind(entryKind);
			_xblockexpression = (entry);
		}
		return _xblockexpression;
	}

	/**
	 * Returns true only for an entry-point pseudostate whose containing region has an owning
	 * state. Every other vertex returns false, including an entry point whose region has no owning
	 * state.
	 */
	public boolean isEntry(final org.eclipse.uml2.uml.Vertex vertex) {
		boolean _switchResult = false;
		boolean _matched = false;
		if (vertex instanceof Pseudostate) {
			PseudostateKind _kind = ((Pseudostate) vertex).getKind();
			if (_kind != null) {
				switch (_kind) {
				case ENTRY_POINT_LITERAL:
					_matched = true;
					// Precondition: the entry point must have a containing region, because the
					// result of getContainer is dereferenced directly.
					State _state = ((Pseudostate) vertex).getContainer().getState();
					boolean _tripleNotEquals = (_state != null);
					if (_tripleNotEquals) {
						return true;
					}
					break;
				default:
					break;
				}
			}
		}
		// When no case matched, the method returns false here. When the entry-point case matched
		// but no owning state exists, it falls through to the false initial value.
		if (!_matched) {
			return false;
		}
		return _switchResult;
	}

	/**
	 * Mirror of isEntry for exit points: returns true only for an exit-point pseudostate whose
	 * containing region has an owning state.
	 */
	public boolean isExit(final org.eclipse.uml2.uml.Vertex vertex) {
		boolean _switchResult = false;
		boolean _matched = false;
		if (vertex instanceof Pseudostate) {
			PseudostateKind _kind = ((Pseudostate) vertex).getKind();
			if (_kind != null) {
				switch (_kind) {
				case EXIT_POINT_LITERAL:
					_matched = true;
					State _state = ((Pseudostate) vertex).getContainer().getState();
					boolean _tripleNotEquals = (_state != null);
					if (_tripleNotEquals) {
						return true;
					}
					break;
				default:
					break;
				}
			}
		}
		if (!_matched) {
			return false;
		}
		return _switchResult;
	}

	/**
	 * Adds to isEntry the condition that the name is neither null nor empty. For example, an entry
	 * point named "" inside a state returns false.
	 */
	public boolean isNamedEntry(final org.eclipse.uml2.uml.Vertex vertex) {
		boolean _switchResult = false;
		boolean _and = false;
		boolean _isEntry = this.isEntry(vertex);
		if (!_isEntry) {
			_and = false;
		} else {
			String _name = vertex.getName();
			boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(_name);
			boolean _not = (!_isNullOrEmpty);
			_and = _not;
		}
		if (_and) {
			return true;
		}
		return _switchResult;
	}

	/**
	 * Adds to isExit the condition that the name is neither null nor empty.
	 */
	public boolean isNamedExit(final org.eclipse.uml2.uml.Vertex vertex) {
		boolean _switchResult = false;
		boolean _and = false;
		boolean _isExit = this.isExit(vertex);
		if (!_isExit) {
			_and = false;
		} else {
			String _name = vertex.getName();
			boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(_name);
			boolean _not = (!_isNullOrEmpty);
			_and = _not;
		}
		if (_and) {
			return true;
		}
		return _switchResult;
	}

	/**
	 * Collects the transitions of the state's containing region that the transition transformation
	 * classifies as internal and whose source and target are both this state. It then converts
	 * that list, which may be empty, into specification text.
	 */
	public String transformInternalTransition(final State state) {
		String _xblockexpression = null;
		{
			// internal transitions start and end at the given state
			final Functions.Function1<Transition, Boolean> _function = new Functions.Function1<Transition, Boolean>() {
				@Override
				public Boolean apply(final Transition t) {
					// Objects.equal accepts a null source or target, so such transitions are
					// excluded rather than failing.
					return Boolean.valueOf((DefaultVertexTransformation.this._iTransitionTransformation
							.isInternalTransition(t)
							&& Objects.equal(t.getSource(), state) && Objects.equal(t.getTarget(), state)));
				}
			};
			final Iterable<Transition> filteredTransitions = IterableExtensions
					.<Transition>filter(state.getContainer().getTransitions(), _function);
			String _transformInternalSpecification = this._iTransitionTransformation
					.transformInternalSpecification(IterableExtensions.<Transition>toList(filteredTransitions));
			_xblockexpression = (_transformInternalSpecification);
		}
		return _xblockexpression;
	}

	/**
	 * Dispatches on runtime type. FinalState is tested before State because in UML2 FinalState is
	 * a subtype of State and would otherwise be handled as an ordinary state. Any other vertex
	 * type raises IllegalArgumentException, and the message lists the argument.
	 */
	public Vertex createVertex(final org.eclipse.uml2.uml.Vertex finalState) {
		if (finalState instanceof FinalState) {
			return _createVertex((FinalState)finalState);
		} else if (finalState instanceof Pseudostate) {
			return _createVertex((Pseudostate)finalState);
		} else if (finalState instanceof State) {
			return _createVertex((State)finalState);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(finalState).toString());
		}
	}
}
