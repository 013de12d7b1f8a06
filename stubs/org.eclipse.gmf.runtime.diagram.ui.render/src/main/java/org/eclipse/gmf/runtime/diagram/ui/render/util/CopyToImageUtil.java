/*
 * Stand-in for GMF's CopyToImageUtil (GMF is not served by Maven Central), a plain renderer: it draws
 * each notation view that has bounds as a rectangle with the name of its element, with java.awt into
 * an image in memory (no display needed), and writes it with ImageIO. A view's bounds are relative to
 * the views that hold it; a width or height left to the figure (-1) is drawn as DEFAULT_SIZE.
 */
package org.eclipse.gmf.runtime.diagram.ui.render.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.swt.widgets.Shell;

public class CopyToImageUtil {

	/** The width or height of a view whose bounds leave it to the figure. */
	protected static final int DEFAULT_SIZE = 20;

	private record Figure(Rectangle bounds, String name) {
	}

	/**
	 * The diagram's edit part with the edit parts of its views. The stand-in has no viewer: the shell and
	 * the preferences are not used.
	 */
	public DiagramEditPart createDiagramEditPart(Diagram diagram, Shell shell, PreferencesHint preferencesHint) {
		DiagramEditPart diagramEditPart = new DiagramEditPart(diagram);
		diagramEditPart.refresh();
		return diagramEditPart;
	}

	/**
	 * The image of the edit parts (the diagram's if null) and their children in the format, as large as
	 * their views extend. The stand-in draws them at full size (no maximum width or height) and without
	 * margins.
	 *
	 * @throws CoreException
	 *             if ImageIO writes no images of the format
	 */
	public byte[] copyToImageByteArray(DiagramEditPart diagramEP, List<?> editParts, int maxWidth, int maxHeight,
			ImageFileFormat format, IProgressMonitor monitor, boolean useMargins) throws CoreException {
		List<Figure> figures = new ArrayList<>();
		for (Object part : editParts == null ? diagramEP.getChildren() : editParts) {
			collect((EditPart) part, figures);
		}
		Rectangle extent = figures.isEmpty() ? new Rectangle() : figures.get(0).bounds();
		for (Figure figure : figures) {
			extent = extent.union(figure.bounds());
		}
		BufferedImage image = new BufferedImage(Math.max(1, extent.width), Math.max(1, extent.height), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.translate(-extent.x, -extent.y);
		graphics.setColor(Color.BLACK);
		for (Figure figure : figures) {
			Rectangle bounds = figure.bounds();
			graphics.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			if (figure.name() != null) {
				Graphics2D label = (Graphics2D) graphics.create();
				label.clip(bounds);
				label.drawString(figure.name(), bounds.x + 4, bounds.y + 2 + label.getFontMetrics().getAscent());
				label.dispose();
			}
		}
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(image, format.getName(), out)) {
				throw new CoreException(Status.error("ImageIO writes no " + format.getName() + " images"));
			}
		} catch (IOException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
		return out.toByteArray();
	}

	/**
	 * Adds the figures of the part's view, if it has bounds, and of its children's.
	 */
	private void collect(EditPart part, List<Figure> figures) {
		// Only nodes are drawn here; GMF also draws the diagram's edges.
		if (part.getModel() instanceof Node node && node.getLayoutConstraint() instanceof Bounds bounds) {
			Rectangle rectangle = new Rectangle(bounds.getX(), bounds.getY(), bounds.getWidth() < 0 ? DEFAULT_SIZE : bounds.getWidth(),
					bounds.getHeight() < 0 ? DEFAULT_SIZE : bounds.getHeight());
			for (EObject container = node.eContainer(); container instanceof Node; container = container.eContainer()) {
				if (((Node) container).getLayoutConstraint() instanceof Location location) {
					rectangle.translate(location.getX(), location.getY());
				}
			}
			figures.add(new Figure(rectangle, getName(node.getElement())));
		}
		for (EditPart child : part.getChildren()) {
			collect(child, figures);
		}
	}

	private String getName(EObject element) {
		EStructuralFeature name = element == null ? null : element.eClass().getEStructuralFeature("name");
		return name == null ? null : (String) element.eGet(name);
	}
}
