package com.syvilia.sct.generator.c.extensions;

import com.syvilia.sct.generator.core.library.ICoreLibraryConstants;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * The features of a generator entry that C code reads.
 */
public class GenmodelEntries {

	/**
	 * The text of the LicenseHeader feature as a C comment; empty if there is none.
	 */
	public String getLicenseText(GeneratorEntry entry) {
		// The result is null when the entry does not set the license text.
		FeatureParameterValue value = entry.getFeatureParameterValue(ICoreLibraryConstants.LICENSE_HEADER_FEATURE,
				ICoreLibraryConstants.LICENSE_HEADER_FEATURE_LICENSE_TEXT);
		String text = value == null ? null : value.getStringValue();
		// Null and whitespace-only text both produce no comment, not an empty one.
		if (text == null || text.isBlank()) {
			return "";
		}
		return "/* " + text.trim() + " */";
	}
}
