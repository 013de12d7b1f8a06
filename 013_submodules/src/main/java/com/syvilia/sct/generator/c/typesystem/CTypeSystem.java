package com.syvilia.sct.generator.c.typesystem;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.typesystem.GenericTypeSystem;

import java.util.List;

/**
 * The types of C code beside the generic ones: <code>bool</code> (a boolean), <code>unsigned
 * integer</code> (an integer), <code>float</code> and <code>double</code> (reals), the type of what C
 * declares that statecharts cannot use (<code>UnsupportedType</code>), and the pointers
 * <code>pointer&lt;T&gt;</code>, <code>shared_ptr&lt;T&gt;</code>, <code>unique_ptr&lt;T&gt;</code> and
 * <code>weak_ptr&lt;T&gt;</code>, each with the extension property <code>value</code> of what it points
 * to. Any value has the extension property <code>pointer</code>, a pointer to it.
 */
public class CTypeSystem extends GenericTypeSystem {

	public static final String BOOL = "bool";
	public static final String UNSIGNED_INTEGER = "unsigned integer";
	public static final String FLOAT = "float";
	public static final String DOUBLE = "double";
	public static final String UNSUPPORTED_TYPE = "UnsupportedType";
	public static final String POINTER = "pointer";
	public static final String SHARED_PTR = "shared_ptr";
	public static final String UNIQUE_PTR = "unique_ptr";
	public static final String WEAK_PTR = "weak_ptr";
	public static final String VALUE = "value";

	public static final List<String> POINTER_TYPES = List.of(POINTER, SHARED_PTR, UNIQUE_PTR, WEAK_PTR);

	/**
	 * One shared instance, created when the class is loaded.
	 */
	private static final CTypeSystem INSTANCE = new CTypeSystem();

	public static CTypeSystem getInstance() {
		return INSTANCE;
	}

	@Override
	protected void initRegistries() {
		// The generic registries must come first, because the C types below are declared as
		// subtypes of the generic boolean, integer and real and are looked up by getType.
		super.initRegistries();
		declareSuperType(declarePrimitive(BOOL), getType(BOOLEAN));
		declareSuperType(declarePrimitive(UNSIGNED_INTEGER), getType(INTEGER));
		declareSuperType(declarePrimitive(FLOAT), getType(REAL));
		declareSuperType(declarePrimitive(DOUBLE), getType(REAL));
		// UnsupportedType has no super type, so it counts as none of the generic kinds.
		declarePrimitive(UNSUPPORTED_TYPE);
		for (String pointer : POINTER_TYPES) {
			declarePointer(pointer);
		}
		// This comes after the pointers are declared, because the property's type is looked up as
		// getType(POINTER).
		Property pointer = TypesFactory.eINSTANCE.createProperty();
		pointer.setName(POINTER);
		// The specifier has no type argument, so the type of the pointer property is a pointer
		// without T.
		pointer.setTypeSpecifier(typeSpecifier(getType(POINTER)));
		declarePropertyExtension(getType(ANY), pointer);
	}

	/**
	 * A pointer type with the type parameter T and the extension property value : T.
	 */
	protected void declarePointer(String name) {
		ComplexType pointer = TypesFactory.eINSTANCE.createComplexType();
		TypeParameter target = TypesFactory.eINSTANCE.createTypeParameter();
		target.setName("T");
		pointer.getTypeParameters().add(target);
		declareType(pointer, name);
		Property value = TypesFactory.eINSTANCE.createProperty();
		value.setName(VALUE);
		// value is typed by the pointer's own parameter, so each use of the pointer gives value
		// the T of that use.
		value.setTypeSpecifier(typeSpecifier(target));
		declarePropertyExtension(pointer, value);
	}

	protected TypeSpecifier typeSpecifier(com.syvilia.base.types.Type type) {
		TypeSpecifier specifier = TypesFactory.eINSTANCE.createTypeSpecifier();
		specifier.setType(type);
		return specifier;
	}
}
