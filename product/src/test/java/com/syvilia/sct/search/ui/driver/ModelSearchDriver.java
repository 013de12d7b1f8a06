package com.syvilia.sct.search.ui.driver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonNavigator;

import com.syvilia.sct.ide.driver.WorkbenchDriver;

/**
 * ModelSearchIT's user. In the project "machines" (Lamp.sct and Fan.sct, both with the states Off and On and
 * the variable count) it searches with the Search dialog's page Model Search: "O*" among States/Regions of the
 * project selected in the Project Explorer, then opens Lamp's Off with a double click in the result; "Dim*",
 * which nothing matches, in the workspace; "count" among Declarations, and "Find References" in the context
 * menu of Lamp's count in that result. Each time it reads the matches in the Search view (Expand all).
 */
public class ModelSearchDriver extends WorkbenchDriver {

	/**
	 * Row prefix of Lamp's matches; see rows(Tree) for the form.
	 */
	private static final String LAMP = "machines > Lamp.sct > Statechart Lamp > ";

	@Override
	protected void run() throws Exception {
		IProject project = openProject("machines");
		IFile lamp = project.getFile("Lamp.sct");
		ui(() -> {
			CommonNavigator explorer = (CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER);
			// The project selected here is the scope "Selected resources" of the first search.
			explorer.selectReveal(new StructuredSelection(project));
			return null;
		});

		search("O*", "States/Regions", "Selected resources");
		IViewPart searchView = ui(() -> page().findView(NewSearchUI.SEARCH_VIEW_ID));
		// Matches are compared sorted, so Fan's rows come before Lamp's.
		matches(searchView, "\"O*\" - 4 matches in Fan.sct, Lamp.sct",
				"machines > Fan.sct > Statechart Fan > Region main > State Off > State | Off",
				"machines > Fan.sct > Statechart Fan > Region main > State On > State | On",
				LAMP + "Region main > State Off > State | Off",
				LAMP + "Region main > State On > State | On");
		TreeItem off = row(searchView, LAMP + "Region main > State Off > State | Off");
		ui(() -> {
			Event doubleClick = new Event();
			doubleClick.item = off;
			// setSelection sends no events. Selection then DefaultSelection follow as a double
			// click sends them.
			off.getParent().setSelection(off);
			off.getParent().notifyListeners(SWT.Selection, doubleClick);
			off.getParent().notifyListeners(SWT.DefaultSelection, doubleClick);
			return null;
		});
		waitFor("Lamp.sct open in an editor", () -> ui(() -> {
			IEditorPart editor = page().getActiveEditor();
			seen = editor == null ? "no editor" : editor.getTitle();
			return editor != null && lamp.equals(editor.getEditorInput().getAdapter(IFile.class)) ? editor : null;
		}));

		search("Dim*", "States/Regions", "Workspace");
		matches(searchView, "\"Dim*\" - 0 matches in Fan.sct, Lamp.sct");

		search("count", "Declarations", "Workspace");
		TreeItem count = row(searchView, LAMP + "Interface Scope > Variable Definition count");
		ui(() -> {
			page().activate(searchView);
			count.getParent().setSelection(count);
			count.getParent().notifyListeners(SWT.Selection, new Event());
			MenuItem findReferences = item(count.getParent().getMenu(), "Find References");
			// Queued like Search..., so the action runs after this block has returned.
			workbench.getDisplay().asyncExec(() -> findReferences.notifyListeners(SWT.Selection, new Event()));
			return null;
		});
		matches(searchView, "Model reference search for 'count' - 3 matches in Lamp.sct",
				LAMP + "Interface Scope > Variable Definition count > VariableDefinition | count",
				LAMP + "Region main > State Off > Transition > VariableDefinition | count",
				LAMP + "Region main > State On > VariableDefinition | count");
	}

	/**
	 * Search > Search..., the page Model Search with the pattern, the one kind of elements and the scope,
	 * the button Search.
	 */
	private void search(String pattern, String kind, String scope) throws Exception {
		ui(() -> {
			Menu search = item(workbench.getActiveWorkbenchWindow().getShell().getMenuBar(), "Search").getMenu();
			MenuItem dialog = item(search, "Search...");
			// the dialog is modal: it is opened after this
			workbench.getDisplay().asyncExec(() -> dialog.notifyListeners(SWT.Selection, new Event()));
			return null;
		});
		Shell dialog = waitFor("the Search dialog", () -> ui(() -> {
			for (Shell shell : workbench.getDisplay().getShells()) {
				if ("Search".equals(shell.getText()) && shell.isVisible()) {
					return shell;
				}
			}
			return null;
		}));
		ui(() -> {
			CTabFolder pages = find(dialog, CTabFolder.class);
			Event select = new Event();
			for (CTabItem item : pages.getItems()) {
				// The last tab titled "Model Search" is kept. If there is none, select.item stays
				// null and the cast and getControl below fail.
				select.item = "Model Search".equals(item.getText()) ? item : select.item;
			}
			pages.setSelection((CTabItem) select.item);
			// setSelection sends no event. The Selection event makes the dialog switch to the
			// page.
			pages.notifyListeners(SWT.Selection, select);
			Composite page = (Composite) ((CTabItem) select.item).getControl();
			find(page, Combo.class).setText(pattern);
			for (String option : new String[] { "States/Regions", "Declarations", "Properties", "Workspace", "Selected resources" }) {
				// Every option is set or cleared, so none carries over from the previous search.
				// For example, "count" sets Declarations and Workspace and clears the other three.
				button(page, option).setSelection(option.equals(kind) || option.equals(scope));
			}
			button(dialog, "Search").notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/**
	 * Waits for the last search, of that label, to end: its job (named after it) is done.
	 */
	private void waitForQuery(String label) throws Exception {
		waitFor("the search " + label, () -> {
			ISearchQuery[] queries = NewSearchUI.getQueries();
			// The first query is taken as the last search run.
			seen = queries.length == 0 ? "no search" : queries[0].getLabel();
			return queries.length > 0 && label.equals(queries[0].getLabel())
					&& Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> label.equals(job.getName())) ? true : null;
		});
	}

	/**
	 * Waits for the search of the label's start to end and the Search view (all expanded) to show the label
	 * and exactly the matches, each as its location and its text.
	 */
	private void matches(IViewPart searchView, String label, String... matches) throws Exception {
		// The query's label is the view label up to " - ". For example, "\"O*\" - 4 matches in
		// Fan.sct, Lamp.sct" gives "\"O*\"".
		waitForQuery(label.substring(0, label.indexOf(" - ")));
		waitFor(label, () -> ui(() -> {
			expandAll(searchView);
			List<String> shown = new ArrayList<>();
			shown.add(find(searchView, Link.class).getText());
			// Only rows with " | " are matches; rows without it only group them. Sorting makes the
			// check independent of tree order.
			rows(find(searchView, Tree.class)).keySet().stream().filter(row -> row.contains(" | ")).sorted().forEach(shown::add);
			List<String> expected = new ArrayList<>(List.of(matches));
			expected.add(0, label);
			seen = shown.toString();
			return shown.equals(expected) ? true : null;
		}));
	}

	/**
	 * A click on the Search view's Expand all.
	 */
	private static void expandAll(IViewPart searchView) {
		Predicate<ToolItem> expandAll = item -> "Expand all".equals(item.getToolTipText());
		// The whole shell is searched for the toolbar that has Expand all, since the view's own
		// widget need not hold it.
		ToolBar toolBar = find(searchView.getSite().getShell(), ToolBar.class, bar -> Arrays.stream(bar.getItems()).anyMatch(expandAll));
		Arrays.stream(toolBar.getItems()).filter(expandAll).forEach(item -> item.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * The Search view's item of that row (see {@link #rows(Tree)}), once shown.
	 */
	private TreeItem row(IViewPart searchView, String row) throws Exception {
		return waitFor(row, () -> ui(() -> {
			// Expanded on each try, since results that arrive later show collapsed.
			expandAll(searchView);
			Map<String, TreeItem> rows = rows(find(searchView, Tree.class));
			seen = rows.keySet().toString();
			return rows.get(row);
		}));
	}

	/**
	 * The tree's items by their locations (separated by " > ") and, for matches, " | " and their text.
	 */
	private static Map<String, TreeItem> rows(Tree tree) {
		Map<String, TreeItem> rows = new LinkedHashMap<>();
		rows(tree.getItems(), "", rows);
		return rows;
	}

	private static void rows(TreeItem[] items, String path, Map<String, TreeItem> rows) {
		for (TreeItem item : items) {
			String location = path + item.getText(0);
			// Column 1 is empty on grouping rows. On a match, column 0 "State" and column 1 "Off"
			// under "...State Off > " give "...State Off > State | Off".
			rows.put(item.getText(1).isEmpty() ? location : location + " | " + item.getText(1), item);
			// Keys are full paths. An item whose path repeats another's replaces it in the map.
			rows(item.getItems(), location + " > ", rows);
		}
	}
}
