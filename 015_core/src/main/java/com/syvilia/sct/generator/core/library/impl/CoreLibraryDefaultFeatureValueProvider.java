package com.syvilia.sct.generator.core.library.impl;

import com.syvilia.sct.generator.core.library.AbstractDefaultFeatureValueProvider;
import com.syvilia.sct.generator.core.library.ICoreLibraryConstants;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * The default values and checks of the core library's parameters:
 * <ul>
 * <li>Outlet.targetProject defaults to the project of the statechart: the first segment of a
 * platform:/resource URI, or the folder holding the .project file above a file;</li>
 * <li>Outlet.targetFolder defaults to {@value ICoreLibraryConstants#DEFAULT_TARGET_FOLDER};</li>
 * <li>the target project and the folders must not be empty.</li>
 * </ul>
 * Other parameters are left without default (a generator's provider extends this one for its own).
 */
public class CoreLibraryDefaultFeatureValueProvider extends AbstractDefaultFeatureValueProvider implements ICoreLibraryConstants {

	public static final String MSG_EMPTY_TARGET_PROJECT = "The target project must not be empty.";
	/** The parameter. */
	public static final String MSG_EMPTY_FOLDER = "The folder '%s' must not be empty.";

	private static final String PROJECT_FILE = ".project";

	@Override
	public boolean isProviderFor(FeatureTypeLibrary library) {
		// Matched by library name, not id.
		return LIBRARY_NAME.equals(library.getName());
	}

	@Override
	public void setDefaultValue(FeatureType featureType, FeatureParameterValue parameterValue, EObject context) {
		// Only Outlet parameters get defaults. All others are left unset.
		if (!OUTLET_FEATURE.equals(featureType.getName())) {
			return;
		}
		String name = parameterValue.getParameter().getName();
		if (OUTLET_FEATURE_TARGET_FOLDER.equals(name)) {
			// The target folder always defaults to src-gen, whatever the context.
			parameterValue.setValue(DEFAULT_TARGET_FOLDER);
		} else if (OUTLET_FEATURE_TARGET_PROJECT.equals(name)) {
			String project = getProjectName(context);
			// If no project is found, the value stays unset rather than empty.
			if (project != null) {
				parameterValue.setValue(project);
			}
		}
	}

	@Override
	public IStatus validateParameterValue(FeatureParameterValue parameterValue) {
		FeatureType featureType = parameterValue.getParameter().getFeatureType();
		// A parameter outside any feature type is not checked.
		if (featureType == null || !OUTLET_FEATURE.equals(featureType.getName())) {
			return Status.OK_STATUS;
		}
		String name = parameterValue.getParameter().getName();
		// Blank includes whitespace only, e.g. "  ".
		if (OUTLET_FEATURE_TARGET_PROJECT.equals(name) && isBlank(parameterValue)) {
			return error(MSG_EMPTY_TARGET_PROJECT);
		}
		// apiTargetFolder is checked too, because generator Outlets add that parameter.
		if ((OUTLET_FEATURE_TARGET_FOLDER.equals(name) || OUTLET_FEATURE_LIBRARY_TARGET_FOLDER.equals(name)
				|| OUTLET_FEATURE_API_TARGET_FOLDER.equals(name)) && isBlank(parameterValue)) {
			// The message names the parameter, e.g. "The folder 'targetFolder' must not be empty."
			return error(String.format(MSG_EMPTY_FOLDER, name));
		}
		return Status.OK_STATUS;
	}

	private static boolean isBlank(FeatureParameterValue value) {
		String text = value.getStringValue();
		return text == null || text.isBlank();
	}

	/**
	 * The project of the element's resource, or null if it lies in none.
	 */
	protected String getProjectName(EObject context) {
		Resource resource = context == null ? null : context.eResource();
		URI uri = resource == null ? null : resource.getURI();
		if (uri == null) {
			return null;
		}
		// In platform:/resource/light/model/a.sct, segment 0 is "resource" and segment 1 is
		// "light". The name is decoded, so "my%20proj" gives "my proj".
		if (uri.isPlatformResource() && uri.segmentCount() > 1) {
			return URI.decode(uri.segment(1));
		}
		if (uri.isFile()) {
			// The search walks up from the file's folder to the root. The nearest folder holding a
			// .project file wins, and its folder name is returned.
			for (File folder = new File(uri.toFileString()).getAbsoluteFile().getParentFile(); folder != null; folder = folder.getParentFile()) {
				if (new File(folder, PROJECT_FILE).isFile()) {
					return folder.getName();
				}
			}
		}
		// Other schemes, and files with no .project above them, give null.
		return null;
	}
}
