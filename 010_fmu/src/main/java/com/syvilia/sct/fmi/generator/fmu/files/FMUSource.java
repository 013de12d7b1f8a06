/*
 * Builds, as one C source string, the FMI 2 glue that wraps a generated statechart and its timer
 * service into an FMU model instance. content() sorts the flow's supported variables into real,
 * integer and boolean lists. Their sizes and index mappings become #defines, and they also decide
 * which of getReal, getInteger and getBoolean are emitted. put() and take() each render one C
 * statement that copies a variable between the FMU value arrays and the machine, and content()
 * loops them over the input and output variables. The timer callbacks and the arguments passed to
 * sc_timer_service_init depend on whether the flow is timed and on the event-driven predicate. The
 * text ends by including fmuTemplate.c, so that file sees every function and macro emitted above
 * it.
 */
package com.syvilia.sct.fmi.generator.fmu.files;

import com.google.inject.Inject;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.fmi.generator.fmu.extensions.FMUNaming;
import com.syvilia.sct.fmi.generator.fmu.util.FMUUtil;
import com.syvilia.sct.fmi.generator.fmu.util.GUIDGenService;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Pair;

/**
 * Generates the FMU glue code for the statechart implementation.
 * 
 * Some runtime code will only be generated, if the FMU contains variables of a 
 * specific type. 
 */
public class FMUSource implements IContentTemplate {

    /**
     * Injected by Guice like every field below; none of them is set anywhere in this class, so an
     * instance built without the injector has null collaborators and content() fails on its first
     * call.
     */
    @Inject
    protected ITypeSystem ts;

    /* extension methods */
    @Inject @Extension
    private SExecExtensions sExecExtensions;
    /**
     * Supplies the C names used in the emitted text: the type of the machine, the init, enter,
     * setter and timer function identifiers, the module header and the access expressions.
     */
    @Inject @Extension
    private FMUNaming fMUNaming;
    @Inject @Extension
    private GUIDGenService gUIDGenService;
    /**
     * Supplies the variable lists by kind, the model identifier, the cycle period, the index
     * expressions for the value arrays, and the real, integer and boolean tests that put() and
     * take() rely on.
     */
    @Inject @Extension
    private FMUUtil fMUUtil;
    /**
     * Its isEventDriven() result chooses between the two forms of the run-cycle and flag arguments
     * emitted for sc_timer_service_init.
     */
    @Inject @Extension
    protected GeneratorPredicate generatorPredicate;
    
    /**
     * Emits the whole translation unit in a fixed order: includes, model defines, value-reference
     * defines, struct types, helpers, timer callbacks, the copy functions, the lifecycle
     * functions, the getters, the event functions and finally the template include. Every function
     * must be emitted before the include at the end, because the template code only sees what
     * comes above it in the file.
     */
    @Override
    public String content(ExecutionFlow executionFlow, GeneratorEntry entry, @Extension IGenArtifactConfigurations locations) {
        String result = null;
        List<VariableDefinition> varDecls = fMUUtil.supportedVariableDeclarations(executionFlow);
        // The three lists are taken from the same varDecls. Their sizes feed the NUMBER_OF_*
        // defines, and an empty list means the matching getter function is not emitted at all.
        List<VariableDefinition> realTypes = fMUUtil.realTypeVariables(varDecls);
        List<VariableDefinition> integerTypes = fMUUtil.integerTypeVariables(varDecls);
        List<VariableDefinition> booleanTypes = fMUUtil.booleanTypeVariables(varDecls);
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("#include <stdio.h>");
        _builder.newLine();
        _builder.append("#include <stdlib.h>");
        _builder.newLine();
        _builder.append("#include <math.h>");
        _builder.newLine();
        _builder.append("#include <unistd.h>");
        _builder.newLine();
        _builder.append("#include <pthread.h>");
        _builder.newLine();
        _builder.newLine();
        _builder.append("#include <fmi2Functions.h>");
        _builder.newLine();
        _builder.append("#include <fmuTemplate.h>");
        _builder.newLine();
        _builder.newLine();
        _builder.append("#include \"");
        // Include paths are computed relative to the location of the fmuMain C file, so the
        // generated source finds the timer service header and the machine header wherever the
        // artifact configuration places them.
        String _relativeTo = locations.relativeTo("sc_timer_service.h", this.fMUNaming.c(this.fMUNaming.fmuMain(executionFlow)));
        _builder.append(_relativeTo);
        _builder.append("\"\t\t\t");
        // In Xtend's StringConcatenation, newLineIfNotEmpty only breaks the line if the current
        // line holds more than whitespace, whereas newLine always breaks it.
        _builder.newLineIfNotEmpty();
        _builder.append("#include \"");
        String _relativeTo_1 = locations.relativeTo(this.fMUNaming.h(this.fMUNaming.module(executionFlow)), this.fMUNaming.c(this.fMUNaming.fmuMain(executionFlow)));
        _builder.append(_relativeTo_1);
        _builder.append("\"");
        _builder.newLineIfNotEmpty();
        _builder.newLine();
        _builder.newLine();
        _builder.append("/*! Defines for model description */");
        _builder.newLine();
        _builder.append("#define MODEL_IDENTIFIER ");
        String _modelIdentifier = this.fMUUtil.modelIdentifier();
        _builder.append(_modelIdentifier);
        _builder.append(" ");
        _builder.newLineIfNotEmpty();
        _builder.append("#define MODEL_GUID \"{");
        // A fresh UUID is requested each time content() runs, and the generated text wraps it in
        // braces and quotes to form the C string literal.
        Object _generateUUID = this.gUIDGenService.generateUUID();
        _builder.append(_generateUUID);
        _builder.append("}\"");
        _builder.newLineIfNotEmpty();
        _builder.newLine();
        _builder.append("/*! Defines for numbers of all available variable types */");
        _builder.newLine();
        // The counts come straight from the list sizes; for example, two real variables give
        // "#define NUMBER_OF_REALS 2". States, strings and event indicators are always zero here.
        _builder.append("#define NUMBER_OF_REALS ");
        int _size = realTypes.size();
        _builder.append(Integer.valueOf(_size));
        _builder.newLineIfNotEmpty();
        _builder.append("#define NUMBER_OF_INTEGERS ");
        int _size_1 = integerTypes.size();
        _builder.append(Integer.valueOf(_size_1));
        _builder.newLineIfNotEmpty();
        _builder.append("#define NUMBER_OF_BOOLEANS ");
        int _size_2 = booleanTypes.size();
        _builder.append(Integer.valueOf(_size_2));
        _builder.newLineIfNotEmpty();
        _builder.append("#define NUMBER_OF_STATES 0");
        _builder.newLine();
        _builder.append("#define NUMBER_OF_STRINGS 0");
        _builder.newLine();
        _builder.append("#define NUMBER_OF_EVENT_INDICATORS 0");
        _builder.newLine();
        _builder.append("#define STATES {}");
        _builder.newLine();
        _builder.newLine();
        // Each pair from mapToFMI is written as "#define <value> <key>", so the value becomes a
        // macro name standing for the integer key. A kind with no variables produces no lines at
        // all.
        Iterable<Pair<Integer, CharSequence>> _mapToFMI = this.fMUUtil.mapToFMI(realTypes);
        for(final Pair<Integer, CharSequence> pair : _mapToFMI) {
            _builder.append("#define ");
            CharSequence _value = pair.getValue();
            _builder.append(_value);
            _builder.append(" ");
            Integer _key = pair.getKey();
            _builder.append(_key);
            _builder.newLineIfNotEmpty();
        }
        Iterable<Pair<Integer, CharSequence>> _mapToFMI_1 = this.fMUUtil.mapToFMI(integerTypes);
        for(final Pair<Integer, CharSequence> pair_1 : _mapToFMI_1) {
            _builder.append("#define ");
            CharSequence _value_1 = pair_1.getValue();
            _builder.append(_value_1);
            _builder.append(" ");
            Integer _key_1 = pair_1.getKey();
            _builder.append(_key_1);
            _builder.newLineIfNotEmpty();
        }
        Iterable<Pair<Integer, CharSequence>> _mapToFMI_2 = this.fMUUtil.mapToFMI(booleanTypes);
        for(final Pair<Integer, CharSequence> pair_2 : _mapToFMI_2) {
            _builder.append("#define ");
            CharSequence _value_2 = pair_2.getValue();
            _builder.append(_value_2);
            _builder.append(" ");
            Integer _key_2 = pair_2.getKey();
            _builder.append(_key_2);
            _builder.newLineIfNotEmpty();
        }
        _builder.newLine();
        _builder.newLine();
        // In the emitted C, state_machine must stay the first member, because the timer callbacks
        // cast the machine handle straight to FMUModelInstances*. That cast is only valid while
        // the handle points at this first member.
        _builder.append("typedef struct {");
        _builder.newLine();
        _builder.append("\t");
        String _cType = this.fMUNaming.cType(executionFlow);
        // This overload of append indents any further lines of a multi-line value by the given
        // tab, so the nested text stays aligned.
        _builder.append(_cType, "\t");
        _builder.append(" state_machine;");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("sc_timer_service_t timer_service;");
        _builder.newLine();
        _builder.append("} FMUModelInstances;");
        _builder.newLine();
        _builder.newLine();
        // fmu must stay the first member of FMUInstance, because setStartValues casts comp to
        // ModelInstance* and relies on the two pointers being equal.
        _builder.append("typedef struct {");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("ModelInstance fmu;");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("FMUModelInstances instances;");
        _builder.newLine();
        _builder.append("} FMUInstance;");
        _builder.newLine();
        _builder.newLine();
        // The macro is defined before fmuTemplate.c is included, so any use of
        // DerivedModelInstance in that file resolves to FMUInstance.
        _builder.append("#define DerivedModelInstance FMUInstance");
        _builder.newLine();
        _builder.newLine();
        _builder.append("static sc_boolean suppressLog() {");
        _builder.newLine();
        {
            // The generated suppressLog() returns a constant that is fixed at generation time from
            // the generator entry; nothing changes it at runtime.
            boolean _suppressWarning = this.suppressWarning(entry);
            if (_suppressWarning) {
                _builder.append("\t");
                _builder.append("return bool_true;");
                _builder.newLine();
            } else {
                _builder.append("\t");
                _builder.append("return bool_false;");
                _builder.newLine();
            }
        }
        _builder.append("}\t");
        _builder.newLine();
        _builder.newLine();
        // Converts the timer service's milliseconds into FMI seconds; for example, 250 becomes
        // 0.25.
        _builder.append("static fmi2Real msToS(sc_integer ms) {");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("return ((fmi2Real)ms)/1000.0;");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        _builder.append("\t\t\t");
        _builder.newLine();
        {
            // The set-timer and unset-timer callbacks are emitted only for timed flows. The same
            // test later decides whether sc_timer_service_init receives a raise-time-event pointer
            // or 0.
            boolean _isTimed = this.sExecExtensions.isTimed(executionFlow);
            if (_isTimed) {
                _builder.append("/*!");
                _builder.newLine();
                _builder.append(" ");
                _builder.append("Implementation of the state machines callback function for scheduling time events.");
                _builder.newLine();
                _builder.append(" ");
                _builder.append("\\param evid An unique identifier of the event.");
                _builder.newLine();
                _builder.append(" ");
                _builder.append("\\time_ms The time in milli seconds");
                _builder.newLine();
                _builder.append(" ");
                _builder.append("\\periodic Indicates the the time event must be raised periodically until the timer is unset");
                _builder.newLine();
                _builder.append(" ");
                _builder.append("*/");
                _builder.newLine();
                _builder.append("void ");
                String _setTimerFctID = this.fMUNaming.setTimerFctID(executionFlow);
                _builder.append(_setTimerFctID);
                _builder.append("(");
                String _cType_1 = this.fMUNaming.cType(executionFlow);
                _builder.append(_cType_1);
                _builder.append("* handle, const sc_eventid evid, const sc_integer time_ms, const sc_boolean periodic) {");
                _builder.newLineIfNotEmpty();
                _builder.append("\t");
                _builder.append("sc_timer_t timer;");
                _builder.newLine();
                _builder.append("\t");
                // The timer is built on the stack and then handed to insert_timer by value. The
                // handle cast below locates the timer_service of the enclosing FMUModelInstances.
                _builder.append("sc_timer_init(&timer, time_ms, periodic, evid);");
                _builder.newLine();
                _builder.append("\t");
                _builder.append("insert_timer(&(((FMUModelInstances*)handle)->timer_service), timer);");
                _builder.newLine();
                _builder.append("}");
                _builder.newLine();
                _builder.newLine();
                _builder.append("/*!");
                _builder.newLine();
                _builder.append(" ");
                _builder.append("Implementation of the state machines callback function for unscheduling time events.");
                _builder.newLine();
                _builder.append(" ");
                _builder.append("\\param evid An unique identifier of the event.");
                _builder.newLine();
                _builder.append(" ");
                _builder.append("*/");
                _builder.newLine();
                _builder.append("void ");
                String _unsetTimerFctID = this.fMUNaming.unsetTimerFctID(executionFlow);
                _builder.append(_unsetTimerFctID);
                _builder.append("(");
                String _cType_2 = this.fMUNaming.cType(executionFlow);
                _builder.append(_cType_2);
                _builder.append("* handle, const sc_eventid evid) {");
                _builder.newLineIfNotEmpty();
                _builder.append("\t");
                // find_time_event looks up the timer for evid in the same timer service, and its
                // result is passed straight to delete_task.
                _builder.append("delete_task(&(((FMUModelInstances*)handle)->timer_service), find_time_event(&(((FMUModelInstances*)handle)->timer_service), evid));");
                _builder.newLine();
                _builder.append("}");
                _builder.newLine();
            }
        }
        _builder.newLine();
        _builder.newLine();
        _builder.newLine();
        // Copies the FMU value arrays into the machine's input variables through the setter calls
        // rendered by put(). The NULL guard keeps the function valid even when there are no inputs
        // and the body stays empty.
        _builder.append("static void machinePutInValues(DerivedModelInstance *comp) {");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("if (comp != NULL) {");
        _builder.newLine();
        {
            Iterable<VariableDefinition> _inputVariables = this.fMUUtil.inputVariables(executionFlow);
            for(final VariableDefinition variable : _inputVariables) {
                _builder.append("\t\t");
                CharSequence _put = this.put(variable);
                _builder.append(_put, "\t\t");
                _builder.append(";");
                _builder.newLineIfNotEmpty();
            }
        }
        _builder.append("\t");
        _builder.append("}");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        // Reads the machine's input variables back into the FMU arrays, using take(), so that
        // values the machine changed become visible to the environment.
        _builder.append("static void machineTakeInValues(DerivedModelInstance *comp) {");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("if (comp != NULL) {");
        _builder.newLine();
        {
            Iterable<VariableDefinition> _inputVariables_1 = this.fMUUtil.inputVariables(executionFlow);
            for(final VariableDefinition variable_1 : _inputVariables_1) {
                _builder.append("\t\t");
                CharSequence _take = this.take(variable_1);
                _builder.append(_take, "\t\t");
                _builder.append(";");
                _builder.newLineIfNotEmpty();
            }
        }
        _builder.append("\t");
        _builder.append("}");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        // Does the same as machineTakeInValues, but for output variables; the body is empty when
        // the flow has no outputs.
        _builder.append("static void machineTakeOutValues(DerivedModelInstance *comp) {");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("if (comp != NULL) {");
        _builder.newLine();
        {
            Iterable<VariableDefinition> _outputVariables = this.fMUUtil.outputVariables(executionFlow);
            for(final VariableDefinition variable_2 : _outputVariables) {
                _builder.append("\t\t");
                CharSequence _take_1 = this.take(variable_2);
                _builder.append(_take_1, "\t\t");
                _builder.append(";");
                _builder.newLineIfNotEmpty();
            }
        }
        _builder.append("\t");
        _builder.append("}");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        _builder.newLine();
        _builder.append("// called by fmi2Instantiate ");
        _builder.newLine();
        _builder.append("// Set values for all variables that define a start value");
        _builder.newLine();
        _builder.append("// Settings used unless changed by fmi2SetX before fmi2EnterInitializationMode");
        _builder.newLine();
        // The order matters: the machine is initialised first, then its timer service, and only
        // then entered. This way any set-timer callback fired during enter writes into a
        // timer_service that is already initialised. The last two calls copy the machine's
        // starting values into the FMU arrays, so getters return them before any step runs.
        _builder.append("void setStartValues(DerivedModelInstance *comp) {");
        _builder.newLine();
        _builder.append("\t");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("ModelInstance* inst;");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("inst = (ModelInstance*) comp;");
        _builder.newLine();
        _builder.append("\t");
        _builder.newLine();
        _builder.append("\t");
        String _initFctID = this.fMUNaming.initFctID(executionFlow);
        _builder.append(_initFctID, "\t");
        _builder.append("(&(");
        CharSequence _access = this.fMUNaming.access(executionFlow);
        _builder.append(_access, "\t");
        _builder.append("));");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("sc_timer_service_init(");
        _builder.newLine();
        _builder.append("\t\t");
        _builder.append("&(comp->instances.timer_service),");
        _builder.newLine();
        _builder.append("\t\t");
        {
            // For a flow that is not timed, the raise-time-event argument is a literal 0 followed
            // by a comma, while the timed branch appends its own ", " after the function name.
            boolean _isTimed_1 = this.sExecExtensions.isTimed(executionFlow);
            if (_isTimed_1) {
                _builder.append("(sc_raise_time_event_fp) &");
                String _raiseTimeEventFctID = this.fMUNaming.raiseTimeEventFctID(this.sExecExtensions.flow(executionFlow));
                _builder.append(_raiseTimeEventFctID, "\t\t");
                _builder.append(", ");
            } else {
                _builder.append("0,");
            }
        }
        _builder.newLineIfNotEmpty();
        _builder.append("\t\t");
        {
            // For an event-driven flow, the run-cycle argument is sc_null and the following flag
            // is true; otherwise the run-cycle function pointer is passed and the flag is false.
            boolean _isEventDriven = this.generatorPredicate.isEventDriven();
            if (_isEventDriven) {
                _builder.append("sc_null");
            } else {
                _builder.append("(sc_run_cycle_fp) &");
                String _runCycleFctID = this.fMUNaming.runCycleFctID(this.sExecExtensions.flow(executionFlow));
                _builder.append(_runCycleFctID, "\t\t");
            }
        }
        _builder.append(",");
        _builder.newLineIfNotEmpty();
        _builder.append("\t\t");
        {
            boolean _isEventDriven_1 = this.generatorPredicate.isEventDriven();
            if (_isEventDriven_1) {
                _builder.append("true");
            } else {
                _builder.append("false");
            }
        }
        _builder.append(",");
        _builder.newLineIfNotEmpty();
        _builder.append("\t\t");
        // The cycle period is emitted as a plain integer literal, and the generated code later
        // reads it back as timer_service.cycle_period in milliseconds.
        int _cyclePeriod = this.fMUUtil.cyclePeriod(executionFlow);
        _builder.append(_cyclePeriod, "\t\t");
        _builder.append(",");
        _builder.newLineIfNotEmpty();
        _builder.append("\t\t");
        _builder.append("&(");
        CharSequence _access_1 = this.fMUNaming.access(executionFlow);
        _builder.append(_access_1, "\t\t");
        _builder.append("),");
        _builder.newLineIfNotEmpty();
        _builder.append("\t\t");
        _builder.append("inst->functions");
        _builder.newLine();
        _builder.append("\t");
        _builder.append(");");
        _builder.newLine();
        _builder.append("\t\t\t\t");
        _builder.newLine();
        _builder.append("\t");
        String _enterFctID = this.fMUNaming.enterFctID(executionFlow);
        _builder.append(_enterFctID, "\t");
        _builder.append("(&(");
        CharSequence _access_2 = this.fMUNaming.access(executionFlow);
        _builder.append(_access_2, "\t");
        _builder.append("));");
        _builder.newLineIfNotEmpty();
        _builder.newLine();
        _builder.append("\t");
        _builder.append("machineTakeInValues(comp);");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("machineTakeOutValues(comp);");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        _builder.append("void tearDown(DerivedModelInstance *comp) {");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("sc_timer_service_clear_all_timer(&(comp->instances.timer_service));");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        // getReal is emitted only if at least one real variable exists, and the same rule applies
        // to the integer and boolean getters below.
        int _size_3 = realTypes.size();
        boolean _greaterThan = (_size_3 > 0);
        if (_greaterThan) {
            _builder.append("fmi2Real getReal(DerivedModelInstance *comp, fmi2ValueReference vr) {");
            _builder.newLine();
            _builder.append("\t");
            _builder.append("switch (vr) {");
            _builder.newLine();
            {
                // fmiVariable supplies the text used both as the case label and as the index into
                // comp->fmu.r, so each value reference reads its own slot. Any other vr falls
                // through to default and yields 0.0.
                for(final VariableDefinition realVariable : realTypes) {
                    _builder.append("\t\t");
                    _builder.append("case ");
                    CharSequence _fmiVariable = this.fMUUtil.fmiVariable(realVariable);
                    _builder.append(_fmiVariable, "\t\t");
                    _builder.append(":");
                    _builder.newLineIfNotEmpty();
                    _builder.append("\t\t");
                    _builder.append("\t");
                    _builder.append("return (fmi2Real) comp->fmu.r[");
                    CharSequence _fmiVariable_1 = this.fMUUtil.fmiVariable(realVariable);
                    _builder.append(_fmiVariable_1, "\t\t\t");
                    _builder.append("];");
                    _builder.newLineIfNotEmpty();
                }
            }
            _builder.append("\t\t");
            _builder.append("default:");
            _builder.newLine();
            _builder.append("\t\t\t");
            _builder.append("return 0.0;");
            _builder.newLine();
            _builder.append("\t");
            _builder.append("}");
            _builder.newLine();
            _builder.append("}");
            _builder.newLine();
        }
        _builder.newLine();
        int _size_4 = integerTypes.size();
        boolean _greaterThan_1 = (_size_4 > 0);
        if (_greaterThan_1) {
            _builder.append("fmi2Integer getInteger(DerivedModelInstance *comp, fmi2ValueReference vr) {");
            _builder.newLine();
            _builder.append("\t");
            _builder.append("switch (vr) {");
            _builder.newLine();
            {
                // Works like the real branch, but reads comp->fmu.i and returns 0 for an unknown
                // value reference.
                for(final VariableDefinition integerVariable : integerTypes) {
                    _builder.append("\t\t");
                    _builder.append("case ");
                    CharSequence _fmiVariable_2 = this.fMUUtil.fmiVariable(integerVariable);
                    _builder.append(_fmiVariable_2, "\t\t");
                    _builder.append(":");
                    _builder.newLineIfNotEmpty();
                    _builder.append("\t\t");
                    _builder.append("\t");
                    _builder.append("return (fmi2Integer) comp->fmu.i[");
                    CharSequence _fmiVariable_3 = this.fMUUtil.fmiVariable(integerVariable);
                    _builder.append(_fmiVariable_3, "\t\t\t");
                    _builder.append("];");
                    _builder.newLineIfNotEmpty();
                }
            }
            _builder.append("\t\t");
            _builder.append("default:");
            _builder.newLine();
            _builder.append("\t\t\t");
            _builder.append("return 0;");
            _builder.newLine();
            _builder.append("\t");
            _builder.append("}");
            _builder.newLine();
            _builder.append("}");
            _builder.newLine();
        }
        _builder.newLine();
        int _size_5 = booleanTypes.size();
        boolean _greaterThan_2 = (_size_5 > 0);
        if (_greaterThan_2) {
            _builder.append("fmi2Boolean getBoolean(DerivedModelInstance *comp, fmi2ValueReference vr) {");
            _builder.newLine();
            _builder.append("\t");
            _builder.append("switch (vr) {");
            _builder.newLine();
            {
                // Works like the real branch, but reads comp->fmu.b and returns fmi2False for an
                // unknown value reference.
                for(final VariableDefinition booleanVariable : booleanTypes) {
                    _builder.append("\t\t");
                    _builder.append("case ");
                    CharSequence _fmiVariable_4 = this.fMUUtil.fmiVariable(booleanVariable);
                    _builder.append(_fmiVariable_4, "\t\t");
                    _builder.append(":");
                    _builder.newLineIfNotEmpty();
                    _builder.append("\t\t");
                    _builder.append("\t");
                    _builder.append("return (fmi2Boolean) comp->fmu.b[");
                    CharSequence _fmiVariable_5 = this.fMUUtil.fmiVariable(booleanVariable);
                    _builder.append(_fmiVariable_5, "\t\t\t");
                    _builder.append("];");
                    _builder.newLineIfNotEmpty();
                }
            }
            _builder.append("\t\t");
            _builder.append("default:");
            _builder.newLine();
            _builder.append("\t\t\t");
            _builder.append("return fmi2False;");
            _builder.newLine();
            _builder.append("\t");
            _builder.append("}");
            _builder.newLine();
            _builder.append("}");
            _builder.newLine();
        }
        _builder.newLine();
        _builder.append("// called by fmi2GetReal, fmi2GetInteger, fmi2GetBoolean, fmi2GetString, fmi2ExitInitialization");
        _builder.newLine();
        _builder.append("// if setStartValues or environment set new values through fmi2SetXXX.");
        _builder.newLine();
        _builder.append("// Lazy set values for all variable that are computed from other variables.");
        _builder.newLine();
        _builder.append("void calculateValues(DerivedModelInstance *comp) {");
        _builder.newLine();
        _builder.append("\t");
        // Takes effect only in initialization mode, where it schedules the first time event one
        // cycle after the current time. For example, with cycle_period 100 and time 0.0,
        // nextEventTime becomes 0.1; in any other state the function does nothing.
        _builder.append("if (comp->fmu.state == modelInitializationMode) {");
        _builder.newLine();
        _builder.append("\t\t");
        _builder.append("// set first time event");
        _builder.newLine();
        _builder.append("\t\t");
        _builder.append("comp->fmu.eventInfo.nextEventTimeDefined = fmi2True;");
        _builder.newLine();
        _builder.append("\t\t");
        _builder.append("comp->fmu.eventInfo.nextEventTime        = msToS(comp->instances.timer_service.cycle_period) + comp->fmu.time;");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("}");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        _builder.newLine();
        _builder.append("// used to set the next time event, if any.");
        _builder.newLine();
        // Nothing happens unless isTimeEvent is set. On a time event the function first pushes the
        // environment's inputs into the machine, then advances the timer by the elapsed
        // milliseconds, then reads inputs and outputs back, and finally schedules the next event.
        _builder.append("void eventUpdate(DerivedModelInstance *comp, fmi2EventInfo *eventInfo, int isTimeEvent, int isNewEventIteration) {");
        _builder.newLine();
        _builder.append("\t");
        _builder.append("sc_integer time;");
        _builder.newLine();
        _builder.newLine();
        _builder.append("    ");
        _builder.append("if (isTimeEvent) {");
        _builder.newLine();
        _builder.newLine();
        _builder.append("        ");
        _builder.append("machinePutInValues(comp);");
        _builder.newLine();
        _builder.newLine();
        _builder.append("        ");
        // Elapsed time is the FMU time truncated to whole milliseconds, minus the timer's own
        // clock. For example, a time of 1.25 s with current_time_ms 1000 advances the timer by 250
        // ms; a time of 0.0019 s casts to just 1 ms.
        _builder.append("time = ((sc_integer)(comp->fmu.time * 1000)) - comp->instances.timer_service.current_time_ms;");
        _builder.newLine();
        _builder.append("    \t");
        _builder.append("sc_timer_service_proceed_time(&(comp->instances.timer_service), time);");
        _builder.newLine();
        _builder.newLine();
        _builder.append("        ");
        _builder.append("machineTakeInValues(comp);");
        _builder.newLine();
        _builder.append("        ");
        _builder.append("machineTakeOutValues(comp);");
        _builder.newLine();
        _builder.newLine();
        _builder.append("        ");
        // The delay until the next event is the timer's next due time minus its current time; for
        // example, 1500 minus 1250 gives 250. If that delay is zero or negative, one cycle_period
        // is used instead, so that nextEventTime always moves forward.
        _builder.append("time = sc_timer_service_next_time(&(comp->instances.timer_service)) - comp->instances.timer_service.current_time_ms;");
        _builder.newLine();
        _builder.append("        ");
        _builder.append("if (time <= 0) {");
        _builder.newLine();
        _builder.append("        \t");
        _builder.append("time = comp->instances.timer_service.cycle_period;");
        _builder.newLine();
        _builder.append("        ");
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        _builder.append("        ");
        _builder.append("eventInfo->nextEventTimeDefined = fmi2True;");
        _builder.newLine();
        _builder.append("        ");
        // The delay in milliseconds is converted to seconds and added to the FMU time; for
        // example, a delay of 250 ms at 1.25 s gives a next event at 1.5.
        _builder.append("eventInfo->nextEventTime        = msToS(time)  + comp->fmu.time;");
        _builder.newLine();
        _builder.append("    ");
        _builder.append("}");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        _builder.append("\t\t\t");
        _builder.newLine();
        _builder.append("\t\t\t");
        _builder.newLine();
        // This include must come last, because the template file uses the macros, types and
        // functions defined above it.
        _builder.append("#include <fmuTemplate.c>");
        _builder.newLine();
        _builder.newLine();
        result = _builder.toString();
        return result;
    }

    /**
     * Renders one C setter call that copies a value from the FMU array into the machine, in the
     * form setter(&(machine access), (cast) comp->fmu.x[index]). The kind tests run in the order
     * real, integer, boolean, so the first one that matches wins. If none matches, the method
     * returns null.
     */
    public CharSequence put(final VariableDefinition variable) {
        CharSequence result = null;
        boolean matched = false;
        boolean _isReal = this.fMUUtil.isReal(variable);
        if (_isReal) {
            matched = true;
            StringConcatenation _builder = new StringConcatenation();
            String _asSetter = this.fMUNaming.asSetter(variable);
            _builder.append(_asSetter);
            _builder.append("(&(");
            // The machine access comes from the flow that owns the variable, not from the variable
            // itself, which differs from take(); the generated call receives the machine's
            // address.
            CharSequence _access = this.fMUNaming.access(this.sExecExtensions.flow(variable));
            _builder.append(_access);
            _builder.append("), (fmi2Real) comp->fmu.r[");
            CharSequence _fmiVariable = this.fMUUtil.fmiVariable(variable);
            _builder.append(_fmiVariable);
            _builder.append("])");
            result = _builder;
        }
        if (!matched) {
            boolean _isInteger = this.fMUUtil.isInteger(variable);
            if (_isInteger) {
                matched = true;
                StringConcatenation _builder_1 = new StringConcatenation();
                String _asSetter_1 = this.fMUNaming.asSetter(variable);
                _builder_1.append(_asSetter_1);
                _builder_1.append("(&(");
                CharSequence _access_1 = this.fMUNaming.access(this.sExecExtensions.flow(variable));
                _builder_1.append(_access_1);
                _builder_1.append("), (fmi2Integer) comp->fmu.i[");
                CharSequence _fmiVariable_1 = this.fMUUtil.fmiVariable(variable);
                _builder_1.append(_fmiVariable_1);
                _builder_1.append("])");
                result = _builder_1;
            }
        }
        if (!matched) {
            boolean _isBoolean = this.fMUUtil.isBoolean(variable);
            if (_isBoolean) {
                matched = true;
                StringConcatenation _builder_2 = new StringConcatenation();
                String _asSetter_2 = this.fMUNaming.asSetter(variable);
                _builder_2.append(_asSetter_2);
                _builder_2.append("(&(");
                CharSequence _access_2 = this.fMUNaming.access(this.sExecExtensions.flow(variable));
                _builder_2.append(_access_2);
                _builder_2.append("), (fmi2Boolean) comp->fmu.b[");
                CharSequence _fmiVariable_2 = this.fMUUtil.fmiVariable(variable);
                _builder_2.append(_fmiVariable_2);
                _builder_2.append("])");
                result = _builder_2;
            }
        }
        return result;
    }
    
    /**
     * Renders the assignment that goes the other way, comp->fmu.x[index] = (cast) (access of the
     * variable). It tests the kinds in the same order as put() and returns null when no kind
     * matches.
     */
    public CharSequence take(final VariableDefinition variable) {
        CharSequence result = null;
        boolean matched = false;
        boolean _isReal = this.fMUUtil.isReal(variable);
        if (_isReal) {
            matched = true;
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("comp->fmu.r[");
            CharSequence _fmiVariable = this.fMUUtil.fmiVariable(variable);
            _builder.append(_fmiVariable);
            _builder.append("] = (fmi2Real) (");
            // Here the access expression is built from the variable itself, so it reads the
            // machine's current value of that variable directly.
            CharSequence _access = this.fMUNaming.access(variable);
            _builder.append(_access);
            _builder.append(")");
            result = _builder;
        }
        if (!matched) {
            boolean _isInteger = this.fMUUtil.isInteger(variable);
            if (_isInteger) {
                matched = true;
                StringConcatenation _builder_1 = new StringConcatenation();
                _builder_1.append("comp->fmu.i[");
                CharSequence _fmiVariable_1 = this.fMUUtil.fmiVariable(variable);
                _builder_1.append(_fmiVariable_1);
                _builder_1.append("] = (fmi2Integer) (");
                CharSequence _access_1 = this.fMUNaming.access(variable);
                _builder_1.append(_access_1);
                _builder_1.append(")");
                result = _builder_1;
            }
        }
        if (!matched) {
            boolean _isBoolean = this.fMUUtil.isBoolean(variable);
            if (_isBoolean) {
                matched = true;
                StringConcatenation _builder_2 = new StringConcatenation();
                _builder_2.append("comp->fmu.b[");
                CharSequence _fmiVariable_2 = this.fMUUtil.fmiVariable(variable);
                _builder_2.append(_fmiVariable_2);
                _builder_2.append("] = (fmi2Boolean) (");
                CharSequence _access_2 = this.fMUNaming.access(variable);
                _builder_2.append(_access_2);
                _builder_2.append(")");
                result = _builder_2;
            }
        }
        return result;
    }
    
    /**
     * Wraps the module name of the flow in a fresh StringConcatenation.
     */
    protected CharSequence statechartName(final ExecutionFlow executionFlow) {
        StringConcatenation _builder = new StringConcatenation();
        String _module = this.fMUNaming.module(executionFlow);
        _builder.append(_module);
        return _builder;
    }
    
    /**
     * Reads the boolean parameter "suppressLog" of the "FMU" feature from the generator entry. If
     * that parameter is absent, the method returns false, so logging stays enabled.
     */
    protected boolean suppressWarning(final GeneratorEntry genEntry) {
        FeatureParameterValue _featureParameterValue = genEntry.getFeatureParameterValue("FMU", "suppressLog");
        boolean _tripleNotEquals = (_featureParameterValue != null);
        if (_tripleNotEquals) {
            return _featureParameterValue.getBooleanValue();
        } else {
            return false;
        }
    }
}
