/*
 * Builds the qualified names that the SCXML generator gives to statechart model elements.
 * getFullyQualifiedName picks an overload by the element's runtime type, and the injected
 * SimpleNameProvider supplies the base names. Events and properties are prefixed with their
 * container's name. Regions and other elements keep their own name with whitespace turned into
 * underscores. Pseudo-states are numbered by uniqueForRegion, and time event specs are named from
 * their enclosing state and their position. uniqueForRegion calls back into the dispatcher for the
 * enclosing state and region, so the names nest.
 */
package com.syvilia.sct.generator.scxml;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.Reaction;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.naming.SimpleNameProvider;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class SCXMLNameProvider extends IQualifiedNameProvider.AbstractImpl implements IQualifiedNameProvider {
	/**
	 * Supplies the base names that every overload here reads or falls back to, so it must be
	 * injected before any name is requested.
	 */
	@Inject
	protected SimpleNameProvider delegate;
	
	/**
	 * uniqueForRegion adds the vertex index to these prefixes, so the third Choice in a region
	 * ends in "choice_2". _SYNC_NAME has no underscore and gives "sync0".
	 */
	private final static String _CHOICE_NAME = "choice_";
	private final static String _ENTRY_NAME = "entry_";
	private final static String _EXIT_NAME = "exit_";
	public final static String _FINAL_STATE_NAME = "final_";
	private final static String _SYNC_NAME = "sync";
	private final static String _TIME_EVENT = "_timeEvent_";
	
	protected QualifiedName _getFullyQualifiedName(Event it) {
		return this.scopeQualifiedName(it);
	}
	
	protected QualifiedName _getFullyQualifiedName(Property it) {
		return this.scopeQualifiedName(it);
	}

	/**
	 * If the container has a name, the result is that name followed by the declaration's name, so
	 * interface "iface" and event "go" give iface.go. Otherwise only the declaration's own name is
	 * returned.
	 */
	protected QualifiedName scopeQualifiedName(Declaration it) {
		QualifiedName result = null;

		QualifiedName scope = delegate.getFullyQualifiedName(it.eContainer());

		if (scope != null) {
			return scope.append(delegate.getFullyQualifiedName(it));
		} else {
			result = delegate.getFullyQualifiedName(it);
		}
		return result;
	}
	
	/**
	 * Catch-all for elements with no dedicated overload, State among them. A delegate name of " My
	 * State " becomes the single segment "My_State". The whole trimmed string becomes one segment,
	 * even if the delegate name had several. Returns null when the delegate yields no name.
	 */
	protected QualifiedName _getFullyQualifiedName(EObject it) {
		QualifiedName result = null;

		QualifiedName parentFqn = delegate.getFullyQualifiedName(it);

		if (parentFqn == null) {
			return null;
		}

		result = QualifiedName
				.create(parentFqn.toString().trim().replaceAll("\\s+", "_"));

		return result;
	}
	
	/**
	 * Final states are always numbered by position, and any name they carry is ignored.
	 */
	protected QualifiedName _getFullyQualifiedName(FinalState state) {
		return uniqueForRegion(state, FinalState.class, _FINAL_STATE_NAME);
	}

	protected QualifiedName _getFullyQualifiedName(Synchronization it) {
		return uniqueForRegion(it, Synchronization.class, _SYNC_NAME);
	}

	protected QualifiedName _getFullyQualifiedName(Choice it) {
		return uniqueForRegion(it, Choice.class, _CHOICE_NAME);
	}

	/**
	 * A named exit keeps its delegate name. Only unnamed exits get a positional "exit_N" name.
	 */
	protected QualifiedName _getFullyQualifiedName(Exit it) {
		QualifiedName result = delegate.getFullyQualifiedName(it);
		QualifiedName fqn = null;
		if (result == null) {
			fqn = uniqueForRegion(it, Exit.class, _EXIT_NAME);
		} else {
			fqn = result;
		}
		return fqn;
	}

	/**
	 * Entries follow the same rule as exits, with the "entry_" prefix.
	 */
	protected QualifiedName _getFullyQualifiedName(Entry it) {
		QualifiedName result = delegate.getFullyQualifiedName(it);
		QualifiedName fqn = null;
		if (result == null) {
			fqn = uniqueForRegion(it, Entry.class, _ENTRY_NAME);
		} else {
			fqn = result;
		}
		return fqn;
	}

	protected QualifiedName _getFullyQualifiedName(TimeEventSpec it) {
	  	QualifiedName result = null;
	    
	    Transition transition = EcoreUtil2.<Transition>getContainerOfType(it, Transition.class);
	    // The nearest enclosing State supplies the base name, and for transitions also the list
	    // the transition index comes from.
	    State state = EcoreUtil2.<State>getContainerOfType(it, State.class);
	    String stateName = state.getName();
	    String suffix = null;
	    // A time event on the second outgoing transition of the state adds "_t_1". Events in local
	    // reactions add nothing.
	    if ((transition != null)) {
	      EList<Transition> _outgoingTransitions = state.getOutgoingTransitions();
	      int transitionIndex = _outgoingTransitions.indexOf(transition);
	      suffix = ("_t_" + Integer.valueOf(transitionIndex));
	    } else {
	      suffix = "";
	    }
	    String name = (stateName + suffix);
	    int eventIndex = 0;
	    // On a transition, the index counts time events inside that transition only, in document
	    // order. Otherwise it counts across all of the state's local reactions, joined in their
	    // list order.
	    if ((transition != null)) {
	      Iterator<EObject> _eAllContents = transition.eAllContents();
	      Iterator<TimeEventSpec> _filter = Iterators.<TimeEventSpec>filter(_eAllContents, TimeEventSpec.class);
	      List<TimeEventSpec> _list = IteratorExtensions.<TimeEventSpec>toList(_filter);
	      eventIndex = _list.indexOf(it);
	    } else {
	      final Functions.Function1<Reaction, Iterable<TimeEventSpec>> _function = new Functions.Function1<Reaction, Iterable<TimeEventSpec>>() {
	        @Override
	        public Iterable<TimeEventSpec> apply(final Reaction lr) {
	          TreeIterator<EObject> _eAllContents = lr.eAllContents();
	          List<EObject> _list = IteratorExtensions.<EObject>toList(_eAllContents);
	          return Iterables.<TimeEventSpec>filter(_list, TimeEventSpec.class);
	        }
	      };
	      List<Iterable<TimeEventSpec>> _map = ListExtensions.<Reaction, Iterable<TimeEventSpec>>map(state.getLocalReactions(), _function);
	      Iterable<TimeEventSpec> _concat = Iterables.<TimeEventSpec>concat(_map);
	      List<TimeEventSpec> _list = IterableExtensions.<TimeEventSpec>toList(_concat);
	      eventIndex = _list.indexOf(it);
	    }
	    final int index = eventIndex;
	    // The first outgoing transition of state "A" with one time event gives
	    // "A_t_0_timeEvent_0". The second time event in the local reactions of "B" gives
	    // "B_timeEvent_1".
	    result = QualifiedName.create((((name + _TIME_EVENT) + Integer.valueOf(index))));
	    
	    return  result;
	}
	
	protected QualifiedName _getFullyQualifiedName(Region ele) {
		boolean nameEmpty = StringExtensions.isNullOrEmpty(ele.getName());
		// An unnamed region inside a composite element is named by its index in that element's
		// regions, so the first one becomes "_r0".
		if (nameEmpty) {
			EObject container = ele.eContainer();
			if (container instanceof CompositeElement) {
				EObject containerAgain = ele.eContainer();
				CompositeElement parent = ((CompositeElement)containerAgain);
				int index = parent.getRegions().indexOf(ele);
				if (index != (-1)) {
					return QualifiedName.create(("_r" + Integer.valueOf(index)));
				}
			}
		}
		// Named regions get the same whitespace-to-underscore treatment as the catch-all overload.
		return QualifiedName.create(
				ele.getName().trim().replaceAll("\\s+", "_"));
	}

	
	/**
	 * The index counts only vertices of the given type within the parent region, so choices and
	 * final states are numbered separately. When the region belongs to a State, that state's name
	 * comes first. When the composite is orthogonal, the region's name is added too. For example,
	 * the second Choice in region "main" of an orthogonal state "S" gives S.main.choice_1.
	 */
	public QualifiedName uniqueForRegion(final Vertex v, final Class<?> type, final String prefix) {
		CompositeElement _composite = v.getParentRegion().getComposite();
		Iterable<?> _filter = Iterables.filter(v.getParentRegion().getVertices(), type);
		List<?> _list = IterableExtensions.toList(_filter);
		int index = _list.indexOf(v);
		QualifiedName scopeFqn = null;
		if ((_composite instanceof State)) {
			scopeFqn = this.getFullyQualifiedName(_composite);
		} else {
			scopeFqn = QualifiedName.EMPTY;
		}
		QualifiedName fqn = scopeFqn;
		boolean _isOrthogonal = _composite.isOrthogonal();
		if (_isOrthogonal) {
			QualifiedName _fullyQualifiedName = this.getFullyQualifiedName(v.getParentRegion());
			fqn = fqn.append(_fullyQualifiedName);
		}
		return fqn.append((prefix + Integer.valueOf(index)));
	}
	
	/**
	 * Checks run in the listed order and the first match wins, so an element matching several of
	 * these types takes the earliest branch. Any other non-null element falls through to the
	 * catch-all overload.
	 */
	@Override
	@XbaseGenerated
	public QualifiedName getFullyQualifiedName(final EObject it) {
		if (it instanceof Event) {
			return _getFullyQualifiedName((Event)it);
		} else if (it instanceof Property) {
			return _getFullyQualifiedName((Property)it);
		} else if (it instanceof Choice) {
			return _getFullyQualifiedName((Choice)it);
		} else if (it instanceof Entry) {
			return _getFullyQualifiedName((Entry)it);
		} else if (it instanceof Exit) {
			return _getFullyQualifiedName((Exit)it);
		} else if (it instanceof FinalState) {
			return _getFullyQualifiedName((FinalState)it);
		} else if (it instanceof Synchronization) {
			return _getFullyQualifiedName((Synchronization)it);
		} else if (it instanceof TimeEventSpec) {
			return _getFullyQualifiedName((TimeEventSpec)it);
		} else if (it instanceof Region) {
			return _getFullyQualifiedName((Region)it);
		} else if (it != null) {
			return _getFullyQualifiedName(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it).toString());
		}
	}
}
