package com.syvilia.sct.simulation.snapshots.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

/**
 * The images of the Snapshots view, the files of the bundle's icons folder.
 */
public enum SnapshotImages {

	CAMERA("camera.png"), RESTORE("restore.png"), TREEVIEWER("treeviewer.png");

	private final String file;

	SnapshotImages(String file) {
		this.file = file;
	}

	public ImageDescriptor imageDescriptor() {
		// The leading slash makes the path start at the root of the bundle rather than at the
		// class's package.
		return ImageDescriptor.createFromFile(SnapshotImages.class, "/icons/" + file);
	}

	/**
	 * The image, shared: JFace's resources dispose it with the display.
	 */
	public Image image() {
		return JFaceResources.getResources().create(imageDescriptor());
	}
}
