package com.syvilia.sct.simulation.ui.sexec.launch;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Run As / Debug As on a statechart file (or its editor): launches the configuration of the file, the
 * first one of {@link #getConfigType()} whose "filename" is the file's workspace path, or a new one
 * made by {@link #createNewLaunchConfiguration(IFile)}.
 */
public class StatechartLaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		// Only the first selected element is launched; an element that adapts to no file launches
		// nothing.
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			IFile file = element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IFile.class) : null;
			if (file != null) {
				launch(file, mode);
			}
		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		// An editor whose input is no workspace file launches nothing.
		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		if (file != null) {
			launch(file, mode);
		}
	}

	protected void launch(IFile file, String mode) {
		ILaunchConfiguration configuration = findLaunchConfiguration(file);
		// The file's existing configuration is reused, so repeated launches do not add new ones.
		DebugUITools.launch(configuration != null ? configuration : createNewLaunchConfiguration(file), mode);
	}

	protected String getConfigType() {
		return StatechartLaunchConfigurationDelegate.CONFIG_TYPE;
	}

	protected ILaunchConfiguration findLaunchConfiguration(IFile file) {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		try {
			for (ILaunchConfiguration configuration : launchManager
					.getLaunchConfigurations(launchManager.getLaunchConfigurationType(getConfigType()))) {
				// Matched on the full workspace path, the form createNewLaunchConfiguration
				// stores. A configuration without the attribute compares with the empty string and
				// never matches.
				if (file.getFullPath().toString().equals(configuration.getAttribute(StatechartLaunchConfigurationDelegate.FILE_NAME, ""))) {
					return configuration;
				}
			}
		} catch (CoreException e) {
			// A configuration that cannot be read ends the search; the error is logged and a new
			// configuration is made.
			DebugPlugin.log(e);
		}
		return null;
	}

	/**
	 * A saved configuration of {@link #getConfigType()} for the file, named after it.
	 */
	protected ILaunchConfiguration createNewLaunchConfiguration(IFile file) {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType configType = launchManager.getLaunchConfigurationType(getConfigType());
		try {
			// With no container, the configuration is kept in the workspace metadata, not in a
			// project; the generated name does not clash with an existing one.
			ILaunchConfigurationWorkingCopy configuration = configType.newInstance(null,
					launchManager.generateLaunchConfigurationName(file.getName()));
			configuration.setAttribute(StatechartLaunchConfigurationDelegate.FILE_NAME, file.getFullPath().toString());
			return configuration.doSave();
		} catch (CoreException e) {
			// Unchecked, since the shortcut's launch methods declare no exceptions.
			throw new IllegalStateException(e);
		}
	}
}
