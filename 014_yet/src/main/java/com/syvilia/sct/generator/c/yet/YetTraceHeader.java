/*
 * Emits the C header yet_sc_tracer.h, which couples a state machine's tracing to a YET scope.
 * content writes, in order, the license, an include guard, the sc_tracing and sc_yet includes, and
 * an extern "C" block around the output of declarations. Those declarations define a table of
 * callbacks that name features, states and values. They also define the tracer struct, which holds
 * a trace handler, an embedded yet_scope and an untyped machine pointer, and the prototype that
 * initializes it.
 */
package com.syvilia.sct.generator.c.yet;

import com.google.inject.Inject;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

@SuppressWarnings("all")
public class YetTraceHeader implements IContentTemplate {
  @Inject
  @Extension
  private GenmodelEntries _genmodelEntries;
  
  @Inject
  @Extension
  private Naming _naming;
  
  @Inject
  @Extension
  private YETNaming _yETNaming;
  
  public String content(final ExecutionFlow flow, final GeneratorEntry entry, @Extension final IGenArtifactConfigurations locations) {
    StringConcatenation _builder = new StringConcatenation();
    String _licenseText = this._genmodelEntries.getLicenseText(entry);
    _builder.append(_licenseText);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    _builder.newLine();
    // The YET_SC_TRACER_H_ guard stops repeated inclusion from redefining yet_sc_tracer and its
    // helper types.
    _builder.append("#ifndef YET_SC_TRACER_H_");
    _builder.newLine();
    _builder.append("#define YET_SC_TRACER_H_");
    _builder.newLine();
    _builder.newLine();
    _builder.newLine();
    CharSequence _includes = this.includes(flow, entry, locations);
    _builder.append(_includes);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    _builder.newLine();
    _builder.append("#ifdef __cplusplus");
    _builder.newLine();
    _builder.append("extern \"C\" {");
    _builder.newLine();
    _builder.append("#endif");
    _builder.newLine();
    _builder.newLine();
    _builder.newLine();
    CharSequence _declarations = this.declarations(flow, entry, locations);
    _builder.append(_declarations);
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
    _builder.append("#endif /* YET_SC_TRACER_H_ */");
    _builder.newLine();
    return _builder.toString();
  }
  
  protected CharSequence includes(final ExecutionFlow flow, final GeneratorEntry entry, @Extension final IGenArtifactConfigurations locations) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("#include \"");
    // Unlike YetHeader, the including file is given as the literal yet_sc_tracer.h rather than
    // built through Naming, so both paths are computed relative to that fixed name.
    String _relativeTo = locations.relativeTo(this._naming.h("sc_tracing"), "yet_sc_tracer.h");
    _builder.append(_relativeTo);
    _builder.append("\"");
    _builder.newLineIfNotEmpty();
    _builder.append("#include \"");
    // sc_yet has to be included here because yet_sc_tracer embeds a yet_scope by value and the
    // init prototype takes a yet_handler, and both need their full definitions.
    String _relativeTo_1 = locations.relativeTo(this._naming.h("sc_yet"), "yet_sc_tracer.h");
    _builder.append(_relativeTo_1);
    _builder.append("\"");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  protected CharSequence declarations(final ExecutionFlow flow, final GeneratorEntry entry, @Extension final IGenArtifactConfigurations locations) {
    StringConcatenation _builder = new StringConcatenation();
    // sc_machine_ptr is void*, so the tracer can hold any state machine type; featureName and
    // stateName each take an sc_integer index.
    _builder.append("typedef void * sc_machine_ptr;");
    _builder.newLine();
    _builder.newLine();
    _builder.append("typedef struct {");
    _builder.newLine();
    _builder.append("\t");
    // featureValue takes a feature index, a pointer to its value and an output buffer, the same
    // from/to shape as yet_value_serializer, and returns a char pointer.
    _builder.append("char* (*featureName)(sc_integer);");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("char* (*featureValue)(sc_integer, const void*, char*);");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("char* (*stateName)(sc_integer);");
    _builder.newLine();
    _builder.append("} yet_sc_trace_info_provider;");
    _builder.newLine();
    _builder.newLine();
    _builder.newLine();
    _builder.append("typedef struct {");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("sc_trace_handler traceEventHandler;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("yet_scope scope;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("yet_sc_trace_info_provider traceinfoProvider;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("sc_machine_ptr machine;");
    _builder.newLine();
    _builder.newLine();
    _builder.append("\t");
    _builder.append("sc_integer skip_raised_in_event; // TODO : check if we can omit this hack");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("sc_boolean is_running; // TODO: eliminate this - it is semantically incorrect");
    _builder.newLine();
    _builder.append("} yet_sc_tracer ;");
    _builder.newLine();
    _builder.newLine();
    // actor is a yet_handler, the same callback type that yet_scope_init takes for a scope.
    _builder.append("extern void yet_init_sc_tracer(yet_sc_tracer *tracer, sc_machine_ptr machine, yet_handler actor);");
    _builder.newLine();
    return _builder;
  }
}
