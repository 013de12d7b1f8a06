package com.syvilia.sct.search.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.search.ui.NewSearchUI;

/**
 * The images of the search result page's actions: the search plug-in's own expand and collapse icons.
 */
public enum SearchImages {

	EXPAND_ALL("icons/full/elcl16/expandall.png"), COLLAPSE_ALL("icons/full/elcl16/collapseall.png");

	private final String path;

	SearchImages(String path) {
		this.path = path;
	}

	public ImageDescriptor imageDescriptor() {
		// The icons are looked up in the search plug-in's bundle, not in this one; an icon that is
		// not found gives null.
		return ResourceLocator.imageDescriptorFromBundle(NewSearchUI.PLUGIN_ID, path).orElse(null);
	}
}
