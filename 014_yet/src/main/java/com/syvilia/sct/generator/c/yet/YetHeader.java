/*
 * Emits the text of the sc_yet C header that the YET serialization code relies on. content
 * assembles the file in a fixed order: license text, include guard, includes, an extern "C" block
 * for C++ callers, then the macros from defines and the types and prototypes from declarations.
 * Each helper returns a fragment that content splices in. Only includes reads the artifact
 * locations; defines and declarations emit the same text on every call. The macro names and the
 * struct and enum names match constants in YETNaming, so the two must change together.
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

/**
 * Generate the header file for YET.
 * <br><br>
 * This block contains definitions and declarations used by the serialization methods.
 */
@SuppressWarnings("all")
public class YetHeader implements IContentTemplate {
  /**
   * Supplies the license text that heads the generated header.
   */
  @Inject
  @Extension
  private GenmodelEntries _genmodelEntries;
  
  /**
   * Supplies the header names that includes hands to relativeTo.
   */
  @Inject
  @Extension
  private Naming _naming;
  
  public String content(final ExecutionFlow flow, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
    StringConcatenation _builder = new StringConcatenation();
    String _licenseText = this._genmodelEntries.getLicenseText(entry);
    _builder.append(_licenseText);
    // newLineIfNotEmpty ends the license line only if it holds non-whitespace text, so an empty
    // license adds no stray line; the newLine after it always leaves one blank line.
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    // The SC_YET_H guard lets the header be included several times in one translation unit without
    // redefining its types; the last #endif written by content closes it.
    _builder.append("#ifndef SC_YET_H");
    _builder.newLine();
    _builder.append("#define SC_YET_H");
    _builder.newLine();
    _builder.newLine();
    // The includes must come before defines and declarations because the declarations use
    // sc_integer, sc_string, sc_boolean, sc_observer, sc_observable and uint64_t, none of which
    // this header defines itself.
    CharSequence _includes = this.includes(flow, entry, locations);
    _builder.append(_includes);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    // Under C++ the extern "C" wrapper gives the prototypes C linkage, so C++ code links against
    // the C implementations; the matching brace is written after declarations.
    _builder.append("#ifdef __cplusplus");
    _builder.newLine();
    _builder.append("extern \"C\" {");
    _builder.newLine();
    _builder.append("#endif");
    _builder.newLine();
    _builder.newLine();
    CharSequence _defines = this.defines();
    _builder.append(_defines);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    CharSequence _declarations = this.declarations();
    _builder.append(_declarations);
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    _builder.append("#ifdef __cplusplus");
    _builder.newLine();
    _builder.append("}");
    _builder.newLine();
    _builder.append("#endif");
    _builder.newLine();
    _builder.newLine();
    _builder.append("#endif");
    _builder.newLine();
    return _builder.toString();
  }
  
  public CharSequence includes(final ExecutionFlow it, final GeneratorEntry entry, @Extension final IGenArtifactConfigurations locations) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("#include \"");
    // Both include paths come from locations.relativeTo with the sc_yet header as the second
    // argument, so the quoted paths follow wherever the artifact configuration places the files.
    String _relativeTo = locations.relativeTo(this._naming.h("sc_types"), this._naming.h("sc_yet"));
    _builder.append(_relativeTo);
    _builder.append("\"");
    _builder.newLineIfNotEmpty();
    _builder.append("#include \"");
    String _relativeTo_1 = locations.relativeTo(this._naming.h("sc_rxc"), this._naming.h("sc_yet"));
    _builder.append(_relativeTo_1);
    _builder.append("\"");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  public CharSequence defines() {
    StringConcatenation _builder = new StringConcatenation();
    // Each marker becomes a C character literal, with single quotes added around the character:
    // '%' starts an init message, '#' starts an update message and ',' separates fields.
    _builder.append("#define YET_MESSAGE_INIT_BEGIN \'");
    _builder.append("%");
    _builder.append("\'");
    _builder.newLineIfNotEmpty();
    _builder.append("#define YET_MESSAGE_UPDATE_BEGIN \'");
    _builder.append("#");
    _builder.append("\'");
    _builder.newLineIfNotEmpty();
    _builder.append("#define YET_MESSAGE_SEPARATOR \'");
    _builder.append(",");
    _builder.append("\'");
    _builder.newLineIfNotEmpty();
    // The error codes are distinct powers of two, 1 through 64, so they can be ORed into one
    // yet_error, e.g. an invalid timestamp with a null pointer gives 4 | 64 = 68; the largest
    // combination, 127, fits well within the uint16_t yet_error.
    _builder.append("#define YET_ERR_INVALID_MSG 1");
    _builder.newLine();
    _builder.append("#define YET_ERR_INVALID_BEGIN 2");
    _builder.newLine();
    _builder.append("#define YET_ERR_INVALID_TIMESTAMP 4");
    _builder.newLine();
    _builder.append("#define YET_ERR_INVALID_KEY 8");
    _builder.newLine();
    _builder.append("#define YET_ERR_INVALID_VALUE 16");
    _builder.newLine();
    _builder.append("#define YET_ERR_MISSING_VALUE 32");
    _builder.newLine();
    _builder.append("#define YET_ERR_NULLPTR 64");
    _builder.newLine();
    _builder.newLine();
    // The #ifndef lets a build set YET_SCOPE_SEND_BUF_LEN itself, for instance with a compiler -D
    // option; otherwise the value is 255.
    _builder.append("#ifndef YET_SCOPE_SEND_BUF_LEN");
    _builder.newLine();
    _builder.append("#define YET_SCOPE_SEND_BUF_LEN 255");
    _builder.newLine();
    _builder.append("#endif");
    _builder.newLine();
    return _builder;
  }
  
  public CharSequence declarations() {
    StringConcatenation _builder = new StringConcatenation();
    // Under C rules INIT takes the value 0 and UPDATE the value 1.
    _builder.append("enum yet_message_type {");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("INIT,");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("UPDATE");
    _builder.newLine();
    _builder.append("};");
    _builder.newLine();
    _builder.newLine();
    // Timestamps get 64 bits, while yet_msize and yet_error get 16 bits each, so the largest
    // length yet_message_len can report is 65535.
    _builder.append("typedef uint64_t yet_timestamp;");
    _builder.newLine();
    _builder.append("typedef uint16_t yet_msize;");
    _builder.newLine();
    _builder.append("typedef uint16_t yet_error;");
    _builder.newLine();
    _builder.newLine();
    // The typedef comes before the struct body so the plain name yet_message can be used; the
    // prototypes below use both yet_message* and struct yet_message *.
    _builder.append("typedef struct yet_message yet_message;");
    _builder.newLine();
    _builder.newLine();
    _builder.append("struct yet_message {");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("enum yet_message_type type;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("yet_timestamp timestamp;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("char* key;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("char* value;");
    _builder.newLine();
    _builder.append("};");
    _builder.newLine();
    _builder.newLine();
    _builder.append("/*! Determines the length of a yet_message in string representation. */");
    _builder.newLine();
    _builder.append("extern yet_msize yet_message_len(yet_message* msg);");
    _builder.newLine();
    _builder.newLine();
    _builder.newLine();
    // This forward typedef is needed because yet_handler, declared next, takes a yet_scope* before
    // struct yet_scope is defined.
    _builder.append("typedef struct yet_scope yet_scope;");
    _builder.newLine();
    _builder.newLine();
    _builder.append("/**");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("* When a scope is matched, its handler is called.");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("* The handler should return 0 on success.");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("*/");
    _builder.newLine();
    _builder.append("typedef yet_error (*yet_handler)(yet_scope* scope, yet_message *msg, char *fqn);");
    _builder.newLine();
    _builder.newLine();
    // Scopes form a tree: each holds a parent pointer and an array of child pointers whose length
    // is num_child_scopes, plus a name, the handler called on a match and an untyped instance
    // pointer.
    _builder.append("struct yet_scope {");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("yet_scope *parent_scope;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("yet_scope **child_scopes;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("sc_integer num_child_scopes;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("sc_string name;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("yet_handler handler;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("void* instance;");
    _builder.newLine();
    _builder.newLine();
    _builder.append("\t");
    // message_receiver and trace_messages embed observer and observable objects, whose types come
    // from the included headers.
    _builder.append("sc_observer   message_receiver;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("sc_observable trace_messages;");
    _builder.newLine();
    _builder.newLine();
    _builder.append("};");
    _builder.newLine();
    _builder.newLine();
    _builder.newLine();
    _builder.append("/*");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("* This function is called by tracing state machines.");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("*/");
    _builder.newLine();
    _builder.append("extern void yet_scope_send(yet_scope* self, struct yet_message * msg);");
    _builder.newLine();
    _builder.newLine();
    _builder.append("/*!");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("* If a message was received, call this function to process it.");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("*/");
    _builder.newLine();
    _builder.append("extern void yet_scope_accept_message(yet_scope *scope, char *text);");
    _builder.newLine();
    _builder.newLine();
    _builder.append("extern void yet_scope_dispatch_message(yet_scope* scope, yet_message* msg, char *fqn);");
    _builder.newLine();
    _builder.newLine();
    _builder.append("extern char* yet_scope_create_message(yet_scope* scope, char* msg, char* dst, sc_boolean meta);");
    _builder.newLine();
    _builder.newLine();
    _builder.append("extern void yet_scope_init(yet_scope* scope, yet_scope* parent_scope, char *name, yet_handler handler, void* instance);");
    _builder.newLine();
    _builder.newLine();
    _builder.newLine();
    // Every serializer declared below has the yet_value_serializer shape: it reads the value at
    // from, writes text into to and returns a char pointer.
    _builder.append("typedef char* (*yet_value_serializer)(const void* from, char* to);");
    _builder.newLine();
    _builder.newLine();
    _builder.append("extern char* yet_serialize_void(const void* from, char* to);");
    _builder.newLine();
    _builder.append("extern char* yet_serialize_sc_integer(const void* from, char* to);");
    _builder.newLine();
    _builder.append("extern char* yet_serialize_sc_real(const void* from, char* to);");
    _builder.newLine();
    _builder.append("extern char* yet_serialize_sc_boolean(const void* from, char* to);");
    _builder.newLine();
    _builder.append("extern char* yet_serialize_sc_string(const void* from, char* to);");
    _builder.newLine();
    _builder.newLine();
    _builder.newLine();
    // Everything after this banner is left for the application to implement; only
    // yet_current_timestamp follows.
    _builder.append("/* ================================================");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("* Functions that need to be implemented by clients");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("*/\t\t");
    _builder.newLine();
    _builder.newLine();
    _builder.append("/*! Function to retrieve the current timestamp (in milliseconds). */");
    _builder.newLine();
    _builder.append("extern yet_timestamp yet_current_timestamp();");
    _builder.newLine();
    _builder.newLine();
    return _builder;
  }
}
