/*
 * Generates the C source of a statechart tracer that connects a generated state machine to the YET
 * tracing library. content joins three parts in a fixed order: the includes, the static
 * declarations (a scope name and a table of value serializers), and the implementations (lookup
 * callbacks, an init function and a message dispatcher). The dispatcher's branches come from the
 * flow's interface in-events, interface variables and internal variables. The helpers key,
 * conversion and takesValue decide which features get a branch and how a message's text value
 * becomes the typed argument. No method changes a field, so the parts can be built in any order,
 * but they must be joined in this one.
 */
package com.syvilia.sct.generator.c.yet;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.c.submodules.TraceCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

public class StatechartTracerSource implements IContentTemplate{

	/**
	 * Supplies the license text placed at the very top of the generated file.
	 */
	@Inject @Extension private GenmodelEntries _genmodelEntries;
	/**
	 * Supplies module, header and source file names, raiser and setter names, and the machine type
	 * and scope instance names used in the generated code.
	 */
	@Inject @Extension private Naming _naming;
	/**
	 * Type queries (string, integer, boolean, real) that choose how a message value is converted.
	 */
	@Inject @Extension private ITypeSystem _iTypeSystem;
	/**
	 * Supplies the init function prefix, the machine type name and escaped C identifiers.
	 */
	@Inject @Extension private YETNaming yetNaming;
	/**
	 * Supplies the numeric feature id that key() passes to the generated featureName lookup.
	 */
	@Inject @Extension private TraceCode _traceCode;
	/**
	 * Tells whether an event carries a value, which decides the raiser's argument list.
	 */
	@Inject @Extension private SExecExtensions _sExecExtensions;

	/**
 	 * Generate content for the statechart tracer source code.
 	 */
	@Override
	public String content(final ExecutionFlow it, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
		// Declarations must come before implementations, because the generated featureValue reads
		// feature_value_serializer and the init function reads default_scope_name, and C needs
		// both declared before use.
		StringConcatenation _builder = new StringConcatenation();
		// newLineIfNotEmpty leaves no blank line at the top when the license text is empty.
		String _licenseText = this._genmodelEntries.getLicenseText(entry);
		_builder.append(_licenseText);
		_builder.newLineIfNotEmpty();
		_builder.append("/* Implements a standard statechart trace handler which adapts to the");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* YET tracing library.");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*/");
		_builder.newLine();
		_builder.newLine();
		_builder.newLine();
		CharSequence _includes = this.includes(it, entry, locations);
		_builder.append(_includes);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		CharSequence _declarations = this.declarations(it, entry, locations);
		_builder.append(_declarations);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.newLine();
		CharSequence _implementations = this.implementations(it, entry, locations);
		_builder.append(_implementations);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		return _builder.toString();
	}
	
	protected CharSequence includes(final ExecutionFlow it, final GeneratorEntry entry, @Extension final IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("#include \"");
		// Both includes are written as paths relative to the tracer source file, so they resolve
		// wherever the configured locations put the header and the source.
		String _firstUpper = StringExtensions.toFirstUpper(this._naming.module(it));
		String _h = this._naming.h("Tracer");
		String _plus = (_firstUpper + _h);
		String _firstUpper_1 = StringExtensions.toFirstUpper(this._naming.module(it));
		String _c = this._naming.c("Tracer");
		String _plus_1 = (_firstUpper_1 + _c);
		String _relativeTo = locations.relativeTo(_plus, _plus_1);
		_builder.append(_relativeTo);
		_builder.append("\"");
		_builder.newLineIfNotEmpty();
		_builder.append("#include \"");
		String _firstUpper_2 = StringExtensions.toFirstUpper(this._naming.module(it));
		String _h_1 = this._naming.h("Meta");
		String _plus_2 = (_firstUpper_2 + _h_1);
		String _firstUpper_3 = StringExtensions.toFirstUpper(this._naming.module(it));
		String _c_1 = this._naming.c("Tracer");
		String _plus_3 = (_firstUpper_3 + _c_1);
		String _relativeTo_1 = locations.relativeTo(_plus_2, _plus_3);
		_builder.append(_relativeTo_1);
		_builder.append("\"");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// string.h provides the strcmp, strncmp and strlen used by dispatchMessage; stdlib.h
		// provides atoi and atof for the value conversions.
		_builder.append("#include <string.h>");
		_builder.newLine();
		_builder.append("#include <stdlib.h>");
		_builder.newLine();
		return _builder;
	}

	/**
	 * Declares the default scope name and the feature value serializer table used by the statechart tracer source code.
	 */
	protected CharSequence declarations(final ExecutionFlow it, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("static ");
		_builder.append("sc_string");
		_builder.append(" default_scope_name = \"");
		// The flow name is lowercased, so a flow named "Pump" gets the scope name "pump".
		// dispatchMessage strips this name when it leads an incoming key.
		String _lowerCase = it.getName().toLowerCase();
		_builder.append(_lowerCase);
		_builder.append("\";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// Slot 0 is always yet_serialize_void. The feature slots follow in the order of the flow's
		// scopes and their declarations, so this order must stay aligned with the feature ids that
		// featureValue uses as indexes.
		_builder.append("static yet_value_serializer feature_value_serializer[] = {");
		_builder.newLine();
		_builder.append("	");
		_builder.append("yet_serialize_void,");
		_builder.newLine();
		{
			final Function1<Scope, EList<Declaration>> _function = new Function1<Scope, EList<Declaration>>() {
				public EList<Declaration> apply(final Scope it) {
					return it.getDeclarations();
				}
			};
			final Function1<Declaration, Boolean> _function_1 = new Function1<Declaration, Boolean>() {
				public Boolean apply(final Declaration it) {
					// Time events and operations get no serializer slot; every other declaration
					// that is a TypedElement gets one.
					return ((!(it instanceof TimeEvent)) && (!(it instanceof Operation)));
				}
			};
			// Declarations of all scopes, both interface and internal, are joined into one
			// sequence before the two filters.
			Iterable<TypedElement> _ofType = Iterables.<TypedElement>filter(IterableExtensions.<Declaration>filter(Iterables.<Declaration>concat(ListExtensions.<Scope, EList<Declaration>>map(it.getScopes(), _function)), _function_1), TypedElement.class);
			boolean _hasElements = false;
			for(final TypedElement feature : _ofType) {
				if (!_hasElements) {
					_hasElements = true;
				} else {
					// appendImmediate puts the comma straight after the previous entry, so the
					// last entry has no trailing comma. The first feature needs none because the
					// fixed void line already ends in one.
					_builder.appendImmediate(",", "	");
				}
				_builder.append("	");
				_builder.append("yet_serialize_");
				String _xifexpression = null;
				boolean _and = false;
				Type _type = null;
				if (feature!=null) {
					_type=feature.getType();
				}
				String _name = null;
				if (_type!=null) {
					_name=_type.getName();
				}
				// A missing type, a type without a name, or a type named "void" selects
				// yet_serialize_void. Any other name gets the prefix sc_, so a type named
				// "integer" gives yet_serialize_sc_integer.
				boolean _tripleNotEquals = (_name != null);
				if (!_tripleNotEquals) {
					_and = false;
				} else {
					Type _type_1 = null;
					if (feature!=null) {
						_type_1=feature.getType();
					}
					String _name_1 = null;
					if (_type_1!=null) {
						_name_1=_type_1.getName();
					}
					boolean _notEquals = (!Objects.equal(_name_1, "void"));
					_and = _notEquals;
				}
				if (_and) {
					Type _type_2 = null;
					if (feature!=null) {
						_type_2=feature.getType();
					}
					String _name_2 = null;
					if (_type_2!=null) {
						_name_2=_type_2.getName();
					}
					_xifexpression = ("sc_" + _name_2);
				} else {
					_xifexpression = "void";
				}
				_builder.append(_xifexpression, "	");
				_builder.newLineIfNotEmpty();
			}
		}
		_builder.append("};");
		_builder.newLine();
		_builder.newLine();
		return _builder;
	}
	
	protected CharSequence implementations(final ExecutionFlow it, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.newLine();
		_builder.append("static char* featureName(");
		_builder.append("sc_integer");
		_builder.append(" featureId)");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("	");
		_builder.append("return ");
		// The generated lookup indexes <FlowName>Meta_feature_names by id. For a flow named "pump"
		// it reads PumpMeta_feature_names[featureId].
		String _firstUpper = StringExtensions.toFirstUpper(it.getName());
		_builder.append(_firstUpper, "	");
		_builder.append("Meta_feature_names[featureId];");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		_builder.newLine();
		_builder.append("static char* featureValue(");
		_builder.append("sc_integer");
		_builder.append(" featureId, const void* valuePtr, char* buf)");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("	");
		// Selects the serializer by feature id from the table built in declarations() and applies
		// it to the value pointer and buffer.
		_builder.append("return (feature_value_serializer[featureId])(valuePtr, buf);");
		_builder.newLine();
		_builder.append("}");
		_builder.newLine();
		_builder.newLine();
		_builder.append("static char* stateName(");
		_builder.append("sc_integer");
		_builder.append(" stateId)");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("	");
		_builder.append("return ");
		String _firstUpper_1 = StringExtensions.toFirstUpper(it.getName());
		_builder.append(_firstUpper_1, "	");
		_builder.append("Meta_state_names[stateId];");
		_builder.newLineIfNotEmpty();
		_builder.append("}");
		_builder.newLine();
		_builder.newLine();
		// This forward declaration is needed because the init function below takes
		// dispatchMessage's address before its definition appears.
		_builder.append("static yet_error dispatchMessage(yet_scope *scope, yet_message * msg, char *fqn);");
		_builder.newLine();
		_builder.newLine();
		_builder.append("void ");
		CharSequence _functionPrefixStatechart = this.yetNaming.functionPrefixStatechart(it);
		_builder.append(_functionPrefixStatechart);
		_builder.append("_init_sc_tracer(yet_sc_tracer *tracer, ");
		CharSequence _statemachine = this.yetNaming.statemachine(it);
		_builder.append(_statemachine);
		_builder.append("* machine)");
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		_builder.append("	");
		// With a null tracer the generated init does nothing at all, and the machine's
		// trace_handler is left untouched.
		_builder.append("if (tracer != sc_null) {");
		_builder.newLine();
		_builder.append("		");
		_builder.append("yet_init_sc_tracer(tracer, machine, dispatchMessage);");
		_builder.newLine();
		_builder.newLine();
		_builder.append("		");
		_builder.append("tracer->scope.name = default_scope_name;");
		_builder.newLine();
		_builder.append("		");
		_builder.append("tracer->traceinfoProvider.featureName = featureName;");
		_builder.newLine();
		_builder.append("		");
		_builder.append("tracer->traceinfoProvider.featureValue = featureValue;");
		_builder.newLine();
		_builder.append("		");
		_builder.append("tracer->traceinfoProvider.stateName = stateName;");
		_builder.newLine();
		_builder.append("		");
		_builder.newLine();
		_builder.append("		");
		// Points the machine's trace handler at the tracer's embedded event handler, so the
		// machine's trace events flow into the tracer.
		_builder.append("machine->trace_handler = &(tracer->traceEventHandler);");
		_builder.newLine();
		_builder.append("		");
		_builder.newLine();
		_builder.append("	");
		_builder.append("}");
		_builder.newLine();
		_builder.append("}");
		_builder.newLine();
		_builder.newLine();
		_builder.newLine();
		_builder.append("// Implementation of yet_handler callback function. Handles incoming stimuli and call appropriate state machine function.");
		_builder.newLine();
		_builder.append("static yet_error dispatchMessage(yet_scope *scope, yet_message * msg, char *fqn)");
		_builder.newLine();
		_builder.append("{");
		_builder.newLine();
		_builder.append("	");
		_builder.append("yet_sc_tracer* tracer = scope->instance;");
		_builder.newLine();
		_builder.append("	");
		_builder.append("char* member;");
		_builder.newLine();
		_builder.append("	");
		// The key is taken as the tracer writes it (ctrl.limit), also under the scope's name
		// (pump.ctrl.limit).
		_builder.append("member = (strncmp(fqn, scope->name, strlen(scope->name)) == 0 && fqn[strlen(scope->name)] == '.') ? fqn + strlen(scope->name) + 1 : fqn;");
		_builder.newLine();
		_builder.append("	");
		_builder.newLine();
		{
			// Each in-event that passes the filter gets one strcmp branch that raises it on the
			// machine and returns 0.
			Iterable<EventDefinition> _allInEvents = this.getAllInEvents(it);
			for(final EventDefinition e : _allInEvents) {
				// An event carrying a value that takesValue rejects gets no branch, so a message
				// for it falls through to YET_ERR_INVALID_KEY. Events without a value always get a
				// branch.
				if (this._sExecExtensions.hasValue(e) && !takesValue(e.getType())) {
					continue;
				}
				_builder.append("	");
				_builder.append("if(strcmp(member, ");
				// The key is a call made at run time with a fixed feature id, so the matching uses
				// the names from the meta feature names table rather than a literal written here.
				_builder.append(key(e), "	");
				_builder.append(") == 0) {");
				_builder.newLineIfNotEmpty();
				_builder.append("	");
				_builder.append("	");
				_builder.append("/* Skip one message; this should not be re-raised on host */");
				_builder.newLine();
				_builder.append("	");
				_builder.append("	");
				_builder.append("/* TODO: this is not optimal check if we can get rid of it */");
				_builder.newLine();
				_builder.append("	");
				_builder.append("	");
				_builder.append("tracer->skip_raised_in_event++; ");
				_builder.newLine();
				_builder.append("	");
				_builder.append("	");
				// An event with a value is raised with the message's value, converted as a variable's.
				boolean _hasValue = this._sExecExtensions.hasValue(e);
				// conversion() yields an empty string for a string-typed value, so string events
				// skip the converted local and pass msg->value instead.
				String _conversion = _hasValue ? conversion(e.getType()) : "";
				if (!_conversion.isEmpty()) {
					_builder.append(_conversion, "		");
					_builder.newLineIfNotEmpty();
					_builder.append("		");
				}
				String _asRaiser = this._naming.asRaiser(e);
				_builder.append(_asRaiser, "		");
				// The argument list depends on the event. An event without a value gives
				// (tracer->machine), a string event gives (tracer->machine, msg->value), and an
				// integer, boolean or real event gives (tracer->machine, converted).
				_builder.append("(tracer->machine" + (!_hasValue ? "" : this._iTypeSystem.isString(e.getType()) ? ", msg->value" : ", converted") + ");");
				_builder.newLineIfNotEmpty();
				_builder.append("	");
				_builder.append("	");
				_builder.append("return 0;");
				_builder.newLine();
				_builder.append("	");
				_builder.append("}");
				_builder.newLine();
			}
		}
		{
			// Every variable of every interface scope is included here, with no filter on
			// direction or anything else.
			Iterable<VariableDefinition> _allExternalVariables = this.getAllExternalVariables(it);
			for(final VariableDefinition v : _allExternalVariables) {
				// Only string, integer, boolean and real variables pass, the same rule that is
				// applied to events.
				if (!takesValue(v.getType())) {
					continue;
				}
				_builder.append("	");
				_builder.append("if(strcmp(member, ");
				_builder.append(key(v), "	");
				_builder.append(") == 0) {");
				_builder.newLineIfNotEmpty();
				{
					// Only integer, boolean and real get a "converted" local; variables of any other
					// non-string type are skipped above.
					boolean _isInteger = this._iTypeSystem.isInteger(v.getType());
					if (_isInteger) {
						_builder.append("	");
						_builder.append("	");
						// These are the same three conversions that conversion() returns. Keep
						// them in step, because the skip above is decided by conversion(). For
						// example, "42" gives 42, and any value starting with 't', such as "true",
						// gives a true boolean.
						_builder.append("sc_integer converted = atoi(msg->value);");
						_builder.newLine();
					} else {
						boolean _isBoolean = this._iTypeSystem.isBoolean(v.getType());
						if (_isBoolean) {
							_builder.append("	");
							_builder.append("	");
							_builder.append("sc_boolean converted = (msg->value[0] == \'t\');");
							_builder.newLine();
						} else {
							boolean _isReal = this._iTypeSystem.isReal(v.getType());
							if (_isReal) {
								_builder.append("	");
								_builder.append("	");
								_builder.append("sc_real converted = atof(msg->value);");
								_builder.newLine();
							}
						}
					}
				}
				_builder.append("	");
				_builder.append("	");
				// Interface variables are written through their generated setter, with the machine
				// as the first argument.
				String _asSetter = this._naming.asSetter(v);
				_builder.append(_asSetter, "		");
				_builder.append("(tracer->machine, ");
				{
					boolean _isString = this._iTypeSystem.isString(v.getType());
					if (_isString) {
						_builder.append("msg->value");
					} else {
						_builder.append("converted");
					}
				}
				_builder.append(");");
				_builder.newLineIfNotEmpty();
				_builder.append("	");
				_builder.append("	");
				_builder.append("return 0;");
				_builder.newLine();
				_builder.append("	");
				_builder.append("}");
				_builder.newLine();
			}
		}
		{
			Iterable<VariableDefinition> _allInternalVariables = this.getAllInternalVariables(it);
			// Internal variables get a branch too, but they are written straight into the machine
			// struct instead of through a setter.
			for(final VariableDefinition feature : _allInternalVariables) {
				if (!takesValue(feature.getType())) {
					continue;
				}
				_builder.append("	");
				// The match is against the literal declared name, not the featureName key and not
				// the escaped identifier used for the field below.
				_builder.append("if(strcmp(member, \"");
				String _name_2 = feature.getName();
				_builder.append(_name_2, "	");
				_builder.append("\") == 0) {");
				_builder.newLineIfNotEmpty();
				{
					boolean _isInteger_1 = this._iTypeSystem.isInteger(feature.getType());
					if (_isInteger_1) {
						_builder.append("	");
						_builder.append("	");
						_builder.append("sc_integer converted = atoi(msg->value);");
						_builder.newLine();
					} else {
						boolean _isBoolean_1 = this._iTypeSystem.isBoolean(feature.getType());
						if (_isBoolean_1) {
							_builder.append("	");
							_builder.append("	");
							_builder.append("sc_boolean converted = (msg->value[0] == \'t\');");
							_builder.newLine();
						} else {
							boolean _isReal_1 = this._iTypeSystem.isReal(feature.getType());
							if (_isReal_1) {
								_builder.append("	");
								_builder.append("	");
								_builder.append("sc_real converted = atof(msg->value);");
								_builder.newLine();
							}
						}
					}
				}
				_builder.append("	");
				_builder.append("	");
				// Casts the machine to the flow's type and assigns <scope instance>.<escaped
				// name>. The scope instance name is taken from the variable's container, cast to
				// InternalScope.
				_builder.append("((");
				String _type = this._naming.type(it);
				_builder.append(_type, "		");
				_builder.append("*)tracer->machine)->");
				EObject _eContainer = feature.eContainer();
				String _instance = this._naming.instance(((InternalScope) _eContainer));
				_builder.append(_instance, "		");
				_builder.append(".");
				String _asEscapedIdentifier = this.yetNaming.asEscapedIdentifier(feature.getName());
				_builder.append(_asEscapedIdentifier, "		");
				_builder.append(" = ");
				{
					// As in the interface branch, string-typed variables receive the message
					// buffer pointer directly.
					boolean _equals = this._iTypeSystem.isString(feature.getType());
					if (_equals) {
						_builder.append("msg->value");
					} else {
						_builder.append("converted");
					}
				}
				_builder.append(";");
				_builder.newLineIfNotEmpty();
				_builder.append("	");
				_builder.append("	");
				_builder.append("return 0;");
				_builder.newLine();
				_builder.append("	");
				_builder.append("}");
				_builder.newLine();
			}
		}
		_builder.append("	");
		_builder.newLine();
		_builder.append("	");
		_builder.newLine();
		_builder.append("	");
		// Reached when no branch matched. Each branch returns 0, so at most one fires; if keys
		// repeat, the first branch in order wins (in-events, then interface variables, then
		// internal variables).
		_builder.append("return YET_ERR_INVALID_KEY;");
		_builder.newLine();
		_builder.append("}");
		_builder.newLine();
		return _builder;
	}
	
	/**
	 * The key of an event or variable as the tracer writes it, its name in the meta feature names.
	 */
	protected String key(Declaration it) {
		// For a feature with id 3 this yields tracer->traceinfoProvider.featureName(3), a C
		// expression that is evaluated inside the generated strcmp.
		return "tracer->traceinfoProvider.featureName(" + this._traceCode.featureId(it) + ")";
	}

	/**
	 * The local converted of the message's value for a value of an integer, boolean or real type, as
	 * a variable's value is converted.
	 */
	protected String conversion(Type type) {
		// The integer, boolean and real checks are tried in that order. Strings and all other
		// types give the empty string, which callers read as "no conversion".
		return this._iTypeSystem.isInteger(type) ? "sc_integer converted = atoi(msg->value);"
				: this._iTypeSystem.isBoolean(type) ? "sc_boolean converted = (msg->value[0] == 't');"
				: this._iTypeSystem.isReal(type) ? "sc_real converted = atof(msg->value);" : "";
	}

	/**
	 * Whether a host line's value can be handed to a feature of the type: a string as it is, others
	 * through their conversion.
	 */
	protected boolean takesValue(Type type) {
		// A string type is accepted as it is, and integer, boolean and real are accepted through
		// their conversion. Any other type returns false and gets no dispatcher branch.
		return this._iTypeSystem.isString(type) || !conversion(type).isEmpty();
	}

	/**
	 * Only interface scopes are searched, and only events declared with Direction.IN are kept, so
	 * out-events and internal events never become dispatcher branches.
	 */
	protected Iterable<EventDefinition> getAllInEvents(final ExecutionFlow it) {
		final Function1<InterfaceScope, EList<Declaration>> _function = new Function1<InterfaceScope, EList<Declaration>>() {
			public EList<Declaration> apply(final InterfaceScope it) {
				return it.getDeclarations();
			}
		};
		final Function1<EventDefinition, Boolean> _function_1 = new Function1<EventDefinition, Boolean>() {
			public Boolean apply(final EventDefinition it) {
				Direction _direction = it.getDirection();
				return Objects.equal(_direction, Direction.IN);
			}
		};
		return IterableExtensions.<EventDefinition>filter(Iterables.<EventDefinition>filter(Iterables.<Declaration>concat(IterableExtensions.<InterfaceScope, EList<Declaration>>map(Iterables.<InterfaceScope>filter(it.getScopes(), InterfaceScope.class), _function)), EventDefinition.class), _function_1);
	}
	
	protected Iterable<VariableDefinition> getAllExternalVariables(final ExecutionFlow it) {
		final Function1<InterfaceScope, EList<Declaration>> _function = new Function1<InterfaceScope, EList<Declaration>>() {
			public EList<Declaration> apply(final InterfaceScope it) {
				return it.getDeclarations();
			}
		};
		// Returns the VariableDefinitions from all interface scopes, in scope order and then
		// declaration order.
		return Iterables.<VariableDefinition>filter(Iterables.<Declaration>concat(IterableExtensions.<InterfaceScope, EList<Declaration>>map(Iterables.<InterfaceScope>filter(it.getScopes(), InterfaceScope.class), _function)), VariableDefinition.class);
	}
	
	protected Iterable<VariableDefinition> getAllInternalVariables(final ExecutionFlow it) {
		final Function1<InternalScope, EList<Declaration>> _function = new Function1<InternalScope, EList<Declaration>>() {
			public EList<Declaration> apply(final InternalScope it) {
				return it.getDeclarations();
			}
		};
		// Returns the VariableDefinitions from all internal scopes, which the dispatcher writes
		// through a cast instead of a setter.
		return Iterables.<VariableDefinition>filter(Iterables.<Declaration>concat(IterableExtensions.<InternalScope, EList<Declaration>>map(Iterables.<InternalScope>filter(it.getScopes(), InternalScope.class), _function)), VariableDefinition.class);
	}
	
	/**
	 * Drops everything up to and including the first '.', so "pump.ctrl" becomes "ctrl". Without a
	 * '.', indexOf gives -1 and substring(0) returns the whole string.
	 */
	protected String removePrefix(final String s) {
		int _indexOf = s.indexOf(".");
		int _plus = (_indexOf + 1);
		String _substring = s.substring(_plus);
		return _substring;
	}
}
