package com.syvilia.sct.generator.core.library;

/**
 * The names of the core feature library, which every code generator uses: its id (the library_id it
 * is contributed under), its name, and its features and their parameters.
 * 
 * <pre>
 * Outlet (required):        targetProject : string (required; default: the project of the statechart)
 *                           targetFolder : string (required; default: src-gen)
 *                           libraryTargetFolder : string, skipLibraryFiles : boolean
 * LicenseHeader:            licenseText : string (required)
 * OutEventAPI:              observables : boolean, getters : boolean
 * </pre>
 */
public interface ICoreLibraryConstants {

	/**
	 * DefaultCoreLibraryHelper looks the core library up in LibraryRegistry by this id.
	 */
	public static final String LIBRARY_ID = "com.syvilia.sct.generator.core.library";
	/**
	 * CoreLibraryDefaultFeatureValueProvider.isProviderFor matches libraries by this name.
	 * Changing it detaches the core defaults and checks from the library.
	 */
	public static final String LIBRARY_NAME = "Core";

	/**
	 * Feature and parameter names are matched as written in generator models, so renaming one
	 * breaks existing models.
	 */
	public static final String OUTLET_FEATURE = "Outlet";
	public static final String OUTLET_FEATURE_TARGET_PROJECT = "targetProject";
	public static final String OUTLET_FEATURE_TARGET_FOLDER = "targetFolder";
	public static final String OUTLET_FEATURE_LIBRARY_TARGET_FOLDER = "libraryTargetFolder";
	/** A generator that has an API folder adds this parameter to its Outlet (e.g. the C++ generator). */
	public static final String OUTLET_FEATURE_API_TARGET_FOLDER = "apiTargetFolder";
	public static final String OUTLET_FEATURE_SKIP_LIBRARY_FILES = "skipLibraryFiles";
	/**
	 * Used both as the default parameter value and as OutputConfigProvider's fallback.
	 */
	public static final String DEFAULT_TARGET_FOLDER = "src-gen";

	public static final String LICENSE_HEADER_FEATURE = "LicenseHeader";
	public static final String LICENSE_HEADER_FEATURE_LICENSE_TEXT = "licenseText";

	public static final String OUT_EVENT_API_FEATURE = "OutEventAPI";
	public static final String OUT_EVENT_API_FEATURE_OBSERVABLES = "observables";
	public static final String OUT_EVENT_API_FEATURE_GETTERS = "getters";
}
