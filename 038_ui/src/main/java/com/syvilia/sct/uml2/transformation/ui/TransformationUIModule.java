/*
 * Binds the logger interface to the Eclipse console logger, so code built from this module writes
 * its transformation messages to a workbench console.
 */
package com.syvilia.sct.uml2.transformation.ui;

import com.syvilia.sct.uml2.transformation.logging.ILogger;
import com.syvilia.sct.uml2.transformation.module.TransformationModule;
import com.syvilia.sct.uml2.transformation.ui.console.ConsoleLogger;

public class TransformationUIModule extends TransformationModule {


	@Override
	public Class<? extends ILogger> bindILogger() {
		return ConsoleLogger.class;
	}

}
