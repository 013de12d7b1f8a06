/*
 * Takes, lists, deletes and restores simulation snapshots, each kept as a workspace marker on the
 * statechart file. takeSnapshot reads the execution context from the target's simulation engine
 * and hands it to a new Snapshot, which writes it into a marker. getSnapshots reads the markers
 * back, keeps those the injected validator accepts and deletes the rest. restoreSnapshot builds a
 * launch configuration carrying the serialized context and launches it. Delete and restore cast to
 * Snapshot, so other ISnapshot types fail there.
 */
package com.syvilia.sct.simulation.snapshots.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.syvilia.sct.simulation.snapshots.IExecutionContextValidator;
import com.syvilia.sct.simulation.snapshots.ISnapshot;
import com.syvilia.sct.simulation.snapshots.ISnapshotService;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;
import com.syvilia.sct.simulation.core.util.ResourceUtil;

public class DefaultSnapshotService implements ISnapshotService {

	private static final String SNAPSHOT = "Snapshot";

	public static final String MARKER_ID = "com.syvilia.sct.simulation.snapshots.snapshot";

	private static final String DEBUG_CONFIG_TYPE = "com.syvilia.sct.simulation.debugging.launch";
	
	@Inject
	private IExecutionContextValidator validator;

	@Override
	public void takeSnapshot(IDebugTarget target) {
		ISimulationEngine engine = (ISimulationEngine) target.getAdapter(ISimulationEngine.class);
		ExecutionContext executionContext = engine.getExecutionContext();
		// The debug launch type is the fallback when the launch configuration's type cannot be
		// read; the CoreException is swallowed.
		String configType = DEBUG_CONFIG_TYPE;
		try {
			configType = target.getLaunch().getLaunchConfiguration().getType().getIdentifier();
		} catch (CoreException e) {
		}
		// The constructor itself creates the marker and writes all attributes, so the object is
		// not kept; the snapshot appears later through getSnapshots.
		new Snapshot(SNAPSHOT, executionContext, getFile(target), configType);
	}

	protected IFile getFile(IDebugTarget target) {
		EObject object = (EObject) target.getAdapter(EObject.class);
		IFile file = (IFile) target.getAdapter(IFile.class);
		// The target's IFile adapter wins; only when it has none is the file found from the
		// resource of the adapted EObject.
		file = file == null ? WorkspaceSynchronizer.getFile(object.eResource()) : file;
		return file;
	}

	@Override
	public List<ISnapshot> getSnapshots(IFile file) {
		List<ISnapshot> result = Lists.newArrayList();
		if (file == null) {
			return result;
		}
		
		// The statechart loaded from the file's workspace path is handed to the validator for
		// every marker.
		Statechart statechart = ResourceUtil.loadStatechart(file.getFullPath().toOSString());
		
		try {
			IMarker[] markers = file.findMarkers(MARKER_ID, true, IResource.DEPTH_INFINITE);
			for (IMarker marker : markers) {
				// A marker-backed Snapshot parses its context lazily, so each marker is
				// deserialized here by the getSnapshot call below.
				Snapshot snapshot = new Snapshot(marker);
				boolean isValid = validator.isValid(snapshot.getSnapshot(), statechart);
				if (isValid) {
					result.add(snapshot);
				} else {
					// Markers whose context fails validation are deleted, so they never show up in
					// a later listing either.
					marker.delete();
				}
				
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void deleteSnapshot(ISnapshot snapshot) {
		Assert.isNotNull(snapshot);
		try {
			((Snapshot) snapshot).getMarker().delete();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restoreSnapshot(ISnapshot snapshot) {
		Assert.isNotNull(snapshot);
		IMarker marker = ((Snapshot) snapshot).getMarker();
		IFile file = (IFile) marker.getResource();
		String context = null;
		try {
			// The raw serialized string goes to the launch, not the parsed context; if reading
			// fails, null is passed as the attribute.
			context = (String) marker.getAttribute(Snapshot.SNAPSHOT);
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(snapshot.getConfigType());

		ILaunchConfigurationWorkingCopy workingcopy;
		try {
			// The configuration is named from file and label, for example "model.sct [Snapshot]"
			// for a snapshot taken with the default label.
			workingcopy = (type.newInstance(null, file.getName() + " [" + snapshot.getLabel() + "]"));
			String string = file.getFullPath().toString();
			workingcopy.setAttribute("filename", string);
			workingcopy.setAttribute("executionContext", context);

			// Snapshots taken under the debug launch type restart in debug mode; any other
			// configuration type launches in run mode.
			String mode = DEBUG_CONFIG_TYPE.equals(snapshot.getConfigType()) ? ILaunchManager.DEBUG_MODE
					: ILaunchManager.RUN_MODE;
			DebugUITools.launch(workingcopy, mode);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

}
