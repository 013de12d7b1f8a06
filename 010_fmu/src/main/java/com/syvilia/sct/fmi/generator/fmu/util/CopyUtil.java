/*
 * Copies the FMI SDK folder and a README file from this plugin's bundle into the generator entry's
 * target project, using the injected FileCopier.
 */
package com.syvilia.sct.fmi.generator.fmu.util;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.xtext.xbase.lib.Extension;
import org.osgi.framework.Bundle;

public class CopyUtil {
	
	@Inject
	@Extension
	private ICoreLibraryHelper _iCoreLibraryHelper;
	
	@Inject
	@Extension
	private FileCopier copier;
	
	protected static final String FMU_BUNDLE = "com.syvilia.sct.fmi.generator.fmu";
	protected static final String SDK_FOLDER = "fmi";
	protected static final String README = "README.html";
	
	/**
	 * The target is passed as a project name string; the SDK folder is copied before the README is
	 * placed next to it.
	 */
	public void copySDK(GeneratorEntry it) {
		Bundle bundle = Platform.getBundle(FMU_BUNDLE);
		
		copier.copyFolder(bundle, SDK_FOLDER, _iCoreLibraryHelper.getTargetProjectValue(it).getStringValue());
		copier.copyFileToFolder(bundle, README, _iCoreLibraryHelper.getTargetProjectValue(it).getStringValue());
	}
	
}
