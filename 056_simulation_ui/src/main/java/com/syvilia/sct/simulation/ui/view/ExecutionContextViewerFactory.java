package com.syvilia.sct.simulation.ui.view;

import java.util.Objects;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPartSite;

import com.syvilia.base.types.Direction;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;

/**
 * The execution context as a tree: its visible slots (scopes as composites, events, variables) by name
 * with their values, an event marked while it is raised. Unless read-only, a click on an in event
 * raises it.
 */
public class ExecutionContextViewerFactory {

	/**
	 * A viewer in the parent (grid layout: it fills it); with a site, the viewer is its selection
	 * provider.
	 */
	public static TreeViewer createViewer(Composite parent, boolean readOnly, IWorkbenchPartSite site) {
		// The GridData below assumes the parent has a grid layout.
		TreeViewer viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new SlotContentProvider());
		TreeViewerColumn name = new TreeViewerColumn(viewer, SWT.NONE);
		name.getColumn().setText("Name");
		name.getColumn().setWidth(200);
		name.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ExecutionSlot) element).getName();
			}
		});
		TreeViewerColumn value = new TreeViewerColumn(viewer, SWT.NONE);
		value.getColumn().setText("Value");
		value.getColumn().setWidth(150);
		value.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A composite (a scope) has no value of its own.
				if (element instanceof CompositeSlot) {
					return "";
				}
				// A null value shows as empty text; a raised event with the value 3 shows "raised
				// 3".
				String text = Objects.toString(((ExecutionSlot) element).getValue(), "");
				return element instanceof ExecutionEvent && ((ExecutionEvent) element).isRaised() ? "raised " + text : text;
			}
		});
		if (!readOnly) {
			// Only the item under the pointer counts: a press on empty space, a variable or an out
			// event does nothing.
			viewer.getTree().addListener(SWT.MouseDown, event -> {
				TreeItem item = viewer.getTree().getItem(new Point(event.x, event.y));
				if (item != null && item.getData() instanceof ExecutionEvent
						&& ((ExecutionEvent) item.getData()).getDirection() == Direction.IN) {
					((ExecutionEvent) item.getData()).setRaised(true);
				}
			});
		}
		// With a site, the selected slot becomes the part's selection for other parts.
		if (site != null) {
			site.setSelectionProvider(viewer);
		}
		return viewer;
	}

	private static class SlotContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			// Only a composite input gives rows; any other input, null too, gives an empty tree.
			return getChildren(input);
		}

		@Override
		public Object[] getChildren(Object parent) {
			// A hidden slot is left out together with all the slots below it.
			return parent instanceof CompositeSlot
					? ((CompositeSlot) parent).getSlots().stream().filter(ExecutionSlot::isVisible).toArray()
					: new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return ((ExecutionSlot) element).eContainer();
		}

		@Override
		public boolean hasChildren(Object element) {
			// A composite whose slots are all hidden shows no expand arrow.
			return getChildren(element).length > 0;
		}
	}
}
