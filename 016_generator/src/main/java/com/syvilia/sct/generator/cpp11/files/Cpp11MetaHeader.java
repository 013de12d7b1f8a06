/*
 * Writes the text of a C++11 meta header for one execution flow, using one string builder from top
 * to bottom. The output has an include guard, an include of the types header, an `<array>`
 * include, and a namespace. The namespace declares two extern string arrays, one for features and
 * one for states, each sized by a constexpr constant. The guard, the namespace name and the
 * closing comments all reuse the same module define, so they always match. The two sizes are
 * counted from the flow's scopes and states.
 */
package com.syvilia.sct.generator.cpp11.files;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.files.MetaHeader;
import com.syvilia.sct.generator.cpp.types.CppTypes;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class Cpp11MetaHeader extends MetaHeader {

	@Inject @Extension
	private GenmodelEntriesExtension _genmodelEntriesExtension;
	@Inject @Extension
	private CppNaming _cppNaming;
	@Inject @Extension
	private CppFileNaming _cppFileNaming;
	@Inject @Extension
	private CppTypes _cppTypes;
	@Inject @Extension
	private SExecExtensions _sExecExtensions;

	@Override
	public String content(final ExecutionFlow flow, final GeneratorEntry entry,
			@Extension final IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		// License text comes first. `newLineIfNotEmpty` breaks the line only when something was
		// written on it, and the following `newLine` always adds a blank line.
		String _licenseText = this._genmodelEntriesExtension.getLicenseText(entry);
		_builder.append(_licenseText);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("#ifndef ");
		String _define = this._cppFileNaming.define(this._cppFileNaming.module(flow));
		_builder.append(_define);
		_builder.append("_META_H_");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		String _define_1 = this._cppFileNaming.define(this._cppFileNaming.module(flow));
		_builder.append(_define_1);
		_builder.append("_META_H_");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("#include \"");
		// The include path is asked from the artifact configurations, given the types header and
		// the meta header of this flow. The file naming helper names both headers.
		String _relativeTo = locations.relativeTo(this._cppFileNaming.h(this._cppFileNaming.typesModule()),
				this._cppFileNaming.h(this._cppFileNaming.metaModule(flow)));
		_builder.append(_relativeTo);
		_builder.append("\"");
		_builder.newLineIfNotEmpty();
		_builder.append("#include <array>");
		_builder.newLine();
		_builder.newLine();
		_builder.append("namespace ");
		String _define_2 = this._cppFileNaming.define(this._cppFileNaming.module(flow));
		_builder.append(_define_2);
		_builder.append("Meta {");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("constexpr std::size_t ");
		CharSequence _metaFeaturesProperty = this._cppNaming.metaFeaturesProperty(flow);
		_builder.append(_metaFeaturesProperty);
		_builder.append("Size = ");
		// Counts the event and variable definitions over every scope of the flow and adds one. For
		// example, scopes with 3 and 2 definitions give a Size of 6.
		int _plus = (IterableExtensions.size(
				Iterables.<Declaration>concat(ListExtensions.<Scope, Iterable<Declaration>>map(flow.getScopes(),
						(Scope it) -> {
							return this._sExecExtensions.eventAndVariableDefinitions(it);
						}))) + 1);
		_builder.append(_plus);
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		// The array is only declared extern here, and its length is the Size constant emitted just
		// above. The declared length and the constant therefore cannot drift apart.
		_builder.append("extern const std::array<std::");
		String _name = this._cppTypes.sc_string().name();
		_builder.append(_name);
		_builder.append(", ");
		CharSequence _metaFeaturesProperty_1 = this._cppNaming.metaFeaturesProperty(flow);
		_builder.append(_metaFeaturesProperty_1);
		_builder.append("Size> ");
		CharSequence _metaFeaturesProperty_2 = this._cppNaming.metaFeaturesProperty(flow);
		_builder.append(_metaFeaturesProperty_2);
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("constexpr std::size_t ");
		CharSequence _metaStatesProperty = this._cppNaming.metaStatesProperty(flow);
		_builder.append(_metaStatesProperty);
		_builder.append("Size = ");
		// The state array's size is the number of states plus one, so a flow with 4 states yields
		// 5.
		int _plus_1 = (flow.getStates().size() + 1);
		_builder.append(_plus_1);
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.append("extern const std::array<std::");
		String _name_1 = this._cppTypes.sc_string().name();
		_builder.append(_name_1);
		_builder.append(", ");
		CharSequence _metaStatesProperty_1 = this._cppNaming.metaStatesProperty(flow);
		_builder.append(_metaStatesProperty_1);
		_builder.append("Size> ");
		CharSequence _metaStatesProperty_2 = this._cppNaming.metaStatesProperty(flow);
		_builder.append(_metaStatesProperty_2);
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// The closing comment repeats the namespace name built above, define plus "Meta".
		_builder.append("} // namespace ");
		String _define_3 = this._cppFileNaming.define(this._cppFileNaming.module(flow));
		_builder.append(_define_3);
		_builder.append("Meta");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		_builder.append("#endif // ");
		String _define_4 = this._cppFileNaming.define(this._cppFileNaming.module(flow));
		_builder.append(_define_4);
		_builder.append("_META_H_");
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}
}
