/*
 * Implemented by handlers that CTypeHandlerChain.setup gives the shared type scope.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.syvilia.sct.domain.c.runtime.resource.transform.TypeScope;

interface ITypeScopeOwner {

	void setTypeScope(TypeScope scope);

}
