/*
 * Highlights as a keyword each feature call whose referenced declaration is named new, then runs
 * the default calculation. It walks every FeatureCall in the parsed model.
 */
package com.syvilia.sct.domain.java.ui.highlighting;

import com.syvilia.base.expressions.expressions.ExpressionsPackage;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.Declaration;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.editor.syntaxcoloring.DefaultSemanticHighlightingCalculator;
import org.eclipse.xtext.ide.editor.syntaxcoloring.IHighlightedPositionAcceptor;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.CancelIndicator;

public class JavaSemanticHighlightingCalculator extends DefaultSemanticHighlightingCalculator {

	@Override
	protected void doProvideHighlightingFor(XtextResource resource,
			IHighlightedPositionAcceptor acceptor,
			CancelIndicator cancelIndicator) {
		EObject rootObject = resource.getParseResult().getRootASTElement();
		List<FeatureCall> featureCalls = EcoreUtil2.getAllContentsOfType(rootObject,FeatureCall.class);
		for (FeatureCall featureCall : featureCalls) {
			// Calls with no feature are skipped. The referenced feature is cast to Declaration to
			// read its name.
			if(featureCall.getFeature() != null && "new".equals(((Declaration) featureCall.getFeature()).getName())) {
				// Only the text of the feature reference is coloured: in x.new() only the new
				// token is coloured, not x. The reference may span several nodes, and each one is
				// marked.
				List<INode> nodes = NodeModelUtils.findNodesForFeature(featureCall, ExpressionsPackage.Literals.FEATURE_CALL__FEATURE);			
				for (INode node : nodes) {
					acceptor.addPosition(node.getOffset(), node.getLength(),"keyword");
				}
			}
		}
		
		// The default calculator runs afterwards, so its highlighting is added to these positions.
		super.doProvideHighlightingFor(resource, acceptor, cancelIndicator);
	}

}
