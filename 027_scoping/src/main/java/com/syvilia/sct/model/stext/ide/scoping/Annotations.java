/*
 * Builds, in memory, a fixed set of six annotation type definitions and keeps them in one
 * standalone EMF resource so they can be looked up by name. create() makes each AnnotationType
 * through the EMF types factory and names it. For three of the six it also attaches parameters,
 * and the type system supplies each parameter's type. The objects are appended to the resource in
 * a fixed order, and the resource's live contents list is returned. The type system has to be
 * injected before create() is called.
 */
package com.syvilia.sct.model.stext.ide.scoping;

import com.google.inject.Inject;
import com.syvilia.base.types.AnnotationType;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.typesystem.ITypeSystem;

import java.util.Collections;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

@SuppressWarnings("all")
public class Annotations {
  /**
   * EMF's singleton factory for the types model; every annotation, parameter and type specifier
   * below is created through it.
   */
  @Extension
  private TypesFactory typesFactory = TypesFactory.eINSTANCE;
  
  /**
   * Supplies the integer and boolean parameter types by name; it is field-injected, so create()
   * throws a NullPointerException on an instance built without injection.
   */
  @Inject
  @Extension
  private ITypeSystem typeSystem;
  
  /**
   * In-memory resource without a URI that owns the created annotation types; it lives as long as
   * this object, so objects from earlier create() calls stay in it.
   */
  private final ResourceImpl resource = new ResourceImpl();
  
  /**
   * Each call makes six new AnnotationType objects and appends them, so a second call leaves
   * twelve entries, each name twice; the order is EventDriven, CycleBased, ParentFirstExecution,
   * ChildFirstExecution, SuperSteps, EventBuffering.
   */
  public EList<EObject> create() {
    EList<EObject> _contents = this.resource.getContents();
    AnnotationType _createAnnotationType = this.typesFactory.createAnnotationType();
    // operator_doubleArrow runs the procedure on the freshly created object and returns that same
    // object, which is how each element is configured in place before it is collected.
    final Procedure1<AnnotationType> _function = new Procedure1<AnnotationType>() {
        public void apply(final AnnotationType it) {
          it.setName("EventDriven");
        }
      };
    AnnotationType _doubleArrow = ObjectExtensions.<AnnotationType>operator_doubleArrow(_createAnnotationType, _function);
    AnnotationType _createAnnotationType_1 = this.typesFactory.createAnnotationType();
    final Procedure1<AnnotationType> _function_1 = new Procedure1<AnnotationType>() {
        public void apply(final AnnotationType it) {
          it.setName("CycleBased");
          EList<Parameter> _parameters = it.getParameters();
          // CycleBased gets a single parameter, period, whose TypeSpecifier is built below and
          // points to the type system's "integer" type.
          Parameter _createParameter = Annotations.this.typesFactory.createParameter();
          final Procedure1<Parameter> _function = new Procedure1<Parameter>() {
              public void apply(final Parameter it) {
                it.setName("period");
                TypeSpecifier _createTypeSpecifier = Annotations.this.typesFactory.createTypeSpecifier();
                final Procedure1<TypeSpecifier> _function = new Procedure1<TypeSpecifier>() {
                    public void apply(final TypeSpecifier it) {
                      // The type is looked up by name when create() runs, not when this class is
                      // constructed, so the type system must already be usable at that point.
                      it.setType(Annotations.this.typeSystem.getType("integer"));
                    }
                  };
                TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
                it.setTypeSpecifier(_doubleArrow);
              }
            };
          Parameter _doubleArrow = ObjectExtensions.<Parameter>operator_doubleArrow(_createParameter, _function);
          _parameters.add(_doubleArrow);
        }
      };
    AnnotationType _doubleArrow_1 = ObjectExtensions.<AnnotationType>operator_doubleArrow(_createAnnotationType_1, _function_1);
    AnnotationType _createAnnotationType_2 = this.typesFactory.createAnnotationType();
    final Procedure1<AnnotationType> _function_2 = new Procedure1<AnnotationType>() {
        public void apply(final AnnotationType it) {
          it.setName("ParentFirstExecution");
        }
      };
    AnnotationType _doubleArrow_2 = ObjectExtensions.<AnnotationType>operator_doubleArrow(_createAnnotationType_2, _function_2);
    AnnotationType _createAnnotationType_3 = this.typesFactory.createAnnotationType();
    final Procedure1<AnnotationType> _function_3 = new Procedure1<AnnotationType>() {
        public void apply(final AnnotationType it) {
          it.setName("ChildFirstExecution");
        }
      };
    AnnotationType _doubleArrow_3 = ObjectExtensions.<AnnotationType>operator_doubleArrow(_createAnnotationType_3, _function_3);
    AnnotationType _createAnnotationType_4 = this.typesFactory.createAnnotationType();
    final Procedure1<AnnotationType> _function_4 = new Procedure1<AnnotationType>() {
        public void apply(final AnnotationType it) {
          it.setName("SuperSteps");
          // SuperSteps has one parameter, enabled, typed with the "boolean" type looked up the
          // same way.
          EList<Parameter> _parameters = it.getParameters();
          Parameter _createParameter = Annotations.this.typesFactory.createParameter();
          final Procedure1<Parameter> _function = new Procedure1<Parameter>() {
              public void apply(final Parameter it) {
                it.setName("enabled");
                TypeSpecifier _createTypeSpecifier = Annotations.this.typesFactory.createTypeSpecifier();
                final Procedure1<TypeSpecifier> _function = new Procedure1<TypeSpecifier>() {
                    public void apply(final TypeSpecifier it) {
                      it.setType(Annotations.this.typeSystem.getType("boolean"));
                    }
                  };
                TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
                it.setTypeSpecifier(_doubleArrow);
              }
            };
          Parameter _doubleArrow = ObjectExtensions.<Parameter>operator_doubleArrow(_createParameter, _function);
          _parameters.add(_doubleArrow);
        }
      };
    AnnotationType _doubleArrow_4 = ObjectExtensions.<AnnotationType>operator_doubleArrow(_createAnnotationType_4, _function_4);
    AnnotationType _createAnnotationType_5 = this.typesFactory.createAnnotationType();
    final Procedure1<AnnotationType> _function_5 = new Procedure1<AnnotationType>() {
        public void apply(final AnnotationType it) {
          // EventBuffering is the only annotation with two parameters, and both are boolean.
          it.setName("EventBuffering");
          EList<Parameter> _parameters = it.getParameters();
          Parameter _createParameter = Annotations.this.typesFactory.createParameter();
          final Procedure1<Parameter> _function = new Procedure1<Parameter>() {
              public void apply(final Parameter it) {
                it.setName("inEvents");
                TypeSpecifier _createTypeSpecifier = Annotations.this.typesFactory.createTypeSpecifier();
                final Procedure1<TypeSpecifier> _function = new Procedure1<TypeSpecifier>() {
                    public void apply(final TypeSpecifier it) {
                      it.setType(Annotations.this.typeSystem.getType("boolean"));
                    }
                  };
                TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
                it.setTypeSpecifier(_doubleArrow);
              }
            };
          Parameter _doubleArrow = ObjectExtensions.<Parameter>operator_doubleArrow(_createParameter, _function);
          _parameters.add(_doubleArrow);
          // localEvents is added after inEvents, so EventBuffering's parameter list holds inEvents
          // at index 0 and localEvents at index 1.
          EList<Parameter> _parameters_1 = it.getParameters();
          Parameter _createParameter_1 = Annotations.this.typesFactory.createParameter();
          final Procedure1<Parameter> _function_1 = new Procedure1<Parameter>() {
              public void apply(final Parameter it) {
                it.setName("localEvents");
                TypeSpecifier _createTypeSpecifier = Annotations.this.typesFactory.createTypeSpecifier();
                final Procedure1<TypeSpecifier> _function = new Procedure1<TypeSpecifier>() {
                    public void apply(final TypeSpecifier it) {
                      it.setType(Annotations.this.typeSystem.getType("boolean"));
                    }
                  };
                TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
                it.setTypeSpecifier(_doubleArrow);
              }
            };
          Parameter _doubleArrow_1 = ObjectExtensions.<Parameter>operator_doubleArrow(_createParameter_1, _function_1);
          _parameters_1.add(_doubleArrow_1);
        }
      };
    AnnotationType _doubleArrow_5 = ObjectExtensions.<AnnotationType>operator_doubleArrow(_createAnnotationType_5, _function_5);
    // addAll copies the six elements into the resource contents, which makes the resource their
    // container; the unmodifiable wrapper guards only the temporary list, not the contents.
    _contents.addAll(Collections.<EObject>unmodifiableList(CollectionLiterals.<EObject>newArrayList(_doubleArrow, _doubleArrow_1, _doubleArrow_2, _doubleArrow_3, _doubleArrow_4, _doubleArrow_5)));
    // Returns the resource's live contents list rather than a copy, so it includes objects added
    // by earlier calls, and later changes to the resource show through.
    return this.resource.getContents();
  }
}
