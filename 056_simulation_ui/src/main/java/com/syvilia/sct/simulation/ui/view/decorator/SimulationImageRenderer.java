package com.syvilia.sct.simulation.ui.view.decorator;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.simulation.core.util.ResourceUtil;

/**
 * The image of a statechart file's diagram for a state of its simulation, drawn by GMF's renderer (a
 * stand-in that draws the views' bounds and names; it marks no active states).
 */
public class SimulationImageRenderer {

	/**
	 * The diagram as an image of the display, to be disposed by the caller; null if the file has no
	 * diagram.
	 */
	public Image renderImage(IFile file, ExecutionContext context) {
		// The file is loaded by its workspace path, as the other loaders take it.
		Resource resource = ResourceUtil.loadResource(file.getFullPath().toString());
		Diagram diagram = (Diagram) EcoreUtil.getObjectByType(resource.getContents(), NotationPackage.Literals.DIAGRAM);
		if (diagram == null) {
			return null;
		}
		CopyToImageUtil renderer = new CopyToImageUtil();
		// A hidden shell for an edit part made only for drawing; finally disposes it even when
		// drawing fails.
		Shell shell = new Shell(Display.getDefault());
		try {
			byte[] png = renderer.copyToImageByteArray(renderer.createDiagramEditPart(diagram, shell, null), null, 0, 0,
					ImageFileFormat.resolveImageFormat("png"), null, false);
			// The PNG bytes are read back into an image of the default display.
			return new Image(Display.getDefault(), new ByteArrayInputStream(png));
		} catch (CoreException e) {
			// A failed drawing surfaces unchecked, and the shell is still disposed.
			throw new IllegalStateException(e);
		} finally {
			shell.dispose();
		}
	}
}
