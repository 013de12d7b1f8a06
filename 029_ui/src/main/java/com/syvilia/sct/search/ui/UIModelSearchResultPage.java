/*
 * Shows a search result's entries in a virtual two-column tree and follows the engine of the
 * current result's query as a listener. setInput moves that listener registration and reloads the
 * entries already stored, while notify applies later engine events to the tree on the UI thread.
 * init must supply the site before createControl, which registers the menu and toolbar on it, and
 * setViewPart must be called before any label update.
 */
package com.syvilia.sct.search.ui;

import com.syvilia.sct.search.core.IModelSearchEngine;
import com.syvilia.sct.search.core.IModelSearchResultListener;
import com.syvilia.sct.search.core.ModelSearchResultEntry;
import com.syvilia.sct.search.core.ModelSearchResultEvent;
import com.syvilia.sct.search.ui.actions.NavigateToAction;
import com.syvilia.sct.search.ui.listener.ResultTreeDoubleClickListener;
import com.syvilia.sct.search.ui.provider.LocationLabelProvider;
import com.syvilia.sct.search.ui.provider.ModelSearchContentProvider;
import com.syvilia.sct.search.ui.provider.ResultColumnLabelProvider;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class UIModelSearchResultPage implements ISearchResultPage , IModelSearchResultListener {

	/**
	 * Redraw is turned off during expandAll so the tree repaints once rather than once per
	 * expanded node.
	 */
	public static class ExpandAllAction extends Action {

		private TreeViewer fViewer;
		
		public ExpandAllAction(TreeViewer viewer) {
			super("Expand all");
			fViewer = viewer;
			setToolTipText("Expand all");
			setImageDescriptor(SearchImages.EXPAND_ALL.imageDescriptor());
		}
		
		public void run() {
			if (fViewer != null) {
				fViewer.getTree().setRedraw(false);
				fViewer.expandAll();
				fViewer.getTree().setRedraw(true);
			}
		}
		
		
	}
	
	public static class CollapseAllAction extends Action {

		private TreeViewer fViewer;
		
		public CollapseAllAction(TreeViewer viewer) {
			super("Collapse all");
			fViewer = viewer;
			setToolTipText("Collapse all");
			setImageDescriptor(SearchImages.COLLAPSE_ALL.imageDescriptor());
		}
		
		public void run() {
			if (fViewer != null) {
				fViewer.collapseAll();
			}
		}
		
	}
	
	private TreeViewer viewer;
	private ISearchResultViewPart viewPart;
	private String id;
	private IPageSite pageSite;
	private UIModelSearchResult search;
	/**
	 * Last pointer position inside the tree, written by moveListener and read by clickListener to
	 * find the cell under the pointer.
	 */
	private Point mouseLocation;


	MouseMoveListener moveListener = new MouseMoveListener() {
		public void mouseMove(MouseEvent e) {
			mouseLocation = new Point(e.x, e.y);
		}
	};

	MouseAdapter clickListener = new MouseAdapter() {
		public void mouseUp(MouseEvent e) {
			final ViewerCell cell = viewer.getCell(mouseLocation);

			// Clicks outside any cell, or in column 0 (the location column), are ignored.
			if (cell == null || cell.getColumnIndex() == 0)
				return;

			Object o = cell.getElement();

			if (o instanceof ModelSearchResultEntry) {
			}
		}
	};

	@Override
	public void createControl(Composite parent) {
		// SWT.VIRTUAL makes items on demand, so the item count has to be set by hand each time the
		// input changes.
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		
		final TreeViewerColumn path = new TreeViewerColumn(viewer, SWT.NONE, 0);
		path.setLabelProvider(new LocationLabelProvider());
		final TreeViewerColumn result = new TreeViewerColumn(viewer, SWT.NONE, 1);
		result.setLabelProvider(new ResultColumnLabelProvider(viewer));
		
		path.getColumn().setWidth(300);
		path.getColumn().setText("Location");
		result.getColumn().setWidth(300);
		result.getColumn().setText("Matches");
		
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		
		viewer.setContentProvider(new ModelSearchContentProvider(viewer));
		viewer.addDoubleClickListener(new ResultTreeDoubleClickListener());
		viewer.getControl().addMouseListener(clickListener);
		viewer.getControl().addMouseMoveListener(moveListener);
		viewer.getControl().setMenu(new Menu(parent));
		viewer.getTree().setItemCount(0);		
		// Hash lookup lets the viewer map elements to their tree items, which expandToLevel relies
		// on when given an element.
		viewer.setUseHashlookup(true);			
		
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before each showing and rebuilt by the listener, so it offers the
		// navigate action only when the first selected element is an EObject.
		menuManager.setRemoveAllWhenShown(true);
		
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				ISelection selection = viewer.getSelection();
				if (selection.isEmpty() || !(selection instanceof StructuredSelection))
					return;
				StructuredSelection selected = (StructuredSelection) selection;
				Object element = selected.getFirstElement();
				if (element instanceof EObject) {
					manager.add(new NavigateToAction((EObject) element));
				}
			}
		});

		Menu menu = menuManager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// The tree's selection and context menu are the site's, for the workbench's commands on model
		// elements (Find References).
		getSite().registerContextMenu("com.syvilia.sct.search.ui.resultPage", menuManager, viewer);
		getSite().setSelectionProvider(viewer);
		
		// Needs the page site from init for its toolbar.
		hookAction();
	}

	@Override
	public void dispose() {
		// Unregistering stops the engine from queueing events for a page whose tree is gone.
		if (search != null) {
			((UIModelSearchQuery) search.getQuery()).getEngine().removeListener(this);
		}
		viewer.getControl().dispose();
	}

	@Override
	public Control getControl() {
		return viewer.getControl();
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getLabel() {
		if (search != null) {
			return getLabel(search);
		}
		return "";
	}

	protected String getLabel(UIModelSearchResult search) {
		// For query label x, 3 entries and candidates a and b, this gives "x - 3 matches in a, b".
		return search.getQuery().getLabel() + " - " + search.getResults().size() + " matches" + getCandidatesLabel(search);
	}

	protected String getCandidatesLabel(UIModelSearchResult search) {
		String candidateStr = "";
		if (search.getQuery() instanceof IModelSearchEngine.ModelSearchQuery) {
			List<Resource> candidates = ((IModelSearchEngine.ModelSearchQuery) search.getQuery()).getCandidates();
			if (!candidates.isEmpty()) {
				// Each candidate is named by the last segment of its resource URI.
				Iterable<String> candidateNames = IterableExtensions.map(candidates, candidate -> candidate.getURI().lastSegment().toString());
				candidateStr = " in " + IterableExtensions.join(candidateNames, ", ");
			} else {
				// An empty candidate list gets a hint instead of a name list.
				candidateStr = " (no search resources selected, please check advanced search settings)";
			}
		}
		return candidateStr;
	}

	@Override
	public IPageSite getSite() {
		return pageSite;
	}

	@Override
	public Object getUIState() {
		return null;
	}

	public ISearchResultViewPart getViewPart() {
		return viewPart;
	}

	@Override
	public void notify(final ModelSearchResultEvent event) {
		// Engine events may come from the background search job, and SWT widgets can only be
		// touched on the display thread, so the work is queued there; the tree may have been
		// disposed by the time it runs.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (viewer.getControl().isDisposed())
					return;
				switch (event.getAction()) {
				// clear
				case 1:
					viewer.setInput(null);
					break;
				// expand
				case 2:
					viewer.expandAll();
					break;
				// search finished
				case 3: {
					// The content provider works out the first match, and the tree opens all
					// levels down to it.
					ModelSearchResultEntry firstMatch = ((ModelSearchContentProvider) viewer
							.getContentProvider()).getFirstMatch();
					viewer.expandToLevel(firstMatch, TreeViewer.ALL_LEVELS);
					break;
				}
				// new results
				default:
					// The new entries are stored in the result and the label is refreshed before
					// the event becomes the tree input, from which the content provider derives
					// the root nodes whose count the virtual tree needs.
					search.addResults(event.getSearchResult());
					viewPart.updateLabel();
					viewer.setInput(event);
					viewer.getTree()
							.setItemCount(((ModelSearchContentProvider) viewer.getContentProvider()).getRootNodes()
									.size());
					break;
				}

			}
		});
		
	}

	private void hookAction() {
		IToolBarManager mgr = getSite().getActionBars().getToolBarManager();
		mgr.add(new Separator());
		IAction collapse = new CollapseAllAction(viewer);
		mgr.add(collapse);

		IAction expand = new ExpandAllAction(viewer);
		mgr.add(expand);
		getSite().getActionBars().getToolBarManager().update(true);
	}

	@Override
	public void init(IPageSite site) throws PartInitException {
		this.pageSite = site;
	}

	@Override
	public void restoreState(IMemento memento) {
	}

	@Override
	public void saveState(IMemento memento) {
	}

	@Override
	public void setActionBars(IActionBars actionBars) {
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void setID(String ID) {
		this.id = ID;
	}

	@Override
	public void setInput(ISearchResult search, Object uiState) {
		// Only the current query's engine should reach this page, so the previous registration is
		// dropped; the cast holds because a UIModelSearchResult only takes a UIModelSearchQuery.
		if (this.search != null) {
			((UIModelSearchQuery) this.search.getQuery()).getEngine().removeListener(this);
		}
		this.search = (UIModelSearchResult) search;
		
		// Existing items are removed before the new result is shown, so no stale virtual items
		// remain (clearing them first aborts GTK where one is selected).
		viewer.getTree().removeAll();
		
		// Entries already stored, for example from a search shown earlier, are fed back to the
		// content provider wrapped in an event, just as live results are.
		if (this.search != null && !this.search.getResults().isEmpty()) {
			viewPart.updateLabel();
			ModelSearchResultEvent dummyEvent = new ModelSearchResultEvent(this.search.getResults());
			viewer.setInput(dummyEvent);
			viewer.getTree().setItemCount(((ModelSearchContentProvider) viewer.getContentProvider()).getRootNodes().size());
		} else {
			viewer.setInput(null);
		}
		// The parameter refers to the same object as this.search here, so the page now listens to
		// the new query's engine.
		if (search != null) {
			((UIModelSearchQuery) search.getQuery()).getEngine().addListener(this);
		}
		
	}

	@Override
	public void setViewPart(ISearchResultViewPart part) {
		this.viewPart = part;
	}

}
