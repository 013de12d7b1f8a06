/*
 * Stand-in for GMF's image file formats (GMF is not served by Maven Central): a format by its name, as
 * ImageIO names its writers (PNG, JPEG, GIF, BMP).
 */
package org.eclipse.gmf.runtime.diagram.ui.image;

public class ImageFileFormat {

	private final String name;

	private ImageFileFormat(String name) {
		this.name = name;
	}

	/**
	 * The format of the name; whether it can be written shows when an image is written in it.
	 */
	public static ImageFileFormat resolveImageFormat(String name) {
		return new ImageFileFormat(name);
	}

	public String getName() {
		return name;
	}
}
