/*
 * Extends the core generator's feature-type library with C++-specific settings. provide starts
 * from the parent's library, renames it and appends five feature types, each built fresh by its
 * own builder method. outlet reuses the parent's outlet type and appends one extra parameter to
 * it. Every builder creates model objects through the inherited sgenFactory and resolves parameter
 * types by name ("string" or "boolean") through the inherited typeSystem. Each then uses Xbase's
 * => operator, which runs a configuring procedure on an object and returns that same object. Every
 * feature type and parameter added here is marked optional.
 */
package com.syvilia.sct.generator.cpp.library.impl;

import com.google.inject.Provider;
import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryProvider;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

@SuppressWarnings("all")
public class CPPFeatureTypeLibraryProvider extends CoreFeatureTypeLibraryProvider {
  /**
   * Reuses the object super.outlet() returns rather than building a new feature type, and appends
   * one optional string parameter, apiTargetFolder, to it; the returned value is that same parent
   * object.
   */
  @Override
  public FeatureType outlet() {
    FeatureType _outlet = super.outlet();
    // The procedure only adds to the parameter list; the parent's name, optional flag and existing
    // parameters are left as they were.
    final Procedure1<FeatureType> _function = new Procedure1<FeatureType>() {
      @Override
      public void apply(final FeatureType it) {
        EList<FeatureParameter> _parameters = it.getParameters();
        // Created through the inherited factory, then configured by the nested procedure before it
        // is added.
        FeatureParameter _createFeatureParameter = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("apiTargetFolder");
            it.setOptional(true);
            // Resolved by name through the inherited type system; this class does not check the
            // lookup result.
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
          }
        };
        // operator_doubleArrow applies the procedure and returns the same parameter, so the
        // configured instance is the one that gets added.
        FeatureParameter _doubleArrow = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter, _function);
        // Appended at the end of the live list, so it follows every parameter the parent defined.
        _parameters.add(_doubleArrow);
      }
    };
    return ObjectExtensions.<FeatureType>operator_doubleArrow(_outlet, _function);
  }
  
  /**
   * Builds a new optional IdentifierSettings feature type with five optional string parameters,
   * added in this order: moduleName, statemachinePrefix, separator, headerFilenameExtension,
   * sourceFilenameExtension. Each call creates a new instance, so two calls yield two distinct
   * feature types.
   */
  public FeatureType identifierSettings() {
    // The new feature type gets its name, optional flag and parameters from the procedure below.
    FeatureType _createFeatureType = this.sgenFactory.createFeatureType();
    final Procedure1<FeatureType> _function = new Procedure1<FeatureType>() {
      @Override
      public void apply(final FeatureType it) {
        it.setName("IdentifierSettings");
        // The feature itself and each parameter below carry separate optional flags, set
        // independently.
        it.setOptional(true);
        // Each parameter is appended to the live list, so the list order matches the order of
        // these blocks.
        EList<FeatureParameter> _parameters = it.getParameters();
        FeatureParameter _createFeatureParameter = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("moduleName");
            it.setOptional(true);
            // The type is looked up by name on every call; nothing is cached in this class.
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
          }
        };
        FeatureParameter _doubleArrow = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter, _function);
        _parameters.add(_doubleArrow);
        // Numbered locals such as _parameters_1 only keep each block's names apart; every block
        // appends to it.getParameters() in turn.
        EList<FeatureParameter> _parameters_1 = it.getParameters();
        FeatureParameter _createFeatureParameter_1 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_1 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("statemachinePrefix");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
          }
        };
        FeatureParameter _doubleArrow_1 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_1, _function_1);
        _parameters_1.add(_doubleArrow_1);
        EList<FeatureParameter> _parameters_2 = it.getParameters();
        FeatureParameter _createFeatureParameter_2 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_2 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("separator");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
          }
        };
        FeatureParameter _doubleArrow_2 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_2, _function_2);
        _parameters_2.add(_doubleArrow_2);
        EList<FeatureParameter> _parameters_3 = it.getParameters();
        FeatureParameter _createFeatureParameter_3 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_3 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            // The two filename-extension parameters are plain strings; no format rule is declared
            // for them here.
            it.setName("headerFilenameExtension");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
          }
        };
        FeatureParameter _doubleArrow_3 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_3, _function_3);
        _parameters_3.add(_doubleArrow_3);
        EList<FeatureParameter> _parameters_4 = it.getParameters();
        FeatureParameter _createFeatureParameter_4 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_4 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("sourceFilenameExtension");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
          }
        };
        FeatureParameter _doubleArrow_4 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_4, _function_4);
        _parameters_4.add(_doubleArrow_4);
      }
    };
    // Returns the newly created feature type after the procedure has filled it in.
    return ObjectExtensions.<FeatureType>operator_doubleArrow(_createFeatureType, _function);
  }
  
  /**
   * Builds a new optional GeneratorOptions feature type with four optional parameters:
   * innerFunctionVisibility is a string, while staticOperationCallback, smartPointers and
   * metaSource are booleans, in that order.
   */
  public FeatureType generatorOptions() {
    FeatureType _createFeatureType = this.sgenFactory.createFeatureType();
    final Procedure1<FeatureType> _function = new Procedure1<FeatureType>() {
      @Override
      public void apply(final FeatureType it) {
        it.setName("GeneratorOptions");
        it.setOptional(true);
        EList<FeatureParameter> _parameters = it.getParameters();
        FeatureParameter _createFeatureParameter = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            // Typed as a free string, so this definition declares no fixed set of allowed values.
            it.setName("innerFunctionVisibility");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
          }
        };
        FeatureParameter _doubleArrow = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter, _function);
        _parameters.add(_doubleArrow);
        EList<FeatureParameter> _parameters_1 = it.getParameters();
        FeatureParameter _createFeatureParameter_1 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_1 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("staticOperationCallback");
            it.setOptional(true);
            // From this block on, parameters resolve the "boolean" type instead of "string".
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
          }
        };
        FeatureParameter _doubleArrow_1 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_1, _function_1);
        _parameters_1.add(_doubleArrow_1);
        EList<FeatureParameter> _parameters_2 = it.getParameters();
        FeatureParameter _createFeatureParameter_2 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_2 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("smartPointers");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
          }
        };
        FeatureParameter _doubleArrow_2 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_2, _function_2);
        _parameters_2.add(_doubleArrow_2);
        EList<FeatureParameter> _parameters_3 = it.getParameters();
        FeatureParameter _createFeatureParameter_3 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_3 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("metaSource");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
          }
        };
        FeatureParameter _doubleArrow_3 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_3, _function_3);
        _parameters_3.add(_doubleArrow_3);
      }
    };
    return ObjectExtensions.<FeatureType>operator_doubleArrow(_createFeatureType, _function);
  }
  
  /**
   * Builds a new optional Includes feature type with two optional boolean parameters,
   * useRelativePaths then generateAllSpecifiedHeaders.
   */
  public FeatureType includes() {
    FeatureType _createFeatureType = this.sgenFactory.createFeatureType();
    final Procedure1<FeatureType> _function = new Procedure1<FeatureType>() {
      @Override
      public void apply(final FeatureType it) {
        it.setName("Includes");
        it.setOptional(true);
        EList<FeatureParameter> _parameters = it.getParameters();
        FeatureParameter _createFeatureParameter = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("useRelativePaths");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
          }
        };
        FeatureParameter _doubleArrow = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter, _function);
        _parameters.add(_doubleArrow);
        EList<FeatureParameter> _parameters_1 = it.getParameters();
        FeatureParameter _createFeatureParameter_1 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_1 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("generateAllSpecifiedHeaders");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
          }
        };
        FeatureParameter _doubleArrow_1 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_1, _function_1);
        _parameters_1.add(_doubleArrow_1);
      }
    };
    return ObjectExtensions.<FeatureType>operator_doubleArrow(_createFeatureType, _function);
  }
  
  /**
   * Builds a new optional Tracing feature type with two optional boolean parameters, enterState
   * then exitState.
   */
  public FeatureType tracing() {
    FeatureType _createFeatureType = this.sgenFactory.createFeatureType();
    final Procedure1<FeatureType> _function = new Procedure1<FeatureType>() {
      @Override
      public void apply(final FeatureType it) {
        it.setName("Tracing");
        it.setOptional(true);
        EList<FeatureParameter> _parameters = it.getParameters();
        FeatureParameter _createFeatureParameter = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("enterState");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
          }
        };
        FeatureParameter _doubleArrow = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter, _function);
        _parameters.add(_doubleArrow);
        EList<FeatureParameter> _parameters_1 = it.getParameters();
        FeatureParameter _createFeatureParameter_1 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_1 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("exitState");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
          }
        };
        FeatureParameter _doubleArrow_1 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_1, _function_1);
        _parameters_1.add(_doubleArrow_1);
      }
    };
    return ObjectExtensions.<FeatureType>operator_doubleArrow(_createFeatureType, _function);
  }
  
  /**
   * Builds a new optional GeneralFeatures feature type whose two optional parameters have
   * different types: timerService is a boolean and timerServiceTimeType is a string.
   */
  public FeatureType generalFeatures() {
    FeatureType _createFeatureType = this.sgenFactory.createFeatureType();
    final Procedure1<FeatureType> _function = new Procedure1<FeatureType>() {
      @Override
      public void apply(final FeatureType it) {
        it.setName("GeneralFeatures");
        it.setOptional(true);
        EList<FeatureParameter> _parameters = it.getParameters();
        FeatureParameter _createFeatureParameter = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("timerService");
            it.setOptional(true);
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
          }
        };
        FeatureParameter _doubleArrow = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter, _function);
        _parameters.add(_doubleArrow);
        EList<FeatureParameter> _parameters_1 = it.getParameters();
        FeatureParameter _createFeatureParameter_1 = CPPFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
        final Procedure1<FeatureParameter> _function_1 = new Procedure1<FeatureParameter>() {
          @Override
          public void apply(final FeatureParameter it) {
            it.setName("timerServiceTimeType");
            it.setOptional(true);
            // Unlike its sibling above, this parameter resolves "string" rather than "boolean".
            it.setParameterType(CPPFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
          }
        };
        FeatureParameter _doubleArrow_1 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_1, _function_1);
        _parameters_1.add(_doubleArrow_1);
      }
    };
    return ObjectExtensions.<FeatureType>operator_doubleArrow(_createFeatureType, _function);
  }
  
  /**
   * Starts from the parent's library, sets its name to "CPP Generator" and appends the five C++
   * feature types after any types already present, in the order identifierSettings,
   * generatorOptions, includes, tracing, generalFeatures. The result is whatever create returns,
   * with that configuration applied.
   */
  @Override
  public FeatureTypeLibrary provide() {
    // Holds the block's value; it is assigned unconditionally below before the return.
    FeatureTypeLibrary _xblockexpression = null;
    {
      // Inside the lambda, super still means CoreFeatureTypeLibraryProvider, because a lambda
      // shares the enclosing instance; the parent's provide runs only when the provider is
      // invoked, not at this line.
      Provider<FeatureTypeLibrary> _function = () -> {
        return super.provide();
      };
      // The configuration below is applied to the object create returns, not directly to a value
      // obtained from super.
      FeatureTypeLibrary _create = this.create(_function);
      final Procedure1<FeatureTypeLibrary> _function_1 = new Procedure1<FeatureTypeLibrary>() {
        @Override
        public void apply(final FeatureTypeLibrary it) {
          // Replaces whatever name the library held before.
          it.setName("CPP Generator");
          EList<FeatureType> _types = it.getTypes();
          // Each builder creates a new object, so the five types added by one provide call are
          // distinct from those added by any other call.
          FeatureType _identifierSettings = CPPFeatureTypeLibraryProvider.this.identifierSettings();
          _types.add(_identifierSettings);
          EList<FeatureType> _types_1 = it.getTypes();
          FeatureType _generatorOptions = CPPFeatureTypeLibraryProvider.this.generatorOptions();
          _types_1.add(_generatorOptions);
          EList<FeatureType> _types_2 = it.getTypes();
          FeatureType _includes = CPPFeatureTypeLibraryProvider.this.includes();
          _types_2.add(_includes);
          EList<FeatureType> _types_3 = it.getTypes();
          FeatureType _tracing = CPPFeatureTypeLibraryProvider.this.tracing();
          _types_3.add(_tracing);
          EList<FeatureType> _types_4 = it.getTypes();
          FeatureType _generalFeatures = CPPFeatureTypeLibraryProvider.this.generalFeatures();
          _types_4.add(_generalFeatures);
        }
      };
      // Runs the configuration on the created library and yields that same library as the block's
      // value.
      _xblockexpression = ObjectExtensions.<FeatureTypeLibrary>operator_doubleArrow(_create, _function_1);
    }
    return _xblockexpression;
  }
}
