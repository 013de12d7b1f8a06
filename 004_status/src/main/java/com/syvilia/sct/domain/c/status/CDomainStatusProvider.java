/*
 * Extends the abstract domain status provider and names the professional license as the one it
 * requires.
 */
package com.syvilia.sct.domain.c.status;

import com.syvilia.sct.license.domain.AbstractDomainStatusProvider;

public class CDomainStatusProvider extends AbstractDomainStatusProvider {

	@Override
	protected String getRequiredLicense() {
		return "com_syvilia_sct_professional";
	}

}
