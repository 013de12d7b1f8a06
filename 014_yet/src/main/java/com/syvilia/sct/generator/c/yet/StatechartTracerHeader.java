/*
 * Builds the text of the per-statechart tracer header, in this order: the license text, an include
 * guard derived from the upper-cased flow name, the includes, an extern "C" wrapper for C++
 * compilers, and a single prototype for the tracer init function. Each include path is computed
 * through the configurations object relative to the tracer header's own location. Because of this,
 * those artifacts must already be registered before content runs.
 */
package com.syvilia.sct.generator.c.yet;

import com.google.inject.Inject;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class StatechartTracerHeader implements IContentTemplate {

	@Inject
	@Extension
	private GenmodelEntries genmodelEntries;

	@Inject
	@Extension
	private Naming naming;

	@Inject
	@Extension
	private YETNaming yetNaming;

	/**
	 * The guard name joins the upper-cased flow name with TRACER_H_; for example, a flow named
	 * "light" gives LIGHTTRACER_H_, and the same macro is repeated in the closing #endif comment.
	 */
	public String content(ExecutionFlow it, GeneratorEntry entry, final @Extension IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		String _licenseText = this.genmodelEntries.getLicenseText(entry);
		_builder.append(_licenseText, "");
		// Adds a line break only if the current line holds text, so an empty license leaves no
		// extra blank line at the top.
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifndef ");
		String _upperCase = it.getName().toUpperCase();
		_builder.append(_upperCase, "");
		_builder.append("TRACER_H_");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		String _upperCase_1 = it.getName().toUpperCase();
		_builder.append(_upperCase_1, "");
		_builder.append("TRACER_H_");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		CharSequence _includes = this.includes(it, entry, locations);
		_builder.append(_includes, "");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		// The extern "C" block is emitted only under __cplusplus, so C++ code that includes this
		// header links the declaration with C naming while plain C compilers never see it.
		_builder.append("#ifdef __cplusplus");
		_builder.newLine();
		_builder.append("extern \"C\"");
		_builder.newLine();
		_builder.append("{");
		_builder.newLine();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.newLine();
		CharSequence _declarations = this.declarations(it, entry, locations);
		_builder.append(_declarations, "");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifdef __cplusplus");
		_builder.newLine();
		_builder.append("}");
		_builder.newLine();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.newLine();
		_builder.append("#endif /* ");
		String _upperCase_2 = it.getName().toUpperCase();
		_builder.append(_upperCase_2, "");
		_builder.append("TRACER_H_ */");
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}

	/**
	 * Emits three includes, and each one is resolved by locations.relativeTo from the included
	 * artifact's name together with the flow's tracer header name, so the path matches wherever
	 * the configured slots put the two files.
	 */
	protected CharSequence includes(final ExecutionFlow it, final GeneratorEntry entry, final @Extension IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("#include \"");
		String _h = this.naming.h("yet_sc_tracer");
		String _firstUpper = StringExtensions.toFirstUpper(it.getName());
		String _plus = (_firstUpper + "Tracer.h");
		String _relativeTo = locations.relativeTo(_h, _plus);
		_builder.append(_relativeTo, "");
		_builder.append("\"");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		_builder.append("#include \"");
		// Includes the statechart's own header, which initGenerationArtifacts registers under the
		// flow name with a first-upper letter.
		String _h_2 = this.naming.h(StringExtensions.toFirstUpper(it.getName()));
		String _firstUpper_1 = StringExtensions.toFirstUpper(it.getName());
		String _h_3 = this.naming.h("Tracer");
		String _plus_1 = (_firstUpper_1 + _h_3);
		String _relativeTo_1 = locations.relativeTo(_h_2, _plus_1);
		_builder.append(_relativeTo_1, "");
		_builder.append("\"");
		_builder.newLineIfNotEmpty();
		_builder.append("#include \"");
		String _firstUpper_2 = StringExtensions.toFirstUpper(it.getName());
		String _h_4 = this.naming.h("Meta");
		String _plus_2 = (_firstUpper_2 + _h_4);
		String _firstUpper_3 = StringExtensions.toFirstUpper(it.getName());
		String _h_5 = this.naming.h("Tracer");
		String _plus_3 = (_firstUpper_3 + _h_5);
		String _relativeTo_2 = locations.relativeTo(_plus_2, _plus_3);
		_builder.append(_relativeTo_2, "");
		_builder.append("\"");
		_builder.newLineIfNotEmpty();
		// Returns the builder itself as the CharSequence, and content appends it directly.
		return _builder;
	}

	/**
	 * Emits a single extern prototype, whose name is the statechart function prefix followed by
	 * _init_sc_tracer; it takes a yet_sc_tracer pointer and a pointer to the statechart's machine
	 * type, both names coming from yetNaming.
	 */
	protected CharSequence declarations(final ExecutionFlow it, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("extern void ");
		CharSequence _functionPrefixStatechart = this.yetNaming.functionPrefixStatechart(it);
		_builder.append(_functionPrefixStatechart, "");
		_builder.append("_init_sc_tracer(yet_sc_tracer *tracer, ");
		CharSequence _statemachine = this.yetNaming.statemachine(it);
		_builder.append(_statemachine, "");
		_builder.append("* machine);");
		_builder.newLineIfNotEmpty();
		return _builder;
	}
}
