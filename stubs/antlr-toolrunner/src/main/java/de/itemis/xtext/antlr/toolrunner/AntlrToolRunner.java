/*
 * Build tool, not part of the product. Xtext's generator (AntlrToolFacade) runs ANTLR through a class of
 * this name and signature, which it otherwise downloads as a patched ANTLR generator jar. This one runs the
 * ANTLR 3.2 tool of Maven Central's org.antlr:antlr artifact.
 */
package de.itemis.xtext.antlr.toolrunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.Tool;
import org.antlr.tool.CompositeGrammarTree;
import org.antlr.tool.ErrorManager;
import org.antlr.tool.Grammar;

public class AntlrToolRunner {

	/**
	 * Generates the lexer and parser of one grammar file. The ANTLR 3.2 tool reads with the platform
	 * encoding, so the encoding of the grammar file that Xtext wrote is set for the run.
	 */
	public static void runWithEncodingAndParams(String grammarFullPath, String explicitEncoding, String... furtherArgs) {
		List<String> args = new ArrayList<>(Arrays.asList(furtherArgs));
		args.add(grammarFullPath);
		String encoding = System.getProperty("file.encoding");
		if (explicitEncoding != null)
			System.setProperty("file.encoding", explicitEncoding);
		ErrorManager.resetErrorState();
		try {
			new Tool32(args.toArray(new String[0])).process();
		} finally {
			if (encoding != null)
				System.setProperty("file.encoding", encoding);
		}
		if (ErrorManager.getNumErrors() > 0)
			throw new IllegalStateException("ANTLR reported " + ErrorManager.getNumErrors() + " error(s) for " + grammarFullPath);
	}

	/**
	 * ANTLR 3.2 asks a grammar without imported grammars for its delegates in its code templates and gets
	 * null from CompositeGrammarTree (no children), which newer Java collections reject
	 * (ArrayList.removeAll(null)). An empty child list means the same and lets the templates run.
	 */
	static class Tool32 extends Tool {

		Tool32(String[] args) {
			super(args);
		}

		@Override
		protected void generateRecognizer(Grammar grammar) {
			if (grammar.composite != null)
				emptyChildrenInsteadOfNull(grammar.composite.delegateGrammarTreeRoot);
			super.generateRecognizer(grammar);
		}

		private static void emptyChildrenInsteadOfNull(CompositeGrammarTree tree) {
			if (tree == null)
				return;
			try {
				Field children = CompositeGrammarTree.class.getDeclaredField("children");
				children.setAccessible(true);
				@SuppressWarnings("unchecked")
				List<CompositeGrammarTree> list = (List<CompositeGrammarTree>) children.get(tree);
				if (list == null)
					children.set(tree, new ArrayList<CompositeGrammarTree>());
				else
					for (CompositeGrammarTree child : list)
						emptyChildrenInsteadOfNull(child);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
