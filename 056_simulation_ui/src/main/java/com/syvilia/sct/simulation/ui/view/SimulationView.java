package com.syvilia.sct.simulation.ui.view;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.simulation.core.engine.ISimulationEngine;

/**
 * The Simulation view: the active states and the execution context of the simulation that the view
 * follows, updated as it runs; a click on an in event raises it.
 */
public class SimulationView extends AbstractDebugTargetView {

	private Label activeStates;

	private TreeViewer viewer;

	private ExecutionContext context;

	/**
	 * True while a refresh waits on the display thread, so that a burst of changes queues only
	 * one.
	 */
	private final AtomicBoolean refreshPending = new AtomicBoolean();

	private final EContentAdapter refresher = new EContentAdapter() {
		@Override
		public void notifyChanged(Notification notification) {
			// The super call adds the adapter to slots added later, so their changes refresh the
			// view too.
			super.notifyChanged(notification);
			// The context may change on any thread; refresh hands the work to the display thread.
			refresh();
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		activeStates = new Label(parent, SWT.NONE);
		activeStates.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		viewer = ExecutionContextViewerFactory.createViewer(parent, false, getSite());
		viewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		followDebugContext();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	protected void activeTargetChanged(IDebugTarget target) {
		// Once the view is disposed, nothing is queued.
		if (viewer.getControl().isDisposed()) {
			return;
		}
		// The context field is swapped on the display thread, the same thread refresh reads it on.
		viewer.getControl().getDisplay().asyncExec(() -> {
			// A terminated or absent target leaves the view empty.
			ISimulationEngine engine = target == null || target.isTerminated() ? null : target.getAdapter(ISimulationEngine.class);
			// The refresher moves from the old context to the new one, so it listens to only one.
			if (context != null) {
				context.eAdapters().remove(refresher);
			}
			context = engine == null ? null : engine.getExecutionContext();
			if (context != null) {
				context.eAdapters().add(refresher);
			}
			refresh();
		});
	}

	@Override
	public void dispose() {
		if (context != null) {
			context.eAdapters().remove(refresher);
		}
		super.dispose();
	}

	/**
	 * Shows the context (later, on the display thread; once for the changes made until then).
	 */
	private void refresh() {
		// Only the first of many changes queues a run. The flag is cleared before the context is
		// read, so a change made during the refresh queues another one.
		if (!viewer.getControl().isDisposed() && refreshPending.compareAndSet(false, true)) {
			viewer.getControl().getDisplay().asyncExec(() -> {
				refreshPending.set(false);
				if (viewer.getControl().isDisposed()) {
					return;
				}
				// A new context becomes the input; the same one is only refreshed, which keeps the
				// tree's selection.
				if (viewer.getInput() != context) {
					viewer.setInput(context);
				} else {
					viewer.refresh();
				}
				// The states are listed by name, as in "Active: Red, Blinking"; each one is cast
				// to NamedElement.
				activeStates.setText(context == null ? "" : "Active: " + context.getActiveStates().stream()
						.map(state -> ((NamedElement) state).getName()).collect(Collectors.joining(", ")));
			});
		}
	}
}
