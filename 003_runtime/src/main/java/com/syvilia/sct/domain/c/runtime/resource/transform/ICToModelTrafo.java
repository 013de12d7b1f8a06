package com.syvilia.sct.domain.c.runtime.resource.transform;

import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;

import java.util.Map;

/**
 * Transforms the elements of a C header resource into model elements.
 */
public interface ICToModelTrafo {

	/**
	 * Key naming the option that enables parsing of define expressions; it is a plain string so it
	 * can be used as a key in the transformation parameter map.
	 */
	public String PARSE_DEFINE_EXPRESSIONS = "PARSE_DEFINE_EXPRESSIONS";
	
	/**
	 * Prepares the transformation, e.g. sets up scopes.
	 */
	public void setup();

	/**
	 * Transforms the given header resource into the model.
	 * 
	 * @param toTransform - the header resource to transform.
	 * @param transformationCacheParameter - the parameters of the transformation.
	 */
	public void transformToModel(final CHeaderResource toTransform, final Map<?, ?> transformationCacheParameter);
}
