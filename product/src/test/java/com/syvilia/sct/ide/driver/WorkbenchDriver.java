package com.syvilia.sct.ide.driver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * A workbench test's user: the bundle that the test adds to the workbench (./ide, see
 * com.syvilia.sct.ide.Ide) runs its driver once the workbench has started. The driver works the UI in
 * {@link #run()}, then this writes "OK" or what failed to the file that the system property
 * {@value #RESULT} names and closes the workbench.
 */
public abstract class WorkbenchDriver implements IStartup {

	/**
	 * Set as a system property by Ide through JAVA_TOOL_OPTIONS.
	 */
	public static final String RESULT = "com.syvilia.sct.ide.driver.result";

	/**
	 * This limit applies to each waitFor, in milliseconds, and sits inside Ide's 300 s for the
	 * whole run.
	 */
	private static final long TIMEOUT = 60_000;

	protected IWorkbench workbench;

	/** What a condition saw last, for the message when it times out. */
	protected static String seen = "";

	@Override
	public void earlyStartup() {
		workbench = PlatformUI.getWorkbench();
		String result = "OK";
		// Throwable is caught so that assertion errors and other errors also end in a result file
		// and a closed workbench, not in Ide's timeout.
		try {
			run();
		} catch (Throwable t) {
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			result = trace.toString();
		}
		try {
			Files.writeString(Path.of(System.getProperty(RESULT)), result);
		} catch (Exception e) {
			// The trace goes to ide.log. Ide then fails on the missing result file with that log.
			e.printStackTrace();
		}
		// The close is queued on the display thread, so it happens after earlyStartup returns,
		// whether or not run() failed.
		workbench.getDisplay().asyncExec(workbench::close);
	}

	/**
	 * Works the UI as a user; a failure is thrown.
	 */
	protected abstract void run() throws Exception;

	/**
	 * Opens the project that the test put into the workspace folder.
	 */
	protected static IProject openProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// create throws for a project that already exists, so each name is opened once per run.
		project.create(null);
		project.open(null);
		return project;
	}

	/**
	 * Run As &gt; the launch shortcut of that label in the context menu of the file in the Project Explorer.
	 */
	protected void runAs(IFile file, String shortcut) throws Exception {
		ui(() -> {
			CommonNavigator explorer = (CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER);
			explorer.selectReveal(new StructuredSelection(file));
			Menu contextMenu = explorer.getCommonViewer().getTree().getMenu();
			Menu runAs = item(contextMenu, "Run As").getMenu();
			item(runAs, shortcut).notifyListeners(SWT.Selection, new Event());
			// item() sent Show to both menus. Hide closes them as a real selection does, inner
			// menu first.
			runAs.notifyListeners(SWT.Hide, new Event());
			contextMenu.notifyListeners(SWT.Hide, new Event());
			return null;
		});
	}

	/**
	 * A click on the tree's item of that text.
	 */
	protected static void click(Tree tree, String text) {
		Rectangle bounds = item(tree.getItems(), text).getBounds();
		Event click = new Event();
		click.button = 1;
		// The click lands 2 px into the item and at its vertical middle. For example, bounds y =
		// 40 and height = 18 give y = 49.
		click.x = bounds.x + 2;
		click.y = bounds.y + bounds.height / 2;
		tree.notifyListeners(SWT.MouseDown, click);
		tree.notifyListeners(SWT.MouseUp, click);
	}

	/**
	 * Expands the tree's top items, as a click on their arrows does.
	 */
	protected static void expand(Tree tree) {
		for (TreeItem item : tree.getItems()) {
			Event expand = new Event();
			expand.item = item;
			// setExpanded sends no Expand event. The event is sent first so that listeners can
			// fill the children.
			tree.notifyListeners(SWT.Expand, expand);
			item.setExpanded(true);
		}
	}

	protected IWorkbenchPage page() {
		return workbench.getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * The first control of the type in the view.
	 */
	protected static <T extends Control> T find(IViewPart view, Class<T> type) {
		// The MPart's widget is the view's outermost control.
		T found = find((Control) view.getSite().getService(MPart.class).getWidget(), type);
		if (found == null) {
			throw new AssertionError("No " + type.getSimpleName() + " in " + view.getTitle());
		}
		return found;
	}

	protected static <T extends Control> T find(Control control, Class<T> type) {
		return find(control, type, found -> true);
	}

	/**
	 * The first control of the type below the control (or itself) that passes the test, or null.
	 */
	protected static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
		if (type.isInstance(control) && test.test(type.cast(control))) {
			return type.cast(control);
		}
		// The search is depth-first and checks a parent before its children, so "first" follows
		// that order. Controls that are not composites have no children.
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			T found = find(child, type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The button of that text (without mnemonic) below the control.
	 */
	protected static Button button(Control control, String text) {
		// Mnemonic ampersands are dropped, so "&Search" matches "Search".
		return find(control, Button.class, button -> text.equals(button.getText().replace("&", "")));
	}

	/**
	 * Runs it on the display thread.
	 */
	protected <T> T ui(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// syncExec blocks this thread until the callable has run. The result or failure is handed
		// back through the references.
		workbench.getDisplay().syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				failure.set(e);
			} catch (AssertionError e) {
				// thrown on here: on the display thread it may end in the workbench's log instead
				failure.set(new Exception(e));
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		// A null result is allowed; waitFor treats it as "not yet".
		return result.get();
	}

	/**
	 * What the condition gives once it is not null, asked until the timeout.
	 */
	protected static <T> T waitFor(String what, Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			T result = condition.call();
			if (result != null) {
				return result;
			}
			// The poll sleeps on the driver's thread. Inside ui() it would block the display for
			// up to 60 s.
			Thread.sleep(100);
		}
		throw new AssertionError("Timed out waiting for " + what + ", seen: " + seen);
	}

	/**
	 * The item of the menu (filled as it is when shown) whose text holds the text.
	 */
	protected static MenuItem item(Menu menu, String text) {
		// Show lets menus that are filled when shown, such as Run As, add their items before they
		// are read.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> texts = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			// The first item whose text contains the given text wins, so a text that several items
			// contain depends on menu order.
			if (item.getText().replace("&", "").contains(text)) {
				return item;
			}
			texts.add(item.getText());
		}
		throw new AssertionError("No menu item '" + text + "' in " + texts);
	}

	/**
	 * The tree item of that text (in the first column), at any depth.
	 */
	protected static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			// The search is depth-first. Null means no item at any depth has that text.
			TreeItem found = text.equals(item.getText()) ? item : item(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Lists the texts depth-first, a parent before its children, for failure messages.
	 */
	protected static List<String> texts(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			texts.add(item.getText());
			texts.addAll(texts(item.getItems()));
		}
		return texts;
	}
}
