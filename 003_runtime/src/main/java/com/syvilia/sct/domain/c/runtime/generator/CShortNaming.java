/*
 * Gives generated C identifiers short names. A state is named by its container type, the separator
 * and only the last segment of its qualified name, so enclosing regions and parent states are left
 * out. Interface scope types use an "Iface" suffix when the scope is unnamed, and "I", the
 * separator and the capitalised scope name otherwise. Both entry prefix overloads return null. The
 * type dispatcher routes each element kind to its overload.
 */
package com.syvilia.sct.domain.c.runtime.generator;

import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.c.extensions.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@SuppressWarnings("all")
public class CShortNaming extends Naming {
  /**
   * E.g. container type "Light", a separator of "_" and a qualified name ending in "Off" give
   * "Light_Off". Two states with the same last segment in one container get the same name.
   */
  public String stateName(final ExecutionState element) {
    String _containerType = this.getContainerType(element);
    String _separator = this.separator();
    String _plus = (_containerType + _separator);
    String _lastSegment = this.provider.getFullyQualifiedName(element).getLastSegment();
    return (_plus + _lastSegment);
  }
  
  /**
   * Same scheme as for execution states, applied to model-level regular states.
   */
  public String stateName(final RegularState element) {
    String _containerType = this.getContainerType(element);
    String _separator = this.separator();
    String _plus = (_containerType + _separator);
    String _lastSegment = this.provider.getFullyQualifiedName(element).getLastSegment();
    return (_plus + _lastSegment);
  }
  
  /**
   * E.g. container type "Light" and a separator of "_": an unnamed scope gives "LightIface", and
   * scope name "user" gives "LightI_User" after the name is converted to an identifier and its
   * first letter is capitalised.
   */
  protected String _type(final InterfaceScope scope) {
    String _switchResult = null;
    boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(scope.getName());
    if (_isNullOrEmpty) {
      String _containerType = this.getContainerType(scope);
      _switchResult = (_containerType + "Iface");
    } else {
      String _containerType_1 = this.getContainerType(scope);
      String _plus = (_containerType_1 + "I");
      String _separator = this.separator();
      String _plus_1 = (_plus + _separator);
      String _asIdentifier = this._iNamingService.asIdentifier(scope.getName());
      String _firstUpper = StringExtensions.toFirstUpper(_asIdentifier);
      _switchResult = (_plus_1 + _firstUpper);
    }
    return _switchResult;
  }
  
  /**
   * Returns null here and in the ExecutionFlow overload.
   */
  protected String entryStatemachinePrefix(final Statechart element) {
    return null;
  }
  
  protected String entryStatemachinePrefix(final ExecutionFlow element) {
    return null;
  }
  
  /**
   * Tests InterfaceScope and InternalScope before the broader Scope branch. Any other element,
   * null included, raises IllegalArgumentException.
   */
  @Override
  public String type(final EObject element) {
    if (element instanceof ExecutionFlow) {
      return _type((ExecutionFlow)element);
    } else if (element instanceof Property) {
      return _type((Property)element);
    } else if (element instanceof InterfaceScope) {
      return _type((InterfaceScope)element);
    } else if (element instanceof InternalScope) {
      return _type((InternalScope)element);
    } else if (element instanceof Statechart) {
      return _type((Statechart)element);
    } else if (element instanceof Scope) {
      return _type((Scope)element);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(element).toString());
    }
  }
}
