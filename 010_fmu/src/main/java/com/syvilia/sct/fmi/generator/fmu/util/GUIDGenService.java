/*
 * Holds one random UUID per injector, created on the first generateUUID call and returned
 * unchanged on every later call.
 */
package com.syvilia.sct.fmi.generator.fmu.util;

import com.google.inject.Singleton;

import java.util.UUID;

@Singleton
public class GUIDGenService {

	private Object uuid = null;

	public Object generateUUID() {
		Object _xblockexpression = null;
		{
			Object _xifexpression = null;
			if ((this.uuid == null)) {
				this.uuid = UUID.randomUUID();
			}
			Object _uuid = this.uuid;
			_xifexpression = _uuid;
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}

}
