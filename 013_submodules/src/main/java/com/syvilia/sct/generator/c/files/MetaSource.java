package com.syvilia.sct.generator.c.files;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * <code>&lt;Name&gt;Meta.c</code>: the names of a state machine's states, by their enumerator, as the
 * path of regions and states from the top (<code>main_region.Running.inner.Counting</code>), and of its
 * features, by their number: 0 is none, then the events and variables of the scopes in order, those of
 * a named interface with its name (<code>user.on</code>).
 */
public class MetaSource implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntries _genmodelEntries;

	@Inject
	@Extension
	protected Naming _naming;

	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String meta = _naming.module(it) + "Meta";
		List<String> states = new ArrayList<>();
		// One name per state, in the order of the flow's states, which the header gives as their
		// enumerator order; each source element must be a Vertex, or the cast in path fails.
		for (ExecutionState state : it.getStates()) {
			states.add(path(state.getSourceElement()));
		}
		// One more entry, an empty name, follows the last state.
		states.add("");
		List<String> features = new ArrayList<>();
		// Feature number 0 is none, so the first event or variable gets 1.
		features.add("");
		for (Scope scope : it.getScopes()) {
			// Only a named interface prefixes its names; the internal scope and an unnamed
			// interface give bare names.
			String prefix = scope instanceof InterfaceScope && ((InterfaceScope) scope).getName() != null
					? ((InterfaceScope) scope).getName() + "." : "";
			for (Declaration declaration : Iterables.filter(scope.getDeclarations(), Declaration.class)) {
				// Time events and operations take no number: interface user with event on and
				// operation f, then variable x, give "", user.on and x as 0, 1 and 2.
				if (!(declaration instanceof TimeEvent) && !(declaration instanceof Operation)) {
					features.add(prefix + declaration.getName());
				}
			}
		}
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append("#include \"" + locations.relativeTo(_naming.h(meta), _naming.c(meta)) + "\"");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append(array(meta + "_state_names", states));
		_builder.newLine();
		_builder.append(array(meta + "_feature_names", features));
		return _builder.toString();
	}

	protected CharSequence array(String name, List<String> values) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("char* " + name + "[] = {");
		_builder.newLineIfNotEmpty();
		for (String value : values) {
			// C accepts the comma after the last initializer.
			_builder.append("\t\"" + value + "\",");
			_builder.newLineIfNotEmpty();
		}
		_builder.append("};");
		_builder.newLine();
		return _builder;
	}

	/**
	 * The names of the regions and states from the top down to the vertex, joined by dots.
	 */
	protected String path(EObject vertex) {
		// A vertex without a name adds nothing, so its path ends in the region's dot.
		StringBuilder path = new StringBuilder(((Vertex) vertex).getName() == null ? "" : ((Vertex) vertex).getName());
		// Each step adds the region and, if the region lies in a state, that state, then climbs to
		// the state's parent region; a region of the statechart itself ends the walk. Counting in
		// inner of Running in main_region gives main_region.Running.inner.Counting.
		for (Region region = ((Vertex) vertex).getParentRegion(); region != null;
				region = region.getComposite() instanceof Vertex ? ((Vertex) region.getComposite()).getParentRegion() : null) {
			path.insert(0, region.getName() + ".");
			if (region.getComposite() instanceof Vertex) {
				path.insert(0, ((Vertex) region.getComposite()).getName() + ".");
			}
		}
		return path.toString();
	}
}
