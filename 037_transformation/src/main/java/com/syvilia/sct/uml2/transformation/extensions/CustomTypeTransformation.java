/*
 * Resolves the UML type of a property or parameter, passes a type through unchanged, and exposes a
 * public, reassignable custom-types string.
 */
package com.syvilia.sct.uml2.transformation.extensions;

import com.google.inject.Singleton;
import com.syvilia.sct.uml2.transformation.ICustomTypeTransformation;

import java.util.Arrays;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.TypedElement;

@Singleton
public class CustomTypeTransformation implements ICustomTypeTransformation{
	@Override
	public Type transformType(TypedElement param) {
		return transform(param);
	}

	/**
	 * Returned as is by customTypes; because it is public and not final, any holder of the
	 * singleton can reassign it.
	 */
	public String CUSTOM_TYPE = "";
	
	protected Type _transform(Parameter param){
		return param.getType();
	}
	protected Type _transform(Property prop){
		return prop.getType();
	}
	protected Type _transform(Type type){
		return type;
	}
		
	@Override
	public String customTypes(){
		return CUSTOM_TYPE;
	}
	
	/**
	 * Property is tested first; any other element, including a TypedElement that is neither a
	 * property nor a parameter, or null, throws IllegalArgumentException.
	 */
	public Type transform(Element prop){
		if(prop instanceof Property){
			return _transform((Property)prop);
		}
		if(prop instanceof Parameter){
			return _transform((Parameter)prop);
		}
		if(prop instanceof Type){
			return _transform((Type)prop);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " +
			Arrays.asList(new Object[]{prop}).toString());
	}
	
}
