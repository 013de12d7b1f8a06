/*
 * Creates runtime instances for sub-statecharts and wires them into an execution context. The
 * public inject entry dispatches on argument type. An ExecutionContext is resolved through its
 * type, and an ExecutionFlow through its source element. A Statechart starts a depth-first walk
 * over variables that refer to other statecharts. For each such variable, the walk sequences the
 * referenced statechart into a flow, creates and initializes a context, and stores it in a
 * reference slot of the enclosing context, which is either the root context or the instance built
 * earlier for the parent variable.
 */
package com.syvilia.sct.simulation.core.sexec.interpreter;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.syvilia.base.expressions.interpreter.base.IInterpreter;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.validation.IValidationIssueAcceptor;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.transformation.IModelSequencer;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.SubchartDFS;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ReferenceSlot;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;
import java.util.Map;
import java.util.Stack;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class MultiStatechartInjector {
  @Inject
  protected IInterpreter interpreter;
  
  /**
   * Supplies newInstance, init and set, which are used to build child contexts and bind them into
   * slots.
   */
  @Inject
  @Extension
  protected StatechartRuntimeExtension _statechartRuntimeExtension;
  
  /**
   * Turns each referenced Statechart into an ExecutionFlow before a runtime instance is created
   * from it.
   */
  @Inject
  @Extension
  protected IModelSequencer sequencer;
  
  /**
   * The qualified name of a variable is the key used to find its slot in the parent context.
   */
  @Inject
  protected IQualifiedNameProvider fqnProvider;
  
  /**
   * Fallback for any non-null argument that is not an ExecutionContext.
   */
  protected void _inject(final Object it) {
    throw new InterpreterException(("Cannot inject :" + it));
  }
  
  protected void _inject(final ExecutionContext it) {
    EObject _type = it.getType();
    this.injectByType(it, _type);
  }
  
  protected void _injectByType(final ExecutionContext it, final Object type) {
    throw new InterpreterException((((("Cannot inject " + it) + " using type ") + type)));
  }
  
  /**
   * Delegates to the flow's source element, so a flow built from a statechart reaches the
   * Statechart overload.
   */
  protected void _injectByType(final ExecutionContext it, final ExecutionFlow type) {
    EObject _sourceElement = type.getSourceElement();
    this.injectByType(it, _sourceElement);
  }
  
  /**
   * Creates and initializes a runtime instance for every sub statechart referenced by a variable
   * and binds it to the matching reference slot of its parent context.
   */
  protected void _injectByType(final ExecutionContext it, final Statechart type) {
    // Adds state shared across the visit callbacks of SubchartDFS, kept on the traversal object
    // itself.
    abstract class StatechartDfs extends SubchartDFS {
      /**
       * Maps each bound variable to the instance created for it, so nested variables can find
       * their parent context.
       */
      Map<VariableDefinition,ExecutionContext> contextMap;
      
      /**
       * Names of the variables on the current path: pushed in beginVisit and popped in endVisit.
       */
      Stack<String> fqnStack;
      
      ExecutionContext root;
      
      public abstract String fqn();
    }
    
    StatechartDfs _statechartDfs = new StatechartDfs() {
      {
        this.contextMap = Maps.<VariableDefinition, ExecutionContext>newHashMap();
        this.fqnStack = new Stack();
        this.root = it;
      }
      
      @Override
      public void beginVisit(final Object element, final Object parent, final int depth) {
        if ((element instanceof VariableDefinition)) {
          // The name is pushed before the equality check so that endVisit's pop stays balanced
          // even for skipped variables.
          this.fqnStack.add(((VariableDefinition) element).getName());
          Statechart statechart = SubchartDFS.getStatechart(((Property) element));
          // A variable whose statechart structurally equals the root statechart gets no instance.
          boolean _equals = EcoreUtil.equals(statechart, type);
          boolean _not = (!_equals);
          if (_not) {
            try {
              IValidationIssueAcceptor.ListBasedValidationIssueAcceptor _listBasedValidationIssueAcceptor = new IValidationIssueAcceptor.ListBasedValidationIssueAcceptor();
              final IValidationIssueAcceptor.ListBasedValidationIssueAcceptor acceptor = _listBasedValidationIssueAcceptor;
              ExecutionFlow flow = MultiStatechartInjector.this.sequencer.transform(statechart, acceptor);
              ExecutionContext _newInstance = MultiStatechartInjector.this._statechartRuntimeExtension.newInstance(flow);
              final Procedures.Procedure1<ExecutionContext> _function = new Procedures.Procedure1<ExecutionContext>() {
                @Override
                public void apply(final ExecutionContext it) {
                  MultiStatechartInjector.this._statechartRuntimeExtension.init(it);
                }
              };
              // operator_doubleArrow runs init on the new instance and returns that same instance.
              ExecutionContext instance = ObjectExtensions.<ExecutionContext>operator_doubleArrow(_newInstance, _function);
              ExecutionContext parentContext = null;
              // Variables directly under the root statechart bind into the root context, and
              // nested ones bind into their parent variable's instance.
              if ((parent instanceof VariableDefinition)) {
                ExecutionContext _get = this.contextMap.get(parent);
                parentContext = _get;
              } else {
                parentContext = this.root;
              }
              QualifiedName _fullyQualifiedName = MultiStatechartInjector.this.fqnProvider.getFullyQualifiedName(((EObject) element));
              ExecutionSlot machineSlot = parentContext.getSlot(_fullyQualifiedName.toString());
              // The instance is bound and recorded in contextMap only when the slot is a
              // ReferenceSlot, so its children can later find it as their parent context.
              if ((machineSlot instanceof ReferenceSlot)) {
                instance.setName(((ReferenceSlot) machineSlot).getName());
                instance.setFqName(((ReferenceSlot) machineSlot).getFqName());
                // The context path is the dotted join of variable names on the stack, for example
                // a stack [a, b] gives "a.b".
                instance.setContextFqn(this.fqn());
                MultiStatechartInjector.this._statechartRuntimeExtension.set(machineSlot, instance);
                this.contextMap.put(((VariableDefinition) element), instance);
              }
            } catch (final Throwable _t) {
              if (_t instanceof RuntimeException) {
                final RuntimeException e = (RuntimeException)_t;
                e.printStackTrace();
              } else {
                throw Exceptions.sneakyThrow(_t);
              }
            }
          }
        }
      }
      
      @Override
      public void endVisit(final Object element, final Object parent, final int depth, final int minDepth) {
        if ((element instanceof VariableDefinition)) {
          this.fqnStack.pop();
        }
      }
      
      @Override
      public String fqn() {
        return String.join(".", this.fqnStack);
      }
    };
    final StatechartDfs dfs = _statechartDfs;
    dfs.perform(type);
  }
  
  /**
   * An ExecutionContext goes to its specific overload, any other non-null value goes to the
   * throwing fallback, and null raises IllegalArgumentException.
   */
  @XbaseGenerated
  public void inject(final Object it) {
    if (it instanceof ExecutionContext) {
      _inject((ExecutionContext)it);
      return;
    } else if (it != null) {
      _inject(it);
      return;
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * ExecutionFlow and Statechart are tested before the generic fallback, so only other non-null
   * types reach the throwing overload.
   */
  @XbaseGenerated
  protected void injectByType(final ExecutionContext it, final Object type) {
    if (type instanceof ExecutionFlow) {
      _injectByType(it, (ExecutionFlow)type);
      return;
    } else if (type instanceof Statechart) {
      _injectByType(it, (Statechart)type);
      return;
    } else if (type != null) {
      _injectByType(it, type);
      return;
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, type).toString());
    }
  }
}
