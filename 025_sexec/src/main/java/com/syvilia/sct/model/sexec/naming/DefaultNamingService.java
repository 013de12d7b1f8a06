package com.syvilia.sct.model.sexec.naming;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionNode;
import com.syvilia.sct.model.sexec.ExecutionScope;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Reaction;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;

/**
 * Names elements after their place in the statechart: a state by its regions and states from the
 * top (<code>main_region_A</code>), a step by its role and its state (<code>enterSequence_main_region_A</code>,
 * <code>check_main_region_A_tr0</code>), a react method by its state. Names that would clash get a
 * number.
 */
public class DefaultNamingService implements INamingService {

	@Inject
	protected SExecExtensions sExecExtensions;

	@Inject
	protected OriginTracing originTracing;

	protected char separator = '_';

	/**
	 * Maps each registered element to its unique name; usedNames holds every name handed out, so
	 * registration order decides who gets a number.
	 */
	protected final Map<NamedElement, String> names = new HashMap<>();

	protected final Set<String> usedNames = new HashSet<>();

	@Override
	public void initializeNamingService(ExecutionFlow flow) {
		// Both maps are reset, so one instance can be initialized again for another flow.
		names.clear();
		usedNames.clear();
		// States are registered first, so they keep unnumbered names. Steps come next and methods
		// last.
		for (ExecutionState state : flow.getStates()) {
			register(state, stateName(state));
		}
		for (EObject element : (Iterable<EObject>) () -> EcoreUtil.getAllContents(flow, true)) {
			// The containsKey check stops an element from being registered twice, which would use
			// up a second name.
			if (element instanceof Step && !names.containsKey(element)) {
				register((Step) element, stepName((Step) element));
			}
		}
		for (Object feature : flow.getFeatures()) {
			if (feature instanceof Method) {
				register((Method) feature, methodName((Method) feature));
			}
		}
	}

	@Override
	public void initializeNamingService(Statechart statechart) {
		names.clear();
		usedNames.clear();
		for (EObject element : (Iterable<EObject>) () -> EcoreUtil.getAllContents(statechart, true)) {
			if (element instanceof RegularState) {
				register((RegularState) element, vertexName((RegularState) element));
			}
		}
	}

	protected void register(NamedElement element, String name) {
		// Names are compared after conversion, so "a b" and "a_b" clash.
		String unique = asIdentifier(name);
		// A clash appends the first free index: "main_region_A" becomes "main_region_A_0", then
		// "main_region_A_1".
		if (usedNames.contains(unique)) {
			int index = 0;
			while (usedNames.contains(unique + separator + index)) {
				index++;
			}
			unique = unique + separator + index;
		}
		usedNames.add(unique);
		names.put(element, unique);
	}

	@Override
	public String getShortName(NamedElement element) {
		String name = names.get(element);
		if (name != null) {
			return name;
		}
		// A name computed here is neither recorded nor made unique.
		if (element instanceof ExecutionState) {
			return asIdentifier(stateName((ExecutionState) element));
		}
		if (element instanceof RegularState) {
			return asIdentifier(vertexName((RegularState) element));
		}
		if (element instanceof Step) {
			return asIdentifier(stepName((Step) element));
		}
		if (element instanceof Method) {
			return asIdentifier(methodName((Method) element));
		}
		return asIdentifier(element.getName());
	}

	protected String stateName(ExecutionState state) {
		return state.getSourceElement() instanceof Vertex ? vertexName((Vertex) state.getSourceElement()) : state.getName();
	}

	/**
	 * The names of the regions and states from the top down to the vertex.
	 */
	protected String vertexName(Vertex vertex) {
		// A vertex without a name contributes an empty last segment.
		StringBuilder name = new StringBuilder(vertex.getName() == null ? "" : vertex.getName());
		Region region = vertex.getParentRegion();
		// The loop climbs region, owning vertex, that vertex's region and so on, until a region's
		// composite is no vertex. State A in region r of state S in main_region gives
		// "main_region_S_r_A".
		while (region != null) {
			name.insert(0, region.getName() + separator);
			if (region.getComposite() instanceof Vertex) {
				Vertex parent = (Vertex) region.getComposite();
				name.insert(0, parent.getName() + separator);
				region = parent.getParentRegion();
			} else {
				region = null;
			}
		}
		return name.toString();
	}

	/**
	 * The step's role prefix and the name of the element it belongs to.
	 */
	protected String stepName(Step step) {
		String prefix = prefix(step, separator);
		String owner = ownerName(step);
		if (prefix.isEmpty()) {
			// A step with no role uses its own name plus the owner's name, or the owner's name
			// alone when it has no name.
			return step.getName() != null && !step.getName().isEmpty() ? step.getName() + separator + owner : owner;
		}
		return owner.isEmpty() ? prefix : prefix + separator + owner;
	}

	protected String ownerName(Step step) {
		EObject container = step.eContainer();
		// The nearest container of one of these kinds decides the name. A step that lies directly
		// in the flow gets no owner name.
		while (container != null) {
			if (container instanceof Reaction) {
				Reaction reaction = (Reaction) container;
				return reaction.getName() == null ? "" : reaction.getName();
			}
			if (container instanceof ExecutionState) {
				return stateName((ExecutionState) container);
			}
			if (container instanceof ExecutionFlow) {
				return "";
			}
			if (container instanceof ExecutionScope || container instanceof ExecutionNode) {
				return ((NamedElement) container).getName();
			}
			if (container instanceof Method) {
				return methodName((Method) container);
			}
			container = container.eContainer();
		}
		return "";
	}

	/**
	 * The prefix of the step's role, e.g. "enterSequence", "check" or "react"; empty for other
	 * steps.
	 */
	protected String prefix(Step it, char separator) {
		// The checks are ordered and the first match wins, so a step that fits several roles takes
		// the earliest one.
		if (sExecExtensions.isCheckFunction(it)) {
			return "check";
		}
		if (sExecExtensions.isEntryAction(it)) {
			return "entryAction";
		}
		if (sExecExtensions.isExitAction(it)) {
			return "exitAction";
		}
		if (sExecExtensions.isEffect(it)) {
			return "effect";
		}
		if (sExecExtensions.isEnterSequence(it)) {
			return "enterSequence";
		}
		if (sExecExtensions.isDeepEnterSequence(it)) {
			return "deepEnterSequence";
		}
		if (sExecExtensions.isShallowEnterSequence(it)) {
			return "shallowEnterSequence";
		}
		if (sExecExtensions.isExitSequence(it)) {
			return "exitSequence";
		}
		if (sExecExtensions.isReactSequence(it)) {
			return "react";
		}
		return "";
	}

	/**
	 * A method's name; a react method also names its state.
	 */
	protected String methodName(Method method) {
		// A method traced to a state is prefixed with the state's name, e.g.
		// "main_region_A_react".
		Object origin = originTracing.origin(method);
		if (origin instanceof ExecutionState) {
			return stateName((ExecutionState) origin) + separator + method.getName();
		}
		return method.getName();
	}

	@Override
	public String asIdentifier(String name) {
		// A null name stays null.
		if (name == null) {
			return null;
		}
		StringBuilder identifier = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// '$' is replaced even though Java allows it, e.g. "a-b$c" becomes "a_b_c".
			identifier.append(Character.isJavaIdentifierPart(c) && c != '$' ? c : separator);
		}
		// A leading digit gets the separator in front, e.g. "1st" becomes "_1st".
		if (identifier.length() > 0 && Character.isDigit(identifier.charAt(0))) {
			identifier.insert(0, separator);
		}
		return identifier.toString();
	}

	@Override
	public String asEscapedIdentifier(String name) {
		String identifier = asIdentifier(name);
		// A keyword gets the separator appended, e.g. "if" becomes "if_" when isKeyword says so.
		return isKeyword(identifier) ? identifier + separator : identifier;
	}

	/**
	 * No keywords by default; a target language's service names its own.
	 */
	@Override
	public boolean isKeyword(String name) {
		return false;
	}
}
