package com.syvilia.sct.generator.c.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * <code>&lt;Name&gt;Meta.h</code>: the names of a state machine's states and features, for tracing
 * ({@link MetaSource}).
 */
public class MetaHeader implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntries _genmodelEntries;

	@Inject
	@Extension
	protected Naming _naming;

	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String meta = _naming.module(it) + "Meta";
		// The guard is the upper-cased meta name: module Light gives LightMeta and the guard
		// LIGHTMETA_H_.
		String guard = meta.toUpperCase() + "_H_";
		StringConcatenation _builder = new StringConcatenation();
		// newLineIfNotEmpty adds no line after an empty license text, so the file then starts with
		// the guard.
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append("#ifndef " + guard);
		_builder.newLineIfNotEmpty();
		_builder.append("#define " + guard);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// The state machine's header, as a path from the meta header, declares the states enum
		// type that the state names are indexed by.
		_builder.append("#include \"" + locations.relativeTo(_naming.h(_naming.module(it)), _naming.h(meta)) + "\"");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! The names of the states by their enumerator of " + _naming.statesEnumType(it) + ". */");
		_builder.newLineIfNotEmpty();
		_builder.append("extern char* " + meta + "_state_names[];");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/*! The names of the features by their number: 0 is none, then the events and variables of the scopes in order. */");
		_builder.newLine();
		_builder.append("extern char* " + meta + "_feature_names[];");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("#endif /* " + guard + " */");
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}
}
