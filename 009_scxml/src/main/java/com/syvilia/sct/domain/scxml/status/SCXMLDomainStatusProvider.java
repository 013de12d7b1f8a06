/*
 * Names the license key that the inherited status provider requires before it enables the SCXML
 * domain.
 */
package com.syvilia.sct.domain.scxml.status;

import com.syvilia.sct.license.domain.AbstractDomainStatusProvider;

public class SCXMLDomainStatusProvider extends AbstractDomainStatusProvider {
	@Override
	protected String getRequiredLicense() {
		return "com_syvilia_sct_professional";
	}
}
