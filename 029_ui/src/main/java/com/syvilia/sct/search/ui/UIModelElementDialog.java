/*
 * Shows a filterable list of the State and Region elements in one model resource and navigates to
 * the element the user confirms. On each pattern change, createFilter builds a ModelItemFilter.
 * fillContentProvider then offers every element of the resource, and the dialog keeps those that
 * pass both that filter and the ResourceFilter. The list is sorted by element name and labelled
 * through EMF item providers. The selection history is stored as URI fragments, so it can only be
 * resolved against the resource given to the constructor.
 */
package com.syvilia.sct.search.ui;

import com.google.common.collect.Sets;
import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.search.core.filter.ClassesFilter;
import com.syvilia.sct.search.core.filter.FeatureFilter;
import com.syvilia.sct.search.core.filter.FeatureRegexFilter;
import com.syvilia.sct.search.core.filter.ModelFilter;
import com.syvilia.sct.search.core.filter.NoFilter;
import com.syvilia.sct.search.core.filter.PatternBuilder;
import com.syvilia.sct.search.ui.utils.NavigationUtils;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.xtext.EcoreUtil2;

@SuppressWarnings("restriction")
public class UIModelElementDialog extends FilteredItemsSelectionDialog {

	/**
	 * The {@link ModelElementSelectionHistory} extends the SelectionHistory
	 * from the FilteredItemsSelectionDialog to be able to list only objects
	 * related to a given Resource.
	 * 
	 */
	public class ModelElementSelectionHistory extends SelectionHistory {

		/**
		 * Memento key under which each history entry's URI fragment is saved.
		 */
		private static final String FRAGMENT = "uriFragment";

		@Override
		protected Object restoreItemFromMemento(IMemento element) {
			// The fragment is looked up only in the dialog's own resource; a missing key yields
			// null instead of an element.
			String string = element.getString(FRAGMENT);

			if (string != null) {
				return resource.getEObject(string);
			}
			return null;
		}

		@Override
		protected void storeItemToMemento(Object item, IMemento element) {
			// Only the fragment is kept, not the resource part of the URI, so restoring depends on
			// the same resource being open in the dialog.
			element.putString(FRAGMENT, EcoreUtil.getURI((EObject) item).fragment());
		}

	};

	private static final String DIALOG_SETTINGS = "com.syvilia.sct.modelsearch.ui.filter";
	/**
	 * Shared source for the listed items, for history lookups and for the URI that ResourceFilter
	 * compares against.
	 */
	private Resource resource;

	protected class ModelItemFilter extends ItemsFilter {

		private ModelFilter filter;

		public ModelItemFilter() {
			super();
			// The typed pattern is turned into regex text; an empty result is replaced by ".*", so
			// an empty search box accepts every State or Region.
			String patternText = PatternBuilder.NonRegexPatternHelper.generateRegexTextPattern(getPattern());
			if (patternText.equals(""))
				patternText = ".*";

			Pattern filterPattern = Pattern.compile(patternText, Pattern.CASE_INSENSITIVE);
			// Chain built here: NoFilter, then only State and Region instances, then their "name"
			// feature, then the case-insensitive regex tested from the beginning.
			ModelFilter newFilter = new NoFilter();
			ClassesFilter classFilter = new ClassesFilter(Sets.newHashSet(State.class, Region.class));
			FeatureFilter featureFilter = new FeatureFilter("name");
			FeatureRegexFilter regeExFilter = new FeatureRegexFilter(filterPattern);
			regeExFilter.setShouldMatchBeginning(true);
			featureFilter.addChild(regeExFilter);
			classFilter.addChild(featureFilter);
			newFilter.addChild(classFilter);
			filter = newFilter;

		}

		@Override
		public boolean isConsistentItem(Object item) {
			return true;
		}

		@Override
		public boolean matchItem(Object item) {
			// An item matches when the filter chain returns at least one result for it; anything
			// that is not an EObject is rejected.
			if (item instanceof EObject) {
				if (filter.apply((EObject) item).size() > 0)
					return true;
				else
					return false;
			}

			return false;
		}

	}

	public static class ResourceFilter extends ViewerFilter {

		private URI validURI;

		public ResourceFilter(URI validURI) {
			this.validURI = validURI;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Keeps only elements whose containing resource has exactly the URI given to the
			// constructor.
			return validURI.equals(((EObject) element).eResource().getURI());
		}

	}

	public static class FilterLabelDetailProvider extends BaseLabelProvider implements ILabelProvider {

		protected ILabelProvider delegate;

		public FilterLabelDetailProvider() {
			super();
			ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(
					ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
			delegate = new AdapterFactoryLabelProvider(adapterFactory);
		}

		@Override
		public Image getImage(Object element) {
			return delegate.getImage(element);
		}

		@Override
		public String getText(Object entry) {

			// The details line shows the workspace path of the element's resource, with the
			// fragment removed, rather than the element itself.
			URI uri = EcoreUtil.getURI((EObject) entry);
			return uri.trimFragment().toPlatformString(true);
		}
	}

	public UIModelElementDialog(Shell shell, Resource resource) {
		super(shell);
		this.resource = resource;

		setListLabelProvider(new AdapterFactoryLabelProvider(new ComposedAdapterFactory(
				ComposedAdapterFactory.Descriptor.Registry.INSTANCE)));
		// The list uses EMF item-provider labels, and the details area uses the resource path.
		setDetailsLabelProvider(new FilterLabelDetailProvider());

		setSelectionHistory(new ModelElementSelectionHistory());
		setSeparatorLabel("Statechart matches");

		addListFilter(new ResourceFilter(resource.getURI()));

		setTitle("Navigate to Model Element");
	}

	@Override
	protected Control createExtendedContentArea(Composite parent) {
		return null;
	}

	@Override
	protected ItemsFilter createFilter() {
		return new ModelItemFilter();
	}

	@Override
	protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
			IProgressMonitor progressMonitor) throws CoreException {

		if (itemsFilter instanceof ModelItemFilter) {

			// Every element in the resource is offered; matching is left to itemsFilter inside
			// contentProvider.add. The monitor advances by one unit per element.
			List<EObject> members = EcoreUtil2.eAllContentsAsList(resource);

			progressMonitor.beginTask("Search", members.size());
			for (EObject eObject : members) {
				contentProvider.add(eObject, itemsFilter);
				progressMonitor.worked(1);
			}
		}
		// done() runs even when the filter is not a ModelItemFilter and no task was begun.
		progressMonitor.done();
	}

	@Override
	protected IDialogSettings getDialogSettings() {

		// The settings section is created on first use, so later calls reuse the stored filter
		// history.
		IDialogSettings settings = ModelSearchPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS);
		if (settings == null)
			settings = ModelSearchPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS);
		return settings;
	}

	@Override
	public String getElementName(Object item) {
		if (item instanceof NamedElement)
			return ((NamedElement) item).getName();
		return "";
	}

	@Override
	protected Comparator<Object> getItemsComparator() {
		return new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				// Elements without a name sort as the empty string, which places them before named
				// elements.
				String name1;
				String name2;
				if (o1 instanceof NamedElement)
					name1 = ((NamedElement) o1).getName();
				else
					name1 = "";

				if (o2 instanceof NamedElement)
					name2 = ((NamedElement) o2).getName();
				else
					name2 = "";

				return name1.compareTo(name2);
			}
		};
	}

	@Override
	protected void okPressed() {
		StructuredSelection selectedItems = getSelectedItems();
		// Navigation happens before super.okPressed closes the dialog, and only for the first
		// selected element.
		if (selectedItems.size() > 0)
			NavigationUtils.navigate((EObject) selectedItems.getFirstElement());

		super.okPressed();
	}

	@Override
	protected IStatus validateItem(Object item) {
		return Status.OK_STATUS;
	}

}
