/*
 * Chooses icons and grey path labels for package import proposals in content assist. Imports that
 * carry a JDT type match get an interface, enum or class icon, chosen from the type's modifier
 * flags. All other imports get the class icon. Images are cached under fixed keys in the SText
 * plugin's image registry.
 */
package com.syvilia.sct.domain.java.ui.proposals;

import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.sct.domain.generic.editor.LanguageDomainProposalProvider;
import com.syvilia.sct.domain.java.resource.JavaPackageImport2URIMapper;
import com.syvilia.sct.model.stext.ui.contentassist.STextProposalProvider;
import com.syvilia.sct.model.stext.ui.internal.StextActivator;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class JavaDomainProposalProvider extends LanguageDomainProposalProvider{
	
	public static final String CLASS_INCLUDE = "CLASS_ICON";
	public static final String IFACE_INCLUDE = "IFACE_ICON";
	public static final String ENUM_INCLUDE = "ENUM_ICON";
	
	protected Image getIncludeImage(IPackageImport2URIMapper.PackageImport pkgImport, IProject contextProject) {
	
		// The class icon is the default, and it is also used when the import has no type match.
		ImageDescriptor id = JavaPluginImages.DESC_OBJS_CLASS;
		Image image= getImage(id,CLASS_INCLUDE);
		if (pkgImport instanceof JavaPackageImport2URIMapper.JavaPackageImport && ((JavaPackageImport2URIMapper.JavaPackageImport)pkgImport).getOriginalMatch() != null) {
			TypeNameMatch typeNameMatch = ((JavaPackageImport2URIMapper.JavaPackageImport)pkgImport).getOriginalMatch();
			// The interface flag is tested first. Annotation types also carry it, so they get the
			// interface icon.
			if ((typeNameMatch.getModifiers() & Flags.AccInterface) != 0) {
				image = getImage(JavaPluginImages.DESC_OBJS_INTERFACE,IFACE_INCLUDE);
			}
			else if ((typeNameMatch.getModifiers() & Flags.AccEnum) != 0) {
				image = getImage(JavaPluginImages.DESC_OBJS_ENUM,ENUM_INCLUDE);
			}
		} 
		return image;
	}
	
	protected Image getImage(ImageDescriptor id,String key) {
		ImageRegistry reg = StextActivator.getInstance().getImageRegistry();
		// The descriptor is stored only on first use, and later calls return the cached image. The
		// key, not the descriptor, decides which image comes back.
		if(reg.get(key) == null) {
			reg.put(key, id);
		}
		return reg.get(key);
	}
	
	@Override
	protected StyledString getPackageImportStyleString(URI uri) {
		// A URI that is neither a platform nor an archive URI shows an empty path after the dash.
		String path = "";
		if (uri.isPlatform()) {
			path = uri.toPlatformString(true);
		} else if (uri.isArchive()) {
			path = uri.authority().replace("file:////", "/").replace("!", "");
		}
		StyledString secondPart = new StyledString(" - " + path, new STextProposalProvider.GreyoutStyler());
		return secondPart;
	}

}
