package com.syvilia.sct.uml2.transformation.ui.driver;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.ide.driver.WorkbenchDriver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * TransformStatechartIT's user (see {@link WorkbenchDriver}): it opens the project "uml"
 * that the test put into the workspace folder, runs Transform UML state machine from the context menu of
 * machines.uml in the Project Explorer, checks Lamp of the two state machines in the dialog, confirms it
 * and the message that follows. Then machines.uml_Lamp.ysc (and no file of Door) is in the project and
 * in the Project Explorer, loads as the statechart Lamp with its diagram, and the Console view shows the
 * console "com.syvilia.sct.uml2" with the transformation's warning.
 */
public class TransformStatechartDriver extends WorkbenchDriver {

	@Override
	protected void run() throws Exception {
		IProject project = openProject("uml");
		IFile uml = project.getFile("machines.uml");

		CommonNavigator explorer = ui(() -> (CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER));
		ui(() -> {
			// The file is selected so that the context menu's command acts on machines.uml.
			explorer.selectReveal(new StructuredSelection(uml));
			Menu contextMenu = explorer.getCommonViewer().getTree().getMenu();
			MenuItem transform = item(contextMenu, "Transform UML state machine");
			// the command waits in its dialogs for the user, whom the driver plays below
			workbench.getDisplay().asyncExec(() -> {
				transform.notifyListeners(SWT.Selection, new Event());
				contextMenu.notifyListeners(SWT.Hide, new Event());
			});
			return null;
		});
		// The dialog of the state machines has an empty title.
		Shell machines = waitFor("the dialog of the state machines", () -> ui(() -> dialog(ListSelectionDialog.class, "")));
		ui(() -> {
			Table table = find(machines, Table.class);
			List<String> items = new ArrayList<>();
			for (TableItem item : table.getItems()) {
				items.add(item.getText());
			}
			// Door comes first, so row 1 is Lamp.
			if (!List.of("State Machine Door", "State Machine Lamp").equals(items)) {
				throw new AssertionError("State machines to pick: " + items);
			}
			table.getItem(1).setChecked(true);
			button(machines, "OK").notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// The confirmation is the MessageDialog titled "Ui".
		Shell done = waitFor("the message Transformed", () -> ui(() -> dialog(MessageDialog.class, "Ui")));
		ui(() -> {
			button(done, "OK").notifyListeners(SWT.Selection, new Event());
			return null;
		});

		waitFor("machines.uml_Lamp.ysc in the Project Explorer", () -> ui(() -> {
			List<String> items = texts(explorer.getCommonViewer().getTree().getItems());
			seen = items.toString();
			return items.contains("machines.uml_Lamp.ysc") ? true : null;
		}));
		List<String> files = new ArrayList<>();
		for (IResource member : project.members()) {
			files.add(member.getName());
		}
		// List.equals compares in order, and the list must have no file for Door.
		if (!List.of(".project", "machines.uml", "machines.uml_Lamp.ysc").equals(files)) {
			throw new AssertionError("Files of the project: " + files);
		}

		// A new resource set loads the file from the workspace rather than from anything already
		// open.
		Resource resource = new ResourceSetImpl().getResource(URI.createPlatformResourceURI("/uml/machines.uml_Lamp.ysc", true), true);
		// The statechart is the first root of the file, and its diagram is the second.
		Statechart statechart = (Statechart) resource.getContents().get(0);
		Diagram diagram = (Diagram) resource.getContents().get(1);
		List<String> loaded = new ArrayList<>();
		for (Vertex vertex : statechart.getRegions().get(0).getVertices()) {
			// Entry and Exit have no name, so they show as "Entry null" and "Exit null".
			loaded.add(vertex.eClass().getName() + " " + vertex.getName());
		}
		loaded.add("diagram of " + ((Statechart) diagram.getElement()).getName() + ": " + views(diagram));
		// The form of views: the diagram's type, then its one child at x 10, y 10, 200 wide and
		// 400 high, with two children that have no bounds.
		if (!List.of("Entry null", "State Off", "State On", "Exit null", "diagram of Lamp: org.syvilia.sct.ui.editor.editor.StatechartDiagramEditor"
				+ " [StatechartText 10,10 200x400 [StatechartName, StatechartTextExpression]]").equals(loaded)) {
			throw new AssertionError("Lamp: " + loaded);
		}

		waitFor("the transformation's warning in the Console view", () -> ui(() -> {
			IConsoleView view = (IConsoleView) page().findView(IConsoleConstants.ID_CONSOLE_VIEW);
			IConsole console = view == null ? null : view.getConsole();
			seen = console == null ? "no console shown" : console.getName() + ": " + ((TextConsole) console).getDocument().get();
			return seen.startsWith("com.syvilia.sct.uml2: ") && seen.contains("Warning: uml2:PseudoState of kind 'Terminal' is not transformed!")
					? true : null;
		}));
	}

	/**
	 * The open dialog of the type with the title.
	 */
	private Shell dialog(Class<?> type, String title) {
		List<String> titles = new ArrayList<>();
		for (Shell shell : workbench.getDisplay().getShells()) {
			// JFace dialogs keep themselves as their shell's data, which is how the dialog's type
			// is matched.
			if (type.isInstance(shell.getData()) && title.equals(shell.getText())) {
				return shell;
			}
			// Titles and data of the open shells are kept for the failure message.
			titles.add(shell.getText() + " (" + shell.getData() + ")");
		}
		seen = "shells " + titles;
		return null;
	}

	/**
	 * The view's type and its bounds, if any, with its children's.
	 */
	private static String views(View view) {
		String text = view.getType();
		if (view instanceof Node && ((Node) view).getLayoutConstraint() instanceof Bounds) {
			Bounds bounds = (Bounds) ((Node) view).getLayoutConstraint();
			text += " " + bounds.getX() + "," + bounds.getY() + " " + bounds.getWidth() + "x" + bounds.getHeight();
		}
		List<String> children = new ArrayList<>();
		for (Object child : view.getChildren()) {
			children.add(views((View) child));
		}
		// For example, "StatechartText 10,10 200x400 [StatechartName, StatechartTextExpression]";
		// a leaf adds no brackets.
		return children.isEmpty() ? text : text + " " + children;
	}
}
