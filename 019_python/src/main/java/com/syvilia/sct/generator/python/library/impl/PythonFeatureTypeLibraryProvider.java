/*
 * Builds the feature types for the Python generator on top of the core library. provide passes the
 * inherited create a Provider that returns the superclass library. It then renames the created
 * library and appends three feature types made by naming, generalFeatures and pyPacking. Each
 * builder makes a new FeatureType from the inherited sgenFactory and fills it through Xtend's
 * double-arrow operator, which runs a Procedure1 on an object and returns that same object. Every
 * type and parameter built here is marked optional, and each parameter type is looked up by name
 * in the inherited typeSystem.
 */
package com.syvilia.sct.generator.python.library.impl;

import com.google.inject.Provider;
import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryProvider;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

public class PythonFeatureTypeLibraryProvider extends CoreFeatureTypeLibraryProvider {

	/**
	 * Builds a new Naming type with two optional string parameters, basePackage then
	 * libraryPackage; each call returns a fresh instance.
	 */
	public FeatureType naming() {
		return ObjectExtensions.<FeatureType>operator_doubleArrow(
			this.sgenFactory.createFeatureType(),
			new Procedures.Procedure1<FeatureType>() {
				@Override
				public void apply(final FeatureType it) {
					// Here it is the new FeatureType; inside the nested procedures below, it is
					// shadowed by the new FeatureParameter.
					it.setName("Naming");
					it.setOptional(true);
					// getParameters returns the type's own list and add appends to it, so the
					// order of these blocks is the order of the parameters in the type.
					EList<FeatureParameter> _parameters = it.getParameters();
					// The factory is reached through the outer instance because this code runs
					// inside an anonymous class.
					FeatureParameter _createFeatureParameter = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
					final Procedure1<FeatureParameter> _function = new Procedure1<FeatureParameter>() {
							@Override
							public void apply(final FeatureParameter it) {
								it.setName("basePackage");
								it.setOptional(true);
								// The parameter type is resolved by name from the type system each
								// time this method runs.
								it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
							}
						};
						// operator_doubleArrow runs _function on the new parameter and returns
						// that same object, so what gets added is already named and typed.
						FeatureParameter _doubleArrow = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter, _function);
					_parameters.add(_doubleArrow);
					EList<FeatureParameter> _parameters_1 = it.getParameters();
					FeatureParameter _createFeatureParameter_1 = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
					final Procedure1<FeatureParameter> _function_1 = new Procedure1<FeatureParameter>() {
							@Override
							public void apply(final FeatureParameter it) {
								it.setName("libraryPackage");
								it.setOptional(true);
								it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
							}
						};
						FeatureParameter _doubleArrow_1 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_1, _function_1);
					_parameters_1.add(_doubleArrow_1);
				}
			});
	}
	
	/**
	 * Builds the GeneralFeatures type with two optional boolean flags, DefaultTimer then
	 * RuntimeTemplate, using the same build-then-append pattern as naming.
	 */
	public FeatureType generalFeatures() {
		return ObjectExtensions.<FeatureType>operator_doubleArrow(
			this.sgenFactory.createFeatureType(),
			new Procedures.Procedure1<FeatureType>() {
				@Override
				public void apply(final FeatureType it) {
					it.setName("GeneralFeatures");
					it.setOptional(true);
					EList<FeatureParameter> _parameters = it.getParameters();
					FeatureParameter _createFeatureParameter = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
					final Procedure1<FeatureParameter> _function = new Procedure1<FeatureParameter>() {
							@Override
							public void apply(final FeatureParameter it) {
								it.setName("DefaultTimer");
								it.setOptional(true);
								// Both flags in this type use the boolean type, unlike the string
								// parameters of Naming.
								it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
							}
						};
						FeatureParameter _doubleArrow = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter, _function);
					_parameters.add(_doubleArrow);
					EList<FeatureParameter> _parameters_1 = it.getParameters();
					FeatureParameter _createFeatureParameter_1 = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
					final Procedure1<FeatureParameter> _function_1 = new Procedure1<FeatureParameter>() {
							@Override
							public void apply(final FeatureParameter it) {
								it.setName("RuntimeTemplate");
								it.setOptional(true);
								it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
							}
						};
						FeatureParameter _doubleArrow_1 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter_1, _function_1);
					_parameters_1.add(_doubleArrow_1);
				}
			});
	}
	
	/**
	 * Builds the type named PyPackaging, the string set below rather than the method name. It has
	 * six optional parameters: the boolean CreateFiles followed by the strings Author, Version,
	 * ShortDescription, License and URL.
	 */
	public FeatureType pyPacking() {
		return ObjectExtensions.<FeatureType>operator_doubleArrow(
				this.sgenFactory.createFeatureType(),
				new Procedures.Procedure1<FeatureType>() {
					@Override
					public void apply(final FeatureType it) {
						it.setName("PyPackaging");
						it.setOptional(true);						
						// Each numbered block fetches the same parameter list again and appends
						// one parameter; the numbered locals keep the blocks apart, but all of
						// them target this one type.
						EList<FeatureParameter> _parameters1 = it.getParameters();
						FeatureParameter _createFeatureParameter1 = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
						final Procedure1<FeatureParameter> _function1 = new Procedure1<FeatureParameter>() {
								@Override
								public void apply(final FeatureParameter it) {
									it.setName("CreateFiles");
									it.setOptional(true);
									// CreateFiles is the only boolean parameter in this type; the
									// other five are strings.
									it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("boolean"));
								}
						};
						FeatureParameter _doubleArrow1 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter1, _function1);
						_parameters1.add(_doubleArrow1);
						
						EList<FeatureParameter> _parameters2 = it.getParameters();
						FeatureParameter _createFeatureParameter2 = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
						final Procedure1<FeatureParameter> _function2 = new Procedure1<FeatureParameter>() {
								@Override
								public void apply(final FeatureParameter it) {
									it.setName("Author");
									it.setOptional(true);
									it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
								}
						};
						FeatureParameter _doubleArrow2 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter2, _function2);
						_parameters2.add(_doubleArrow2);
						
						EList<FeatureParameter> _parameters3 = it.getParameters();
						FeatureParameter _createFeatureParameter3 = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
						final Procedure1<FeatureParameter> _function3 = new Procedure1<FeatureParameter>() {
								@Override
								public void apply(final FeatureParameter it) {
									it.setName("Version");
									it.setOptional(true);
									it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
								}
						};
						FeatureParameter _doubleArrow3 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter3, _function3);
						_parameters3.add(_doubleArrow3);
						
						EList<FeatureParameter> _parameters4 = it.getParameters();
						FeatureParameter _createFeatureParameter4 = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
						final Procedure1<FeatureParameter> _function4 = new Procedure1<FeatureParameter>() {
								@Override
								public void apply(final FeatureParameter it) {
									it.setName("ShortDescription");
									it.setOptional(true);
									it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
								}
						};
						FeatureParameter _doubleArrow4 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter4, _function4);
						_parameters4.add(_doubleArrow4);
						
						EList<FeatureParameter> _parameters5 = it.getParameters();
						FeatureParameter _createFeatureParameter5 = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
						final Procedure1<FeatureParameter> _function5 = new Procedure1<FeatureParameter>() {
								@Override
								public void apply(final FeatureParameter it) {
									it.setName("License");
									it.setOptional(true);
									it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
								}
						};
						FeatureParameter _doubleArrow5 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter5, _function5);
						_parameters5.add(_doubleArrow5);
						
						EList<FeatureParameter> _parameters6 = it.getParameters();
						FeatureParameter _createFeatureParameter6 = PythonFeatureTypeLibraryProvider.this.sgenFactory.createFeatureParameter();
						final Procedure1<FeatureParameter> _function6 = new Procedure1<FeatureParameter>() {
								@Override
								public void apply(final FeatureParameter it) {
									it.setName("URL");
									it.setOptional(true);
									it.setParameterType(PythonFeatureTypeLibraryProvider.this.typeSystem.getType("string"));
								}
						};
						FeatureParameter _doubleArrow6 = ObjectExtensions.<FeatureParameter>operator_doubleArrow(_createFeatureParameter6, _function6);
						_parameters6.add(_doubleArrow6);
					}
				});
		}

	/**
	 * Extends the inherited library rather than building one from scratch: the three Python types
	 * are appended after whatever types the created library already holds.
	 */
	@Override
	public FeatureTypeLibrary provide() {
		// This Provider runs the superclass provide only when its get is called.
		Provider<FeatureTypeLibrary> _function = new Provider<FeatureTypeLibrary>() {
			@Override
			public FeatureTypeLibrary get() {
				// The qualified super call reaches CoreFeatureTypeLibraryProvider's provide, not
				// this override, so there is no recursion; an anonymous class cannot reach the
				// outer class's overridden method any other way.
				return PythonFeatureTypeLibraryProvider.super.provide();
			}
		};
		FeatureTypeLibrary _create = this.create(_function);
		final Procedure1<FeatureTypeLibrary> _function_1 = new Procedure1<FeatureTypeLibrary>() {
			@Override
			public void apply(final FeatureTypeLibrary it) {
				// Sets the name to Python Generator, replacing any name the created library had.
				it.setName("Python Generator");
				// Appends Naming, GeneralFeatures and PyPackaging in that order; each builder runs
				// here, so every provide call makes new FeatureType objects.
				EList<FeatureType> _types = it.getTypes();
				FeatureType _naming = PythonFeatureTypeLibraryProvider.this.naming();
				_types.add(_naming);
				EList<FeatureType> _types_1 = it.getTypes();
				FeatureType _generalFeatures = PythonFeatureTypeLibraryProvider.this.generalFeatures();
				_types_1.add(_generalFeatures);
				EList<FeatureType> _types_2 = it.getTypes();
				FeatureType _pyPacking = PythonFeatureTypeLibraryProvider.this.pyPacking();
				_types_2.add(_pyPacking);
			}
		};
		// Applies the renaming and appending to the created library and returns that same
		// instance.
		return ObjectExtensions.<FeatureTypeLibrary>operator_doubleArrow(_create, _function_1);
	}
}
