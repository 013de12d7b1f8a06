/*
 * Builds three query methods (isActive, isFinal and isStateActive) for the generated state machine
 * class of an ExecutionFlow and adds each one to that class's features, plus the
 * trigger-without-events operation when the flow has one. Each define method creates a boolean
 * Operation, gives it documentation text, marks it public and registers a lambda with
 * GeneratorAssignment. That lambda renders the method's source text from the flow's state vector
 * and state enumerators when the definition is requested. The matching lookup methods find an
 * operation again by name among the class features, so they depend on defineFunctions having run
 * first. The public fragment methods stateConfVector, enumAccess, needsBreak and stateVectorDefine
 * supply the array name, enumerator prefix, break statements and index names that all three bodies
 * share, and a subclass can override them.
 */
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesUtil;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.concepts.TriggerWithoutEventMethod;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.StateVectorExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;

import java.util.List;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.ExclusiveRange;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("all")
public class StatemachineFunctions {
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  /**
   * Supplies the ComplexType that defineFunctions fills and that the three lookup methods search
   * by name.
   */
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected Documentation _documentation;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected IMethodCode _iMethodCode;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected StateVectorExtensions _stateVectorExtensions;
  
  /**
   * Supplies the state enum type name, the enumerator of each state and the flow's no-state
   * enumerator used in every generated comparison.
   */
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected TriggerWithoutEventMethod _triggerWithoutEventMethod;
  
  @Inject
  @Extension
  protected VisibilityAnnotations _visibilityAnnotations;
  
  @Inject
  @Extension
  protected TypesUtil _typesUtil;
  
  /**
   * Returns only the result of the last add, so it is true when the trigger-without-events
   * operation was added and false when the flow has none. The results of the three unconditional
   * adds are discarded.
   */
  public boolean defineFunctions(final ExecutionFlow it) {
    boolean _xblockexpression = false;
    {
      final ComplexType smClass = this._statemachineClass.stateMachineClass(it);
      final EList<Declaration> features = smClass.getFeatures();
      // The adds are not guarded, so a second call on the same flow appends duplicates, and the
      // lookups then return the earliest operation with that name.
      features.add(this.defineIsActive(it));
      features.add(this.defineIsFinal(it));
      features.add(this.defineIsStateActive(it));
      boolean _xifexpression = false;
      boolean _hasTriggerWithoutEvents = this._triggerWithoutEventMethod.hasTriggerWithoutEvents(it);
      if (_hasTriggerWithoutEvents) {
        boolean _xblockexpression_1 = false;
        {
          final Operation triggerWithoutEvents = this._triggerWithoutEventMethod.triggerWithoutEvents(it);
          // operator_doubleArrow runs this procedure on the operation and returns the same
          // operation, so the definition generator is attached before the add on the next lines.
          final Procedures.Procedure1<Operation> _function = (Operation op) -> {
            final Functions.Function0<CharSequence> _function_1 = () -> {
              return this._iMethodCode.methodDefinitionCode(op);
            };
            this._generatorAssignment.generateDefinitionWith(op, _function_1);
          };
          final Operation withDefinition = ObjectExtensions.<Operation>operator_doubleArrow(triggerWithoutEvents, _function);
          _xblockexpression_1 = features.add(withDefinition);
        }
        _xifexpression = _xblockexpression_1;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  public String isActiveName() {
    return "isActive";
  }
  
  /**
   * The generated body ORs one test per state vector slot, each checking that the slot differs
   * from the no-state enumerator. With a vector size of 2, an empty enumAccess and a no-state
   * enumerator N, this gives "return stateConfVector[0] != N||stateConfVector[1] != N;".
   */
  protected Operation defineIsActive(final ExecutionFlow it) {
    final Operation op = this._typeBuilder._op(this.isActiveName(), this._typeBuilder._boolean());
    final Procedures.Procedure1<Operation> _function = (Operation it_1) -> {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("A state machine is active if it has been entered. It is inactive if it has not been entered at all or if it has been exited.");
      _builder.newLine();
      this._documentation.documentation(it_1, _builder.toString());
      this._typeBuilder._public(it_1);
      // The lambda runs only when the definition is generated, so it reads the visibility that
      // _public set on the line above and the flow's state vector as it is at that time.
      final Functions.Function0<CharSequence> _function_1 = () -> {
        StringConcatenation _builder_1 = new StringConcatenation();
        String _visibilityName = this._visibilityAnnotations.visibilityName(this._visibilityAnnotations.getVisibility(it_1));
        _builder_1.append(_visibilityName);
        _builder_1.append(" ");
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it_1.getType());
        _builder_1.append(_targetLanguageName);
        _builder_1.append(" ");
        String _name = it_1.getName();
        _builder_1.append(_name);
        _builder_1.append("()");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("{");
        _builder_1.newLine();
        _builder_1.append("\t");
        _builder_1.append("return ");
        // The slot count comes from the flow's state vector, so there is exactly one term per
        // slot.
        int _size = it.getStateVector().getSize();
        ExclusiveRange _doubleDotLessThan = new ExclusiveRange(0, _size, true);
        boolean _hasElements = false;
        // The _hasElements flag places a separator before every term except the first.
        for (final Integer i : _doubleDotLessThan) {
          if (!_hasElements) {
            _hasElements = true;
          } else {
            // appendImmediate attaches the separator straight after the previous text, with no
            // spaces, which is why the output reads "!= N||stateConfVector".
            _builder_1.appendImmediate("||", "\t");
          }
          CharSequence _stateConfVector = this.stateConfVector();
          _builder_1.append(_stateConfVector, "\t");
          _builder_1.append("[");
          _builder_1.append(i, "\t");
          _builder_1.append("] != ");
          CharSequence _enumAccess = this.enumAccess(it);
          _builder_1.append(_enumAccess, "\t");
          String _name_1 = this._stateEnum.noStateEnumerator(it).getName();
          _builder_1.append(_name_1, "\t");
        }
        _builder_1.append(";");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("}");
        _builder_1.newLine();
        return _builder_1.toString();
      };
      this._generatorAssignment.generateDefinitionWith(it_1, _function_1);
    };
    final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
    return method;
  }
  
  public Operation isActive(final ExecutionFlow it) {
    final Functions.Function1<Operation, Boolean> _function = (Operation op) -> {
      String _name = op.getName();
      String _isActiveName = this.isActiveName();
      return Boolean.valueOf(Objects.equals(_name, _isActiveName));
    };
    return IterableExtensions.<Operation>head(IterableExtensions.<Operation>filter(Iterables.<Operation>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), Operation.class), _function));
  }
  
  public String isFinalName() {
    return "isFinal";
  }
  
  /**
   * The impact vector is computed once, when the operation is defined, and the body lambda
   * captures it. Entry i lists the final states that bear on slot i of the state configuration.
   */
  protected Operation defineIsFinal(final ExecutionFlow it) {
    final List<ExecutionState>[] finalStateImpactVector = this._stateVectorExtensions.finalStateImpactVector(it);
    final Operation op = this._typeBuilder._op(this.isFinalName(), this._typeBuilder._boolean());
    // Same pattern as defineIsActive: documentation, public visibility and a deferred body
    // generator, so only the body template differs.
    final Procedures.Procedure1<Operation> _function = (Operation it_1) -> {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("Checks whether all active states are final. If there are no active states then the state machine is considered being inactive.");
      _builder.newLine();
      this._documentation.documentation(it_1, _builder.toString());
      this._typeBuilder._public(it_1);
      final Functions.Function0<CharSequence> _function_1 = () -> {
        StringConcatenation _builder_1 = new StringConcatenation();
        String _visibilityName = this._visibilityAnnotations.visibilityName(this._visibilityAnnotations.getVisibility(it_1));
        _builder_1.append(_visibilityName);
        _builder_1.append(" ");
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it_1.getType());
        _builder_1.append(_targetLanguageName);
        _builder_1.append(" ");
        String _name = it_1.getName();
        _builder_1.append(_name);
        _builder_1.append("()");
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("{");
        _builder_1.newLine();
        // When the final states do not cover the whole vector, the body is a constant "return
        // false;". Otherwise it ANDs one parenthesised OR group per slot.
        final boolean isCompletelyCovered = this._stateVectorExtensions.isCompletelyCovered(finalStateImpactVector);
        if (isCompletelyCovered) {
          _builder_1.append("\t");
          _builder_1.append("return ");
          // doWrapArray only views the array as a List so its length can be read; the range covers
          // slots 0 up to length minus 1.
          int _size = ((List<ExecutionState>)Conversions.doWrapArray(finalStateImpactVector)).size();
          ExclusiveRange _doubleDotLessThan = new ExclusiveRange(0, _size, true);
          boolean _hasElements = false;
          for (final Integer i : _doubleDotLessThan) {
            if (!_hasElements) {
              _hasElements = true;
            } else {
              _builder_1.appendImmediate(" && ", "\t");
            }
            _builder_1.append("(");
            // Each slot i uses its own list, and each state in that list adds one equality
            // alternative to the group for slot i.
            final List<ExecutionState> states = finalStateImpactVector[(i).intValue()];
            boolean _hasElements_1 = false;
            for (final ExecutionState fs : states) {
              if (!_hasElements_1) {
                _hasElements_1 = true;
              } else {
                _builder_1.appendImmediate(" || ", "\t");
              }
              CharSequence _stateConfVector = this.stateConfVector();
              _builder_1.append(_stateConfVector, "\t");
              _builder_1.append("[");
              _builder_1.append(i, "\t");
              _builder_1.append("] == ");
              {
                // A final state whose offset is slot i is matched by its own enumerator. A final
                // state placed in another slot is matched in slot i by the no-state enumerator.
                // Example: slot 0 lists [F1 at offset 0] and slot 1 lists [F1, F2 at offset 1],
                // giving "return (stateConfVector[0] == F1) && (stateConfVector[1] == N ||
                // stateConfVector[1] == F2);".
                int _offset = fs.getStateVector().getOffset();
                boolean _equals = (_offset == (i).intValue());
                if (_equals) {
                  CharSequence _enumAccess = this.enumAccess(it);
                  _builder_1.append(_enumAccess, "\t");
                  String _name_1 = this._stateEnum.enumerator(fs).getName();
                  _builder_1.append(_name_1, "\t");
                } else {
                  CharSequence _enumAccess_1 = this.enumAccess(it);
                  _builder_1.append(_enumAccess_1, "\t");
                  String _name_2 = this._stateEnum.noStateEnumerator(it).getName();
                  _builder_1.append(_name_2, "\t");
                }
              }
            }
            // Each slot's alternatives are closed in parentheses so that the outer && joins whole
            // groups.
            _builder_1.append(")");
          }
          _builder_1.append(";");
          _builder_1.newLineIfNotEmpty();
        } else {
          _builder_1.append("\t");
          _builder_1.append("return false;");
          _builder_1.newLine();
        }
        _builder_1.append("}");
        _builder_1.newLine();
        return _builder_1.toString();
      };
      this._generatorAssignment.generateDefinitionWith(it_1, _function_1);
    };
    final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
    return method;
  }
  
  public Operation isFinal(final ExecutionFlow it) {
    final Functions.Function1<Operation, Boolean> _function = (Operation op) -> {
      String _name = op.getName();
      String _isFinalName = this.isFinalName();
      return Boolean.valueOf(Objects.equals(_name, _isFinalName));
    };
    return IterableExtensions.<Operation>head(IterableExtensions.<Operation>filter(Iterables.<Operation>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), Operation.class), _function));
  }
  
  public String isStateActiveName() {
    return "isStateActive";
  }
  
  /**
   * The generated method takes a value of the state enum and switches on it, with one case per
   * state of the flow and a default that returns false. The index into stateConfVector is the
   * state's stateVectorDefine name, not a number.
   */
  protected Operation defineIsStateActive(final ExecutionFlow it) {
    final Operation op = this._typeBuilder._op(this.isStateActiveName(), this._typeBuilder._boolean());
    final Procedures.Procedure1<Operation> _function = (Operation it_1) -> {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("Returns true if the given state is currently active otherwise false.");
      _builder.newLine();
      this._documentation.documentation(it_1, _builder.toString());
      this._typeBuilder._public(it_1);
      final Functions.Function0<CharSequence> _function_1 = () -> {
        StringConcatenation _builder_1 = new StringConcatenation();
        String _visibilityName = this._visibilityAnnotations.visibilityName(this._visibilityAnnotations.getVisibility(it_1));
        _builder_1.append(_visibilityName);
        _builder_1.append(" ");
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it_1.getType());
        _builder_1.append(_targetLanguageName);
        _builder_1.append(" ");
        String _name = it_1.getName();
        _builder_1.append(_name);
        _builder_1.append("(");
        // The parameter type is the name of the flow's state enum, so the cases below must use
        // enumerators of that same enum.
        String _name_1 = this._stateEnum.stateEnum(it).getName();
        _builder_1.append(_name_1);
        _builder_1.append(" state)");
        _builder_1.newLineIfNotEmpty();
        // The tab runs here are written literally into the output, so this template produces its
        // own indentation, unlike the isActive and isFinal bodies.
        _builder_1.append("\t\t");
        _builder_1.append("{");
        _builder_1.newLine();
        _builder_1.append("\t\t\t");
        _builder_1.append("switch (state)");
        _builder_1.newLine();
        _builder_1.append("\t\t\t");
        _builder_1.append("{");
        _builder_1.newLine();
        EList<ExecutionState> _states = it.getStates();
        for (final ExecutionState s : _states) {
          _builder_1.append("\t\t\t\t");
          _builder_1.append("case ");
          CharSequence _enumAccess = this.enumAccess(it);
          _builder_1.append(_enumAccess, "\t\t\t\t");
          String _name_2 = this._stateEnum.enumerator(s).getName();
          _builder_1.append(_name_2, "\t\t\t\t");
          _builder_1.append(" :");
          _builder_1.newLineIfNotEmpty();
          _builder_1.append("\t\t\t\t");
          _builder_1.append("{");
          _builder_1.newLine();
          _builder_1.append("\t\t\t\t");
          _builder_1.append("\t");
          _builder_1.append("return (");
          {
            // A leaf state is active only when its slot holds exactly its own enumerator.
            boolean _isLeaf = s.isLeaf();
            if (_isLeaf) {
              CharSequence _stateConfVector = this.stateConfVector();
              _builder_1.append(_stateConfVector, "\t\t\t\t\t");
              _builder_1.append("[");
              CharSequence _stateVectorDefine = this.stateVectorDefine(s);
              _builder_1.append(_stateVectorDefine, "\t\t\t\t\t");
              _builder_1.append("] == ");
              CharSequence _enumAccess_1 = this.enumAccess(it);
              _builder_1.append(_enumAccess_1, "\t\t\t\t\t");
              String _name_3 = this._stateEnum.enumerator(s).getName();
              _builder_1.append(_name_3, "\t\t\t\t\t");
            } else {
              // A non-leaf state counts as active when its slot value lies between its own
              // enumerator and that of the last entry of subStates(s), inclusive. For a state A
              // whose last substate is A2, this renders "return (stateConfVector[scvi_A] >= A &&
              // stateConfVector[scvi_A] <= A2);".
              CharSequence _stateConfVector_1 = this.stateConfVector();
              _builder_1.append(_stateConfVector_1, "\t\t\t\t\t");
              _builder_1.append("[");
              CharSequence _stateVectorDefine_1 = this.stateVectorDefine(s);
              _builder_1.append(_stateVectorDefine_1, "\t\t\t\t\t");
              _builder_1.append("] >= ");
              CharSequence _enumAccess_2 = this.enumAccess(it);
              _builder_1.append(_enumAccess_2, "\t\t\t\t\t");
              String _name_4 = this._stateEnum.enumerator(s).getName();
              _builder_1.append(_name_4, "\t\t\t\t\t");
              _builder_1.append(" && ");
              CharSequence _stateConfVector_2 = this.stateConfVector();
              _builder_1.append(_stateConfVector_2, "\t\t\t\t\t");
              _builder_1.append("[");
              CharSequence _stateVectorDefine_2 = this.stateVectorDefine(s);
              _builder_1.append(_stateVectorDefine_2, "\t\t\t\t\t");
              _builder_1.append("] <= ");
              CharSequence _enumAccess_3 = this.enumAccess(it);
              _builder_1.append(_enumAccess_3, "\t\t\t\t\t");
              String _name_5 = this._stateEnum.enumerator((ExecutionState) this._typesUtil.lastOrNull(this._sExecExtensions.subStates(s))).getName();
              _builder_1.append(_name_5, "\t\t\t\t\t");
            }
          }
          _builder_1.append(");");
          _builder_1.newLineIfNotEmpty();
          _builder_1.append("\t\t\t\t");
          _builder_1.append("\t");
          {
            // When needsBreak returns false, this line is left as bare indentation, so each case
            // ends with its return alone.
            boolean _needsBreak = this.needsBreak();
            if (_needsBreak) {
              _builder_1.append("break;");
            }
          }
          _builder_1.newLineIfNotEmpty();
          _builder_1.append("\t\t\t\t");
          _builder_1.append("}");
          _builder_1.newLine();
        }
        _builder_1.append("\t\t\t\t");
        _builder_1.append("default:");
        _builder_1.newLine();
        _builder_1.append("\t\t\t\t");
        _builder_1.append("{");
        _builder_1.newLine();
        _builder_1.append("\t\t\t\t\t");
        // Any enum value without a case of its own, such as a value not found in the flow's state
        // list, goes to this branch and yields false.
        _builder_1.append("/* State is not active*/");
        _builder_1.newLine();
        _builder_1.append("\t\t\t\t\t");
        _builder_1.append("return false;");
        _builder_1.newLine();
        _builder_1.append("\t\t\t\t\t");
        {
          // Uses the same hook as the cases, so the default branch and the cases always agree on
          // whether a break follows the return.
          boolean _needsBreak_1 = this.needsBreak();
          if (_needsBreak_1) {
            _builder_1.append("break;");
          }
        }
        _builder_1.newLineIfNotEmpty();
        _builder_1.append("\t\t\t\t");
        _builder_1.append("}");
        _builder_1.newLine();
        _builder_1.append("\t\t\t");
        _builder_1.append("}");
        _builder_1.newLine();
        _builder_1.append("\t\t");
        _builder_1.append("}");
        _builder_1.newLine();
        return _builder_1.toString();
      };
      this._generatorAssignment.generateDefinitionWith(it_1, _function_1);
    };
    final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
    return method;
  }
  
  /**
   * Takes the first Operation feature whose name equals isStateActiveName. IterableExtensions.head
   * returns null when none matches, for example before defineFunctions has run.
   */
  public Operation isStateActive(final ExecutionFlow it) {
    final Functions.Function1<Operation, Boolean> _function = (Operation op) -> {
      String _name = op.getName();
      String _isStateActiveName = this.isStateActiveName();
      return Boolean.valueOf(Objects.equals(_name, _isStateActiveName));
    };
    return IterableExtensions.<Operation>head(IterableExtensions.<Operation>filter(Iterables.<Operation>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), Operation.class), _function));
  }
  
  /**
   * This is the name of the configuration array that every generated comparison indexes.
   */
  public CharSequence stateConfVector() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("stateConfVector");
    return _builder;
  }
  
  /**
   * Prefix placed before enumerator names; empty by default.
   */
  public CharSequence enumAccess(final ExecutionFlow it) {
    // Returns a new, empty concatenation on each call, so enumerator names appear unqualified. Any
    // override must include its own separator, because the enumerator name is appended right after
    // it.
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  /**
   * Always true here, so every case and the default branch of isStateActive end with a break
   * statement.
   */
  public boolean needsBreak() {
    return true;
  }
  
  /**
   * Forms the index name used in isStateActive by joining "scvi_" with the naming service's short
   * name for the state. A short name main_A gives scvi_main_A.
   */
  public CharSequence stateVectorDefine(final ExecutionState it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("scvi_");
    String _shortName = this._iNamingService.getShortName(it);
    _builder.append(_shortName);
    return _builder;
  }
}
