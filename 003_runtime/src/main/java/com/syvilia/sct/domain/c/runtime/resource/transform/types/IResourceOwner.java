/*
 * Implemented by handlers that CTypeHandlerChain.setup gives the current header resource.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;

interface IResourceOwner {

	void setResource(CHeaderResource resource);

}
