/*
 * Reads the Python generator's settings out of a generator-model entry and turns them into values
 * with fallbacks. Private helpers fetch one named feature configuration (LicenseHeader, Naming,
 * GeneralFeatures or PyPackaging) and then one named parameter from it. They return null when
 * either level is absent. Public getters test that result and substitute a fixed default string or
 * false. Package names combine the configured base package with a statechart namespace and are
 * lowercased, and one overload first finds the entry in the same model that targets a given
 * statechart.
 */
package com.syvilia.sct.generator.python;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.extensions.StringHelper;
import com.syvilia.sct.model.sgen.FeatureConfiguration;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class GenmodelEntries {

	/**
	 * Supplies dot and toPath, which build package names and their file-system paths.
	 */
	@Inject @Extension 
	private StringHelper stringHelper;

	private FeatureConfiguration getLicenseFeature(GeneratorEntry entry) {
		return entry.getFeatureConfiguration("LicenseHeader");
	}
	
	private FeatureConfiguration getNamingFeature(GeneratorEntry entry) {
		return entry.getFeatureConfiguration("Naming");
	}
	
	private FeatureConfiguration getGeneralFeatures(GeneratorEntry entry) {
		return entry.getFeatureConfiguration("GeneralFeatures");
	}
	
	private FeatureConfiguration getPyPackagingFeatures(GeneratorEntry entry) {
		return entry.getFeatureConfiguration("PyPackaging");
	}
	
	/**
	 * The only public raw lookup: returns the Naming/basePackage value, or null when the entry has
	 * no Naming feature or that feature lacks the parameter, so callers must handle null.
	 */
	public FeatureParameterValue getBasePackageParameter(GeneratorEntry entry) {
		FeatureParameterValue basePackageParam = null;
		FeatureConfiguration namingFeature = getNamingFeature(entry);
		if (namingFeature != null) {
			basePackageParam = namingFeature.getParameterValue("basePackage");
		} 
		return basePackageParam;
	}

	/**
	 * This and the private lookups below share one shape: fetch the feature, then the parameter,
	 * yielding null at either missing level rather than throwing.
	 */
	private FeatureParameterValue getLibraryPackageParameter(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration namingFeature = getNamingFeature(entry);
		if (namingFeature != null) {
			param = namingFeature.getParameterValue("libraryPackage");
		} 
		return param;
	}

	private FeatureParameterValue getLicenseTextParameter(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		// Despite the variable name, this reads the LicenseHeader feature.
		FeatureConfiguration namingFeature = getLicenseFeature(entry);
		if (namingFeature != null) {
			param = namingFeature.getParameterValue("licenseText");
		}
		return param;
	}
	
	private FeatureParameterValue getRuntimeTemplateParamter(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration generalFeatures = getGeneralFeatures(entry);
		if (generalFeatures != null) {
			param = generalFeatures.getParameterValue("RuntimeTemplate");
		}
		return param;
	}
	
	private FeatureParameterValue getUseDefaultTimer(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration generalFeatures = getGeneralFeatures(entry);
		if (generalFeatures != null) {
			param = generalFeatures.getParameterValue("DefaultTimer");
		}
		return param;
	}

	private FeatureParameterValue getCreatePyPackageFiles(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration pyPackagingFeatures = getPyPackagingFeatures(entry);
		if (pyPackagingFeatures != null) {
			param = pyPackagingFeatures.getParameterValue("CreateFiles");
		}
		return param;
	}
	
	private FeatureParameterValue getPyPackageAuthorParameter(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration pyPackagingFeatures = getPyPackagingFeatures(entry);
		if (pyPackagingFeatures != null) {
			param = pyPackagingFeatures.getParameterValue("Author");
		}
		return param;
	}
	
	private FeatureParameterValue getPyPackageVersionParameter(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration pyPackagingFeatures = getPyPackagingFeatures(entry);
		if (pyPackagingFeatures != null) {
			param = pyPackagingFeatures.getParameterValue("Version");
		}
		return param;
	}
	
	private FeatureParameterValue getPyPackageShortDescriptionParameter(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration pyPackagingFeatures = getPyPackagingFeatures(entry);
		if (pyPackagingFeatures != null) {
			param = pyPackagingFeatures.getParameterValue("ShortDescription");
		}
		return param;
	}
	
	private FeatureParameterValue getPyPackageLicenseParameter(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration pyPackagingFeatures = getPyPackagingFeatures(entry);
		if (pyPackagingFeatures != null) {
			param = pyPackagingFeatures.getParameterValue("License");
		}
		return param;
	}
	
	private FeatureParameterValue getPyPackageURLParameter(GeneratorEntry entry) {
		FeatureParameterValue param = null;
		FeatureConfiguration pyPackagingFeatures = getPyPackagingFeatures(entry);
		if (pyPackagingFeatures != null) {
			param = pyPackagingFeatures.getParameterValue("URL");
		}
		return param;
	}

	/**
	 * The parameter is looked up twice, once for the null test and once for the value; configured
	 * text is trimmed of surrounding whitespace, while the fallback is a fixed one-line notice.
	 */
	public String getLicenseText(GeneratorEntry entry) {
		boolean hasParameter = getLicenseTextParameter(entry) != null;
		if (hasParameter)
			return getLicenseTextParameter(entry).getStringValue().trim();
		else
			return "Generated by itemis CREATE code generator.";
	}
	
	/**
	 * Builds the package for this entry's own statechart. A missing basePackage becomes the empty
	 * string, and a missing or non-Statechart element ref gives a null namespace; both go to
	 * StringHelper.dot. The combined result is lowercased as a whole, so a base package "Org.Demo"
	 * with namespace "Lights" ends up entirely in lowercase.
	 */
	public String getBasePackage(GeneratorEntry entry) {
		String basePackageValue = null;
		FeatureParameterValue basePackageParameter = getBasePackageParameter(entry);
		String basePackageName = (basePackageParameter != null) ? basePackageParameter
				.getStringValue() : null;
		if (basePackageName != null)
			basePackageValue = basePackageName;
		else
			basePackageValue = "";
		Statechart statechart = getStatechart(entry);
		String statechartName = (statechart != null) ? statechart.getNamespace() : null;
		return stringHelper.dot(basePackageValue, statechartName).toLowerCase();
	}

	/**
	 * Resolves the base package for another statechart. It searches the enclosing generator model
	 * for an entry whose element ref structurally equals context and uses that entry's Naming
	 * settings. When no such entry exists, it falls back to this entry's own settings. The
	 * namespace always comes from context, which therefore must not be null.
	 */
	public String getBasePackage(GeneratorEntry entry, Statechart context) {
		String result = null;
		GeneratorEntry contextEntry = null;
		GeneratorModel model = getModel(entry);
		GeneratorEntry _entryFor = entryFor(model, context);
		if (_entryFor != null) {
			contextEntry = _entryFor;
		} else {
			contextEntry = entry;
		}
		String basePackageValue = null;
		FeatureParameterValue basePackageParameter = getBasePackageParameter(contextEntry);
		String basePackageName = (basePackageParameter != null) ? basePackageParameter
				.getStringValue() : null;
		if (basePackageName != null)
			basePackageValue = basePackageName;
		else
			basePackageValue = "";
		result = stringHelper.dot(basePackageValue, context.getNamespace())
				.toLowerCase();
		return result;
	}

	/**
	 * Walks up the EMF containment tree to the nearest GeneratorModel; yields null if the entry is
	 * not contained in one.
	 */
	private GeneratorModel getModel(GeneratorEntry entry) {
		return ((GeneratorModel) EcoreUtil2.<GeneratorModel> getContainerOfType(
				entry, GeneratorModel.class));
	}

	private GeneratorEntry entryFor(GeneratorModel model, EObject ref) {
		// EcoreUtil.equals compares the two objects structurally (same class, attribute values and
		// references) rather than by identity, so an equal copy of the statechart still matches.
		final Functions.Function1<GeneratorEntry, Boolean> _function = (GeneratorEntry it) -> {
			return Boolean.valueOf(EcoreUtil.equals(it.getElementRef(), ref));
		};
		// findFirst returns the first match in model order, or null when none match, which the
		// caller takes as the cue to use its own entry.
		return IterableExtensions.findFirst(model.getEntries(), _function);
	}

	/**
	 * Converts the lowercased package from getBasePackage(entry) into a path via
	 * StringHelper.toPath, so it inherits that method's empty and null handling.
	 */
	public String getBasePackagePath(GeneratorEntry entry) {
		return stringHelper.toPath(getBasePackage(entry));
	}

	/**
	 * Returns the configured libraryPackage string unchanged, or a fixed built-in package name
	 * when the feature or parameter is absent; unlike the base package it is not lowercased.
	 */
	public String getLibraryPackage(GeneratorEntry entry) {
		String result = null;
		FeatureParameterValue libraryPackageParameter = getLibraryPackageParameter(entry);
		String libraryPackageName = (libraryPackageParameter != null) ? libraryPackageParameter
				.getStringValue() : null;
		if (libraryPackageName != null)
			result = libraryPackageName;
		else
			result = "syvilia";
		return result;
	}

	/**
	 * Reads GeneralFeatures/RuntimeTemplate as a boolean. Like the DefaultTimer and CreateFiles
	 * getters below, a missing feature or parameter means false, so each of these outputs is
	 * opt-in.
	 */
	public boolean createRuntimeTemplate(GeneratorEntry entry) {
		boolean hasParameter = getRuntimeTemplateParamter(entry) != null;
		if (hasParameter)
			return getRuntimeTemplateParamter(entry).getBooleanValue();
		else
			return false;
	}
	
	public boolean createDefaultTimer(GeneratorEntry entry) {
		boolean hasParameter = getUseDefaultTimer(entry) != null;
		if (hasParameter)
			return getUseDefaultTimer(entry).getBooleanValue();
		else
			return false;
	}
	
	public boolean createPyPackage(GeneratorEntry entry) {
		boolean hasParameter = getCreatePyPackageFiles(entry) != null;
		if (hasParameter)
			return getCreatePyPackageFiles(entry).getBooleanValue();
		else
			return false;
	}
	
	/**
	 * The PyPackaging text getters from here on return the stored string without trimming, and
	 * fall back to a fixed placeholder when the feature or parameter is missing.
	 */
	public String getPyPackageAuthor(GeneratorEntry entry) {
		boolean hasParameter = getPyPackageAuthorParameter(entry) != null;
		if (hasParameter)
			return getPyPackageAuthorParameter(entry).getStringValue();
		else
			return "Marty McFly";
	}
	
	public String getPyPackageVersion(GeneratorEntry entry) {
		boolean hasParameter = getPyPackageVersionParameter(entry) != null;
		if (hasParameter)
			return getPyPackageVersionParameter(entry).getStringValue();
		else
			return "0.1dev";
	}
	
	public String getPyPackageDescription(GeneratorEntry entry) {
		boolean hasParameter = getPyPackageShortDescriptionParameter(entry) != null;
		if (hasParameter)
			return getPyPackageShortDescriptionParameter(entry).getStringValue();
		else
			return "Enter your short description here.";
	}

	public String getPyPackageLicense(GeneratorEntry entry) {
		boolean hasParameter = getPyPackageLicenseParameter(entry) != null;
		if (hasParameter)
			return getPyPackageLicenseParameter(entry).getStringValue();
		else
			return "Enter your license text here. You don't know what license to choose? Take a look at https://choosealicense.com/ .";
	}
	
	public String getPyPackageURL(GeneratorEntry entry) {
		boolean hasParameter = getPyPackageURLParameter(entry) != null;
		if (hasParameter)
			return getPyPackageURLParameter(entry).getStringValue();
		else
			return "http://pypi.python.org/pypi/";
	}
	
	/**
	 * Casts the element ref only when it is a Statechart; any other referenced element, or none,
	 * gives null.
	 */
	protected Statechart getStatechart(GeneratorEntry entry) {
		Statechart _xifexpression = null;
		EObject _elementRef = entry.getElementRef();
		if ((_elementRef instanceof Statechart)) {
			_xifexpression = ((Statechart) entry.getElementRef());
		}
		return _xifexpression;
	}

}
