/*
 * Logs the start of SCXML generation for one generator entry, replacing the inherited start
 * message. The output name is the entry element's name, or its toString when it is not a
 * NamedElement, followed by ".scxml". The target path joins the Outlet feature's targetProject and
 * targetFolder values with the platform separator, or uses targetFolder alone when no
 * targetProject is set. A chart named Light with project demo and folder gen logs "Generating
 * 'Light.scxml' to 'demo/gen' ..." where the separator is "/".
 */
package com.syvilia.sct.generator.scxml;

import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.generator.core.execution.SGraphGeneratorEntryExecutor;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.io.File;

import org.eclipse.emf.ecore.EObject;

public class SCXMLGeneratorEntryExecutor extends SGraphGeneratorEntryExecutor {
  @Override
  protected void logStart(final GeneratorEntry entry) {
    String _xifexpression = null;
    EObject _elementRef = entry.getElementRef();
    if ((_elementRef instanceof NamedElement)) {
      EObject _elementRef_1 = entry.getElementRef();
      _xifexpression = ((NamedElement) _elementRef_1).getName();
    } else {
      _xifexpression = entry.getElementRef().toString();
    }
    final String statechartName = (_xifexpression + ".scxml");
    final FeatureParameterValue targetProject = entry.getFeatureParameterValue("Outlet", "targetProject");
    final FeatureParameterValue targetFolder = entry.getFeatureParameterValue("Outlet", "targetFolder");
    String targetPath = null;
    if ((targetProject != null)) {
      String _stringValue = targetProject.getStringValue();
      String _plus = (_stringValue + File.separator);
      String _stringValue_1 = targetFolder.getStringValue();
      targetPath = (_plus + _stringValue_1);
    } else {
      targetPath = targetFolder.getStringValue();
    }
    logger.log(String.format("Generating \'%s\' to \'%s\' ...", statechartName, targetPath));
  }
}
