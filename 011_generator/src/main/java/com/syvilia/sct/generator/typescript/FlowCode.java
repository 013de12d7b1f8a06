/*
 * Turns the steps of an execution flow into TypeScript statement text for the generated statechart
 * class. The public code method dispatches on the concrete step type to one _code overload.
 * Composite steps (sequences, ifs, state switches, history entries and reactions) call code again
 * on their children, so one recursive walk emits a whole step tree. Expressions go to the injected
 * expressions generator, and state and function names come from Naming. The emitted text assumes
 * the target class has stateVector, historyVector, timeEvents, nextStateIndex and eventQueue
 * members and a State enumeration.
 */
package com.syvilia.sct.generator.typescript;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.EnterState;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExitState;
import com.syvilia.sct.model.sexec.HistoryEntry;
import com.syvilia.sct.model.sexec.If;
import com.syvilia.sct.model.sexec.LocalVariableDefinition;
import com.syvilia.sct.model.sexec.Reaction;
import com.syvilia.sct.model.sexec.Return;
import com.syvilia.sct.model.sexec.SaveHistory;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.StateCase;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.Statement;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

@SuppressWarnings("all")
public class FlowCode {
  @Inject
  @Extension
  private Naming naming;
  
  @Inject
  @Extension
  private TypescriptExpressionsGenerator typescriptExpressionsGenerator;
  
  @Inject
  @Extension
  private SExecExtensions sExecExtensions;
  
  /**
   * Holds the cached list of the flow's time events. An event's index in this list names both its
   * timeEvents slot and its time_event_N event. getTimeEvents fills it lazily and never resets it,
   * so every later lookup uses the list of the flow it was first filled from.
   */
  private List<TimeEvent> timeEvents;
  
  /**
   * Emits the comment as a block comment and a line break, or nothing when the comment is null or
   * empty. In the empty case, the callers' following newLineIfNotEmpty adds no blank line.
   */
  public CharSequence stepComment(final Step it) {
    StringConcatenation _builder = new StringConcatenation();
    {
      if (((it.getComment() != null) && (!it.getComment().isEmpty()))) {
        _builder.append("/* ");
        String _comment = it.getComment();
        _builder.append(_comment, "");
        _builder.append(" */");
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  /**
   * Serves as the fallback for step types without their own overload. Instead of throwing, it
   * writes an error line comment that names the step's runtime class.
   */
  protected CharSequence _code(final Step it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("//ERROR: FlowCode for Step \'");
    Class<? extends Step> _class = it.getClass();
    String _name = _class.getName();
    _builder.append(_name, "");
    _builder.append("\' not defined");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  protected CharSequence _code(final StateSwitch it) {
    StringConcatenation _builder = new StringConcatenation();
    {
      // A switch tied to a history region branches on that region's history slot. Any other switch
      // branches on the live state vector slot at its configuration index.
      ExecutionRegion _historyRegion = it.getHistoryRegion();
      boolean _notEquals = (_historyRegion != null);
      if (_notEquals) {
        _builder.append("switch(this.historyVector[");
        int _offset = it.getHistoryRegion().getHistoryVector().getOffset();
        _builder.append(_offset, "");
        _builder.append("]) {");
        _builder.newLineIfNotEmpty();
      } else {
        _builder.append("switch(this.stateVector[");
        int _stateConfigurationIdx = it.getStateConfigurationIdx();
        _builder.append(_stateConfigurationIdx, "");
        _builder.append("]) {");
        _builder.newLineIfNotEmpty();
      }
    }
    {
      EList<StateCase> _cases = it.getCases();
      // Each case writes the state's escaped State member, then the case step indented by two
      // tabs, then break and a blank separator line.
      for(final StateCase stateCase : _cases) {
        _builder.append("\t");
        _builder.append("case State.");
        String _escapedIdentifier = this.naming.asEscapedIdentifier(this.naming.stateName(stateCase.getState()));
        _builder.append(_escapedIdentifier, "\t");
        _builder.append(" : ");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\t");
        CharSequence _code = this.code(stateCase.getStep());
        _builder.append(_code, "\t\t");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append("\t");
        _builder.append("break;");
        _builder.newLine();
        _builder.append("\t");
        _builder.newLine();
      }
    }
    // A default branch that only breaks is always appended, so a slot value that matches no case
    // does nothing.
    _builder.append("\t");
    _builder.append("default: ");
    _builder.newLine();
    _builder.append("\t\t");
    _builder.append("break;");
    _builder.newLine();
    _builder.append("}");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Stores the timer handle at the event's list index, using setInterval for periodic events and
   * setTimeout otherwise. The callback queues an Event named time_event_ plus that same index.
   * Example: a one-shot event at index 2 whose time value codes as 1000 becomes this.timeEvents[2]
   * = setTimeout(() => { this.eventQueue.trigger(new Event(this, 'time_event_2', null)); },
   * 1000);.
   */
  protected CharSequence _code(final ScheduleTimeEvent it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this.stepComment(it);
    _builder.append(_stepComment, "");
    _builder.newLineIfNotEmpty();
    _builder.append("this.timeEvents[");
    int _indexOf = this.getTimeEvents(it).indexOf(it.getTimeEvent());
    _builder.append(_indexOf, "");
    _builder.append("] = ");
    boolean _isPeriodic = it.getTimeEvent().isPeriodic();
    if (_isPeriodic) {
      _builder.append("setInterval");
    } else {
      _builder.append("setTimeout");
    }
    _builder.append("(() => {");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("this.eventQueue.trigger(new Event(this, \'time_event_");
    int _indexOf_1 = this.getTimeEvents(it).indexOf(it.getTimeEvent());
    _builder.append(_indexOf_1, "	");
    _builder.append("\', null));");
    _builder.newLineIfNotEmpty();
    _builder.append("}, ");
    // The time value expression is emitted unchanged as the delay argument, with no unit
    // conversion.
    CharSequence _code = this.typescriptExpressionsGenerator.code(it.getTimeValue());
    _builder.append(_code, "");
    _builder.append(");	");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Clears the handle stored in the same slot that the matching ScheduleTimeEvent filled. The
   * emitted text ends without a line break.
   */
  protected CharSequence _code(final UnscheduleTimeEvent it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this.stepComment(it);
    _builder.append(_stepComment, "");
    _builder.newLineIfNotEmpty();
    _builder.append("clearInterval(this.timeEvents[");
    int _indexOf = this.getTimeEvents(it).indexOf(it.getTimeEvent());
    _builder.append(_indexOf, "");
    _builder.append("]);");
    return _builder;
  }
  
  /**
   * Emits the statement code plus a semicolon, with no trailing line break; Sequence supplies the
   * separators.
   */
  protected CharSequence _code(final Execution it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _code = this.typescriptExpressionsGenerator.code(it.getStatement());
    _builder.append(_code, "");
    _builder.append(";");
    return _builder;
  }
  
  /**
   * Emits a call to the member function that Naming derives for the called step; it does not
   * generate that function's body.
   */
  protected CharSequence _code(final Call it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("this.");
    String _functionName = this.naming.functionName(it.getStep());
    _builder.append(_functionName, "");
    _builder.append("();");
    return _builder;
  }
  
  /**
   * Joins the child step code with single newlines, so an empty sequence yields an empty string.
   */
  protected CharSequence _code(final Sequence it) {
    final Functions.Function1<Step, CharSequence> _function = new Functions.Function1<Step, CharSequence>() {
      public CharSequence apply(final Step s) {
        return FlowCode.this.code(s);
      }
    };
    List<CharSequence> _map = ListExtensions.<Step, CharSequence>map(it.getSteps(), _function);
    return IterableExtensions.join(_map, "\n");
  }
  
  /**
   * Emits only the condition expression, which If places inside its parentheses.
   */
  protected CharSequence _code(final Check it) {
    StringConcatenation _builder = new StringConcatenation();
    {
      boolean _tripleNotEquals = (this != null);
      if (_tripleNotEquals) {
        CharSequence _code = this.typescriptExpressionsGenerator.code(it.getCondition());
        _builder.append(_code, "");
      } else {
        _builder.append("true;");
      }
    }
    return _builder;
  }
  
  /**
   * A reference to a defined check becomes this.<check function>() preceded by the ref's comment.
   * With no check the literal true is emitted, so an If over it always takes the then branch.
   */
  protected CharSequence _code(final CheckRef it) {
    StringConcatenation _builder = new StringConcatenation();
    {
      Check _check = it.getCheck();
      boolean _notEquals = (_check != null);
      if (_notEquals) {
        CharSequence _stepComment = this.stepComment(it);
        _builder.append(_stepComment, "");
        _builder.newLineIfNotEmpty();
        _builder.append("this.");
        String _functionName = this.naming.functionName(it.getCheck());
        _builder.append(_functionName, "");
        _builder.append("()");
        _builder.newLineIfNotEmpty();
      } else {
        _builder.append("true");
        _builder.newLine();
      }
    }
    return _builder;
  }
  
  /**
   * A reaction contributes only its effect step; its check is not emitted here.
   */
  protected CharSequence _code(final Reaction it) {
    return this.code(it.getEffect());
  }
  
  /**
   * The check's code goes inside the parentheses and the then step is indented by one tab. The
   * else block is written only when an else step exists and its code is non-empty. The else step
   * is therefore generated twice: once for the length test and once for output.
   */
  protected CharSequence _code(final If it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this.stepComment(it);
    _builder.append(_stepComment, "");
    _builder.newLineIfNotEmpty();
    _builder.append("if (");
    CharSequence _code = this.code(it.getCheck());
    _builder.append(_code, "");
    _builder.append(") { ");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _code_1 = this.code(it.getThenStep());
    _builder.append(_code_1, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("} ");
    {
      Step _elseStep = it.getElseStep();
      boolean _notEquals = (_elseStep != null);
      if (_notEquals) {
        int _length = this.code(it.getElseStep()).length();
        boolean _notEquals_1 = (_length != 0);
        if (_notEquals_1) {
          _builder.append("else {");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          CharSequence _code_2 = this.code(it.getElseStep());
          _builder.append(_code_2, "	");
          _builder.newLineIfNotEmpty();
          _builder.append("\t");
          _builder.append("}");
          _builder.newLine();
        }
      }
    }
    return _builder;
  }
  
  /**
   * Records the state's state vector offset in nextStateIndex and sets that slot to the state's
   * State member. Example: a state at offset 1 whose escaped name is main_B gives
   * this.nextStateIndex = 1; and this.stateVector[1] = State.main_B;.
   */
  protected CharSequence _code(final EnterState it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this.stepComment(it);
    _builder.append(_stepComment, "");
    _builder.newLineIfNotEmpty();
    _builder.append("this.nextStateIndex = ");
    int _offset = it.getState().getStateVector().getOffset();
    _builder.append(_offset, "");
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    _builder.append("this.stateVector[");
    int _offset_1 = it.getState().getStateVector().getOffset();
    _builder.append(_offset_1, "");
    _builder.append("] = State.");
    String _escapedIdentifier = this.naming.asEscapedIdentifier(this.naming.stateName(it.getState()));
    _builder.append(_escapedIdentifier, "");
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Does the same slot bookkeeping as EnterState, but fills the slot with Naming's null state
   * name, which marks the region as having no active state.
   */
  protected CharSequence _code(final ExitState it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this.stepComment(it);
    _builder.append(_stepComment, "");
    _builder.newLineIfNotEmpty();
    _builder.append("this.nextStateIndex = ");
    int _offset = it.getState().getStateVector().getOffset();
    _builder.append(_offset, "");
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    _builder.append("this.stateVector[");
    int _offset_1 = it.getState().getStateVector().getOffset();
    _builder.append(_offset_1, "");
    _builder.append("] = State.");
    String _nullStateName = this.naming.getNullStateName();
    _builder.append(_nullStateName, "");
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * If the region's history slot holds anything other than State.NullState, the history step runs;
   * otherwise the initial step runs, when one exists. The null state is spelled literally here,
   * while ExitState takes it from Naming, so the two names must match for the test to work.
   */
  protected CharSequence _code(final HistoryEntry it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this.stepComment(it);
    _builder.append(_stepComment, "");
    _builder.newLineIfNotEmpty();
    _builder.append("if (this.historyVector[");
    int _offset = it.getRegion().getHistoryVector().getOffset();
    _builder.append(_offset, "");
    _builder.append("] !== State.NullState) {");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    CharSequence _code = this.code(it.getHistoryStep());
    _builder.append(_code, "	");
    _builder.newLineIfNotEmpty();
    _builder.append("} ");
    {
      Step _initialStep = it.getInitialStep();
      boolean _notEquals = (_initialStep != null);
      if (_notEquals) {
        _builder.append("else {");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        CharSequence _code_1 = this.code(it.getInitialStep());
        _builder.append(_code_1, "	");
        _builder.newLineIfNotEmpty();
        _builder.append("} ");
      }
    }
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Copies the region's current state vector slot into its history slot, which HistoryEntry and
   * history-based StateSwitch code later read. No trailing line break is emitted.
   */
  protected CharSequence _code(final SaveHistory it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this.stepComment(it);
    _builder.append(_stepComment, "");
    _builder.newLineIfNotEmpty();
    _builder.append("this.historyVector[");
    int _offset = it.getRegion().getHistoryVector().getOffset();
    _builder.append(_offset, "");
    _builder.append("] = this.stateVector[");
    int _offset_1 = it.getRegion().getStateVector().getOffset();
    _builder.append(_offset_1, "");
    _builder.append("];");
    return _builder;
  }
  
  /**
   * Looks up the time events from the step's containing flow on first use and returns the cached
   * list afterwards. Scheduling and unscheduling therefore take their indexes from the same list.
   */
  private List<TimeEvent> getTimeEvents(final Step it) {
    if ((this.timeEvents == null)) {
      this.timeEvents = this.sExecExtensions.getTimeEvents(this.sExecExtensions.flow(it));
    }
    return this.timeEvents;
  }
  
  /**
   * With no value this emits a bare return;, otherwise return followed by a space and the coded
   * value.
   */
  protected CharSequence _code(final Return it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("return");
    {
      Expression _value = it.getValue();
      boolean _tripleNotEquals = (_value != null);
      if (_tripleNotEquals) {
        _builder.append(" ");
        CharSequence _code = this.typescriptExpressionsGenerator.code(it.getValue());
        _builder.append(_code, "");
      }
    }
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Declares the local with var and the variable's name as given, with no type annotation. An
   * initializer is added only when one exists.
   */
  protected CharSequence _code(final LocalVariableDefinition it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("var ");
    String _name = it.getVariable().getName();
    _builder.append(_name, "");
    {
      Expression _initialValue = it.getInitialValue();
      boolean _tripleNotEquals = (_initialValue != null);
      if (_tripleNotEquals) {
        _builder.append(" = ");
        CharSequence _code = this.typescriptExpressionsGenerator.code(it.getInitialValue());
        _builder.append(_code, "");
      }
    }
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Ends with a line break, unlike Execution, so each statement forms its own line.
   */
  protected CharSequence _code(final Statement it) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _code = this.typescriptExpressionsGenerator.code(it.getExpression());
    _builder.append(_code, "");
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Tests the runtime type in a fixed order, and the first match wins, so an earlier type takes
   * precedence over any supertype listed later. Anything that matches none of the listed types
   * raises IllegalArgumentException. That includes null, because instanceof is false for null.
   */
  public CharSequence code(final NamedElement it) {
    if (it instanceof CheckRef) {
      return _code((CheckRef)it);
    } else if (it instanceof Call) {
      return _code((Call)it);
    } else if (it instanceof Check) {
      return _code((Check)it);
    } else if (it instanceof EnterState) {
      return _code((EnterState)it);
    } else if (it instanceof Execution) {
      return _code((Execution)it);
    } else if (it instanceof ExitState) {
      return _code((ExitState)it);
    } else if (it instanceof HistoryEntry) {
      return _code((HistoryEntry)it);
    } else if (it instanceof If) {
      return _code((If)it);
    } else if (it instanceof LocalVariableDefinition) {
      return _code((LocalVariableDefinition)it);
    } else if (it instanceof Return) {
      return _code((Return)it);
    } else if (it instanceof SaveHistory) {
      return _code((SaveHistory)it);
    } else if (it instanceof ScheduleTimeEvent) {
      return _code((ScheduleTimeEvent)it);
    } else if (it instanceof Sequence) {
      return _code((Sequence)it);
    } else if (it instanceof StateSwitch) {
      return _code((StateSwitch)it);
    } else if (it instanceof Statement) {
      return _code((Statement)it);
    } else if (it instanceof UnscheduleTimeEvent) {
      return _code((UnscheduleTimeEvent)it);
    } else if (it instanceof Reaction) {
      return _code((Reaction)it);
    } else if (it instanceof Step) {
      return _code((Step)it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
