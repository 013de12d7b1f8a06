package com.syvilia.sct.simulation.ui.sexec.launch;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;

import com.google.inject.Guice;
import com.google.inject.Module;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.DomainStatus;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.SRuntimePackage;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;
import com.syvilia.sct.simulation.core.sexec.container.ISimulationEngineFactory;
import com.syvilia.sct.simulation.core.util.ResourceUtil;

/**
 * The launch type "statechart simulation": simulates the statechart of the file that the attribute
 * {@value #FILE_NAME} names (its workspace path) with an engine of its domain's simulation module,
 * made by an injector of the launch's own; with the attribute {@value #EXECUTION_CONTEXT} (the XMI of
 * an execution context, e.g. a snapshot's) it starts in that context instead of entering the statechart.
 * The engine runs behind a {@link SimulationDebugTarget} and a {@link SimulationProcess} of the launch.
 * A statechart whose domain's status is an error is refused with the status's message, shown by this
 * launch in a dialog of its own where the status has a link (see {@link #showStatus}).
 */
public class StatechartLaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

	public static final String CONFIG_TYPE = "com.syvilia.sct.simulation.debugging.launch";

	public static final String FILE_NAME = "filename";

	public static final String EXECUTION_CONTEXT = "executionContext";

	public static final String SIMULATION_FEATURE = "com.syvilia.sct.simulation";

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// The attribute is a workspace path, such as /project/Light.sct, not a file system
		// location.
		String filename = configuration.getAttribute(FILE_NAME, "");
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(filename));
		// This is checked before loading, so that a missing file is reported by its name.
		if (!file.exists()) {
			throw new CoreException(Status.error("The statechart file '" + filename + "' does not exist"));
		}
		Statechart statechart = ResourceUtil.loadStatechart(filename);
		if (statechart == null) {
			throw new CoreException(Status.error("'" + filename + "' holds no statechart"));
		}
		// The statechart's domain decides whether it can be simulated; an error stops the launch
		// before any engine is made.
		DomainStatus status = DomainRegistry.getDomain(statechart).getDomainStatus();
		if (status.getSeverity() == DomainStatus.Severity.ERROR) {
			// With a link handler, the message goes to this launch's own dialog. It runs later on
			// the display thread, because showStatus needs the current display and launch may run
			// outside it. Without a handler, the platform reports the error status.
			if (status.getLinkHandler() != null) {
				// the launch is cancelled, so that the platform shows no dialog of its own beside this one
				Display.getDefault().asyncExec(() -> showStatus("Launching " + configuration.getName(), status));
				throw new CoreException(new Status(IStatus.CANCEL, "com.syvilia.sct.simulation.ui", status.getShortMessage()));
			}
			throw new CoreException(Status.error(status.getMessage()));
		}
		// A new injector for each launch, so each simulation gets its own engine; subclasses
		// change the bindings through getModule.
		ISimulationEngine engine = Guice.createInjector(getModule(statechart, launch)).getInstance(ISimulationEngineFactory.class)
				.createSimulationEngine(statechart);
		// The context is set before the target starts, so the engine begins in it instead of
		// entering the statechart.
		String context = configuration.getAttribute(EXECUTION_CONTEXT, (String) null);
		if (context != null) {
			engine.setExecutionContext(loadExecutionContext(context, statechart));
		}
		// Target and process are added to the launch before start, so the Debug view knows them
		// when the target's first events come.
		SimulationDebugTarget target = new SimulationDebugTarget(launch, statechart, file, engine);
		launch.addDebugTarget(target);
		launch.addProcess(target.getProcess());
		target.start();
	}

	/**
	 * An error dialog with the status's message, its link ("&lt;a&gt;here&lt;/a&gt;") a link that runs the status's
	 * link handler.
	 */
	protected void showStatus(String title, DomainStatus status) {
		// Must run on the display thread, as the parent is the current display's active shell.
		// With a null message the dialog makes no label of its own, and the Link below shows the
		// message instead.
		new MessageDialog(Display.getCurrent().getActiveShell(), title, null, null, MessageDialog.ERROR, 0, IDialogConstants.OK_LABEL) {
			@Override
			protected Control createMessageArea(Composite composite) {
				super.createMessageArea(composite);
				Link link = new Link(composite, SWT.WRAP);
				link.setText(status.getMessage());
				// Every link in the message runs the same handler.
				link.addListener(SWT.Selection, event -> status.getLinkHandler().handleLink());
				return composite;
			}
		}.open();
	}

	/**
	 * The execution context of the XMI, loaded into the statechart's resource set, so that the states it
	 * holds active are the statechart's.
	 */
	protected ExecutionContext loadExecutionContext(String xmi, Statechart statechart) throws CoreException {
		// The URI only names the resource; the XMI is read from the string below.
		Resource resource = new XMIResourceImpl(URI.createURI("executionContext.xmi"));
		// The resource is added before loading, so that the states the context refers to resolve
		// against the statechart already in this resource set.
		statechart.eResource().getResourceSet().getResources().add(resource);
		try {
			resource.load(new URIConverter.ReadableInputStream(xmi, "UTF-8"), null);
		} catch (IOException e) {
			throw new CoreException(Status.error("The execution context cannot be read: " + e.getMessage(), e));
		}
		// Null if the XMI holds no execution context; the cast holds because only objects of that
		// type are returned.
		return (ExecutionContext) EcoreUtil.getObjectByType(resource.getContents(), SRuntimePackage.Literals.EXECUTION_CONTEXT);
	}

	/**
	 * The module of the simulation's injector: the simulation module of the statechart's domain.
	 */
	protected Module getModule(Statechart statechart, ILaunch launch) {
		// The domain is looked up again from the statechart; subclasses override this to add or
		// replace bindings.
		IDomain domain = DomainRegistry.getDomain(statechart);
		return domain.getModule(SIMULATION_FEATURE);
	}
}
