/*
 * Extends the generic type system with Java primitive types, a widening chain among the numeric
 * types, and conversions between boxed wrapper class names and primitive type names.
 * initRegistries first runs the base registration, then adjusts inherited types, declares the
 * primitives and their supertype links, and finally fills the boxing map. isConvertableTo and
 * getConversionType consult that map, whose keys are Java class names and whose values are type
 * names, so lookups go from a wrapper's id to its primitive.
 */
package com.syvilia.sct.domain.java.typesystem;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.inject.Singleton;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.GenericTypeSystem;

/**
 * Overrides and specializes {@link GenericTypeSystem}. Adds auto boxing.
 * 
 */
@Singleton
public class JavaTypeSystem extends GenericTypeSystem {

	public static final String BYTE = "byte";
	public static final String CHARACTER = "char";
	public static final String DOUBLE = "double";
	public static final String FLOAT = "float";
	public static final String INT = "int";
	public static final String LONG = "long";
	public static final String SHORT = "short";
	public static final String VOID = "void";
	public static final String NULL = "null";
	public static final String CONSTRUCTOR = "new";
	
	/**
	 * Created when the class loads and returned by getInstance.
	 */
	private static final JavaTypeSystem INSTANCE = new JavaTypeSystem();

	public static JavaTypeSystem getInstance() {
		return INSTANCE;
	}
	/*
	 * Maps boxed type names to the names of their primitive types
	 */
	private BiMap<String, String> boxingMap;

	@Override
	protected void initRegistries() {
		// The base registration must run first, because the getType calls below look up real,
		// integer, string and array, which are not declared here.
		super.initRegistries();
		
		// real, integer and string become abstract parents, while array is made concrete.
		getType("real").setAbstract(true);
		getType("integer").setAbstract(true);
		getType("string").setAbstract(true);
		getType("array").setAbstract(false);

		declarePrimitive(BYTE);
		declarePrimitive(CHARACTER);
		declarePrimitive(DOUBLE);
		declarePrimitive(FLOAT);
		declarePrimitive(INT);
		declarePrimitive(LONG);
		declarePrimitive(SHORT);
		declarePrimitive(VOID);
		declarePrimitive(NULL);
		
		// Each call makes the second type the supertype of the first, which gives the chain byte,
		// short, int, long, integer, float, double, real. For example, int reaches double through
		// long, integer and float. These links need the primitives declared above, because getType
		// resolves them by name.
		declareSuperType(getType(DOUBLE), getType("real"));
		declareSuperType(getType(FLOAT), getType(DOUBLE));
		declareSuperType(getType("integer"), getType(FLOAT));
		declareSuperType(getType(LONG), getType("integer"));
		declareSuperType(getType(INT), getType(LONG));
		declareSuperType(getType(SHORT), getType(INT));
		declareSuperType(getType(BYTE), getType(SHORT));
		
		// Runs last so the boxing map is filled before any conversion query; each call builds a
		// new map that replaces earlier entries.
		enableAutoBoxing();
	}


	/**
	 * Each put goes into a fresh map and finds no earlier entry. The BiMap needs distinct values,
	 * and each primitive name here appears once.
	 */
	public String enableAutoBoxing() {
		String result = null;
		boxingMap = HashBiMap.create();
		result = declareBoxConversion(Boolean.class.getName(), "boolean");
		result = declareBoxConversion(Byte.class.getName(), BYTE);
		result = declareBoxConversion(Character.class.getName(), CHARACTER);
		result = declareBoxConversion(Double.class.getName(), DOUBLE);
		result = declareBoxConversion(Float.class.getName(), FLOAT);
		result = declareBoxConversion(Integer.class.getName(), INT);
		result = declareBoxConversion(Long.class.getName(), LONG);
		result = declareBoxConversion(Short.class.getName(), SHORT);
		result = declareBoxConversion(String.class.getName(), "string");
		return result;
	}
	protected String declareBoxConversion(String type1, String type2) {
		return boxingMap.put(type1, type2);
	}
	
	/* (non-Javadoc)
	 * @see com.syvilia.base.types.typesystem.GenericTypeSystem#isConvertableTo(com.syvilia.base.types.Type, com.syvilia.base.types.Type)
	 */
	@Override
	public boolean isConvertableTo(Type type1, Type type2) {
		// Box conversion is tried before the inherited rules, and either one succeeding makes the
		// types convertible.
		if(isBoxConvertableTo(type1, type2) || super.isConvertableTo(type1, type2))
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see com.syvilia.base.types.typesystem.GenericTypeSystem#getConversionType(com.syvilia.base.types.Type)
	 */
	@Override
	protected Type getConversionType(Type sourceType) {
		// The boxing map is used only when the base type system offers no conversion; for example,
		// a source id of java.lang.Integer yields the type int.
		Type convType = super.getConversionType(sourceType);
		if (convType == null) {
			return getType(boxingMap.get(sourceType.getId()));
		}
		return convType;
	}
	/**
	 * Both types and their ids must be non-null, and then the check runs in both directions. With
	 * type1 int and type2 java.lang.Integer, the first call finds no entry for int, but the second
	 * call maps Integer to int and matches by id.
	 */
	protected boolean isBoxConvertableTo(Type type1, Type type2) {
		// null checks
		if ((type1 == null ? null : type1.getId()) == null ? true : (type2 == null ? null : type2.getId()) == null)
			return false;

		// check if Type1 boxes to a subtype of type2 or Type 2 is the
		// boxing type of type1
		if (isBoxConvertableToSubType(type1, type2) || isBoxConvertableToSubType(type2, type1))
			return true;

		return false;
	}
	
	/**
	 * Looks up the primitive that type1 boxes to. It accepts type2 if isSuperType holds for that
	 * primitive and type2, or if type2's id equals the primitive name. For java.lang.Short and
	 * long, the primitive is short, and the widening chain is consulted.
	 */
	protected boolean isBoxConvertableToSubType(Type type1, Type type2) {
		String conversionTypeName = boxingMap.get(type1.getId());
		Type conversionType = getType(conversionTypeName);

		if (conversionType != null) {
			boolean isSuperType = isSuperType(conversionType, type2);
			if (isSuperType)
				return true;
		}
		return type2.getId().equals(conversionTypeName);
	}

}
