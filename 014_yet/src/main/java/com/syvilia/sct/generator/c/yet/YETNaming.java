/*
 * Supplies the names the C generator writes for YET tracing: fixed C identifiers for the message
 * struct, enum, send and time-event functions, macro names that match what YetHeader emits, and
 * trace keywords and feature keys derived from the model. Names built from an ExecutionFlow come
 * from its fully qualified name with only the case changed. Declaration and state names come from
 * their scope or from a trimmed qualified name. Every method builds a string from its arguments
 * and the injected helpers without keeping state, so callers may use them in any order.
 */
package com.syvilia.sct.generator.c.yet;

import com.google.inject.Inject;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.DefaultNamingService;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

@SuppressWarnings("all")
public class YETNaming extends DefaultNamingService {
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected IQualifiedNameProvider _iQualifiedNameProvider;
  
  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected Naming _naming;
  
  /**
   * MESSAGE_STRUCT_NAME and MESSAGE_ENUM_NAME equal the struct yet_message and enum
   * yet_message_type that YetHeader.declarations writes, so renaming one side alone leaves the
   * generated C referring to names that do not exist.
   */
  protected static final String MESSAGE_STRUCT_NAME = "yet_message";
  
  protected static final String MESSAGE_ENUM_NAME = "yet_message_type";
  
  protected static final String YET_SEND_NAME = "yet_send";
  
  protected static final String TIME_EVENT_RAISE_FUNCTION = "yet_time_event_raise";
  
  protected static final String TIME_EVENT_SET_FUNCTION = "yet_time_event_set";
  
  protected static final String TIME_EVENT_UNSET_FUNCTION = "yet_time_event_unset";
  
  /**
   * Default enumerator used to identify the index of a time event.
   */
  protected static final String TIME_EVENT_INDEX = "yet_time_event_index";
  
  /* Char constants for message parts
   */
  public final static String UPDATE_BEGIN = "YET_MESSAGE_UPDATE_BEGIN";
  
  /**
   * Like UPDATE_BEGIN above, this names a macro from YetHeader.defines: INIT_BEGIN expands to the
   * character '%', UPDATE_BEGIN to '#' and MSG_SEPARATOR to ','.
   */
  public final static String INIT_BEGIN = "YET_MESSAGE_INIT_BEGIN";
  
  /* Error codes
   */
  public final static String ERR_BEGIN_INVALID = "YET_ERR_INVALID_BEGIN";
  
  /**
   * These strings name the error macros in YetHeader.defines, whose values are distinct powers of
   * two from 1 to 64, so one yet_error can carry several at once, e.g. an invalid key plus a
   * missing value gives 8 | 32 = 40.
   */
  public final static String ERR_MSG_INVALID = "YET_ERR_INVALID_MSG";
  
  public final static String ERR_MISSING_VALUE = "YET_ERR_MISSING_VALUE";
  
  public final static String ERR_NULLPTR = "YET_ERR_NULLPTR";
  
  public final static String ERR_TIMESTAMP_INVALID = "YET_ERR_INVALID_TIMESTAMP";
  
  public final static String ERR_KEY_INVALID = "YET_ERR_INVALID_KEY";
  
  public final static String ERR_VALUE_INVALID = "YET_ERR_INVALID_VALUE";
  
  /* Char constants for message parts
   */
  public final static String MSG_SEPARATOR = "YET_MESSAGE_SEPARATOR";
  
  /**
   * Uses the default string form of the flow's qualified name; the next four methods only change
   * its case, e.g. a chart named lightSwitch gives lightSwitch, LightSwitch, LightSwitch and
   * LIGHTSWITCH.
   */
  public CharSequence statechartName(final ExecutionFlow it) {
    return this._iQualifiedNameProvider.getFullyQualifiedName(it).toString();
  }
  
  public CharSequence functionPrefixStatechart(final ExecutionFlow it) {
    return StringExtensions.toFirstLower(this.statechartName(it).toString());
  }
  
  public CharSequence statemachine(final ExecutionFlow it) {
    return StringExtensions.toFirstUpper(this.statechartName(it).toString());
  }
  
  public CharSequence filePrefix(final ExecutionFlow it) {
    return StringExtensions.toFirstUpper(this.statechartName(it).toString());
  }
  
  public CharSequence headerPrefix(final ExecutionFlow it) {
    String _string = this.statechartName(it).toString();
    return _string.toUpperCase();
  }
  
  /**
   * Qualifies a variable or event with its interface name only when it sits in an InterfaceScope
   * whose name is neither null nor empty, e.g. tick in interface sensor becomes sensor.tick; in an
   * unnamed interface or any other scope the bare name tick is returned.
   */
  public CharSequence yetName(final Declaration it) {
    Scope scope = this._sExecExtensions.scope(it);
    if ((scope instanceof InterfaceScope)) {
      boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(((InterfaceScope)scope).getName());
      boolean _not = (!_isNullOrEmpty);
      if (_not) {
        StringConcatenation _builder = new StringConcatenation();
        String _name = ((InterfaceScope)scope).getName();
        _builder.append(_name);
        _builder.append(".");
        String _name_1 = it.getName();
        _builder.append(_name_1);
        return _builder;
      }
    }
    StringConcatenation _builder_1 = new StringConcatenation();
    String _name_2 = it.getName();
    _builder_1.append(_name_2);
    return _builder_1;
  }
  
  /**
   * Drops the first two segments of the state's qualified name, so a state named A.B.main.On
   * yields main.On.
   */
  public CharSequence yetName(final ExecutionState it) {
    return this._iQualifiedNameProvider.getFullyQualifiedName(it).skipFirst(2).toString();
  }
  
  /**
   * Fixed trace keywords for state changes, run cycles, event loops, time-event changes and event
   * clearing; note that start yields Enter, not Start.
   */
  public CharSequence stateEntered() {
    return "StateEntered";
  }
  
  public CharSequence stateExited() {
    return "StateExited";
  }
  
  public CharSequence start() {
    return "Enter";
  }
  
  public CharSequence runCycleStart() {
    return "RunCycleStart";
  }
  
  public CharSequence runCycleEnd() {
    return "RunCycleEnd";
  }
  
  public CharSequence eventLoopStart() {
    return "EventLoopStart";
  }
  
  public CharSequence eventLoopEnd() {
    return "EventLoopEnd";
  }
  
  public CharSequence timeEventSet() {
    return "Set";
  }
  
  public CharSequence timeEventUnset() {
    return "Unset";
  }
  
  public CharSequence timeEventExpire() {
    return "Expire";
  }
  
  public CharSequence clearInEvents() {
    return "ClearInEvents";
  }
  
  public CharSequence clearOutEvents() {
    return "ClearOutEvents";
  }
  
  /**
   * Takes the flow's own name through asEscapedIdentifier rather than the qualified name used
   * above, and appends the suffix _name.
   */
  public CharSequence yetStatechartNameConstant(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    String _asEscapedIdentifier = this.asEscapedIdentifier(it.getName());
    _builder.append(_asEscapedIdentifier);
    _builder.append("_name");
    return _builder;
  }
  
  /**
   * Maps the model type to its C type name through the type system, then builds the converter name
   * from that string with the overload below.
   */
  public CharSequence valueConverterFunctionName(final TypeSpecifier it) {
    String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it);
    return this.valueConverterFunctionName(_targetLanguageName);
  }
  
  /**
   * Wraps the type name as yet_convert_<type>_tostring, e.g. sc_integer gives
   * yet_convert_sc_integer_tostring.
   */
  public CharSequence valueConverterFunctionName(final CharSequence typeName) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("yet_convert_");
    _builder.append(typeName);
    _builder.append("_tostring");
    return _builder;
  }
  
  public String yetMessageEnum() {
    return YETNaming.MESSAGE_ENUM_NAME;
  }
  
  public String yetMessageStruct() {
    return YETNaming.MESSAGE_STRUCT_NAME;
  }
  
  public String yetSend() {
    return YETNaming.YET_SEND_NAME;
  }
  
  public String timeEventRaiseFunction() {
    return YETNaming.TIME_EVENT_RAISE_FUNCTION;
  }
  
  public String timeEventSetFunction() {
    return YETNaming.TIME_EVENT_SET_FUNCTION;
  }
  
  public String timeEventUnsetFunction() {
    return YETNaming.TIME_EVENT_UNSET_FUNCTION;
  }
  
  /**
   * Puts the function prefix from the injected Naming in front of the fixed yet_time_event_index,
   * so the enumerator name carries the machine's prefix.
   */
  public String timeEventIndex(final ExecutionFlow it) {
    String _functionPrefix = this._naming.functionPrefix(it);
    return (_functionPrefix + YETNaming.TIME_EVENT_INDEX);
  }
  
  public CharSequence timeEventFQName(final ExecutionFlow it, final TimeEvent tev) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("@tev.");
    int _indexOf = this._sExecExtensions.getTimeEvents(this._sExecExtensions.flow(it)).indexOf(tev);
    _builder.append(_indexOf);
    return _builder;
  }
  
  /**
   * Returns the fixed text skip_yet_send, built through a StringConcatenation like the other
   * templates.
   */
  public CharSequence skipYETMessage() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("skip_yet_send");
    return _builder;
  }
  
  public CharSequence meta(final ExecutionFlow it, final CharSequence feature) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("@");
    _builder.append(feature);
    return _builder;
  }
  
  /**
   * Names of C helpers for scopes, scope dispatch, scoped messages and the current timestamp, each
   * returned verbatim.
   */
  public String yetScope() {
    return "yet_scope";
  }
  
  public String yetScopeDispatch() {
    return "yet_scope_dispatch";
  }
  
  public String yetScopedMessage() {
    return "yet_create_scoped_message";
  }
  
  public String yetCurrentTimestamp() {
    return "get_current_timestamp";
  }
}
