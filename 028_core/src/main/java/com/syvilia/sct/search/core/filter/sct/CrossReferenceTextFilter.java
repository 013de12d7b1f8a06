/*
 * Chooses the searched elements by a text query instead of one given element, then reuses the
 * inherited reference collection and apply. The query is split at '/' into patterns, with index 0
 * the outermost. Every named element and literal in the candidate resources whose name passes the
 * check is handed to calculateReferences, so the maps hold many searched elements. A name is
 * checked against the last pattern, then passContainerCheck climbs to the nearest named ancestor
 * with the previous pattern until pattern 0 is reached. Names containing '/' and outermost
 * patterns containing a dot take alternative paths.
 */
package com.syvilia.sct.search.core.filter.sct;

import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.sct.search.core.ModelElementNameProvider;
import com.syvilia.sct.search.core.filter.PatternBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;

/**
 * This {@link ModelFilter} specialises the {@link CrossReferenceFilter} by
 * calculating the references regarding a text query. So it has access to all
 * elements referenced by a certain combination of enclosing elements.
 */
public class CrossReferenceTextFilter extends CrossReferenceFilter {

	/**
	 * Rebuilt on each calculation, one entry per query part.
	 */
	private PatternBuilder[] patternBuilder;
	private ModelElementNameProvider names = new ModelElementNameProvider();
	private String elementText;
	private List<Resource> candidateResources;
	private boolean isCaseSensitive;
	private boolean isRegexFilter;

	/**
	 * <p>
	 * Constructor for {@link CrossReferenceTextFilter}.
	 * </p>
	 * <p>
	 * The query string for the filter is split at '/' and a
	 * {@link PatternBuilder} is created for every part.
	 * </p>
	 * 
	 * @param elementText
	 *            the regex for search
	 * @param resources
	 *            the resources to search in
	 * @param isCaseSensitive
	 *            case sensitivity
	 * @param isRegexFilter
	 *            is the filter a (non preprocessed) regular expression
	 * 
	 */
	public CrossReferenceTextFilter(String elementText, List<Resource> resources, boolean isCaseSensitive,
			boolean isRegexFilter) {
		this.elementText = elementText;
		this.candidateResources = resources;
		this.isCaseSensitive = isCaseSensitive;
		this.isRegexFilter = isRegexFilter;
		calculateTextReferences();
	}

	protected void calculateTextReferences() {
		// For example, "main/StateA" gives two parts: StateA must match the element's name and
		// main the name of its nearest named container. Trailing empty parts are dropped by split.
		String[] elementParts = elementText.split("/");
		patternBuilder = new PatternBuilder[elementParts.length];

		for (int i = 0; i < elementParts.length; i++) {
			patternBuilder[i] = new PatternBuilder(elementParts[i], isCaseSensitive, isRegexFilter);
		}

		for (Resource r : candidateResources) {
			EList<EObject> contents = r.getContents();
			for (EObject content : contents) {
				// Literals are checked alongside named elements; any element for which names.get
				// returns null is skipped in passCheck.
				List<NamedElement> objectsOfTypeNamedElement = EcoreUtil2.eAllOfType(content, NamedElement.class);
				List<Literal> objectsOfLiteral = EcoreUtil2.eAllOfType(content, Literal.class);
				List<EObject> objectsToCheck = new ArrayList<EObject>();
				objectsToCheck.addAll(objectsOfTypeNamedElement);
				objectsToCheck.addAll(objectsOfLiteral);
				Iterator<EObject> iterator = objectsToCheck.iterator();

				while (iterator.hasNext()) {
					EObject namedElement = iterator.next();
					// Passing the part count starts the check at the last, innermost pattern.
					if (passCheck(namedElement, elementParts.length, isCaseSensitive, isRegexFilter)) {
						super.calculateReferences(namedElement);
					}
				}
			}
		}
	}

	/**
	 * partsleft is the number of patterns still to match; the pattern used is at index partsleft -
	 * 1.
	 */
	private boolean passCheck(EObject object, int partsleft, boolean isCaseSensitive, boolean isRegexFilter) {
		String name = names.get(object);
		if (name == null) {
			return false;
		}

		return passCheck(object, partsleft, name, isCaseSensitive, isRegexFilter);
	}

	private boolean passCheck(EObject object, int partsleft, String text, boolean isCaseSensitive,
			boolean isRegexFilter) {
		int index = partsleft - 1;
		// matches() requires the whole name to match, not a substring.
		if (patternBuilder[index].getPattern().matcher(text).matches()) {
			return passContainerCheck(object, isCaseSensitive, isRegexFilter, index);
		} else {
			if (text.contains("/")) {
				return passNameWithDelimiterCheck(object, text, isCaseSensitive, isRegexFilter, index);
			} else if (index == 0 && patternBuilder[index].getSourceText().contains(".")) {
				return passInterfaceCheck(object, text, isCaseSensitive);
			} else {
				return false;
			}
		}

	}

	/**
	 * Index 0 means every pattern has matched. Otherwise containers that are not NamedElement are
	 * skipped, and only the first named ancestor is tried with pattern index - 1; if it fails, the
	 * element fails.
	 */
	private boolean passContainerCheck(EObject object, boolean isCaseSensitive, boolean isRegexFilter, int index) {
		if (index == 0) {
			return true;
		} else {
			EObject parent = object.eContainer();
			if (parent == null) {
				return false;
			} else {
				do {
					if (parent instanceof NamedElement) {
						return passCheck(parent, index, isCaseSensitive, isRegexFilter);
					}
					parent = parent.eContainer();
				} while (parent != null);
				return false;
			}
		}
	}

	/**
	 * Splits pattern 0's compiled text at its escaped dot, which is two characters long, hence the
	 * + 2. For pattern text a\.b the right part is b, matched against the name, and the left part
	 * is a, matched against the direct container's name. No escaped dot, or more than one, fails.
	 */
	private boolean passInterfaceCheck(EObject object, String text, boolean isCaseSensitive) {
		int patternIndexOfDot = patternBuilder[0].getPatternText().indexOf("\\.");
		int patternLastIndexOfDot = patternBuilder[0].getPatternText().lastIndexOf("\\.");
		if (patternIndexOfDot == patternLastIndexOfDot && patternIndexOfDot != -1 && patternLastIndexOfDot != -1) {
			String rightPatternPart = patternBuilder[0].getPatternText().substring(patternIndexOfDot + 2,
					patternBuilder[0].getPatternText().length());
			String leftPatternPart = patternBuilder[0].getPatternText().substring(0, patternIndexOfDot);
			Pattern rightPattern;
			Pattern leftPattern;
			// Both parts are compiled here from raw text, so the case flag is applied again.
			if (isCaseSensitive) {
				rightPattern = Pattern.compile(rightPatternPart);
				leftPattern = Pattern.compile(leftPatternPart);
			} else {
				rightPattern = Pattern.compile(rightPatternPart, Pattern.CASE_INSENSITIVE);
				leftPattern = Pattern.compile(leftPatternPart, Pattern.CASE_INSENSITIVE);
			}
			if (rightPattern.matcher(text).matches()) {
				EObject eContainer = object.eContainer();
				if (eContainer == null) {
					return false;
				} else {
					if (eContainer instanceof NamedElement) {
						String name = ((NamedElement) eContainer).getName();
						if (name == null) {
							return false;
						}
						return leftPattern.matcher(name).matches();
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean passNameWithDelimiterCheck(EObject object, String text, boolean isCaseSensitive,
			boolean isRegexFilter, int index) {
		// Name parts are matched right to left against patterns ending at index. For example, name
		// "A/B" at index 2 checks B with pattern 2 and A with pattern 1. A name with more parts
		// than patterns left fails.
		String[] textParts = text.split("/");
		if (textParts.length - 1 > index) {
			return false;
		}
		int tempIndex = index;
		for (int i = textParts.length - 1; i >= 0; i--) {
			tempIndex = index - (textParts.length - 1 - i);
			if (!patternBuilder[tempIndex].getPattern().matcher(textParts[i]).matches()) {
				// Only a failing leftmost part checked against pattern 0 with an escaped dot falls
				// back to the interface check, using that part as the text.
				if (tempIndex == 0 && i == 0 && patternBuilder[tempIndex].getPatternText().contains("\\.")) {
					return passInterfaceCheck(object, textParts[0], isCaseSensitive);
				} else {
					return false;
				}
			}
		}
		// tempIndex is now the pattern used for the leftmost name part, so containers are checked
		// from the next pattern outward.
		index = tempIndex;
		return passContainerCheck(object, isCaseSensitive, isRegexFilter, index);
	}

	/**
	 * Rescans the same candidate resources with freshly built patterns.
	 */
	@Override
	protected void doReset() {
		resources.clear();
		resourceToReferences.clear();
		referenceMap.clear();
		calculateTextReferences();
	}
}
