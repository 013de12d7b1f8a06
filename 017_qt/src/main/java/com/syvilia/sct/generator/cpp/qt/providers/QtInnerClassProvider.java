/*
 * Generates the C++ member field declarations of a Qt statechart's inner class as one text block.
 * statemachineFields walks the execution flow in a fixed order: size constants, optional timer and
 * tracing pointers, the state and history vectors, interface instances, operation callback
 * pointers, typedef'd structs for derived complex types, and finally property members. The
 * constants are emitted before the arrays that use them as dimensions. Which parts appear depends
 * on the flow (history, timing, operations) and on the generator model entry's settings for
 * tracing and static operation callbacks.
 */
package com.syvilia.sct.generator.cpp.qt.providers;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.cpp.providers.classdecl.InnerClassesProvider;
import com.syvilia.sct.generator.cpp.qt.QtExtensions;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.StatechartScope;

import java.util.LinkedList;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class QtInnerClassProvider extends InnerClassesProvider {
  /**
   * Used only to filter named interfaces down to those with code declarations before their
   * instances are emitted.
   */
  @Inject
  @Extension
  protected QtExtensions _qtExtensions;
  
  /**
   * Builds the field block. Each optional section is guarded by its own check, and the blank lines
   * between sections are emitted even when a section is empty.
   */
  public CharSequence statemachineFields(final ExecutionFlow it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("//! the maximum number of orthogonal states defines the dimension of the state configuration vector.");
    _builder.newLine();
    _builder.append("static const ");
    _builder.append("sc_ushort");
    _builder.append(" ");
    String _orthogonalStatesConst = this._cppNaming.orthogonalStatesConst();
    _builder.append(_orthogonalStatesConst);
    _builder.append(" = ");
    // The constant takes the state vector size; a size of 3 yields `static const sc_ushort <const>
    // = 3;`. The stateConfVector below uses this constant as its dimension.
    int _size = it.getStateVector().getSize();
    _builder.append(_size);
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    // The history constant line is not ended inside this block; the newLineIfNotEmpty after it
    // closes that line. When there is no history, the current line is still empty, so no extra
    // break is added.
    boolean _hasHistory = this._sExecExtensions.hasHistory(it);
    if (_hasHistory) {
      _builder.append("	");
      _builder.append("//! dimension of the state configuration vector for history states");
      _builder.newLine();
      _builder.append("static const ");
      _builder.append("sc_ushort");
      _builder.append(" ");
      String _historyStatesConst = this._cppNaming.historyStatesConst();
      _builder.append(_historyStatesConst);
      _builder.append(" = ");
      int _size_1 = it.getHistoryVector().getSize();
      _builder.append(_size_1);
      _builder.append(";");
    }
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    // Timed flows get a pointer to the timer interface and a boolean flag array sized by the time
    // event count constant.
    boolean _isTimed = this._sExecExtensions.isTimed(it);
    if (_isTimed) {
      String _scTimerNS = this._cppNaming.scTimerNS();
      _builder.append(_scTimerNS);
      _builder.append("::");
      String _timerInterface = this._cppNaming.timerInterface();
      _builder.append(_timerInterface);
      _builder.append("* ");
      String _timerInstance = this._cppNaming.timerInstance();
      _builder.append(_timerInstance);
      _builder.append(";");
      _builder.newLineIfNotEmpty();
      _builder.append("sc_boolean");
      _builder.append(" ");
      String _timeEventsInstance = this._cppNaming.timeEventsInstance();
      _builder.append(_timeEventsInstance);
      _builder.append("[");
      String _timeEventsCountConst = this._cppNaming.timeEventsCountConst();
      _builder.append(_timeEventsCountConst);
      _builder.append("];");
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    // A trace observer pointer, parameterized by this statechart's states enum, is declared only
    // when the generator entry enables tracing.
    boolean _tracingUsed = this._genmodelEntriesExtension.tracingUsed(this.entry);
    if (_tracingUsed) {
      String _scTraceNS = this._cppNaming.scTraceNS();
      _builder.append(_scTraceNS);
      _builder.append("::");
      String _traceObserver = this._cppNaming.traceObserver();
      _builder.append(_traceObserver);
      _builder.append("<");
      String _statesEnumType = this._cppNaming.statesEnumType(it);
      _builder.append(_statesEnumType);
      _builder.append(">* ");
      String _tracingInstance = this._cppNaming.tracingInstance(it);
      _builder.append(_tracingInstance);
      _builder.append(";");
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    String _statesEnumType_1 = this._cppNaming.statesEnumType(it);
    _builder.append(_statesEnumType_1);
    _builder.append(" ");
    _builder.append("stateConfVector");
    _builder.append("[");
    String _orthogonalStatesConst_1 = this._cppNaming.orthogonalStatesConst();
    _builder.append(_orthogonalStatesConst_1);
    _builder.append("];");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    // historyVector depends on the history constant emitted above under the same check, so both
    // appear together or not at all.
    boolean _hasHistory_1 = this._sExecExtensions.hasHistory(it);
    if (_hasHistory_1) {
      String _statesEnumType_2 = this._cppNaming.statesEnumType(it);
      _builder.append(_statesEnumType_2);
      _builder.append(" ");
      _builder.append("historyVector");
      _builder.append("[");
      String _historyStatesConst = this._cppNaming.historyStatesConst();
      _builder.append(_historyStatesConst);
      _builder.append("];");
    }
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    // Named interfaces without code declarations get no instance field.
    final Functions.Function1<InterfaceScope, Boolean> _function = new Functions.Function1<InterfaceScope, Boolean>() {
      public Boolean apply(final InterfaceScope it) {
        return Boolean.valueOf(QtInnerClassProvider.this._qtExtensions.hasCodeDeclarations(it));
      }
    };
    Iterable<InterfaceScope> _filter = IterableExtensions.<InterfaceScope>filter(this._sExecExtensions.getNamedInterfaces(it), _function);
    for(final InterfaceScope i : _filter) {
      String _interfaceName = this._cppNaming.interfaceName(i);
      _builder.append(_interfaceName);
      _builder.append(" ");
      String _instance = this._cppNaming.instance(i);
      _builder.append(_instance);
      _builder.append(";");
      _builder.newLineIfNotEmpty();
    }
    Iterable<StatechartScope> _unnamedInterfacesAndInternal = this._sExecExtensions.getUnnamedInterfacesAndInternal(it);
    // Unnamed interfaces and the internal scope get an operation callback pointer only if they
    // declare operations and static operation callbacks are not selected. The per-iteration
    // newLineIfNotEmpty ends that line and does nothing for scopes that emitted no text.
    for(final StatechartScope u : _unnamedInterfacesAndInternal) {
      boolean _hasOperations = this._sExecExtensions.hasOperations(u);
      if (_hasOperations) {
        boolean _useStaticOPC = this._genmodelEntriesExtension.useStaticOPC(this.entry);
        boolean _not = (!_useStaticOPC);
        if (_not) {
          String _interfaceOCBName = this._cppNaming.getInterfaceOCBName(u);
          _builder.append(_interfaceOCBName);
          _builder.append("* ");
          String _oCB_Instance = this._cppNaming.OCB_Instance(u);
          _builder.append(_oCB_Instance);
          _builder.append(";");
        }
      }
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    // Each derived complex type becomes an anonymous struct typedef, named by its C type, with one
    // tab-indented member per feature.
    LinkedList<ComplexType> _derivedComplexTypes = this._sExecExtensions.derivedComplexTypes(it);
    for(final ComplexType t : _derivedComplexTypes) {
      _builder.append("typedef struct {");
      _builder.newLine();
      EList<Declaration> _features = t.getFeatures();
      for(final Declaration f : _features) {
        _builder.append("	");
        CharSequence _structMember = this._statechartTypes.structMember(f);
        _builder.append(_structMember, "	");
        _builder.newLineIfNotEmpty();
      }
      _builder.append("}");
      String _cType = this._cppNaming.cType(t);
      _builder.append(_cType);
      _builder.append(";");
      _builder.newLineIfNotEmpty();
    }
    _builder.newLine();
    // Properties are written as plain members using the same member formatting as the struct
    // features.
    Iterable<Property> _properties = this._sExecExtensions.getProperties(it);
    for(final Property p : _properties) {
      CharSequence _structMember_1 = this._statechartTypes.structMember(p);
      _builder.append(_structMember_1);
      _builder.newLineIfNotEmpty();
    }
    return _builder;
  }
}
