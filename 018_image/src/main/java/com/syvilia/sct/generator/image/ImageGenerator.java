package com.syvilia.sct.generator.image;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.generator.core.ISGraphGenerator;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.naming.SGraphShortNameProvider;
import com.syvilia.sct.model.sgraph.util.SgraphExtensions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.generator.IFileSystemAccess;

/**
 * Renders and exports {@link Diagram}s as images for state-machine statecharts.
 *
 * <p>
 * The generator writes images into a configurable target project/folder (derived from the generator
 * entry). It supports selecting specific state (by simple or fully qualified name) for images and
 * can export a CSV mapping of short names to fully qualified names and state documentation.
 *
 * <p>
 * Notes and side effects:
 * <ul>
 *   <li>Rendering is performed on the SWT display thread.</li>
 *   <li>Image files and CSV files are created (or overwritten if they exist) inside the target folder.</li>
 *   <li>Temporary SWT {@link Shell}s are created during rendering and properly disposed.</li>
 * </ul>
 *
 */
public class ImageGenerator implements ISGraphGenerator {

	/**
	 * Injected helper for generator library/value lookups (target project/folder, etc.).
	 */
	@Inject
	private ICoreLibraryHelper libraryHelper;

	/**
	 * Injected utility that performs the actual copying/rendering to an image byte array.
	 */
	@Inject
	private CopyToImageUtil renderer;

	/**
	 * Provides short and fully qualified names for model elements (used for naming outputs).
	 */
	@Inject
	protected SGraphShortNameProvider fqNameProvider;

	/**
	 * SGraph-specific domain helper (e.g. to retrieve statechart roots).
	 */
	@Inject
	protected SgraphExtensions sgraphExt;

	/**
	 * Generates image files (and CSV metadata) for the supplied {@link Statechart} according
	 * to the configuration provided by the {@link GeneratorEntry}.
	 *
	 * <p>
	 * Behavior summary:
	 * <ol>
	 *   <li>Reads renderer configuration (format, element name, short naming, documentation flags).</li>
	 *   <li>Resolves the target project/folder and ensures it exists.</li>
	 *   <li>Finds all {@link Diagram} objects contained in the provided statechart resource.</li>
	 *   <li>For each diagram and each configured element name (can be empty, simple name or FQ name),
	 *       renders an image and writes it to the target folder.</li>
	 *   <li>Optionally creates a CSV mapping short IDs to fully-qualified names and a CSV with
	 *       state documentation.</li>
	 * </ol>
	 *
	 * <p>
	 * Filenames use the pattern: <code>&lt;diagramName&gt;_&lt;ElementName or ShortName&gt;_&lt;index&gt;.&lt;format&gt;</code>.
	 * Short names (XMI IDs) are used if {@code shortNaming} is enabled.
	 *
	 * @param statechart the source statechart (must be part of the resource used for rendering)
	 * @param entry the generator entry containing renderer feature parameters (never {@code null})
	 * @param fsa file system access (unused; files are written through the workspace)
	 */
	@Override
	public void generate(Statechart statechart, GeneratorEntry entry, IFileSystemAccess fsa) {

		// The format value is used both to pick the image encoder and as the file extension, so
		// "png" gives files ending in ".png".
		String format = entry.getFeatureParameterValue("Renderer", "format").getStringValue();
		// When the parameter is absent the list is empty, which below leads to one whole-diagram
		// image per diagram.
		String targetElementNames = entry.getFeatureParameterValue("Renderer", "generateByElementName") == null ? ""
				: entry.getFeatureParameterValue("Renderer", "generateByElementName").getStringValue();
		// Short naming and state documentation both default to off when their parameters are not
		// set in the entry.
		boolean useShortNames = entry.getFeatureParameterValue("Renderer", "shortNaming") == null ? false
				: entry.getFeatureParameterValue("Renderer", "shortNaming").getBooleanValue();
		boolean generateStateDoc = entry.getFeatureParameterValue("Renderer", "generateStateDocumentation") == null ? false
				: entry.getFeatureParameterValue("Renderer", "generateStateDocumentation").getBooleanValue();

		String targetProject = libraryHelper.getTargetProjectValue(entry).getStringValue();
		String targetfolder = libraryHelper.getTargetFolderValue(entry).getStringValue();

		// The folder is resolved once and shared by every image and CSV written in this run.
		IFolder targetFolder = createTargetFolder(targetProject, targetfolder);
		
		// The counter runs across all diagrams and element names, so each file in one run gets its
		// own index even when two names resolve to the same label.
		int counter = 0;
		// Insertion order is kept so the mapping CSV lists IDs in the order the images were
		// produced; a repeated ID overwrites its earlier value but keeps its first position.
		Map<String, String> shortNameMap = new LinkedHashMap<>();
		// Only diagrams held directly in the statechart's own resource are collected; each is
		// rendered separately.
		Collection<Diagram> diagrams = EcoreUtil.getObjectsByType(statechart.eResource().getContents(),
				NotationPackage.Literals.DIAGRAM);
		for (Diagram diagram : diagrams) {
			// Splitting "A , B" yields "A" and "B"; splitting an empty string yields one empty
			// name, which renders the whole diagram.
			for (String targetElementName : targetElementNames.split("\\s*,\\s*")) {
				byte[] result = renderImage(diagram, format, targetElementName);
				// A null result means rendering failed or the element was not found, and no file
				// is written for it.
				if (result != null) {
					InputStream source = new ByteArrayInputStream(result);
					// With a blank name and short naming off the label part is left out, giving
					// e.g. "Main_0.png"; otherwise it ends in "_", e.g.
					// "Main_region_StateA_1.png".
					String elementName = targetElementName.isBlank() && !useShortNames ? "" : getFqNameFor(diagram, targetElementName, useShortNames, shortNameMap) + "_";
					IFile file = targetFolder
							.getFile(((NamedElement) diagram.getElement()).getName() + "_" + elementName + (counter++) + "." + format);
					try {
						// The old file is removed first because create fails on an existing
						// resource; the FORCE flag only covers sync with the file system.
						if (file.exists())
							file.delete(true, new NullProgressMonitor());
						file.create(source, IResource.FORCE, new NullProgressMonitor());
					} catch (CoreException e) {
						// A failed write is printed and the loop continues with the next image.
						e.printStackTrace();
					}
				}
			}
		}
		// The mapping file is written only when short naming produced at least one ID.
		if (useShortNames && !shortNameMap.isEmpty()) {
			createMappingCsv(targetFolder, statechart.getName(), shortNameMap);
		}
		if (generateStateDoc) {
			createStateDocumentationCsv(targetFolder, statechart);
		}
	}

	/**
	 * Creates a CSV file that lists all states of the given statechart together
	 * with their documentation strings. The CSV file contains two columns:
	 * "State" and "Documentation". The state names are the fully qualified
	 * names of the states (same format used elsewhere in the generator).
	 *
	 * @param targetFolder target workspace folder where CSV is written (must exist)
	 * @param statechart   statechart whose states will be exported
	 */
	protected void createStateDocumentationCsv(IFolder targetFolder, Statechart statechart) {
		// The whole CSV is built in memory and written as UTF-8 in one create call.
		StringBuilder csv = new StringBuilder();
		csv.append("State,Documentation\n");
		List<State> states = new ArrayList<>();
		// eAllContents walks the tree in depth-first order, so parents come before their nested
		// states in the output.
		TreeIterator<EObject> it = statechart.eAllContents();
		while (it.hasNext()) {
			EObject obj = it.next();
			if (obj instanceof State) {
				states.add((State) obj);
			}
		}
		for (State state : states) {
			// The state column holds the normalized name, e.g. "main_StateA", not the raw
			// qualified name.
			String name = normalizedFullyQualifiedName(state);
			String doc = "";
			if (state.getDocumentation() != null && state.getDocumentation() != null) {
				// Replace ',', '\n' and '"'
				doc = state.getDocumentation().replace(",", "','").replace("\n", "\\n").replace("\"", "\"\"");
			}
			// Both fields are wrapped in double quotes, with inner quotes in the name doubled as
			// CSV requires.
			csv.append("\"").append(name.replace("\"", "\"\"")).append("\",\"").append(doc).append("\"\n");
		}
		// The file name is fixed per statechart, so each run replaces the previous documentation
		// file.
		IFile csvFile = targetFolder.getFile(statechart.getName() + "_state_documentation.csv");
		try {
			InputStream source = new ByteArrayInputStream(csv.toString().getBytes(StandardCharsets.UTF_8));
			// Existing files are deleted first because create does not overwrite.
			if (csvFile.exists())
				csvFile.delete(true, new NullProgressMonitor());
			csvFile.create(source, IResource.FORCE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a CSV file with the mapping between short IDs (used for file names)
	 * and the corresponding normalized fully qualified state names.
	 *
	 * <p>
	 * Format:
	 * <pre>
	 * ID,FullyQualifiedName
	 * _xmiId1,Region_State1
	 * _xmiId2,Region_State2
	 * </pre>
	 *
	 * @param targetFolder  target workspace folder where CSV is written (must exist)
	 * @param statechartName used to compose the output filename
	 * @param map           mapping from XMI ID to fully qualified name
	 */
	protected void createMappingCsv(IFolder targetFolder, String statechartName, Map<String, String> map) {
		StringBuilder csvContent = new StringBuilder();
		csvContent.append("ID,FullyQualifiedName\n");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Keys and values are written unquoted, one pair per line.
			csvContent.append(entry.getKey()).append(",").append(entry.getValue()).append("\n");
		}
		
		// Named after the statechart, e.g. "Light_ID_name_mapping.csv", and replaced on every run.
		IFile csvFile = targetFolder.getFile(statechartName + "_ID_name_mapping.csv");
		try {
			InputStream source = new ByteArrayInputStream(csvContent.toString().getBytes(StandardCharsets.UTF_8));
			if (csvFile.exists())
				csvFile.delete(true, new NullProgressMonitor());
			csvFile.create(source, IResource.FORCE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates (if necessary) and returns the target {@link IFolder} inside the specified project.
	 *
	 * @param targetProject name of the workspace project (must exist in workspace)
	 * @param targetfolder  folder path inside project (can be nested, e.g. "generated/images")
	 * @return existing {@link IFolder} instance (created or reused)
	 */
	protected IFolder createTargetFolder(String targetProject, String targetfolder) {
		// The path may be nested, such as "gen/images"; the project is looked up by name, not
		// created here.
		IFolder targetFolder = ResourcesPlugin.getWorkspace().getRoot().getProject(targetProject).getFolder(new Path(targetfolder));
		if (!targetFolder.exists()) {
			try {
				// The create call is forced and local; a failure is only printed and the handle is
				// still returned.
				targetFolder.create(true, true, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return targetFolder;
	}

	/**
	 * Returns the fully qualified name (FQN) for a target element of the provided
	 * {@link Diagram}. The method creates the diagram edit part, searches for an EditPart
	 * which corresponds to the given element (by simple name or by fully qualified
	 * name) and returns an FQN string.
	 *
	 * <p>
	 * Behavior:
	 * <ul>
	 *   <li>If {@code shortNaming} is true the returned string is the XMI id (short name).</li>
	 *   <li>When a {@code map} is provided, the mapping {@code shortName -> fqName} is registered.</li>
	 * </ul>
	 *
	 * @param diagram diagram to inspect (must not be {@code null})
	 * @param elementName simple element name or fully qualified name
	 * @param shortNaming whether to return the XMI id instead of the FQ name
	 * @param map optional mapping to record (shortname -> fqname)
	 * @return fully qualified name or short name (may be empty, or {@code null} if no XMI id exists)
	 */
	protected String getFqNameFor(Diagram diagram, String elementName, boolean shortNaming, Map<String, String> map) {
		final Display display = Display.getDefault();
		// A one-element array lets the UI-thread lambda hand its result back; it stays "" if
		// nothing is found.
		final String[] fq = { "" };

		// syncExec blocks the caller until the UI thread finishes, so fq[0] is set before the
		// return below.
		display.syncExec(() -> {
			Shell shell = null;
			try {
				// A hidden shell hosts the edit part so figures can be laid out; the finally block
				// disposes it on every path.
				shell = new Shell(display);
				if (diagram == null) {
					return;
				}

				PreferencesHint preferencesHint = PreferencesHint.USE_DEFAULTS;
				// An editing domain is attached to the resource set when none exists, so the edit
				// part can be built.
				TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(diagram);
				if (editingDomain == null) {
					editingDomain = TransactionalEditingDomain.Factory.INSTANCE
							.createEditingDomain(diagram.eResource().getResourceSet());
				}

				DiagramEditPart diagramEditPart = renderer.createDiagramEditPart(diagram, shell, preferencesHint);

				if (diagramEditPart == null) {
					System.err.println("[ERROR] DiagramEditPart is null! Rendering cannot proceed.");
					return;
				}

				// Refresh builds the child edit parts and validate lays out figures; the name
				// search below needs the children.
				diagramEditPart.refresh();
				diagramEditPart.getFigure().validate();

				// A blank name leaves the result as "", so the caller gets no label part.
				if (!elementName.isBlank()) {
					EditPart targetEditPart = findEditPartByName(diagramEditPart, elementName);
					Object model = targetEditPart.getModel();
					if (model instanceof Node) {
						Node node = (Node) model;
						EObject element = node.getElement();
						String xmiId = null;
						String fqName = null;
						// Only states and regions get a qualified name; other elements leave
						// fqName null.
						if (element instanceof State || element instanceof Region) {
							fqName = normalizedFullyQualifiedName(element);
						}
						// In short-naming mode the XMI id becomes the label, and it is recorded in
						// the map only when a qualified name exists for it.
						if (shortNaming && element instanceof NamedElement) {
							NamedElement named = (NamedElement) element;
							xmiId = getXmiId(named);
							fq[0] = xmiId;
							if (map != null && fqName != null) {
								map.put(xmiId, fqName);
							}
						} else if (fqName != null) {
							fq[0] = fqName;
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if (shell != null && !shell.isDisposed()) {
					shell.dispose();
				}
			}
		});
		// Returns "" when the diagram or element is missing, or the XMI id, which may be null when
		// the resource holds no ids.
		return fq[0];
	}

	/**
	 * Convenience overload that returns only the fully qualified name without creating a mapping.
	 *
	 * @param diagram diagram to search
	 * @param elementName target element name (simple or fully qualified)
	 * @param shortNaming whether to return short name (XMI id)
	 * @return fully qualified name or short name
	 */
	protected String getFqNameFor(Diagram diagram, String elementName, boolean shortNaming) {
		// Passing null skips recording into the mapping.
		return getFqNameFor(diagram, elementName, shortNaming, null);
	}

	/**
	 * Returns the XMI id for an EObject or {@code null} if no XMLResource is available.
	 *
	 * @param eObject model element to inspect
	 * @return XMI id string or {@code null}
	 */
	protected String getXmiId(EObject eObject) {
		Resource resource = eObject.eResource();
		// Only XML-based resources carry ids; any other resource type yields null.
		if (resource instanceof XMLResource) {
			XMLResource xmlResource = (XMLResource) resource;
			return xmlResource.getID(eObject);
		}
		return null;
	}

	/**
	 * Renders the given {@link Diagram} into a byte array of the requested image format.
	 *
	 * <p>
	 * If {@code targetElementName} is blank the entire diagram is rendered. Otherwise only the
	 * selected element EditPart is exported. If rendering fails or the element cannot be found,
	 * {@code null} is returned.
	 *
	 * @param diagram diagram to render (must not be {@code null})
	 * @param format image format name (e.g. "PNG", "JPEG"); if {@code null} or empty defaults to "PNG"
	 * @param targetElementName empty string for entire diagram or element name/FQ name to render
	 * @return byte array containing the image data or {@code null} on error / not found
	 */
	public byte[] renderImage(Diagram diagram, String format, String targetElementName) {
		// A null or empty format falls back to "PNG".
		String imageFormat = (format != null && !format.isEmpty()) ? format : "PNG";
		final Display display = Display.getDefault();
		final byte[][] resultHolder = new byte[1][];

		// All SWT and GEF work must run on the display thread; syncExec waits until the image
		// bytes are set.
		display.syncExec(() -> {
			Shell shell = null;
			try {
				// The shell is disposed in the finally block whether rendering succeeds, returns
				// early or throws.
				shell = new Shell(display);
				if (diagram == null) {
					System.err.println("[ERROR] Diagram is null! Cannot render image.");
					return;
				}

				PreferencesHint preferencesHint = PreferencesHint.USE_DEFAULTS;
				TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(diagram);
				if (editingDomain == null) {
					editingDomain = TransactionalEditingDomain.Factory.INSTANCE
							.createEditingDomain(diagram.eResource().getResourceSet());
				}

				DiagramEditPart diagramEditPart = renderer.createDiagramEditPart(diagram, shell, preferencesHint);

				// Without an edit part nothing can be drawn, so the result stays null.
				if (diagramEditPart == null) {
					System.err.println("[ERROR] DiagramEditPart is null! Rendering cannot proceed.");
					return;
				}

				// Figures must be laid out before copying, or the image bounds would not reflect
				// the diagram.
				diagramEditPart.refresh();
				diagramEditPart.getFigure().validate();

				ImageFileFormat imgFormat;
				// The name is upper-cased, so "png" and "PNG" resolve the same way.
				imgFormat = ImageFileFormat.resolveImageFormat(imageFormat.toUpperCase());

				if (!targetElementName.isBlank()) {
					// The first match in depth-first order is taken when several elements share a
					// simple name.
					EditPart targetEditPart = findEditPartByName(diagramEditPart, targetElementName);
					if (targetEditPart == null) {
						System.err.println("[WARNING] Could not find an EditPart representing state '" + targetElementName
								+ "' in diagram: '" + ((NamedElement) diagram.getElement()).getName() + "'");
						return;
					}
					List<EditPart> partsToRender = Collections.singletonList(targetEditPart);
					// Passing -1 for both sizes leaves the image size to the figure bounds; the
					// single-part list limits the image to that element.
					resultHolder[0] = renderer.copyToImageByteArray(diagramEditPart, partsToRender, -1, -1, imgFormat,
							new NullProgressMonitor(), false);
				} else {
					// A null part list renders the whole diagram.
					resultHolder[0] = renderer.copyToImageByteArray(diagramEditPart, null, -1, -1, imgFormat,
							new NullProgressMonitor(), false);
				}

				if (resultHolder[0] == null) {
					System.err.println("[ERROR] copyToImageByteArray returned null!");
				}

			} catch (Throwable t) {
				// Any throwable is caught so one failing diagram does not abort the caller's loop;
				// the result is then null.
				System.err.println("[ERROR] Exception during renderImage: " + t.getMessage());
				t.printStackTrace();
			} finally {
				if (shell != null && !shell.isDisposed()) {
					shell.dispose();
				}
			}
		});

		// This warning also covers the cases where a cause was already printed inside the lambda.
		if (resultHolder[0] == null) {
			System.err.println("[WARNING] Final result is null, image generation failed with diagram '" + ((NamedElement) diagram.getElement()).getName() + "'");
		}

		return resultHolder[0];
	}
	
	/**
	 * Recursively searches the edit part tree for a part whose semantic element matches the
	 * given simple name or normalized fully qualified name.
	 */
	private EditPart findEditPartByName(EditPart root, String targetName) {
		// Only graphical parts carry a semantic element; other parts are skipped but their
		// children are still searched.
		if (root instanceof IGraphicalEditPart) {
			IGraphicalEditPart graphicalEditPart = (IGraphicalEditPart) root;
			EObject element = graphicalEditPart.resolveSemanticElement();
			if (element != null) {
				// The name is read reflectively so any element type with a "name" feature can
				// match a simple name.
				EStructuralFeature nameFeature = element.eClass().getEStructuralFeature("name");
				if (nameFeature != null) {
					Object nameValue = element.eGet(nameFeature);
					if (targetName.equals(nameValue)) {
						return root;
					}
					// States and regions can also match by normalized name, e.g. "main_StateA",
					// the same form used in file names.
					if (element instanceof State) {
						String fqName = normalizedFullyQualifiedName((State)element);
						if(fqName.equals(targetName)) {
							return root;
						}
					} else if (element instanceof Region) {
						String fqName = normalizedFullyQualifiedName((Region)element);
						if(fqName.equals(targetName)) {
							return root;
						}
					}
				}
			}
		}
		// Children are searched in order and the first hit ends the search.
		for (Object child : root.getChildren()) {
			if (child instanceof EditPart) {
				EditPart result = findEditPartByName((EditPart) child, targetName);
				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}
	/**
	 * Returns a normalized fully-qualified name for a model element.
	 *
	 * <p>
	 * The returned name is created by the {@link SGraphShortNameProvider} and then processed
	 * to remove the common statechart root prefix and replace '.' separators with '_' so it
	 * can be used in filenames.
	 *
	 * @param eObject model element (must be a state centric element)
	 * @return sanitized fully qualified name suitable for filenames
	 */
	protected String normalizedFullyQualifiedName(EObject eObject) {
		// Everything up to and including the statechart name and its dot is stripped, then dots
		// become underscores: "Light.main.On" with statechart "Light" gives "main_On".
		return fqNameProvider.getFullyQualifiedName(eObject).toString()
				.replaceAll(".*" + ((NamedElement) sgraphExt.getStatechart(eObject)).getName() + "\\.", "")
				.replaceAll("\\.", "_");
	}

}
