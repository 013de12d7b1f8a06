/*
 * Labels the location column of the search result tree with an icon and styled text through an
 * anonymous IStyledLabelProvider. Listener, disposal and label-property calls are forwarded to an
 * EMF AdapterFactoryLabelProvider built from the global adapter factory registry, which also
 * supplies icons and text for model objects. Match entries get a dark blue label that names what
 * matched. Containing model objects and workspace resources get gray labels, so the tree reads as
 * a path down to each match.
 */
package com.syvilia.sct.search.ui.provider;

import com.syvilia.sct.search.core.ModelSearchResultEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for the model search result view
 * 
 */
public class LocationLabelProvider extends DelegatingStyledCellLabelProvider {

	public LocationLabelProvider() {
		super(new IStyledLabelProvider() {

			// Gray foreground (128, 128, 128) for containers and workspace resources on the path
			// to a match.
			StyledString.Styler pathStyler = new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					textStyle.foreground = new Color(null, 128, 128, 128);
				}
			};

			// Dark blue foreground (0, 0, 139), used only for ModelSearchResultEntry labels.
			StyledString.Styler highlightStyler = new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					textStyle.foreground = new Color(null, 0, 0, 139);
				}
			};

			private AdapterFactoryLabelProvider adapterFactoryLabelProvider = new AdapterFactoryLabelProvider(
					new ComposedAdapterFactory(
							ComposedAdapterFactory.Descriptor.Registry.INSTANCE));

			@Override
			public void addListener(ILabelProviderListener listener) {
				adapterFactoryLabelProvider.addListener(listener);

			}

			@Override
			public void dispose() {
				adapterFactoryLabelProvider.dispose();

			}

			@Override
			public boolean isLabelProperty(Object element, String property) {

				return adapterFactoryLabelProvider.isLabelProperty(element,
						property);
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
				adapterFactoryLabelProvider.removeListener(listener);

			}

			@Override
			public Image getImage(Object element) {

				// An entry shows the icon of the result object it matched, not an icon of its own.
				if (element instanceof ModelSearchResultEntry) {
					ModelSearchResultEntry entry = (ModelSearchResultEntry) element;
					return adapterFactoryLabelProvider.getImage(entry
							.getResult());
				}

				if (element instanceof EObject) {
					return adapterFactoryLabelProvider.getImage(element);
				}

				// Workspace resources get the workbench's shared project, folder or file icon, and
				// any other element gets no image.
				if (element instanceof IProject) {
					return PlatformUI
							.getWorkbench()
							.getSharedImages()
							.getImage(ISharedImages.IMG_OBJ_PROJECT);
				}
				if (element instanceof IFolder) {
					return PlatformUI.getWorkbench().getSharedImages()
							.getImage(ISharedImages.IMG_OBJ_FOLDER);
				}
				if (element instanceof IFile) {
					return PlatformUI.getWorkbench().getSharedImages()
							.getImage(ISharedImages.IMG_OBJ_FILE);
				}

				return null;
			}

			@Override
			public StyledString getStyledText(Object element) {

				if (element instanceof ModelSearchResultEntry) {
					ModelSearchResultEntry entry = (ModelSearchResultEntry) element;
					String text = "";
					// An attribute match is labelled with the attribute's name. The exception is a
					// description attribute whose parent is a GMF View: that match shows the
					// view's type string instead.
					if (entry.getResult() instanceof EAttribute) {
						if (((EAttribute) entry.getResult()).getName().equals(
								"description")
								&& entry.getParent() instanceof View) {
							text = ((View) entry.getParent()).getType();
						} else {
							text = ((EAttribute) entry.getResult()).getName();
						}

					} else {

						// A match that is not an attribute is labelled with the EClass name of the
						// matched object, not with the object's own name.
						text = entry.getResult().eClass().getName();

					}

					return new StyledString(text, highlightStyler);
				} else if (element instanceof EObject) {
					String text = adapterFactoryLabelProvider.getText(element);
					return new StyledString(text, pathStyler);
				} else if (element instanceof IResource) {
					String text = ((IResource) element).getName();
					return new StyledString(text, pathStyler);
				}
				// An element of any other type gets an empty label.
				return new StyledString();
			}

		});
	}

}
