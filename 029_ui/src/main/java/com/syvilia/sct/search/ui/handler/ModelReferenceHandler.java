/*
 * Starts a background search for model references to the one element that the base handler
 * resolved from the selection. If unfoldSelection fails, the failure is shown in an error dialog
 * and the command ends without searching. Otherwise a UIModelSearchQuery over the resolved
 * resource gets a CrossReferenceFilter for the element and a label built from the element's name.
 * The query is then queued in the background and the search result view is brought to the front.
 */
package com.syvilia.sct.search.ui.handler;

import com.google.common.collect.Lists;
import com.syvilia.sct.search.core.ModelElementNameProvider;
import com.syvilia.sct.search.core.filter.sct.CrossReferenceFilter;
import com.syvilia.sct.search.ui.UIModelSearchQuery;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Find references in actual model resource
 * 
 */
public class ModelReferenceHandler extends AbstractSearchHandler {

	protected ModelElementNameProvider names = new ModelElementNameProvider();

	@Override
	public Object execute(ExecutionEvent event) {

		try {
			unfoldSelection();
		} catch (Exception e) {

			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			Shell shell = window.getShell();

			// Each child status holds one frame of this thread's current stack, not of the caught
			// exception's trace. The exception itself is attached to the MultiStatus separately.
			StackTraceElement[] stackTrace = Thread.currentThread()
					.getStackTrace();
			List<Status> statuses = Lists.newArrayList();
			for (StackTraceElement stackTraceElement : stackTrace) {
				statuses.add(new Status(Status.ERROR,
						"com.syvilia.sct.modelsearch.ui", stackTraceElement
								.toString()));
			}

			MultiStatus status = new MultiStatus(
					"com.syvilia.sct.modelsearch.ui", Status.ERROR,
					statuses.toArray(new Status[0]), e.getMessage(), e);

			ErrorDialog.openError(shell, "Error", "Error in Reference Search",
					status);

			return null;
		}

		UIModelSearchQuery searchQuery = new UIModelSearchQuery(eResource);
		CrossReferenceFilter crossFilter = new CrossReferenceFilter(
				elements.get(0));
		searchQuery.setLabel("Model reference search for '"
				+ names.get(elements.get(0)) + "'");
		searchQuery.setFilterFunction(crossFilter);

		NewSearchUI.runQueryInBackground(searchQuery);
		NewSearchUI.activateSearchResultView();

		return null;
	}
}
