package com.syvilia.sct.fmi.generator.fmu.features;

import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryProvider;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

/**
 * The feature library "FMU Generator": the optional feature FMU with the boolean parameter suppressLog.
 */
public class FMUFeatureTypeLibraryProvider extends CoreFeatureTypeLibraryProvider {

	@Override
	public FeatureTypeLibrary provide() {
		return create(() -> {
			FeatureTypeLibrary library = sgenFactory.createFeatureTypeLibrary();
			library.setName(IFMUFeatureConstants.LIBRARY_NAME);
			// The flag true makes FMU an optional feature, so a generator entry may leave it out.
			FeatureType fmu = featureType(IFMUFeatureConstants.FEATURE_FMU, true);
			parameter(fmu, IFMUFeatureConstants.PARAMETER_FMU_SUPPRESS_LOG, ITypeSystem.BOOLEAN, true);
			library.getTypes().add(fmu);
			return library;
		});
	}
}
