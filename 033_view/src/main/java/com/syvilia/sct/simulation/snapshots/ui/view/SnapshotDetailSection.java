/*
 * Builds a form section that shows one snapshot either as an expandable tree or as a rendered
 * diagram image scaled to the available space. updateDetails is the single entry point: it records
 * the snapshot and file, disposes the body's old children and rebuilds the chosen view. The two
 * toolbar actions only flip the mode flag and call updateDetails again with the stored values.
 * Tree expansion state is kept per snapshot in a map that survives rebuilds until clear(ISnapshot)
 * drops that entry.
 */
package com.syvilia.sct.simulation.snapshots.ui.view;

import com.syvilia.sct.simulation.snapshots.ISnapshot;
import com.syvilia.sct.simulation.snapshots.ui.SnapshotImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import com.syvilia.sct.simulation.ui.view.ExecutionContextViewerFactory;
import com.syvilia.sct.simulation.ui.view.decorator.SimulationImageRenderer;

public class SnapshotDetailSection {

	private final FormToolkit kit = new FormToolkit(Display.getDefault());

	protected ISnapshot snapshot;

	private Composite parent;
	private Composite body;
	/**
	 * Chooses which view updateDetails builds. It starts in tree mode and only the toolbar actions
	 * change it.
	 */
	private boolean treeOutline = true;
	private IFile file;
	private Label imageLabel;
	/**
	 * Full-size rendered image of the current snapshot. The resize listener scales from it, and it
	 * is replaced and disposed on each image rebuild.
	 */
	private Image image;

	/**
	 * Expanded tree elements keyed by snapshot, so showing a snapshot again in tree mode restores
	 * what the user had expanded.
	 */
	private Map<ISnapshot, List<Object>> expandedElements = new HashMap<>();

	public SnapshotDetailSection(Composite parent) {
		this.parent = parent;
		createSection();
	}

	protected void createSection() {
		kit.setBorderStyle(SWT.BORDER);
		Section section = kit.createSection(parent, ExpandableComposite.TITLE_BAR);
		section.setText("Snapshot Details");

		body = kit.createComposite(section);
		section.setClient(body);
		body.setLayout(new GridLayout(1, false));

		// ToolBar
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		// The toolbar is created on the section rather than the body and placed in the title bar,
		// so clear() never disposes it.
		ToolBar toolbar = toolBarManager.createControl(section);

		Action action1 = new Action("Tree Outline", SnapshotImages.TREEVIEWER.imageDescriptor()) {
			public void run() {
				treeOutline = true;
				// Rebuilds with the stored snapshot and file so the view switches at once. If no
				// snapshot is stored, this just empties the body.
				updateDetails(snapshot, file);
			};
		};
		toolBarManager.add(action1);

		Action action2 = new Action("Image Outline",
				ImageDescriptor.createFromImage(PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_ETOOL_DEF_PERSPECTIVE))) {
			public void run() {
				treeOutline = false;
				updateDetails(snapshot, file);
			};
		};
		toolBarManager.add(action2);
		toolBarManager.update(true);

		section.setTextClient(toolbar);
	}

	public void updateDetails(ISnapshot snapshot, IFile file) {
		this.snapshot = snapshot;
		this.file = file;
		// Old children are disposed before the null check, so passing null leaves the section
		// empty.
		clear();
		if (snapshot == null) {
			return;
		}

		if (treeOutline) {
			createTreeOutline(snapshot);
		} else {
			createImageOutline(snapshot);
		}

		// A layout pass is needed so the newly created child gets sized inside the body.
		body.layout();

	}

	public boolean isDisposed() {
		return body.isDisposed();
	}

	public void clear() {
		// Only widgets are disposed here. The expansion map and the rendered image field are left
		// untouched.
		Control[] children = body.getChildren();
		for (Control control : children) {
			control.dispose();
		}
	}

	public void clear(ISnapshot snapshot) {
		expandedElements.remove(snapshot);
	}

	protected void createImageOutline(ISnapshot snapshot) {
		SimulationImageRenderer renderer = new SimulationImageRenderer();

		imageLabel = new Label(body, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(imageLabel);

		// The listener reads the image field each time it fires, so it scales the image rendered
		// below even though it is registered first.
		imageLabel.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {

				// A new scaled image is allocated at the label's full size on every resize and set
				// on the label. The previous scaled image is disposed once it has been replaced.
				Image scaled = new Image(image.getDevice(), imageLabel.getBounds().width, imageLabel.getBounds().height);
				GC gc = new GC(scaled);
				gc.setAntialias(SWT.ON);
				gc.setInterpolation(SWT.HIGH);
				
				int widthImage = image.getBounds().width;
				int heightImage = image.getBounds().height;
				int widthLabel = imageLabel.getBounds().width;
				int heightLabel = imageLabel.getBounds().height;
				double pictureAspectRatio = (double) widthLabel / heightLabel;
				double imageAspectRatio = (double) widthImage / heightImage;
				// Fits the image inside the label while keeping its aspect ratio. For a 400x300
				// label and an 800x400 image, 1.33 < 2.0, so the height becomes 400 / 2 = 200. For
				// a 300x600 image, 1.33 >= 0.5, so the width becomes 300 * 0.5 = 150.
				if (pictureAspectRatio < imageAspectRatio) {
					heightLabel = (int) (widthLabel / imageAspectRatio);
				} else {
					widthLabel = (int) (heightLabel * imageAspectRatio);
				}
				// Draws the whole source image at the top-left, shrunk or stretched to the fitted
				// size. Any area of the scaled image outside that size is not drawn on.
				gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, widthLabel,
						heightLabel);
				gc.dispose();
				Image previous = imageLabel.getImage();
				imageLabel.setImage(scaled);
				if (previous != null && !previous.isDisposed()) {
					previous.dispose();
				}
			}
		});

		// The old rendered image is disposed only after the new one has been stored in the field.
		Image previousImage = image;
		image = renderer.renderImage(file, snapshot.getSnapshot());
		if (previousImage != null && !previousImage.isDisposed()) {
			previousImage.dispose();
		}
	}

	/**
	 * Releases both the scaled image shown on the label and the full-size rendered image. The
	 * section's widgets are not disposed here.
	 */
	public void dispose() {
		if (imageLabel != null && !imageLabel.isDisposed()) {
			imageLabel.getImage().dispose();
		}
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
	}

	protected void createTreeOutline(ISnapshot snapshot) {
		TreeViewer viewer = ExecutionContextViewerFactory.createViewer(body, true, null);
		viewer.setInput(snapshot.getSnapshot());
		// Restores the expansion saved for this snapshot. The listener below keeps that same list
		// in step as the user expands and collapses nodes.
		viewer.setExpandedElements(getExpandedElements(snapshot).toArray());
		viewer.addTreeListener(new ITreeViewerListener() {

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				getExpandedElements(snapshot).remove(event.getElement());
			}

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				getExpandedElements(snapshot).add(event.getElement());
			}

		});
	}

	/**
	 * Creates and stores an empty list on the first lookup, so the list returned is always the one
	 * held in the map and edits to it persist.
	 */
	protected List<Object> getExpandedElements(ISnapshot snapshot) {
		List<Object> elements = expandedElements.get(snapshot);
		if (elements == null) {
			elements = new ArrayList<Object>();
			expandedElements.put(snapshot, elements);
		}
		return elements;
	}

}
