/*
 * Adds Qt timer-service files to the C++ generator's artifact set. After the inherited C++
 * artifacts are configured, a state machine that the execution-flow extensions report as timed
 * also gets a timer service header and a matching implementation. Both go to the entry's library
 * output folder, and the injected Qt timer service content classes produce their text.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.google.inject.Inject;

import org.eclipse.xtext.xbase.lib.Extension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.generator.cpp.CppGenerator;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class QtCppGenerator extends CppGenerator {

	@Inject
	@Extension
	private QtNaming qtNaming;

	@Inject
	@Extension
	private SExecExtensions sExecExtensions;

	@Inject
	@Extension
	private ICoreLibraryHelper iCoreLibraryHelper;

	@Inject
	@Extension
	private QtTimerServiceHeader timerServiceHeaderContent;

	@Inject
	@Extension
	private QtTimerServiceImplementation timerServiceImplementationContent;

	@Override
	public void initGenerationArtifacts(ExecutionFlow it, GeneratorEntry entry,
			IGenArtifactConfigurations configurations) {
		// The base artifacts are registered first, so the timer files are added alongside them; an
		// untimed machine keeps only the inherited set.
		super.initGenerationArtifacts(it, entry, configurations);
		boolean _isTimed = this.sExecExtensions.isTimed(it);
		if (_isTimed) {
			// Timed state machines additionally get the Qt timer service header and implementation
			boolean _skipLibraryFiles = this.iCoreLibraryHelper.getSkipLibraryFiles(entry);
			configurations.configure(this.qtNaming.h(this.qtNaming.timerServiceModule(it)), 
				this.getLibraryOutput(entry), this.timerServiceHeaderContent, _skipLibraryFiles);
			// The skip flag is read again from the same entry, so the header and the
			// implementation are both written or both skipped.
			boolean _skipLibraryFiles_1 = this.iCoreLibraryHelper.getSkipLibraryFiles(entry);
			configurations.configure(this.qtNaming.cpp(this.qtNaming.timerServiceModule(it)), 
				this.getLibraryOutput(entry), this.timerServiceImplementationContent, _skipLibraryFiles_1);
		}
	}

}
