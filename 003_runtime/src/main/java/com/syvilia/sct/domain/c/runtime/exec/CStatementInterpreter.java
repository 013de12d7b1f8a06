/*
 * Executes assignment expressions with C-style semantics. A reference target is rebound to the
 * slot of the right-hand side, and a composite value of a compatible type is copied field by field
 * by name. Any other value is cast to the target's type before it is stored. The slot resolver
 * finds both sides in the current context, and copyValues walks composite slots recursively down
 * to their leaves.
 */
package com.syvilia.sct.domain.c.runtime.exec;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.interpreter.AbstractExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.SlotResolutionExceptionSupplier;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotResolver;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ReferenceSlot;
import com.syvilia.sct.simulation.core.sexec.interpreter.StextExpressionInterpreter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CStatementInterpreter extends StextExpressionInterpreter {
  @Inject
  @Extension
  private IExecutionSlotResolver _iExecutionSlotResolver;
  
  /**
   * Returns the target's value after the assignment. An unresolvable target, or an unresolvable
   * source for a reference, raises the exception built by SlotResolutionExceptionSupplier.
   */
  public Object executeAssignment(final AssignmentExpression assignment) {
    try {
      Object _xblockexpression = null;
      {
        Object returnValue = null;
        ExecutionSlot _orElseThrow = _iExecutionSlotResolver.resolve(this.context, assignment.getVarRef()).orElseThrow(SlotResolutionExceptionSupplier.forContext(assignment.getVarRef()));
        final ExecutionSlot scopeVariable = ((ExecutionSlot) _orElseThrow);
        // This branch never consults the operator, so a compound operator also just rebinds. The
        // right-hand side must resolve to a slot, not merely evaluate to a value.
        if ((scopeVariable instanceof ReferenceSlot)) {
          // assigning to a reference rebinds it to the slot of the expression
          ExecutionSlot _orElseThrow_1 = _iExecutionSlotResolver.resolve(this.context, assignment.getExpression()).orElseThrow(SlotResolutionExceptionSupplier.forContext(assignment.getExpression()));
          final ExecutionSlot slot = _orElseThrow_1;
          ((ReferenceSlot) scopeVariable).setReference(slot);
          return slot.getValue();
        } else {
          Object _execute = this.execute(assignment.getExpression());
          final Object e = _execute;
          final AssignmentOperator operator = assignment.getOperator();
          boolean _equals = Objects.equals(operator, AssignmentOperator.ASSIGN);
          if (_equals) {
            // Field-by-field copying applies only when the value is a composite whose origin type
            // the target's origin type is a supertype of, for example the same type.
            if (((e instanceof CompositeSlot) && this.ts.isSuperType(scopeVariable.getType().getOriginType(), ((CompositeSlot) e).getType().getOriginType()))) {
              this.copyValues(scopeVariable, ((CompositeSlot) e));
            } else {
              Object _yyexpression = null;
              // A null result is stored as null without a cast.
              if ((e != null)) {
                Object _cast = this.cast(e, scopeVariable.getType());
                _yyexpression = _cast;
              } else {
                _yyexpression = null;
              }
              Object _value = _yyexpression;
              scopeVariable.setValue(_value);
            }
          } else {
            // A compound operator maps by name to a runtime function, applied to the target's
            // current value and the right-hand side. For example, with x holding 3, x += 4
            // evaluates the mapped function on 3 and 4 and casts the result back to x's type.
            String _get = AbstractExpressionInterpreter.assignFunctionMap.get(assignment.getOperator().getName());
            final String functionName = _get;
            Object _yyexpression_1 = null;
            if ((e != null)) {
              Object _evaluate = this._sRuntimeFunction.evaluate(functionName, new Object[] { scopeVariable.getValue(), e });
              Object _cast_1 = this.cast(_evaluate, scopeVariable.getType());
              _yyexpression_1 = _cast_1;
            } else {
              _yyexpression_1 = null;
            }
            Object _value_1 = _yyexpression_1;
            scopeVariable.setValue(_value_1);
          }
          Object _value_2 = scopeVariable.getValue();
          returnValue = _value_2;
          _xblockexpression = (returnValue);
        }
      }
      return _xblockexpression;
    } catch (Throwable _e) {
      // sneakyThrow rethrows the original throwable unchanged, checked exceptions included,
      // instead of wrapping it.
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * Pairs each target child with the first child of values that has the same name, and recurses.
   * For example, target {x, y} from values {x, y, z} copies x and y and ignores z. If values lacks
   * y, findFirst yields null and copyValues throws.
   */
  protected void _copyValues(final CompositeSlot target, final CompositeSlot values) {
    List<ExecutionSlot> _slots = target.getSlots();
    for (final ExecutionSlot slot : _slots) {
      final Functions.Function1<ExecutionSlot, Boolean> _function = new Functions.Function1<ExecutionSlot, Boolean>() {
        @Override
        public Boolean apply(final ExecutionSlot it) {
          String _name = it.getName();
          String _name_1 = slot.getName();
          return Boolean.valueOf(Objects.equals(_name, _name_1));
        }
      };
      ExecutionSlot valueSlot = IterableExtensions.<ExecutionSlot>findFirst(values.getSlots(), _function);
      this.copyValues(slot, valueSlot);
    }
  }
  
  /**
   * Leaf case: the target takes the source slot's current value.
   */
  protected void _copyValues(final ExecutionSlot targetVar, final ExecutionSlot valueVar) {
    targetVar.setValue(valueVar.getValue());
  }
  
  /**
   * A pair of composite slots selects the recursive overload, and any other non-null pair is
   * copied as a single value. A null on either side throws.
   */
  @XbaseGenerated
  protected void copyValues(final ExecutionSlot target, final ExecutionSlot values) {
    if (target instanceof CompositeSlot
         && values instanceof CompositeSlot) {
      _copyValues((CompositeSlot)target, (CompositeSlot)values);
      return;
    } else if (target != null
         && values != null) {
      _copyValues(target, values);
      return;
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(target, values).toString());
    }
  }
}
