package com.syvilia.sct.simulation.snapshots.ui.driver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import com.syvilia.sct.ide.driver.WorkbenchDriver;
import com.syvilia.sct.simulation.snapshots.ui.view.SnapshotsView;

/**
 * SnapshotsIT's user. With Lamp.sct simulated (Run As), it opens the Snapshots view, empty while no editor
 * shows a statechart, then Lamp.sct in the Text Editor (the editor the Snapshots view follows; the workbench
 * has no other for statecharts). It raises toggle in the Simulation
 * view (On, count 1), takes a snapshot in the Snapshots view, raises toggle (Off), restores the snapshot (a
 * second launch in On with count 1) and removes it. Then it takes snapshots in Off and in On (count 2),
 * deletes the state On from the statechart in the editor, saves it and terminates the simulation: the view
 * lists only the snapshot in Off; the other one, whose state is gone, is dropped, so it can no longer be
 * restored.
 */
public class SnapshotsDriver extends WorkbenchDriver {

	/**
	 * The ID of the Snapshots view, which opens under this name.
	 */
	private static final String SNAPSHOTS_VIEW = "org.syvilia.sct.simulation.snapshots.ui.snapshotsview";

	/**
	 * Each snapshot is counted as a marker of this type on Lamp.sct itself (depth zero), so one
	 * snapshot left means exactly one marker.
	 */
	private static final String SNAPSHOT_MARKER = "com.syvilia.sct.simulation.snapshots.snapshot";

	@Override
	protected void run() throws Exception {
		IFile file = openProject("lamp").getFile("Lamp.sct");
		runAs(file, "Statechart Simulation");
		// A launch alone is not enough: it must have its debug target before the views can show
		// it.
		ILaunch launch = waitFor("the launch", () -> launches().length == 1 && launches()[0].getDebugTarget() != null ? launches()[0] : null);
		select(launch);
		IViewPart snapshots = ui(() -> page().showView(SNAPSHOTS_VIEW));
		if (!(snapshots instanceof SnapshotsView)) {
			throw new AssertionError("The Snapshots view is not shown: " + snapshots);
		}
		// No editor shows a statechart yet, so the view must list nothing, even with a simulation
		// running.
		rows(snapshots, 0);
		// The Text Editor is named by its ID because it is the editor the Snapshots view follows.
		ITextEditor editor = ui(() -> (ITextEditor) IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor"));
		IViewPart simulation = ui(() -> page().showView("com.syvilia.sct.simulation.ui.view.simulation"));
		// The starting point: Off, with count 0 before any event.
		simulation(simulation, "Active: Off, count 0");
		toggle(simulation, "Active: On, count 1");

		press(snapshots, "Take Snapshot");
		rows(snapshots, 1);
		toggle(simulation, "Active: Off, count 1");

		// select(IViewPart, int) touches SWT widgets directly, so it runs inside ui().
		ui(() -> select(snapshots, 0));
		press(snapshots, "Restore Snapshot");
		// Restoring starts a second launch, so the wait is for index 1 with its own target while
		// the first launch keeps running.
		ILaunch restored = waitFor("the restored launch", () -> launches().length == 2 && launches()[1].getDebugTarget() != null ? launches()[1] : null);
		if (!"Lamp.sct [Snapshot]".equals(restored.getLaunchConfiguration().getName())) {
			throw new AssertionError("Restored as " + restored.getLaunchConfiguration().getName());
		}
		// The restored launch shows the snapshot's On with count 1, not the Off that the first
		// launch was left in.
		simulation(simulation, "Active: On, count 1");
		ui(() -> select(snapshots, 0));
		press(snapshots, "Remove Snapshot");
		rows(snapshots, 0);

		// The count rises only on entering On: Off keeps 1, and the next On makes it 2.
		toggle(simulation, "Active: Off, count 1");
		press(snapshots, "Take Snapshot");
		rows(snapshots, 1);
		toggle(simulation, "Active: On, count 2");
		press(snapshots, "Take Snapshot");
		rows(snapshots, 2);

		ui(() -> {
			IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			// Off without its transition to On, and without On
			document.set(document.get().replaceAll("(?s)incomingTransitions=\"_t_init _t_off\">.*</vertices>", "incomingTransitions=\"_t_init\"/>"));
			editor.doSave(null);
			return null;
		});
		// This reads as (dirty || contains "_on") ? null : true, so the wait ends only when the
		// editor is clean and the file on disk has no "_on".
		waitFor("Lamp.sct saved without On", () -> ui(() -> editor.isDirty()) || new String(file.getContents().readAllBytes()).contains("_on") ? null : true);
		// Terminate acts on the Debug view's selection, so the restored launch is selected first
		// and the first launch keeps running.
		select(restored);
		ui(() -> {
			workbench.getService(IHandlerService.class).executeCommand("org.eclipse.debug.ui.commands.Terminate", null);
			return null;
		});
		waitFor("the snapshot in Off alone", () -> ui(() -> {
			Table table = find(snapshots, Table.class);
			if (table.getItemCount() != 1) {
				// Records the row and marker counts for the failure message.
				seen = table.getItemCount() + " snapshots, " + file.findMarkers(SNAPSHOT_MARKER, false, IResource.DEPTH_ZERO).length + " markers";
				// the view lists the file's snapshots anew on each debug event; should the terminate's be handled
				// before the listing sees the saved file, the list is asked for again, as the view's own refresh does
				((SnapshotsView) snapshots).reloadInput();
				return null;
			}
			select(snapshots, 0);
			Tree details = find(snapshots, Tree.class);
			expand(details);
			TreeItem count = item(details.getItems(), "count");
			seen = "the snapshot's count " + (count == null ? "" : count.getText(1));
			// Only the snapshot taken in Off has count 1; the one in On had count 2.
			return seen.endsWith(" 1") ? true : null;
		}));
		// A second restore, or any other launch, would raise the count of launches above two.
		if (file.findMarkers(SNAPSHOT_MARKER, false, IResource.DEPTH_ZERO).length != 1 || launches().length != 2) {
			throw new AssertionError("Snapshots left on the file or launches made");
		}
		// The first launch is ended through the API rather than the UI, since nothing more is
		// checked on it.
		launch.terminate();
	}

	private static ILaunch[] launches() {
		return DebugPlugin.getDefault().getLaunchManager().getLaunches();
	}

	/**
	 * Selects the launch's target in the Debug view, once the view shows it.
	 */
	private void select(ILaunch launch) throws Exception {
		// The view may not show the target yet, so the selection is set again on each try until
		// the viewer reports it.
		IDebugView debugView = (IDebugView) ui(() -> page().showView(IDebugUIConstants.ID_DEBUG_VIEW));
		waitFor("the target selected in the Debug view", () -> ui(() -> {
			debugView.getViewer().setSelection(new StructuredSelection(launch.getDebugTarget()), true);
			Object selected = ((IStructuredSelection) debugView.getViewer().getSelection()).getFirstElement();
			seen = "selected " + selected;
			return selected == launch.getDebugTarget() ? true : null;
		}));
	}

	/**
	 * A click on the event toggle in the Simulation view, brought to the top (the Snapshots view may hide it),
	 * until it shows the state.
	 */
	private void toggle(IViewPart view, String state) throws Exception {
		// Brought to the top first, because a hidden Simulation view has no visible tree to click.
		ui(() -> {
			page().bringToTop(view);
			return null;
		});
		waitFor("toggle shown", () -> ui(() -> {
			Tree tree = find(view, Tree.class);
			Rectangle bounds = item(tree.getItems(), "toggle").getBounds();
			seen = "toggle at " + bounds;
			// Hitting the row 2 pixels into it, at mid height, shows that it is actually on screen
			// and not merely present in the tree.
			return tree.getItem(new Point(bounds.x + 2, bounds.y + bounds.height / 2)) != null ? true : null;
		}));
		ui(() -> {
			click(find(view, Tree.class), "toggle");
			return null;
		});
		simulation(view, state);
	}

	/**
	 * Waits until the Simulation view shows the active state and the count.
	 */
	private void simulation(IViewPart view, String state) throws Exception {
		waitFor(state, () -> ui(() -> {
			TreeItem count = item(find(view, Tree.class).getItems(), "count");
			// Builds the text in the form "Active: On, count 1"; the count is left empty while its
			// row is missing.
			seen = find(view, Label.class).getText() + ", count " + (count == null ? "" : count.getText(1));
			return state.equals(seen) ? true : null;
		}));
	}

	/**
	 * A click on the view's tool bar button of the action, once it is enabled.
	 */
	private void press(IViewPart view, String action) throws Exception {
		ToolItem button = waitFor(action + " enabled", () -> ui(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
				// The button is found by the action's text among the view's tool bar items.
				if (item instanceof ActionContributionItem && action.equals(((ActionContributionItem) item).getAction().getText())) {
					ToolItem widget = (ToolItem) ((ActionContributionItem) item).getWidget();
					seen = action + (widget.isEnabled() ? " enabled" : " disabled");
					return widget.isEnabled() ? widget : null;
				}
			}
			seen = "no " + action;
			return null;
		}));
		ui(() -> {
			// The Selection event is sent to the button directly; this runs the action just as a
			// click would.
			button.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/**
	 * Waits until the view's table lists that many snapshots.
	 */
	private void rows(IViewPart view, int count) throws Exception {
		waitFor(count + " snapshots", () -> ui(() -> {
			int rows = find(view, Table.class).getItemCount();
			seen = rows + " snapshots";
			return rows == count ? true : null;
		}));
	}

	/**
	 * A click on the row of the view's table.
	 */
	private static Table select(IViewPart view, int row) {
		Table table = find(view, Table.class);
		// setSelection sends no event in SWT, so the Selection event is sent by hand, with the row
		// as its item, for the view's listeners.
		table.setSelection(row);
		Event click = new Event();
		click.item = table.getItem(row);
		table.notifyListeners(SWT.Selection, click);
		return table;
	}
}
