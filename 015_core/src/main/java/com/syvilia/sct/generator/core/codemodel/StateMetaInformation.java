/*
 * Adds integer constants describing an execution flow to its statechart class: one holding the
 * number of states and one per state holding that state's offset in the state vector. Each
 * constant is a public static const property, and its rendered declaration is registered with the
 * generator through IVariableCode.
 */
package com.syvilia.sct.generator.core.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.naming.INamingService;

import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Adds some meta information of the statemachine into the statemachine class.
 * 
 * These are a state count constant and the state vector offset of each state 
 * as integer constants.
 */
@Singleton
@SuppressWarnings("all")
public class StateMetaInformation {
  /**
   * Name of the state count constant added to the statechart class.
   */
  public final static String STATE_COUNT_CONST_NAME = "numStates";
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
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
  protected IVariableCode _iVariableCode;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  /**
   * Adds some meta information of the statemachine into the statemachine class.
   * 
   * These are a state count constant and the state vector offset of each state 
   * as integer constants.
   */
  public void defineStateMetaInformation(final ExecutionFlow flow) {
    // Both the count and the offset constants go into the class that the flow's statechart maps
    // to; getting it creates the class on first use.
    final ComplexType smClass = this._statemachineClass.stateMachineClass(flow);
    Property _variable = this._typeBuilder._variable(StateMetaInformation.STATE_COUNT_CONST_NAME, this._typeBuilder._integer());
    final Procedures.Procedure1<Property> _function = (Property it) -> {
      this._documentation.documentation(it, "The number of states.");
      this._typeBuilder._public(it);
      it.setConst(true);
      it.setStatic(true);
      // The count is the number of execution states in the flow, read once here; a flow with four
      // states gets numStates = 4.
      it.setInitialValue(this._expressionBuilder._integer(flow.getStates().size()));
      final Functions.Function0<CharSequence> _function_1 = () -> {
        return this._iVariableCode.variableDeclarationCode(it);
      };
      // The lambda is passed rather than its result, so variableDeclarationCode runs only when the
      // generator requests the declaration.
      this._generatorAssignment.generateDeclarationWith(it, _function_1);
    };
    Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(_variable, _function);
    // The count is added before the per-state constants, so it comes first among these features.
    smClass.getFeatures().add(_doubleArrow);
    final Consumer<ExecutionState> _function_1 = (ExecutionState it) -> {
      {
        EList<Declaration> _features = smClass.getFeatures();
        Property _variable_1 = this._typeBuilder._variable(this.stateVectorDefine(it), this._typeBuilder._integer());
        final Procedures.Procedure1<Property> _function_2 = (Property vit) -> {
          this._typeBuilder._public(vit);
          vit.setConst(true);
          vit.setStatic(true);
          // The value is the offset of this state's state vector, fixed as an integer literal when
          // the constant is created.
          vit.setInitialValue(this._expressionBuilder._integer(it.getStateVector().getOffset()));
          final Functions.Function0<CharSequence> _function_3 = () -> {
            return this._iVariableCode.variableDeclarationCode(vit);
          };
          this._generatorAssignment.generateDeclarationWith(vit, _function_3);
        };
        Property _doubleArrow_1 = ObjectExtensions.<Property>operator_doubleArrow(_variable_1, _function_2);
        _features.add(_doubleArrow_1);
      }
    };
    // One constant per execution state, added in the order of flow.getStates().
    flow.getStates().forEach(_function_1);
  }
  
  /**
   * Builds the constant name by putting scvi_ in front of the naming service's short name; a state
   * whose short name is main_A gets scvi_main_A.
   */
  public String stateVectorDefine(final ExecutionState it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("scvi_");
    String _shortName = this._iNamingService.getShortName(it);
    _builder.append(_shortName);
    return _builder.toString();
  }
}
