/*
 * Declares mapping a UML vertex onto a statechart vertex.
 */
package com.syvilia.sct.uml2.transformation;

import com.syvilia.sct.model.sgraph.Vertex;

public interface IVertexTransformation {
Vertex transformVertex(org.eclipse.uml2.uml.Vertex v);
}
