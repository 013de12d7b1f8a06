/*
 * Writes the Python files for one execution flow, deciding from the flow's content and the entry's
 * settings which optional files to emit. It initializes the naming service first. It then
 * conditionally produces a default timer, packaging setup, runtime template and observer support.
 * Finally it always writes the state machine file. Settings come from GenmodelEntries, where
 * absent flags count as false.
 */
package com.syvilia.sct.generator.python;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.generator.python.files.DefaultTimer;
import com.syvilia.sct.generator.python.files.PyPSetup;
import com.syvilia.sct.generator.python.files.RXPython;
import com.syvilia.sct.generator.python.files.RuntimeTemplate;
import com.syvilia.sct.generator.python.files.Statemachine;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class PythonGenerator implements IExecutionFlowGenerator {

	@Inject @Extension
	private GenmodelEntries genmodelEntries;
	@Inject @Extension
	private SExecExtensions sExecExtensions;
	@Inject @Extension
	private ICoreLibraryHelper coreLibraryHelper;
	@Inject @Extension
	private ShadowEventExtensions shadowEventExtensions;
	@Inject @Extension
	private DefaultTimer defaultTimer;
	@Inject @Extension
	private RXPython rxPython;
	@Inject @Extension
	private RuntimeTemplate runtimeTemplate;
	@Inject @Extension
	private PyPSetup pyPSetup;
	@Inject @Extension
	private Statemachine statemachine;
	
	@Inject
	private INamingService namingService;
	
	/**
	 * The naming service is initialized with the flow before any file generator runs, so names are
	 * ready when files are written.
	 */
	@Override
	public void generate(final ExecutionFlow flow, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
		//init naming service
		namingService.initializeNamingService(flow);
		
		// check if statechart contains timer-based events
		boolean _isTimed = sExecExtensions.isTimed(flow);
		// The timer file needs both a timed flow and the DefaultTimer flag; a timed flow without
		// the flag gets no timer file.
		if (_isTimed) {
			// check if default timer is requested
			boolean _createDefaultTimer = genmodelEntries.createDefaultTimer(entry);
			if (_createDefaultTimer) {
				// generate default timer
				defaultTimer.generateTimer(flow, entry, fsa);
			}
		}
// check if package structure is requested
		boolean _createPyPackage = genmodelEntries.createPyPackage(entry);
		if (_createPyPackage) {
			// generate package structure
			pyPSetup.generatePythonPackagingSetup(flow, entry, fsa);
		}
// check if runtime template is requested
		boolean _createRuntimeTemplate = genmodelEntries.createRuntimeTemplate(entry);
		if (_createRuntimeTemplate) {
			// generate runtime template
			runtimeTemplate.generateRuntimeTemplate(flow, entry, fsa);
		}
		
// check if Observer pattern calls are requested
		boolean _or = false;
		// Observer support is generated when out-event observables are enabled and the flow has
		// outgoing events. Failing that, it is generated when the flow has any shadow events.
		// hasOutgoingEvents is evaluated only if observables are enabled, and shadow events only
		// if the first test failed. For example, observables off but one shadow event present
		// still generates it.
		boolean _and = false;
		boolean _outEventObservablesUsed = coreLibraryHelper.getOutEventObservablesUsed(entry);
		if (!_outEventObservablesUsed) {
			_and = false;
		} else {
			boolean _hasOutgoingEvents = sExecExtensions.hasOutgoingEvents(flow);
			_and = (_outEventObservablesUsed && _hasOutgoingEvents);
		}
// otherwise must have shadow events
		if (!_and) {
			boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(this.shadowEventExtensions.getShadowEvents(flow));
			_or = (_and || (!_isNullOrEmpty));
		} else {
			_or = true;
		}
		if (_or) {
			// generate needed Observer design pattern functionality
			rxPython.generateObserver(flow, entry, fsa);
		}
		// generate main statemachine file
	    statemachine.generateStatemachine(flow, entry, fsa);
	}
}
