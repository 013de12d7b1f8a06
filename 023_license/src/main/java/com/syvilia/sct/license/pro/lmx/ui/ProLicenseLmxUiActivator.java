/*
 * Plugin activator that keeps one license-change listener attached to the professional feature's
 * license manager while the bundle is active. start attaches it after the superclass starts, and
 * stop detaches it before the superclass stops. The listener counts an editor input as relevant
 * only when it is a statechart file whose domain is not the default one.
 */
package com.syvilia.sct.license.pro.lmx.ui;

import com.syvilia.base.base.BasePackage;
import com.syvilia.licmgmt.IEclipseLicenseManager;
import com.syvilia.licmgmt.IEclipseLicenseService;
import com.syvilia.licmgmt.ILicenseChangedListener;
import com.syvilia.licmgmt.LicenseException;
import com.syvilia.licmgmt.ui.AbstractLicenseFeature;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.license.lmx.ui.EditorReloadingOnLicenseChangedListener;
import com.syvilia.sct.license.lmx.ui.LicenseFeatureProfessionalEdition;
import com.syvilia.sct.runtime.ContentTypeHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ProLicenseLmxUiActivator extends AbstractUIPlugin {

	/**
	 * unregisterLicenseListener passes this same instance to removeListener, so the field must not
	 * be replaced after start.
	 */
	final ILicenseChangedListener licenseListener = new EditorReloadingOnLicenseChangedListener() {
		protected boolean isRelevantInput(IEditorInput editorInput) {
			// Inputs that do not adapt to a workspace file give null here and are not relevant.
			IFile file = (IFile) editorInput.getAdapter(IFile.class);
			if (file != null && ContentTypeHelper.isStatechart(file) && isRelevantDomain(file)) {
				return true;
			}
			return false;
		}

		private boolean isRelevantDomain(IFile file) {
			// The file's workspace path becomes an encoded platform resource URI so the domain
			// registry can find its domain id.
			URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
			String domainID = DomainRegistry.determineDomainID(uri);
			// A file whose domain id equals the default value literal of the domain id attribute
			// is not relevant.
			return !BasePackage.Literals.DOMAIN_ELEMENT__DOMAIN_ID.getDefaultValueLiteral().equals(domainID);
		}
	};

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		registerLicenseListener();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		unregisterLicenseListener();
		super.stop(context);
	}

	private void registerLicenseListener() {
		try {
			// The feature is created only to read its id and minimal version for the manager
			// lookup.
			AbstractLicenseFeature licenseFeature = new LicenseFeatureProfessionalEdition();
			IEclipseLicenseManager licenseManager = IEclipseLicenseService.INSTANCE
					.getLicenseManager(licenseFeature.getLicenseFeatureId(), licenseFeature.getMinimalRequiredLicenseVersion());
			licenseManager.addListener(licenseListener);
		} catch (LicenseException e) {
			e.printStackTrace();
		}
	}

	private void unregisterLicenseListener() {
		try {
			AbstractLicenseFeature licenseFeature = new LicenseFeatureProfessionalEdition();
			IEclipseLicenseManager licenseManager = IEclipseLicenseService.INSTANCE
					.getLicenseManager(licenseFeature.getLicenseFeatureId(), licenseFeature.getMinimalRequiredLicenseVersion());
			licenseManager.removeListener(licenseListener);
		} catch (LicenseException e) {
			e.printStackTrace();
		}
	}
}
