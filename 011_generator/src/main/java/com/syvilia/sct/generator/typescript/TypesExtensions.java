/*
 * Collects variable definitions from the statechart behind an execution flow and groups them by
 * the kind of their declared type. Each query casts the flow's source element to a Statechart and
 * walks all of its contents for VariableDefinition nodes. It keeps those whose type passes one
 * test: a ComplexType carrying a "Service" or "Component" annotation, a type annotated
 * "Injectable", or simply the ComplexType or PrimitiveType class. The isService and isComponent
 * dispatchers send a ComplexType to the annotation check and any other non-null Type to a fixed
 * false. Nothing is stored between calls, so each query walks the model again.
 */
package com.syvilia.sct.generator.typescript;

import com.google.common.base.Objects;
import com.google.common.collect.Iterators;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.AnnotationType;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Type;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

@SuppressWarnings("all")
public class TypesExtensions {
  /**
   * Returns types, not variables. A ComplexType shared by two service variables appears twice,
   * because nothing removes duplicates.
   */
  public Iterable<ComplexType> getServiceTypes(final ExecutionFlow it) {
    // The cast throws ClassCastException when the flow's source element is not a Statechart, and
    // every query here shares that precondition.
    Statechart _sourceElement = (Statechart) it.getSourceElement();
    // EMF's eAllContents walks every descendant depth-first, so variables nested at any level are
    // found, in document order.
    Iterator<VariableDefinition> _filter = Iterators.<VariableDefinition>filter(_sourceElement.eAllContents(), VariableDefinition.class);
    final Function1<VariableDefinition,Type> _function = new Function1<VariableDefinition,Type>() {
      public Type apply(final VariableDefinition it) {
        return it.getType();
      }
    };
    Iterator<Type> _map = IteratorExtensions.<VariableDefinition, Type>map(_filter, _function);
    // The class filter is an instanceof test, so variables with a null type are dropped here
    // instead of reaching isService.
    Iterator<ComplexType> _filter_1 = Iterators.<ComplexType>filter(_map, ComplexType.class);
    // The list fixes the model walk now. The returned iterable is a lazy filtered view over it, so
    // isService runs again on each iteration of the result.
    List<ComplexType> _list = IteratorExtensions.<ComplexType>toList(_filter_1);
    final Function1<ComplexType,Boolean> _function_1 = new Function1<ComplexType,Boolean>() {
      public Boolean apply(final ComplexType it) {
        return Boolean.valueOf(TypesExtensions.this.isService(it));
      }
    };
    return IterableExtensions.<ComplexType>filter(_list, _function_1);
  }
  
  protected boolean _isService(final ComplexType it) {
    return this.isKind(it, "Service");
  }
  
  protected boolean _isComponent(final ComplexType it) {
    return this.isKind(it, "Component");
  }
  
  public boolean isKind(final ComplexType it, final String type) {
    final Function1<Annotation,Boolean> _function = new Function1<Annotation,Boolean>() {
      public Boolean apply(final Annotation it) {
        AnnotationType _type = it.getType();
        String _name = null;
        // An annotation without a type yields a null name, and Objects.equal treats that as
        // unequal to any non-null kind instead of throwing.
        if (_type!=null) {
          _name=_type.getName();
        }
        return Boolean.valueOf(Objects.equal(_name, type));
      }
    };
    boolean _isEmpty = IterableExtensions.isEmpty(IterableExtensions.<Annotation>filter(it.getAnnotations(), _function));
    return (!_isEmpty);
  }
  
  /**
   * Fallback for every non-complex type such as a PrimitiveType: only ComplexType can be a
   * service.
   */
  protected boolean _isService(final Type it) {
    return false;
  }
  
  protected boolean _isComponent(final Type it) {
    return false;
  }
  
  public List<VariableDefinition> getServiceDeclarations(final ExecutionFlow it) {
    Statechart _sourceElement = (Statechart) it.getSourceElement();
    Iterator<VariableDefinition> _filter = Iterators.<VariableDefinition>filter(_sourceElement.eAllContents(), VariableDefinition.class);
    final Function1<VariableDefinition,Boolean> _function = new Function1<VariableDefinition,Boolean>() {
      public Boolean apply(final VariableDefinition it) {
        Type _type = it.getType();
        // A variable whose type is null reaches the dispatcher's null branch and aborts the whole
        // query with IllegalArgumentException.
        return Boolean.valueOf(TypesExtensions.this.isService(_type));
      }
    };
    Iterator<VariableDefinition> _filter_1 = IteratorExtensions.<VariableDefinition>filter(_filter, _function);
    return IteratorExtensions.<VariableDefinition>toList(_filter_1);
  }
  
  public List<VariableDefinition> getComponentDeclarations(final ExecutionFlow it) {
    Statechart _sourceElement = (Statechart) it.getSourceElement();
    Iterator<VariableDefinition> _filter = Iterators.<VariableDefinition>filter(_sourceElement.eAllContents(), VariableDefinition.class);
    final Function1<VariableDefinition,Boolean> _function = new Function1<VariableDefinition,Boolean>() {
      public Boolean apply(final VariableDefinition it) {
        Type _type = it.getType();
        return Boolean.valueOf(TypesExtensions.this.isComponent(_type));
      }
    };
    Iterator<VariableDefinition> _filter_1 = IteratorExtensions.<VariableDefinition>filter(_filter, _function);
    return IteratorExtensions.<VariableDefinition>toList(_filter_1);
  }
  
  /**
   * Unlike isKind, this reads annotations from any Type, not only ComplexType. It assumes every
   * variable has a type and every annotation has a type; otherwise a NullPointerException ends the
   * walk.
   */
  public List<VariableDefinition> getInjectableVariableDeclarations(final ExecutionFlow it) {
    Statechart _sourceElement = (Statechart) it.getSourceElement();
    Iterator<VariableDefinition> _filter = Iterators.<VariableDefinition>filter(_sourceElement.eAllContents(), VariableDefinition.class);
    final Function1<VariableDefinition,Boolean> _function = new Function1<VariableDefinition,Boolean>() {
      public Boolean apply(final VariableDefinition v) {
        Type _type = v.getType();
        Iterable<Annotation> _annotations = _type.getAnnotations();
        final Function1<Annotation,Boolean> _function = new Function1<Annotation,Boolean>() {
          public Boolean apply(final Annotation it) {
            AnnotationType _type = it.getType();
            String _name = _type.getName();
            return Boolean.valueOf("Injectable".equals(_name));
          }
        };
        // exists stops at the first annotation named "Injectable", so extra annotations after it
        // are not inspected.
        boolean _exists = IterableExtensions.exists(_annotations, _function);
        return Boolean.valueOf(_exists);
      }
    };
    Iterator<VariableDefinition> _filter_1 = IteratorExtensions.<VariableDefinition>filter(_filter, _function);
    return IteratorExtensions.<VariableDefinition>toList(_filter_1);
  }
  
  public List<VariableDefinition> getComplexVariableDeclarations(final ExecutionFlow it) {
    Statechart _sourceElement = (Statechart) it.getSourceElement();
    Iterator<VariableDefinition> _filter = Iterators.<VariableDefinition>filter(_sourceElement.eAllContents(), VariableDefinition.class);
    final Function1<VariableDefinition,Boolean> _function = new Function1<VariableDefinition,Boolean>() {
      public Boolean apply(final VariableDefinition v) {
        Type _type = v.getType();
        // instanceof is false for null, so untyped variables are skipped here rather than causing
        // a failure.
        return Boolean.valueOf((_type instanceof ComplexType));
      }
    };
    Iterator<VariableDefinition> _filter_1 = IteratorExtensions.<VariableDefinition>filter(_filter, _function);
    return IteratorExtensions.<VariableDefinition>toList(_filter_1);
  }
  
  public List<VariableDefinition> getPrimitiveVariableDeclarations(final ExecutionFlow it) {
    Statechart _sourceElement = (Statechart) it.getSourceElement();
    Iterator<VariableDefinition> _filter = Iterators.<VariableDefinition>filter(_sourceElement.eAllContents(), VariableDefinition.class);
    final Function1<VariableDefinition,Boolean> _function = new Function1<VariableDefinition,Boolean>() {
      public Boolean apply(final VariableDefinition v) {
        Type _type = v.getType();
        return Boolean.valueOf((_type instanceof PrimitiveType));
      }
    };
    Iterator<VariableDefinition> _filter_1 = IteratorExtensions.<VariableDefinition>filter(_filter, _function);
    return IteratorExtensions.<VariableDefinition>toList(_filter_1);
  }
  
  // Dispatches to the _isService overload matching the runtime type
  protected boolean isService(final Type it) {
    // ComplexType must be tested first: it is also a Type, and the generic overload would
    // otherwise answer false for every service.
    if (it instanceof ComplexType) {
      return _isService((ComplexType)it);
    } else if (it != null) {
      return _isService(it);
    } else {
      // Only a null argument reaches this branch; the message then lists [null].
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  // Dispatches to the _isComponent overload matching the runtime type
  protected boolean isComponent(final Type it) {
    // Same ordering as isService: the ComplexType test comes first so the annotation check wins
    // over the generic false.
    if (it instanceof ComplexType) {
      return _isComponent((ComplexType)it);
    } else if (it != null) {
      return _isComponent(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
