package com.syvilia.sct.simulation.ui.view;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that follows a debug target: the one selected in the Debug view (the debug context) and each
 * new one. Subclasses show the target in {@link #activeTargetChanged(IDebugTarget)}, which may be
 * called outside the display thread.
 */
public abstract class AbstractDebugTargetView extends ViewPart implements IDebugEventSetListener, IDebugContextListener {

	protected IDebugTarget debugTarget;

	private IDebugContextService contextService;

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Both listeners stay registered until dispose removes them.
		DebugPlugin.getDefault().addDebugEventListener(this);
		contextService = DebugUITools.getDebugContextManager().getContextService(site.getWorkbenchWindow());
		contextService.addDebugContextListener(this);
	}

	/**
	 * Follows the debug context the view finds (call it once the controls are made).
	 */
	protected void followDebugContext() {
		// Picks up a target selected before the view opened; the listeners only report later
		// changes.
		IDebugTarget target = getDebugTarget(contextService.getActiveContext());
		if (target != null) {
			changeTarget(target);
		}
	}

	@Override
	public void dispose() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
		contextService.removeDebugContextListener(this);
		super.dispose();
	}

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			// Only events of targets count; those of processes, threads and frames are ignored.
			if (event.getSource() instanceof IDebugTarget) {
				handleDebugEvent(event);
			}
		}
	}

	/**
	 * An event of a debug target: a new target becomes the view's, the view's shows that it ended.
	 */
	protected void handleDebugEvent(DebugEvent event) {
		IDebugTarget target = (IDebugTarget) event.getSource();
		if (event.getKind() == DebugEvent.CREATE) {
			changeTarget(target);
		} else if (event.getKind() == DebugEvent.TERMINATE && target == debugTarget) {
			activeTargetChanged(target);
		}
	}

	@Override
	public void debugContextChanged(DebugContextEvent event) {
		IDebugTarget target = getDebugTarget(event.getContext());
		if (target != null) {
			changeTarget(target);
		}
	}

	private IDebugTarget getDebugTarget(ISelection context) {
		// An element of a target (a thread or frame) gives its target, and a launch gives its
		// debug target. Anything else, or an empty selection, gives null, and the view keeps its
		// target.
		Object element = context instanceof IStructuredSelection ? ((IStructuredSelection) context).getFirstElement() : null;
		if (element instanceof IDebugElement) {
			return ((IDebugElement) element).getDebugTarget();
		}
		return element instanceof ILaunch ? ((ILaunch) element).getDebugTarget() : null;
	}

	protected void changeTarget(IDebugTarget target) {
		// Selecting the same target again does not call activeTargetChanged.
		if (target != debugTarget) {
			debugTarget = target;
			activeTargetChanged(target);
		}
	}

	protected abstract void activeTargetChanged(IDebugTarget target);
}
