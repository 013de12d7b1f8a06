package com.syvilia.sct.generator.genmodel;

import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.SGenFactory;
import com.syvilia.sct.model.sgen.extensions.IFeatureTypeLibraryProvider;

/**
 * The feature library of the test generator: Outlet (required; targetFolder has a default value), Options
 * and the deprecated Old.
 */
public class TestLibraryProvider implements IFeatureTypeLibraryProvider {

	private final SGenFactory factory = SGenFactory.eINSTANCE;

	@Override
	public FeatureTypeLibrary provide() {
		// A new library on each call; its name must equal LIBRARY_NAME, or TestValueProvider does
		// not serve it.
		FeatureTypeLibrary library = factory.createFeatureTypeLibrary();
		library.setName(TestValueProvider.LIBRARY_NAME);
		// Not optional: a model without Outlet gets MSG_MISSING_FEATURE.
		FeatureType outlet = type(library, "Outlet", false);
		parameter(outlet, "targetProject", ITypeSystem.STRING, false);
		// Required, yet an entry may leave it out, because TestValueProvider gives it a default
		// value; SGenTest takes it at index 1.
		parameter(outlet, "targetFolder", ITypeSystem.STRING, false);
		parameter(outlet, "libraryTargetFolder", ITypeSystem.STRING, true);
		FeatureType options = type(library, "Options", true);
		parameter(options, "verbose", ITypeSystem.BOOLEAN, true);
		parameter(options, "level", ITypeSystem.INTEGER, true);
		FeatureType old = type(library, "Old", true);
		// A deprecated feature gives a warning, with its comment appended to the message.
		old.setDeprecated(true);
		old.setComment("Use Options.");
		return library;
	}

	private FeatureType type(FeatureTypeLibrary library, String name, boolean optional) {
		FeatureType type = factory.createFeatureType();
		type.setName(name);
		type.setOptional(optional);
		library.getTypes().add(type);
		return type;
	}

	private void parameter(FeatureType type, String name, String typeName, boolean optional) {
		FeatureParameter parameter = factory.createFeatureParameter();
		parameter.setName(name);
		parameter.setOptional(optional);
		// The type is looked up by name in the generic type system.
		parameter.setParameterType(GenericTypeSystem.getInstance().getType(typeName));
		type.getParameters().add(parameter);
	}
}
