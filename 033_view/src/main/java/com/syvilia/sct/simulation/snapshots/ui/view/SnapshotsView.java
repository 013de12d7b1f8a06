/*
 * Shows the simulation snapshots stored for the file open in the active editor as an Eclipse view,
 * and offers take, restore, rename and remove through toolbar actions, keys and in-place editing.
 * Workbench part events feed reloadInput(part), which updates `file` when a different file editor
 * becomes active, switches to a debug target whose statechart has a resource whose last path
 * segment matches, and queues a table refresh on the UI thread. Snapshots are read and written
 * only through the injected ISnapshotService, keyed by `file`. After each refresh or selection
 * change, refreshActionEnabled recomputes the action states and the detail section from the
 * selection, the debug target and the table input.
 */
package com.syvilia.sct.simulation.snapshots.ui.view;

import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.syvilia.sct.simulation.snapshots.ISnapshot;
import com.syvilia.sct.simulation.snapshots.ISnapshotService;
import com.syvilia.sct.simulation.snapshots.SnapshotModule;
import com.syvilia.sct.simulation.snapshots.ui.SnapshotImages;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.simulation.ui.view.AbstractDebugTargetView;

public class SnapshotsView extends AbstractDebugTargetView implements IPartListener {

	public static final String ID = "org.syvilia.sct.simulation.snapshots.ui.snapshotsview";

	/**
	 * Medium date and medium time in the default locale, shared by every timestamp cell.
	 */
	private static final DateFormat FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

	/**
	 * Used both as a table column weight and as a sash weight, so with both set to 1 the columns
	 * split the width evenly and the table and detail section split the height evenly.
	 */
	private static final int SNAPSHOT_COL_WEIGHT = 1;

	private static final int TIMESTAMP_COL_WEIGHT = 1;

	private TableViewer tableViewer;

	private IAction snapShotAction;
	private IAction loadAction;
	private IAction remove;
	private IAction removeAll;

	@Inject
	private ISnapshotService snapshotService;

	private SnapshotDetailSection details;

	/**
	 * File whose snapshots are listed; null until an editor with a file input is seen, and reset
	 * to null when that editor closes.
	 */
	protected IFile file;

	public SnapshotsView() {
		// Injection must come before synchWithEditor, because the refresh it queues reads
		// snapshotService.
		Guice.createInjector(new SnapshotModule()).injectMembers(this);
		synchWithEditor();
		// The listener goes on the page that is active at construction time, and dispose removes
		// it from the page that is active then.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(this);
	}

	private void synchWithEditor() {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor != null) {
			partActivated(editor);
		}
	}

	@Override
	public void dispose() {
		// details is still null if createPartControl never ran.
		if (details != null && !details.isDisposed())
			details.dispose();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().removePartListener(this);
		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		SashForm sashForm = new SashForm(container, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setSashWidth(5);
		sashForm.setBackground(ColorConstants.white);
		sashForm.setLayout(new FillLayout());

		Composite composite = new Composite(sashForm, SWT.NONE);
		composite.setLayout(new FillLayout());
		createTableViewer(composite);

		details = new SnapshotDetailSection(sashForm);

		// Two weights, one per sash child: the table composite first, then the detail section.
		sashForm.setWeights(new int[] { SNAPSHOT_COL_WEIGHT, TIMESTAMP_COL_WEIGHT });

		hookActions();
		// Called after hookActions so that the target match made here has the actions available
		// when refreshes run.
		synchronizeWithDebugTarget();
	}

	protected void createTableViewer(Composite composite) {
		Composite comp = new Composite(composite, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		TableColumnLayout layout = new TableColumnLayout();
		comp.setLayout(layout);
		// SWT.MULTI lets RemoveSnapshotAction delete several rows at once; LoadSnapshotAction uses
		// only the first selected row.
		tableViewer = new TableViewer(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.setContentProvider(new ArrayContentProvider());
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableViewerColumn snapshotColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		snapshotColumn.getColumn().setText("Snapshot");
		snapshotColumn.getColumn().setResizable(true);
		snapshotColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ISnapshot) element).getLabel();
			}

			@Override
			public Image getImage(Object element) {
				return SnapshotImages.CAMERA.image();
			}
		});
		snapshotColumn.setEditingSupport(new LabelEditingSupport(tableViewer, snapshotColumn));

		TableViewerColumn timestampColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		timestampColumn.getColumn().setText("Timestamp");
		timestampColumn.getColumn().setResizable(false);
		timestampColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FORMAT.format(((ISnapshot) element).getTimestamp());
			}
		});

		layout.setColumnData(snapshotColumn.getColumn(), new ColumnWeightData(SNAPSHOT_COL_WEIGHT));
		layout.setColumnData(timestampColumn.getColumn(), new ColumnWeightData(TIMESTAMP_COL_WEIGHT));

		tableViewer.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The keys call run directly, so they act whatever the toolbar's enabled state is;
				// Delete with an empty selection deletes nothing, because the remove loop finds no
				// elements.
				if (e.keyCode == SWT.DEL)
					remove.run();
				else if (e.keyCode == SWT.CR)
					loadAction.run();
			}
		});

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting a row enables load and remove and shows that snapshot in the detail
				// section.
				refreshActionEnabled();
			}
		});
	}

	@Override
	public void handleDebugEvent(DebugEvent debugEvent) {
		// The event source is cast to IDebugTarget without a check, so only events from debug
		// targets may reach here.
		changeTarget((IDebugTarget) debugEvent.getSource());
		reloadInput();
	}

	protected void hookActions() {
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
		snapShotAction = new TakeSnapshotAction();
		// All four actions start disabled; refreshActionEnabled enables them after the first
		// queued refresh runs.
		snapShotAction.setEnabled(false);
		loadAction = new LoadSnapshotAction();
		loadAction.setEnabled(false);
		remove = new RemoveSnapshotAction();
		remove.setEnabled(false);
		removeAll = new RemoveAllSnapshotAction();
		removeAll.setEnabled(false);

		Lists.newArrayList(snapShotAction, loadAction, remove, removeAll)
				.forEach(action -> mgr.add(action));

		getViewSite().getActionBars().getToolBarManager(). update(true);
	}

	@Override
	protected void activeTargetChanged(IDebugTarget target) {
		reloadInput();
	}

	@Override
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}

	/**
	 * Only a non-null file that differs from the current one changes anything. For example, moving
	 * from editor A to editor B switches `file` to B's file, re-matches the target and reloads;
	 * activating a non-editor view gives null and keeps the list; reactivating A again changes
	 * nothing.
	 */
	protected void reloadInput(IWorkbenchPart part) {
		IFile activeFile = getEditorFile(part);
		if (activeFile == null)
			return;
		if (file == null || !file.equals(activeFile)) {
			file = activeFile;
			synchronizeWithDebugTarget();
			reloadInput();
		}
	}

	protected IFile getEditorFile(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			IEditorInput editorInput = ((IEditorPart) part).getEditorInput();
			if (editorInput instanceof IFileEditorInput) {
				return ((IFileEditorInput) editorInput).getFile();
			}
		} else if (part == this) {
			return file;
		}
		return null;
	}

	public void reloadInput() {
		// Queued with asyncExec, so the table changes on the UI thread after the current event
		// finishes; the runnable checks disposal because the view may close before it runs.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!tableViewer.getControl().isDisposed()) {
					if (file != null) {
						List<ISnapshot> snapshots = snapshotService.getSnapshots(file);
						tableViewer.setInput(snapshots);
					}
					else {
						// With no file the table is emptied instead of being asked for snapshots.
						tableViewer.setInput(null);
					}
				}
				refreshActionEnabled();
				// The detail section is cleared after every reload, so it never shows a snapshot
				// the new list may no longer hold.
				if (details != null && !details.isDisposed())
					details.clear();
			}
		});
	}

	/**
	 * Lets every snapshot label be edited in place. setValue writes the text straight onto the
	 * snapshot object and refreshes the viewer; it makes no call to snapshotService.
	 */
	private final class LabelEditingSupport extends EditingSupport {
		private final TableViewerColumn column;

		private LabelEditingSupport(ColumnViewer viewer, TableViewerColumn column) {
			super(viewer);
			this.column = column;
		}

		@Override
		protected void setValue(Object element, Object value) {
			((ISnapshot) element).setLabel((String) value);
			getViewer().refresh();
		}

		@Override
		protected Object getValue(Object element) {
			return ((ISnapshot) element).getLabel();
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return new TextCellEditor(column.getColumn().getParent());
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}
	}

	public class TakeSnapshotAction extends Action {
		public TakeSnapshotAction() {
			super("Take Snapshot");
			setToolTipText("Take Snapshot");
			setImageDescriptor(SnapshotImages.CAMERA.imageDescriptor());
		}

		@Override
		public void run() {
			// Re-matching first makes the snapshot come from a target whose statechart matches
			// `file`; if no launch matches, the previous debugTarget is kept.
			synchronizeWithDebugTarget();
			snapshotService.takeSnapshot(debugTarget);
			reloadInput();
		}
	}

	public class LoadSnapshotAction extends Action {
		public LoadSnapshotAction() {
			super("Restore Snapshot");
			setToolTipText("Restore Snapshot");
			ImageDescriptor descriptor = SnapshotImages.RESTORE.imageDescriptor();
			setImageDescriptor(descriptor);
		}

		@Override
		public void run() {
			ISelection selection = tableViewer.getSelection();
			if (selection instanceof StructuredSelection) {
				// Only the first selected snapshot is restored, even when several rows are
				// selected.
				ISnapshot snapshot = (ISnapshot) ((StructuredSelection) selection).getFirstElement();
				snapshotService.restoreSnapshot(snapshot);
			}
		}
	}

	public class RemoveSnapshotAction extends Action {
		public RemoveSnapshotAction() {
			super("Remove Snapshot");
			setToolTipText("Remove Snapshot");
			ImageDescriptor descriptor = ImageDescriptor.createFromImage(
					PlatformUI.getWorkbench().getSharedImages().getImage("IMG_ETOOL_DELETE"));
			setImageDescriptor(descriptor);
		}

		@Override
		public void run() {
			ISelection selection = tableViewer.getSelection();
			if (selection instanceof StructuredSelection) {
				// Each selected snapshot is deleted, cleared from the detail section, and followed
				// by its own queued reload; each reload fetches the list from the service again.
				Iterator iterator = ((StructuredSelection) selection).iterator();
				while (iterator.hasNext()) {
					ISnapshot next = (ISnapshot) iterator.next();
					snapshotService.deleteSnapshot(next);
					if (details != null && !details.isDisposed())
						details.clear(next);
					reloadInput();
				}
			}
		}
	}

	public class RemoveAllSnapshotAction extends Action {
		public RemoveAllSnapshotAction() {
			super("Remove All Snapshots");
			setToolTipText("Remove All Snapshots");
			ImageDescriptor descriptor = ImageDescriptor.createFromImage(
					PlatformUI.getWorkbench().getSharedImages().getImage("IMG_ELCL_REMOVEALL"));
			setImageDescriptor(descriptor);
		}

		@Override
		public void run() {
			// Deletes every snapshot the service holds for `file`, not only the rows shown or
			// selected.
			List<ISnapshot> snapshots = snapshotService.getSnapshots(file);
			for (ISnapshot snap : snapshots) {
				snapshotService.deleteSnapshot(snap);
				if (details != null && !details.isDisposed())
					details.clear(snap);
			}
			reloadInput();
		}
	}

	public void refreshActionEnabled() {
		ISelection selection = tableViewer.getSelection();
		// && binds tighter than ||, so this reads as: no selection, or a structured selection that
		// is empty.
		if (selection == null || selection instanceof StructuredSelection
				&& ((StructuredSelection) selection).isEmpty()) {
			loadAction.setEnabled(false);
			remove.setEnabled(false);
		} else if (selection instanceof StructuredSelection) {
			loadAction.setEnabled(true);
			remove.setEnabled(true);
			// With several rows selected, the detail section shows only the first one, together
			// with the current file.
			ISnapshot snapshot = (ISnapshot) ((StructuredSelection) selection).getFirstElement();
			if (details != null && !details.isDisposed())
				details.updateDetails(snapshot, this.file);
		}
		// Taking a snapshot needs a live target: enabled only when one is set and not terminated.
		if (debugTarget != null && !debugTarget.isTerminated()) {
			snapShotAction.setEnabled(true);
		} else {
			snapShotAction.setEnabled(false);
		}
		// A null input leaves removeAll in whatever state it already had; a list disables it when
		// empty.
		if (tableViewer.getInput() != null) {
			List<ISnapshot> snapshots = (List<ISnapshot>) tableViewer.getInput();
			removeAll.setEnabled(!snapshots.isEmpty());
		}
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		reloadInput(part);
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		reloadInput(part);
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// Only closing the editor of the listed file clears the view; closing any other part is
		// ignored.
		IFile editorFile = getEditorFile(part);
		if (file != null && file.equals(editorFile)) {
			file = null;
			reloadInput();
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		// NOTHING TO DO
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		// NOTHING TO DO
	}

	// Switches to a debug target whose statechart belongs to the current file
	// if there is no target or the current one belongs to another resource.
	protected void synchronizeWithDebugTarget() {
		if (debugTarget != null) {
			// A target that does not adapt to a Statechart is kept as it is, without searching the
			// launches.
			EObject adapter = (EObject) debugTarget.getAdapter(EObject.class);
			if (adapter instanceof Statechart) {
				Statechart statechart = (Statechart) adapter;
				if (notSameResource(statechart)) {
					reloadDebugTargetFromResource();
				}
			}
		} else {
			reloadDebugTargetFromResource();
		}
	}

	protected void reloadDebugTargetFromResource() {
		// Scans every target of every launch without stopping at a match, so when several match,
		// the last one in launch order becomes the target.
		for (ILaunch iLaunch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			for (IDebugTarget targetToLoad : iLaunch.getDebugTargets()) {
				EObject adaptable = (EObject) targetToLoad.getAdapter(EObject.class);
				if (adaptable instanceof Statechart) {
					Statechart statechart = (Statechart) adaptable;
					if (hasSameResource(statechart)) {
						changeTarget(targetToLoad);
					}
				}
			}
		}
	}

	protected boolean hasSameResource(Statechart statechart) {
		// Eclipse's Assert throws AssertionFailedException here if the statechart has no resource
		// or its resource has no URI.
		Assert.isNotNull(statechart);
		Assert.isNotNull(statechart.eResource());
		Assert.isNotNull(statechart.eResource().getURI());
		// Matches by the last path segment only, so two statechart files with the same name in
		// different folders count as the same resource. Without a file (no statechart editor was
		// active yet) no statechart matches.
		return file != null && statechart.eResource().getURI().lastSegment().equals(file.getFullPath().lastSegment());
	}

	protected boolean notSameResource(Statechart statechart) {
		return !hasSameResource(statechart);
	}

}
