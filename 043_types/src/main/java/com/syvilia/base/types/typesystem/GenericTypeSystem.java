package com.syvilia.base.types.typesystem;

import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;

/**
 * The built-in types every domain shares: void, any, null, boolean, integer, real, string, the
 * generic array and the function type. An integer is a real.
 */
@Singleton
public class GenericTypeSystem extends AbstractTypeSystem {

	private static final GenericTypeSystem INSTANCE = new GenericTypeSystem();

	public static GenericTypeSystem getInstance() {
		return INSTANCE;
	}

	@Override
	protected void initRegistries() {
		// The primitives come first, because declareFunction looks up any and void by name.
		declarePrimitive(VOID);
		declarePrimitive(ANY);
		declarePrimitive(NULL);
		declarePrimitive(BOOLEAN);
		declarePrimitive(INTEGER);
		declarePrimitive(REAL);
		declarePrimitive(STRING);
		// This makes isReal true for integer, and makes real the common type of integer and real.
		declareSuperType(getType(INTEGER), getType(REAL));
		declareArray();
		// Must follow the any and void declarations. Otherwise the apply signature would get null
		// types.
		declareFunction();
	}

	/**
	 * array&lt;T&gt;: abstract, with the element type as type parameter.
	 */
	protected void declareArray() {
		ComplexType array = TypesFactory.eINSTANCE.createComplexType();
		TypeParameter elementType = TypesFactory.eINSTANCE.createTypeParameter();
		elementType.setName("T");
		array.getTypeParameters().add(elementType);
		array.setAbstract(true);
		declareType(array, ARRAY);
	}

	/**
	 * function: a callable value whose apply operation takes any arguments.
	 */
	protected void declareFunction() {
		TypesFactory factory = TypesFactory.eINSTANCE;
		ComplexType function = factory.createComplexType();
		Operation apply = factory.createOperation();
		apply.setName(FUNCTION_APPLY);
		Parameter args = factory.createParameter();
		args.setName("args");
		args.setVarArgs(true);
		args.setOptional(true);
		TypeSpecifier argsType = factory.createTypeSpecifier();
		argsType.setType(getType(ANY));
		args.setTypeSpecifier(argsType);
		apply.getParameters().add(args);
		TypeSpecifier returnType = factory.createTypeSpecifier();
		returnType.setType(getType(VOID));
		apply.setTypeSpecifier(returnType);
		function.getFeatures().add(apply);
		declareType(function, FUNCTION);
	}
}
