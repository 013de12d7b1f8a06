package com.syvilia.sct.model.stext.validation;

import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.stext.stext.EntryPointSpec;
import com.syvilia.sct.model.stext.stext.ExitPointSpec;
import com.syvilia.sct.model.stext.stext.StextPackage;

import java.util.Objects;

import org.eclipse.xtext.validation.Check;

/**
 * "# >name" enters the transition's target through an entry of that name, "# name>" leaves the
 * source through an exit of that name: the composite state must have it.
 */
public class EntryExitPointValidator extends STextBaseValidator {

	public static final String ENTRY_POINT_UNKNOWN_MSG = "The target of the transition has no entry named '%s'.";
	public static final String ENTRY_POINT_UNKNOWN_CODE = "EntryPointUnknown";

	public static final String EXIT_POINT_UNKNOWN_MSG = "The source of the transition has no exit named '%s'.";
	public static final String EXIT_POINT_UNKNOWN_CODE = "ExitPointUnknown";

	@Check
	public void checkEntryPoint(EntryPointSpec spec) {
		// Only specs on a transition are checked, since only a transition has a target to look in.
		if (spec.eContainer() instanceof Transition
				&& !hasVertex(((Transition) spec.eContainer()).getTarget(), Entry.class, spec.getEntrypoint())) {
			// The error is placed on the entry name itself.
			error(String.format(ENTRY_POINT_UNKNOWN_MSG, spec.getEntrypoint()), spec, StextPackage.Literals.ENTRY_POINT_SPEC__ENTRYPOINT,
					ENTRY_POINT_UNKNOWN_CODE);
		}
	}

	@Check
	public void checkExitPoint(ExitPointSpec spec) {
		if (spec.eContainer() instanceof Transition
				&& !hasVertex(((Transition) spec.eContainer()).getSource(), Exit.class, spec.getExitpoint())) {
			error(String.format(EXIT_POINT_UNKNOWN_MSG, spec.getExitpoint()), spec, StextPackage.Literals.EXIT_POINT_SPEC__EXITPOINT,
					EXIT_POINT_UNKNOWN_CODE);
		}
	}

	/**
	 * A region of the composite vertex holds a vertex of the kind and name.
	 */
	protected boolean hasVertex(Vertex composite, Class<? extends Vertex> kind, String name) {
		// A vertex that is not composite, or a missing source or target, has no entries or exits,
		// so the name is reported.
		if (!(composite instanceof CompositeElement)) {
			return false;
		}
		// Only vertices directly in the composite's regions count; an entry or exit inside a
		// nested state does not.
		for (Region region : ((CompositeElement) composite).getRegions()) {
			for (Vertex vertex : region.getVertices()) {
				// A null name matches only an unnamed vertex of the kind.
				if (kind.isInstance(vertex) && Objects.equals(vertex.getName(), name)) {
					return true;
				}
			}
		}
		return false;
	}
}
