/*
 * Extends the C++11 interface function generator with Qt-specific output. observerHandler writes a
 * C++ block that wires a variable's events to their shadow events by calling connect or disconnect
 * on each pair of signal and slot. The block is guarded so nothing is wired while the variable's
 * local member is null. notEmptyClass decides whether an interface scope has any content that
 * warrants generating a class for it.
 */
package com.syvilia.sct.generator.cpp.qt.submodules;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.cpp.qt.QtExtensions;
import com.syvilia.sct.generator.cpp.qt.codemodel.QtEventAccessors;
import com.syvilia.sct.generator.cpp11.submodules.Cpp11InterfaceFunctions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class QtInterfaceFunctions extends Cpp11InterfaceFunctions {
  @Inject
  @Extension
  protected QtExtensions _qtExtensions;
  
  /**
   * Supplies the local member access expression and the signal/slot names used in the generated
   * connect and disconnect calls.
   */
  @Inject
  @Extension
  protected QtEventAccessors _qtEventAccessors;
  
  /**
   * Returns an empty builder when the variable needs no shadow event mapping. Otherwise it returns
   * a guarded block with one connect or disconnect line for each event that has a shadow event.
   */
  protected CharSequence observerHandler(final Property variable, final String subscription) {
    String _xifexpression = null;
    // Only the exact string "subscribe" yields connect; any other value, null included, yields
    // disconnect.
    boolean _equals = Objects.equals(subscription, "subscribe");
    if (_equals) {
      _xifexpression = "connect";
    } else {
      _xifexpression = "disconnect";
    }
    final String connect_or_disconnect = _xifexpression;
    CharSequence _xifexpression_1 = null;
    final String senderTypePointerName = this._iCodegenTypeSystemAccess.getTargetLanguageName(variable.getTypeSpecifier());
    CharSequence senderTypeNameValue = null;
    // Drops one trailing '*' so the type name can form a member pointer: "Foo*" has length 4, so
    // subSequence(0, 3) gives "Foo", which later becomes &Foo::signal.
    boolean _endsWith = senderTypePointerName.endsWith("*");
    if (_endsWith) {
      int _length = senderTypePointerName.length();
      int _minus = (_length - 1);
      senderTypeNameValue = senderTypePointerName.subSequence(0, _minus);
    } else {
      senderTypeNameValue = senderTypePointerName;
    }
    final CharSequence senderTypeName = senderTypeNameValue;
    StringConcatenation _builder = new StringConcatenation();
    boolean _needsShadowEventMapping = this._shadowEventExtensions.needsShadowEventMapping(variable);
    if (_needsShadowEventMapping) {
      _builder.newLineIfNotEmpty();
      // Wraps every generated call in a null check on the variable's local member, so no signal is
      // wired from a null sender.
      _builder.append("if(this->");
      CharSequence _localAccess = this._qtEventAccessors.localAccess(variable);
      _builder.append(_localAccess);
      _builder.append(" != ");
      String _nULL_LITERAL = this._literals.NULL_LITERAL();
      _builder.append(_nULL_LITERAL);
      _builder.append(")");
      _builder.newLineIfNotEmpty();
      _builder.append("{");
      _builder.newLine();
      final Functions.Function1<InterfaceScope, EList<EObject>> _function = (InterfaceScope it) -> {
        return (EList) it.getMembers();
      };
      // Takes each interface scope that is a key in the variable's shadow event map, flattens the
      // members of all those scopes, and keeps only the Event instances.
      final Iterable<Event> sgraphEventNamespace = Iterables.<Event>filter(Iterables.concat(IterableExtensions.map(this._shadowEventExtensions.getShadowEventsByScope(variable).keySet(), _function)), Event.class);
      for (final Event e : sgraphEventNamespace) {
        {
          _builder.append("\t");
          final Event outEvent = this._shadowEventExtensions.getShadowEvent(variable, e);
          _builder.newLineIfNotEmpty();
          {
            // An event with no shadow counterpart still adds a tab and a line break, but no call.
            if ((outEvent != null)) {
              _builder.append("\t");
              _builder.append(connect_or_disconnect, "	");
              _builder.append("(");
              String _asEscapedIdentifier = this._cppNamingService.asEscapedIdentifier(variable.getName());
              _builder.append(_asEscapedIdentifier, "	");
              _builder.append("_, &");
              _builder.append(senderTypeName, "	");
              _builder.append("::");
              String _signalSlotName = this._qtEventAccessors.signalSlotName(e);
              _builder.append(_signalSlotName, "	");
              _builder.append(", ");
              {
                // The receiver object is the parent member inside a named scope, and this
                // otherwise.
                boolean _isNamedScope = this._sExecExtensions.isNamedScope(this._sExecExtensions.scope(variable));
                if (_isNamedScope) {
                  String _parentMember = this._cppNaming.parentMember();
                  _builder.append(_parentMember, "	");
                } else {
                  _builder.append("this");
                }
              }
              _builder.append(", &");
              // The slot is qualified by the module of the flow that owns the shadow event and by
              // the instance access for that event's scope.
              String _module = this._cppFileNaming.module(this._sExecExtensions.flow(outEvent));
              _builder.append(_module, "	");
              _builder.append("::");
              CharSequence _namedInstanceAccess = this._cppNaming.namedInstanceAccess(this._sExecExtensions.scope(outEvent));
              _builder.append(_namedInstanceAccess, "	");
              // Looks up the same shadow event a second time, so it names the same event as
              // outEvent.
              String _signalSlotName_1 = this._qtEventAccessors.signalSlotName(this._shadowEventExtensions.getShadowEvent(variable, e));
              _builder.append(_signalSlotName_1, "	");
              _builder.append(");");
            }
          }
          _builder.newLineIfNotEmpty();
        }
      }
      _builder.append("}");
      _builder.newLine();
    }
    _xifexpression_1 = _builder;
    return _xifexpression_1;
  }
  
  /**
   * Returns false only when all five conditions hold at once: no incoming events, neither
   * out-event observables nor out-event getters are enabled, and the scope has no Operation
   * members and no VariableDefinition members. Any single one of these present makes the result
   * true.
   */
  public boolean notEmptyClass(final Scope it) {
    if (!this._sExecExtensions.hasIncomingEvents(it) && !this._generatorPredicate.useOutEventObservables()
        && !this._generatorPredicate.useOutEventGetters()
        && IterableExtensions.isNullOrEmpty(Iterables.filter(it.getMembers(), Operation.class))
        && IterableExtensions.isNullOrEmpty(Iterables.filter(it.getMembers(), VariableDefinition.class))) {
      return false;
    }
    return true;
  }
}
