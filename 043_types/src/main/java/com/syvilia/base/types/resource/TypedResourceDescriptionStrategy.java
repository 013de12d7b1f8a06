package com.syvilia.base.types.resource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.impl.DefaultResourceDescriptionStrategy;
import org.eclipse.xtext.util.IAcceptor;

import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.TypesPackage;

/**
 * Exports types model elements with user data about their types, so that scoping can filter
 * them without loading their resource.
 */
public class TypedResourceDescriptionStrategy extends DefaultResourceDescriptionStrategy {

	/**
	 * "true" for a typed element whose type is not known.
	 */
	public static final String HAS_UNKNOWN_TYPE = "has_unknown_type";

	/**
	 * "true" for a type alias of an enumeration type.
	 */
	public static final String IS_ALIAS_ON_ENUM = "is_alias_on_enum";

	@Override
	public boolean createEObjectDescriptions(EObject eObject, IAcceptor<IEObjectDescription> acceptor) {
		if (getQualifiedNameProvider() == null) {
			// Without a name provider nothing is exported and children are not visited.
			return false;
		}
		QualifiedName qualifiedName = getQualifiedNameProvider().getFullyQualifiedName(eObject);
		// Elements without a qualified name are not exported, but returning true still visits
		// their children.
		if (qualifiedName != null) {
			Map<String, String> userData = new HashMap<>();
			defineUserData(eObject, userData);
			acceptor.accept(EObjectDescription.create(qualifiedName, eObject, userData));
		}
		return true;
	}

	protected void defineUserData(EObject eObject, Map<String, String> userData) {
		if (eObject instanceof TypedElement) {
			// Stored as "true" or "false", since user data values are strings.
			userData.put(HAS_UNKNOWN_TYPE, String.valueOf(isUnknownType((TypedElement) eObject)));
		}
		if (eObject instanceof TypeAlias) {
			Type aliased = ((TypeAlias) eObject).getOriginType();
			userData.put(IS_ALIAS_ON_ENUM, String.valueOf(aliased instanceof EnumerationType));
		}
	}

	/**
	 * The element has no type. The type is read without resolving proxies.
	 */
	public boolean isUnknownType(TypedElement element) {
		// Passing false leaves a proxy unresolved, so indexing loads no other resource; an
		// unresolved type counts as known.
		return element.eGet(TypesPackage.Literals.TYPED_ELEMENT__TYPE, false) == null;
	}

	/**
	 * The operation's name with the names of its parameter types, e.g. "max(integer, integer)".
	 */
	public String getOperationSignature(Operation operation) {
		StringBuilder signature = new StringBuilder(String.valueOf(operation.getName())).append('(');
		for (int i = 0; i < operation.getParameters().size(); i++) {
			Parameter parameter = operation.getParameters().get(i);
			TypeSpecifier typeSpecifier = parameter.getTypeSpecifier();
			Type type = typeSpecifier == null ? null : (Type) typeSpecifier.eGet(TypesPackage.Literals.TYPE_SPECIFIER__TYPE, false);
			// Missing or unresolved parameter types print as "?", e.g. "printf(string, ?...)" for
			// a varargs parameter of unresolved type.
			signature.append(i == 0 ? "" : ", ").append(type == null || type.eIsProxy() ? "?" : type.getName());
			if (parameter.isVarArgs()) {
				signature.append("...");
			}
		}
		return signature.append(')').toString();
	}
}
