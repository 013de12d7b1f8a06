/*
 * Generates the Python body of a micro step for an execution flow. The body resets the next-state
 * index and loops over the state vector. For each slot it uses an if/elif chain to compare the
 * stored state with every leaf state that has a react method, and calls the matching react method.
 * The first link of that chain comes from isFirstReactState, and both methods filter the flow's
 * states the same way and in the same order.
 */
package com.syvilia.sct.generator.python.submodules;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.syvilia.sct.generator.core.submodules.lifecycle.MicroStepCode;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.generator.python.naming.PythonNamingService;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class RunCycleMethodCode implements MicroStepCode {
  /**
   * Supplies the Python names used in the output: the index attribute, the state vector attribute,
   * state names and short method names.
   */
  @Inject
  @Extension
  private Naming naming;
  
  /**
   * Escapes state names so each one is a valid Python identifier after "self.State.".
   */
  @Inject
  @Extension
  private PythonNamingService pythonNamingService;
  
  /**
   * Gives access to each state's react method, which is null when the state has none.
   */
  @Inject
  @Extension
  private SExecExtensions _sExecExtensions;
  
  public CharSequence microStepCode(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("self.");
    String _nextStateIndex = this.naming.nextStateIndex();
    _builder.append(_nextStateIndex);
    _builder.append(" = 0");
    _builder.newLineIfNotEmpty();
    _builder.append("while self.");
    String _nextStateIndex_1 = this.naming.nextStateIndex();
    _builder.append(_nextStateIndex_1);
    _builder.append(" < len(self.");
    String _stateVector = this.naming.stateVector();
    _builder.append(_stateVector);
    _builder.append("):");
    _builder.newLineIfNotEmpty();
    // Only leaf states get a dispatch branch, so composite states never appear in the chain.
    final Functions.Function1<ExecutionState, Boolean> _function = new Functions.Function1<ExecutionState, Boolean>() {
      @Override
      public Boolean apply(final ExecutionState it) {
        return Boolean.valueOf(it.isLeaf());
      }
    };
    final Iterable<ExecutionState> states = IterableExtensions.<ExecutionState>filter(flow.getStates(), _function);
    for (final ExecutionState state : states) {
      {
        // The first react state is computed again on every pass, and the same state comes back
        // each time. That state opens the chain with "if", and each later qualifying state
        // continues it with "elif". For example, with leaf states A (no react method), B and C in
        // flow order, A is skipped, B gets "if" and C gets "elif".
        final ExecutionState firstReactState = this.isFirstReactState(flow);
        boolean _equals = Objects.equal(state, firstReactState);
        if (_equals) {
          _builder.append("\t");
          _builder.append("if self.");
          String _stateVector_1 = this.naming.stateVector();
          _builder.append(_stateVector_1, "\t");
          _builder.append("[self.");
          String _nextStateIndex_2 = this.naming.nextStateIndex();
          _builder.append(_nextStateIndex_2, "\t");
          _builder.append("] == self.State.");
          String _escapeName = this.pythonNamingService.asEscapedIdentifier(this.naming.stateName(state));
          _builder.append(_escapeName, "\t");
          _builder.append(":");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          _builder.append("\t");
          _builder.append("self.");
          String _methodShortName = this.naming.methodShortName(this._sExecExtensions.reactMethod(state));
          _builder.append(_methodShortName, "\t\t");
          // Each branch calls the matched state's react method with the single argument True.
          _builder.append("(True)");
          _builder.newLineIfNotEmpty();
        } else {
          // A leaf state with no react method produces no output, so no dangling "elif" appears
          // without a body.
          Method _reactMethod = this._sExecExtensions.reactMethod(state);
          boolean _tripleNotEquals = (_reactMethod != null);
          if (_tripleNotEquals) {
            _builder.append("\t");
            _builder.append("elif self.");
            String _stateVector_2 = this.naming.stateVector();
            _builder.append(_stateVector_2, "\t");
            _builder.append("[self.");
            String _nextStateIndex_3 = this.naming.nextStateIndex();
            _builder.append(_nextStateIndex_3, "\t");
            _builder.append("] == self.State.");
            String _escapeName_1 = this.pythonNamingService.asEscapedIdentifier(this.naming.stateName(state));
            _builder.append(_escapeName_1, "\t");
            _builder.append(":");
            _builder.newLineIfNotEmpty();
            _builder.append("\t");
            _builder.append("\t");
            _builder.append("self.");
            String _methodShortName_1 = this.naming.methodShortName(this._sExecExtensions.reactMethod(state));
            _builder.append(_methodShortName_1, "\t\t");
            _builder.append("(True)");
            _builder.newLineIfNotEmpty();
          }
        }
      }
    }
    // The increment follows the chain inside the while body, so each slot of the state vector is
    // checked once. If no leaf state has a react method, this increment is the only statement in
    // the loop.
    _builder.append("\t");
    _builder.append("self.");
    String _nextStateIndex_4 = this.naming.nextStateIndex();
    _builder.append(_nextStateIndex_4, "\t");
    _builder.append(" += 1");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Returns a state, not a boolean. It is the first leaf state, in getStates() order, whose react
   * method is non-null.
   */
  protected ExecutionState isFirstReactState(final ExecutionFlow flow) {
    final Functions.Function1<ExecutionState, Boolean> _function = new Functions.Function1<ExecutionState, Boolean>() {
      @Override
      public Boolean apply(final ExecutionState it) {
        return Boolean.valueOf(it.isLeaf());
      }
    };
    final Iterable<ExecutionState> states = IterableExtensions.<ExecutionState>filter(flow.getStates(), _function);
    for (final ExecutionState state : states) {
      {
        final Method reactMethod = this._sExecExtensions.reactMethod(state);
        boolean _tripleNotEquals = (reactMethod != null);
        if (_tripleNotEquals) {
          return state;
        }
      }
    }
    // A null result means no state opens the chain. Any state with a react method would have been
    // found here, so the caller then emits no branches at all.
    return null;
  }
}
