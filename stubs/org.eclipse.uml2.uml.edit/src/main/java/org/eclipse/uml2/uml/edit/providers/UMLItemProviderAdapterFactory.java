/*
 * Stand-in for UML2's item provider adapter factory (UML2's edit bundle is not served by Maven Central):
 * EMF.Edit's reflective item providers, which label a UML element by its class and name, e.g.
 * "State Machine Door".
 */
package org.eclipse.uml2.uml.edit.providers;

import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;

/**
 * Labels come from EMF's reflective item providers here, not from UML2's generated ones.
 */
public class UMLItemProviderAdapterFactory extends ReflectiveItemProviderAdapterFactory {
}
