package com.syvilia.sct.fmi.generator.fmu.features;

/**
 * Constants used for the FMU generator features.
 */
public interface IFMUFeatureConstants {

	/**
	 * References the feature library "FMU Generator".
	 */
	public static final String LIBRARY_NAME = "FMU Generator";

	/**
	 * References the feature "FMU" of the feature library "FMU Generator".
	 */
	public static final String FEATURE_FMU = "FMU";

	/**
	 * References the boolean parameter "suppressLog", which defines if the message logging
	 * generated to the FMU will be suppressed.
	 */
	public static final String PARAMETER_FMU_SUPPRESS_LOG = "suppressLog";

}
