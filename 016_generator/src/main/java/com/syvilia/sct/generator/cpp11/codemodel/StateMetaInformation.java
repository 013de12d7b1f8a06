/*
 * Adds constant integer members describing the state layout to the state machine class of an
 * execution flow. defineStateMetaInformation first adds numStates, holding the number of the
 * flow's states. It then adds one constant per state holding that state's state vector offset.
 * Each property is public, static and const, and each gets a generator callback that renders it
 * with variableDeclarationCode.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.sct.generator.cpp11.codepattern.VariableCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.syvilia.base.expressions.ExpressionBuilder;

import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@Singleton
@SuppressWarnings("all")
public class StateMetaInformation {
  /**
   * Member name of the state count constant.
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
  protected CppNaming _cppNaming;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected VariableCode _variableCode;
  
  public void defineStateMetaInformation(final ExecutionFlow flow) {
    // Fetched once and reused for every property; stateMachineClass returns the cached class for
    // the flow's statechart.
    final ComplexType smClass = this._statemachineClass.stateMachineClass(flow);
    EList<Declaration> _features = smClass.getFeatures();
    Property __variable = this._typeBuilder._variable(StateMetaInformation.STATE_COUNT_CONST_NAME, this._typeBuilder._integer());
    final Procedures.Procedure1<Property> _function = new Procedures.Procedure1<Property>() {
      @Override
      public void apply(final Property it) {
        StateMetaInformation.this._documentation.documentation(it, "The number of states.");
        StateMetaInformation.this._typeBuilder._public(it);
        it.setConst(true);
        it.setStatic(true);
        // The value is the size of flow.getStates() at this point; a flow with three states yields
        // numStates = 3, and an empty flow yields 0.
        it.setInitialValue(StateMetaInformation.this._expressionBuilder._integer(flow.getStates().size()));
        final Functions.Function0<CharSequence> _function = new Functions.Function0<CharSequence>() {
          @Override
          public CharSequence apply() {
            return StateMetaInformation.this._variableCode.variableDeclarationCode(it);
          }
        };
        // The callback captures this property, so the declaration code reflects the property as it
        // stands when the callback runs.
        StateMetaInformation.this._generatorAssignment.generateDeclarationWith(it, _function);
      }
    };
    Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(__variable, _function);
    _features.add(_doubleArrow);
    final Consumer<ExecutionState> _function_1 = new Consumer<ExecutionState>() {
      @Override
      public void accept(final ExecutionState state) {
        EList<Declaration> _features = smClass.getFeatures();
        // The member name comes from CppNaming.stateVectorDefine for the state, and the type is
        // integer like numStates.
        Property __variable = StateMetaInformation.this._typeBuilder._variable(StateMetaInformation.this._cppNaming.stateVectorDefine(state), StateMetaInformation.this._typeBuilder._integer());
        final Procedures.Procedure1<Property> _function = new Procedures.Procedure1<Property>() {
          @Override
          public void apply(final Property it) {
            StateMetaInformation.this._typeBuilder._public(it);
            it.setConst(true);
            it.setStatic(true);
            // Holds the state's offset into the state vector; a state at offset 2 yields a
            // constant initialised to 2. Unlike numStates, these constants get no documentation
            // text.
            it.setInitialValue(StateMetaInformation.this._expressionBuilder._integer(state.getStateVector().getOffset()));
            final Functions.Function0<CharSequence> _function = new Functions.Function0<CharSequence>() {
              @Override
              public CharSequence apply() {
                return StateMetaInformation.this._variableCode.variableDeclarationCode(it);
              }
            };
            StateMetaInformation.this._generatorAssignment.generateDeclarationWith(it, _function);
          }
        };
        Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(__variable, _function);
        _features.add(_doubleArrow);
      }
    };
    // These constants follow numStates in the order of flow.getStates().
    flow.getStates().forEach(_function_1);
  }
}
