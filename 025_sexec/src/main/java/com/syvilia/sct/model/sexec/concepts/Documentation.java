/*
 * Stores and reads documentation text as an annotation whose type name equals
 * DOCUMENTATION_ANNOTATION. Both lookups scan the element's annotations by that exact name. The
 * reader walks from annotation to first argument, to its expression, to a string literal, giving
 * null if any step is missing or of another kind. The writer removes the first existing
 * documentation annotation, then attaches a new one through the injected builders, so both builder
 * fields must be injected before writing.
 */
package com.syvilia.sct.model.sexec.concepts;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.expressions.ExpressionBuilder;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Handling of documentation annotations: parsing and building of
 * documentation using an internal annotation type.
 */
@SuppressWarnings("all")
public class Documentation {
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  /**
   * Type name that marks an annotation as documentation, compared by exact string equality.
   */
  public static String DOCUMENTATION_ANNOTATION = "__documentation__";
  
  public static String DOCUMENTATION_ARGUMENT = "text";
  
  public boolean hasDocumentation(final AnnotatableElement element) {
    final Functions.Function1<Annotation,Boolean> _function = new Functions.Function1<Annotation,Boolean>() {
      @Override
      public Boolean apply(final Annotation it) {
        String _name = it.getType().getName();
        return Objects.equal(_name, Documentation.DOCUMENTATION_ANNOTATION);
      }
    };
    // An element with no annotations yields false.
    return IterableExtensions.<Annotation>exists(element.getAnnotations(), _function);
  }
  
  /**
   * Returns the documentation from the annotation.
   * @return documentation (null if not exists)
   */
  public String documentation(final AnnotatableElement element) {
    // Each null check stops the chain early, so a missing annotation, an empty argument list or a
    // missing value all end in null.
    Annotation _documentationAnnotation = this.documentationAnnotation(element);
    EList<Argument> _arguments = null;
    if (_documentationAnnotation!=null) {
      _arguments=_documentationAnnotation.getArguments();
    }
    Argument _head = null;
    if (_arguments!=null) {
      _head=IterableExtensions.<Argument>head(_arguments);
    }
    Expression _value = null;
    if (_head!=null) {
      _value=_head.getValue();
    }
    final Expression currentDoc = _value;
    // A documentation annotation whose first argument is, say, an integer literal returns null,
    // the same as having no annotation.
    if (((currentDoc != null) && (currentDoc instanceof PrimitiveValueExpression))) {
      Literal _value_1 = ((PrimitiveValueExpression)currentDoc).getValue();
      final Literal currentValue = _value_1;
      if ((currentValue instanceof StringLiteral)) {
        return ((StringLiteral)currentValue).getValue();
      }
    }
    return null;
  }
  
  /**
   * Returns the first match in list order, or null when none matches.
   */
  protected Annotation documentationAnnotation(final AnnotatableElement element) {
    final Functions.Function1<Annotation,Boolean> _function = new Functions.Function1<Annotation,Boolean>() {
      @Override
      public Boolean apply(final Annotation it) {
        String _name = it.getType().getName();
        return Objects.equal(_name, Documentation.DOCUMENTATION_ANNOTATION);
      }
    };
    Iterable<Annotation> _filter = IterableExtensions.<Annotation>filter(element.getAnnotations(), _function);
    return IterableExtensions.<Annotation>head(_filter);
  }
  
  public AnnotatableElement documentation(final AnnotatableElement element, final String text) {
    AnnotatableElement _xblockexpression = null;
    {
      AnnotatableElement result = null;
      Annotation _documentationAnnotation = this.documentationAnnotation(element);
      final boolean hasAnnotation = (_documentationAnnotation != null);
      // Only the first matching annotation is removed; any further duplicates stay on the element.
      if (hasAnnotation) {
        EList<Annotation> _annotations = element.getAnnotations();
        Annotation _documentationAnnotation_1 = this.documentationAnnotation(element);
        _annotations.remove(_documentationAnnotation_1);
      }
      // The text becomes the single argument of the new annotation, which is the first argument
      // that documentation(element) reads back.
      Expression _string = this._expressionBuilder._string(text);
      AnnotatableElement _annotate = this._typeBuilder._annotate(element,
          this._typeBuilder._annotationType(Documentation.DOCUMENTATION_ANNOTATION), new Expression[]{_string});
      // The result is whatever _annotate returns for the element.
      result = _annotate;
      _xblockexpression = (result);
    }
    return _xblockexpression;
  }
}
