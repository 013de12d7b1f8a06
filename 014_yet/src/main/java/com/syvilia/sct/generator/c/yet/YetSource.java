package com.syvilia.sct.generator.c.yet;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Generates sc_yet.c, the YET messages and scopes that {@link YetHeader} declares. A message is a line
 * of text: an init message <code>%key,value</code>, an update <code>#timestamp,key[,value]</code>; the
 * key of a meta feature (a state entered, a run cycle started...) begins with <code>@</code>. A scope
 * sends its messages to the observers of its root scope's trace_messages, the key qualified with the
 * names of the scopes below the root (<code>lamp.@StateEntered</code>); a message that a scope accepts
 * goes to the child scope its key names, else to the scope's handler.
 */
public class YetSource implements IContentTemplate {

	@Inject
	@Extension
	private GenmodelEntries _genmodelEntries;

	@Inject
	@Extension
	private Naming _naming;

	/**
	 * In the C code, an accepted line is cut at the first CR or LF. It must begin with the init or
	 * update mark, and an update must have digits followed by the separator; otherwise the line is
	 * dropped. The key ends at the next separator, so a value may contain separators but a key may
	 * not. Dispatch passes the key to the first child whose name followed by a dot begins it, with
	 * that prefix cut off, so a child "lamp" takes "lamp.x" but not "lampX.x". A key that no child
	 * takes goes to the scope's handler, or is dropped if the scope has none.
	 */
	@Override
	public String content(final ExecutionFlow flow, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
		// An empty license text adds nothing; any other license text is followed by a blank line.
		String licenseText = _genmodelEntries.getLicenseText(entry);
		// formatted fills the single %s with the path of the header, so every % of the C code is
		// written %%; "\\0" and "\\r\\n" become the escapes \0 and \r\n in the C source.
		// yet_message_len calls snprintf with sc_null and 0, which writes nothing and returns the
		// full length. The path leaves out the root and puts a dot after each name, so the meta
		// message StateEntered of the scope lamp below the root becomes lamp.@StateEntered, and
		// sent at time 12 it reads #12,lamp.@StateEntered. A sent text is cut to
		// YET_SCOPE_SEND_BUF_LEN - 1 characters. Booleans are serialized as t or f, and void as
		// the empty string.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#include <stdio.h>
				#include <stdlib.h>
				#include <string.h>
				#include "%s"

				/* The text of the message; its length, of which at most size - 1 characters are written to dst. */
				static int yet_message_text(yet_message* msg, char* dst, size_t size)
				{
					if (msg->type == INIT) {
						return snprintf(dst, size, "%%c%%s%%c%%s", YET_MESSAGE_INIT_BEGIN, msg->key, YET_MESSAGE_SEPARATOR, msg->value);
					}
					if (msg->value != sc_null) {
						return snprintf(dst, size, "%%c%%llu%%c%%s%%c%%s", YET_MESSAGE_UPDATE_BEGIN, (unsigned long long) msg->timestamp,
							YET_MESSAGE_SEPARATOR, msg->key, YET_MESSAGE_SEPARATOR, msg->value);
					}
					return snprintf(dst, size, "%%c%%llu%%c%%s", YET_MESSAGE_UPDATE_BEGIN, (unsigned long long) msg->timestamp,
						YET_MESSAGE_SEPARATOR, msg->key);
				}

				yet_msize yet_message_len(yet_message* msg)
				{
					return (yet_msize) yet_message_text(msg, sc_null, 0);
				}

				static void yet_scope_receive(void* scope, void* text)
				{
					yet_scope_accept_message((yet_scope*) scope, (char*) text);
				}

				void yet_scope_init(yet_scope* scope, yet_scope* parent_scope, char *name, yet_handler handler, void* instance)
				{
					scope->parent_scope = parent_scope;
					scope->child_scopes = sc_null;
					scope->num_child_scopes = 0;
					scope->name = name;
					scope->handler = handler;
					scope->instance = instance;
					sc_observable_init(&(scope->trace_messages));
					sc_observer_init(&(scope->message_receiver), scope, yet_scope_receive);
					if (parent_scope != sc_null) {
						parent_scope->child_scopes = (yet_scope**) realloc(parent_scope->child_scopes,
							(parent_scope->num_child_scopes + 1) * sizeof(yet_scope*));
						parent_scope->child_scopes[parent_scope->num_child_scopes++] = scope;
					}
				}

				/* Appends the names of the scope and its parents below the root, each followed by a dot. */
				static void yet_scope_path(yet_scope* scope, char* dst)
				{
					if (scope->parent_scope != sc_null) {
						yet_scope_path(scope->parent_scope, dst);
						strcat(dst, scope->name);
						strcat(dst, ".");
					}
				}

				char* yet_scope_create_message(yet_scope* scope, char* msg, char* dst, sc_boolean meta)
				{
					dst[0] = '\\0';
					yet_scope_path(scope, dst);
					if (meta) {
						strcat(dst, "@");
					}
					strcat(dst, msg);
					return dst;
				}

				void yet_scope_send(yet_scope* self, struct yet_message * msg)
				{
					char text[YET_SCOPE_SEND_BUF_LEN];
					yet_scope* root = self;
					while (root->parent_scope != sc_null) {
						root = root->parent_scope;
					}
					yet_message_text(msg, text, sizeof(text));
					sc_observable_next(&(root->trace_messages), text);
				}

				void yet_scope_accept_message(yet_scope *scope, char *text)
				{
					char line[YET_SCOPE_SEND_BUF_LEN];
					yet_message msg;
					char *separator;
					strncpy(line, text, sizeof(line) - 1);
					line[sizeof(line) - 1] = '\\0';
					line[strcspn(line, "\\r\\n")] = '\\0';
					msg.timestamp = 0;
					msg.value = sc_null;
					if (line[0] == YET_MESSAGE_INIT_BEGIN) {
						msg.type = INIT;
						msg.key = line + 1;
					} else if (line[0] == YET_MESSAGE_UPDATE_BEGIN) {
						msg.type = UPDATE;
						msg.timestamp = strtoull(line + 1, &separator, 10);
						if (*separator != YET_MESSAGE_SEPARATOR) {
							return;
						}
						msg.key = separator + 1;
					} else {
						return;
					}
					separator = strchr(msg.key, YET_MESSAGE_SEPARATOR);
					if (separator != sc_null) {
						*separator = '\\0';
						msg.value = separator + 1;
					}
					yet_scope_dispatch_message(scope, &msg, msg.key);
				}

				void yet_scope_dispatch_message(yet_scope* scope, yet_message* msg, char *fqn)
				{
					sc_integer i;
					for (i = 0; i < scope->num_child_scopes; i++) {
						size_t length = strlen(scope->child_scopes[i]->name);
						if (strncmp(fqn, scope->child_scopes[i]->name, length) == 0 && fqn[length] == '.') {
							yet_scope_dispatch_message(scope->child_scopes[i], msg, fqn + length + 1);
							return;
						}
					}
					if (scope->handler != sc_null) {
						scope->handler(scope, msg, fqn);
					}
				}

				char* yet_serialize_void(const void* from, char* to)
				{
					(void) from;
					to[0] = '\\0';
					return to;
				}

				char* yet_serialize_sc_integer(const void* from, char* to)
				{
					sprintf(to, "%%ld", (long) *((const sc_integer*) from));
					return to;
				}

				char* yet_serialize_sc_real(const void* from, char* to)
				{
					sprintf(to, "%%g", (double) *((const sc_real*) from));
					return to;
				}

				char* yet_serialize_sc_boolean(const void* from, char* to)
				{
					strcpy(to, *((const sc_boolean*) from) ? "t" : "f");
					return to;
				}

				char* yet_serialize_sc_string(const void* from, char* to)
				{
					strcpy(to, *((const sc_string*) from));
					return to;
				}
				""".formatted(locations.relativeTo(_naming.h("sc_yet"), _naming.c("sc_yet")));
	}
}
