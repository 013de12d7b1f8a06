/*
 * Defines and looks up the enumeration of a statechart's states inside the generated state machine
 * class. defineStateEnum builds an enum named State, whose first enumerator is NO_STATE followed
 * by one enumerator per state. It registers a generator callback for the enum's code and adds the
 * enum to the class's features. The lookup methods find that enum again by name among those
 * features and match enumerators by name, so defineStateEnum must run for a statechart before any
 * lookup. Overloads taking an ExecutionFlow or ExecutionState resolve the statechart first and
 * then share the Statechart path.
 */
package com.syvilia.sct.generator.cpp11.codemodel;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.generator.cpp11.codepattern.EnumClassCode;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.sct.generator.cpp11.codepattern.VariableCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.concepts.Documentation;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.SgraphExtensions;

import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@Singleton
@SuppressWarnings("all")
public class StateEnum {
  /**
   * Name of the leading enumerator that stands for no active state; noStateEnumerator finds it by
   * this string.
   */
  public final static String NO_STATE = "NO_STATE";
  
  /**
   * Name given to the enum and the only key that stateEnum uses to find it again.
   */
  public final static String STATE_ENUM_NAME = "State";
  
  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected SgraphExtensions _sgraphExtensions;
  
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
  protected EnumClassCode _enumClassCode;
  
  @Inject
  @Extension
  protected VariableCode _variableCode;
  
  /**
  * Creates the state enum and adds it to the state machine class.
  */
  public EnumerationType defineStateEnum(final Statechart sc) {
    EnumerationType _createEnumerationType = this.tFactory.createEnumerationType();
    final Procedures.Procedure1<EnumerationType> _function = new Procedures.Procedure1<EnumerationType>() {
      @Override
      public void apply(final EnumerationType it) {
        StateEnum.this._documentation.documentation(it, "Enumeration of all states.");
        StateEnum.this._typeBuilder._public(it);
        it.setName(StateEnum.STATE_ENUM_NAME);
        // NO_STATE is added before the loop, so it is enumerator zero; for a chart with states A
        // and B the list is NO_STATE, A, B.
        EList<Enumerator> _enumerator = it.getEnumerator();
        Enumerator _createEnumerator = StateEnum.this.tFactory.createEnumerator();
        final Procedures.Procedure1<Enumerator> _function = new Procedures.Procedure1<Enumerator>() {
          @Override
          public void apply(final Enumerator it) {
            it.setName(StateEnum.NO_STATE);
          }
        };
        Enumerator _doubleArrow = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator, _function);
        _enumerator.add(_doubleArrow);
        final Consumer<RegularState> _function_1 = new Consumer<RegularState>() {
          @Override
          public void accept(final RegularState s) {
            EList<Enumerator> _enumerator = it.getEnumerator();
            Enumerator _createEnumerator = StateEnum.this.tFactory.createEnumerator();
            final Procedures.Procedure1<Enumerator> _function = new Procedures.Procedure1<Enumerator>() {
              @Override
              public void apply(final Enumerator it) {
                // Enumerators use the naming service's short name, the same string enumerator()
                // later compares against, so both sides must go through getShortName for lookups
                // to match.
                it.setName(StateEnum.this._iNamingService.getShortName(s));
              }
            };
            Enumerator _doubleArrow = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator, _function);
            _enumerator.add(_doubleArrow);
          }
        };
        // The order of allStates(sc) fixes the order of the enumerators after NO_STATE.
        StateEnum.this._sgraphExtensions.allStates(sc).forEach(_function_1);
      }
    };
    // operator_doubleArrow applies the procedure to the new object and returns that object, so e
    // is fully populated before the callback and the feature list see it.
    final EnumerationType e = ObjectExtensions.<EnumerationType>operator_doubleArrow(_createEnumerationType, _function);
    final Functions.Function0<CharSequence> _function_1 = new Functions.Function0<CharSequence>() {
      @Override
      public CharSequence apply() {
        return StateEnum.this._enumClassCode.enumerationClassCode(e);
      }
    };
    // The code is supplied as a callback bound to e, so it renders e's enumerators as they stand
    // when the callback runs.
    this._generatorAssignment.generateDeclarationWith(e, _function_1);
    // stateMachineClass is cached per statechart, so the enum joins the same class object that
    // other definers add to; each call of defineStateEnum adds another State enum.
    EList<Declaration> _features = this._statemachineClass.stateMachineClass(sc).getFeatures();
    _features.add(e);
    return e;
  }
  
  /**
   * Delegates through the flow's statechart, so a flow and its chart share one enum.
   */
  public EnumerationType defineStateEnum(final ExecutionFlow flow) {
    Statechart _statechart = this._sExecExtensions.statechart(flow);
    return this.defineStateEnum(_statechart);
  }
  
  public EnumerationType stateEnum(final ExecutionFlow it) {
    final Functions.Function1<EnumerationType, Boolean> _function = new Functions.Function1<EnumerationType, Boolean>() {
      @Override
      public Boolean apply(final EnumerationType it) {
        String _name = it.getName();
        return Objects.equal(_name, StateEnum.STATE_ENUM_NAME);
      }
    };
    // Keeps only EnumerationType features named State and takes the first; head yields null when
    // none exists, as before defineStateEnum has run.
    return IterableExtensions.<EnumerationType>head(IterableExtensions.<EnumerationType>filter(Iterables.<EnumerationType>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), EnumerationType.class), _function));
  }
  
  public EnumerationType stateEnum(final Statechart it) {
    final Functions.Function1<EnumerationType, Boolean> _function = new Functions.Function1<EnumerationType, Boolean>() {
      @Override
      public Boolean apply(final EnumerationType it) {
        String _name = it.getName();
        return Objects.equal(_name, StateEnum.STATE_ENUM_NAME);
      }
    };
    return IterableExtensions.<EnumerationType>head(IterableExtensions.<EnumerationType>filter(Iterables.<EnumerationType>filter(this._statemachineClass.stateMachineClass(it).getFeatures(), EnumerationType.class), _function));
  }
  
  public Enumerator noStateEnumerator(final Statechart it) {
    final Functions.Function1<Enumerator, Boolean> _function = new Functions.Function1<Enumerator, Boolean>() {
      @Override
      public Boolean apply(final Enumerator e) {
        String _name = e.getName();
        return Objects.equal(_name, StateEnum.NO_STATE);
      }
    };
    // Matches by the NO_STATE name and calls getEnumerator on stateEnum's result, so
    // defineStateEnum must already have run for this chart.
    return IterableExtensions.<Enumerator>findFirst(this.stateEnum(it).getEnumerator(), _function);
  }
  
  public Enumerator noStateEnumerator(final ExecutionFlow it) {
    Statechart _statechart = this._sExecExtensions.statechart(it);
    return this.noStateEnumerator(_statechart);
  }
  
  /**
   * Finds the enumerator whose name equals the state's short name; if two names match, findFirst
   * returns the earlier one in enum order, and no match yields null.
   */
  public Enumerator enumerator(final ExecutionState it) {
    final Functions.Function1<Enumerator, Boolean> _function = new Functions.Function1<Enumerator, Boolean>() {
      @Override
      public Boolean apply(final Enumerator e) {
        String _name = e.getName();
        String _shortName = StateEnum.this._iNamingService.getShortName(it);
        return Objects.equal(_name, _shortName);
      }
    };
    // The flow is reached from the state and the statechart from the flow, so the state must
    // belong to a flow.
    Statechart _statechart = this._sExecExtensions.statechart(this._sExecExtensions.flow(it));
    return IterableExtensions.<Enumerator>findFirst(this.stateEnum(_statechart).getEnumerator(), _function);
  }
  
  public Enumerator enumerator(final RegularState it) {
    final Functions.Function1<Enumerator, Boolean> _function = new Functions.Function1<Enumerator, Boolean>() {
      @Override
      public Boolean apply(final Enumerator e) {
        String _name = e.getName();
        String _shortName = StateEnum.this._iNamingService.getShortName(it);
        return Objects.equal(_name, _shortName);
      }
    };
    // For a graph state the chart comes from the state itself, with no execution flow involved.
    Statechart _statechart = this._sgraphExtensions.getStatechart(it);
    return IterableExtensions.<Enumerator>findFirst(this.stateEnum(_statechart).getEnumerator(), _function);
  }
}
