/*
 * Supplies default values and validation for generator feature parameters, claiming the Python
 * Generator and Core feature libraries. The inherited core provider runs first in both cases.
 * Setting defaults then overrides three parameters, and validation then applies package-name rules
 * to basePackage and libraryPackage.
 */
package com.syvilia.sct.generator.python.features;

import com.syvilia.sct.generator.core.library.impl.CoreLibraryDefaultFeatureValueProvider;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

public class PythonFeatureValueProvider extends CoreLibraryDefaultFeatureValueProvider {

	/**
	 * Used with String.matches, so the whole value must fit: it must start with a letter or
	 * underscore and end in a dot-free name part, so com.example passes while 1pkg and
	 * com.example. fail.
	 */
	private static final String PACKAGE_NAME_REGEX = "([a-zA-Z_][a-zA-Z0-9_\\.]*)+[a-zA-Z_][a-zA-Z0-9_]*";

	@Override
	public void setDefaultValue(FeatureType featureType,
			FeatureParameterValue parameterValue, EObject element) {
		// Runs first so that any parameter not named below keeps the inherited default.
		super.setDefaultValue(featureType, parameterValue, element);
		final String parameterName = parameterValue.getParameter().getName();
		if ("basePackage".equals(parameterName))
			parameterValue.setValue("");
		if ("libraryPackage".equals(parameterName))
			parameterValue.setValue("syvilia");
		if ("targetFolder".equals(parameterName))
			parameterValue.setValue("srcgen");
	}

	public boolean isProviderFor(FeatureTypeLibrary featureLibrary) {
		if (featureLibrary.getName().equals("Python Generator")
				|| featureLibrary.getName().equals("Core")) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public IStatus validateParameterValue(FeatureParameterValue parameterValue) {
		IStatus status = super.validateParameterValue(parameterValue);
		// Any status other than the shared OK instance from the inherited checks is returned
		// unchanged, skipping the package rules.
		if (status != Status.OK_STATUS) {
			return status;
		}
		String parameterName = parameterValue.getParameter().getName();
		if ("basePackage".equals(parameterName)
				|| "libraryPackage".equals(parameterName)) {
			// An empty value is accepted before the pattern check, which lets the empty
			// basePackage default set above validate.
			if (parameterValue.getStringValue().isEmpty()) {
				return Status.OK_STATUS;
			}
			if (!parameterValue.getStringValue().matches(PACKAGE_NAME_REGEX)) {
				return error("Invalid package name");
			}
			
			// a keyword must not appear as a whole segment of the dotted package name
			for (String pyKeyword : Arrays.asList(IPythonFeatureConstants.PYTHON_KEYWORDS)) {
				// For the keyword class, my.class.pkg matches and the message shows .class. with
				// its dots, while classic.pkg does not, because a dot or the end must follow.
				String pattern = "(?:^|\\.)" + pyKeyword + "(?:$|\\.)";
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(parameterValue.getStringValue());
				if (m.find()) {
					return error("Python keyword '" + m.group()
							+ "' is not allowed in package names.");
				}
			}
			
		}
		return Status.OK_STATUS;
	}

}
