/*
 * Renders the result column of the search tree as styled text that shows each match in its
 * context. A String attribute value is cut down to the line or lines that hold the markers. If
 * that text is 120 characters or longer, it is cut further to a window around the markers, and
 * "[...]" marks the text that was dropped. Marked ranges are drawn in bold with a double
 * underline. A named element shows its name, prefixed by its interface scope's name, all in that
 * result style.
 */
package com.syvilia.sct.search.ui.provider;

import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.search.core.Marker;
import com.syvilia.sct.search.core.ModelSearchResultEntry;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for the model search result view
 * 
 */
public class ResultColumnLabelProvider extends DelegatingStyledCellLabelProvider {

	public ResultColumnLabelProvider(TreeViewer viewer) {

		super(new IStyledLabelProvider() {

			private Font boldFont;
			private Color underlineColor;

			StyledString.Styler resultStyler = new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					// The bold Font and Color are created once and disposed with the provider.
					if (boldFont == null) {
						final FontDescriptor boldDescriptor = FontDescriptor
								.createFrom(viewer.getTree().getFont().getFontData())
								.setStyle(SWT.BOLD);
						boldFont = boldDescriptor.createFont(Display
								.getCurrent());
					}
					if (underlineColor == null) {
						underlineColor = new Color(null, 51, 153, 51);
					}

					textStyle.font = boldFont;
					textStyle.underline = true;
					textStyle.underlineColor = underlineColor;
					textStyle.underlineStyle = SWT.UNDERLINE_DOUBLE;

				}
			};

			private AdapterFactoryLabelProvider adapterFactoryLabelProvider = new AdapterFactoryLabelProvider(
					new ComposedAdapterFactory(
							ComposedAdapterFactory.Descriptor.Registry.INSTANCE));

			@Override
			public void addListener(ILabelProviderListener listener) {
				adapterFactoryLabelProvider.addListener(listener);

			}

			// Disposes the lazily created font and color and sets them to null, so a second
			// dispose skips them.
			@Override
			public void dispose() {
				adapterFactoryLabelProvider.dispose();
				if (boldFont != null) {
					boldFont.dispose();
					boldFont = null;
				}
				if (underlineColor != null) {
					underlineColor.dispose();
					underlineColor = null;
				}

			}

			@Override
			public boolean isLabelProperty(Object element, String property) {

				return adapterFactoryLabelProvider.isLabelProperty(element,
						property);
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
				adapterFactoryLabelProvider.removeListener(listener);

			}

			@Override
			public Image getImage(Object element) {

				return null;
			}

			// Appends the characters of value from current up to end, styling those inside any
			// marker range [start, end) and leaving the rest plain. On entering a marker, the
			// whole marker up to its end is written at once and current jumps past it. For
			// example, value "abcdef" with a marker 2..4, current 0 and end 6 gives plain "ab",
			// styled "cd" and plain "ef".
			private StyledString getHighlightedText(ModelSearchResultEntry entry, String value, int current, int end) {

				StyledString highlightedText = new StyledString();

					while (current < end) {
						List<Marker> markerList = entry.getMarker();
						boolean found = false;

						for (Marker currentMarker : markerList) {

							if (current >= currentMarker.getStartMarker()
									&& current < (currentMarker.getEndMarker())) {
								found = true;

								for (int i = current; i < currentMarker
										.getEndMarker(); i++) {
									highlightedText.append(value.charAt(i),
											resultStyler);
								}

								current = (currentMarker.getEndMarker() - 1);

							}

						}

						if (!found) {
							highlightedText.append(value.charAt(current));
						}

						current++;
					}

				return highlightedText;

			}

			@Override
			public StyledString getStyledText(Object element) {
					
				StyledString text = new StyledString();

				if (element instanceof ModelSearchResultEntry) {
					ModelSearchResultEntry entry = (ModelSearchResultEntry) element;
					if (entry.getResult() instanceof EAttribute) {
						Object value = entry.getParent().eGet(
								(EAttribute) entry.getResult());

						if (value instanceof String) {

							String stringValue = (String) value;

							int xmlHighlightBreak = 120;
							// Needs at least one marker. The first marker's start and the last
							// marker's end are taken as the bounds of the whole marked span.
							int firstMarkerPos = entry.getMarker().get(0)
									.getStartMarker();
							int lastMarkerPos = entry.getMarker()
									.get(entry.getMarker().size() - 1)
									.getEndMarker();

							// rowStart is the index just after the newline before the first
							// marker, or 0 if there is none. rowEnd is the index just past the
							// newline after the last marker's end, or the value's length if there
							// is none. For example, "ab\ncd x\nef" with a marker at 6..7 gives
							// rowStart 3 and rowEnd 8.
							int rowStart = stringValue.lastIndexOf('\n',
									firstMarkerPos - 1);

							if (rowStart == -1) {
								rowStart = 0;
							} else {
								rowStart++;
							}

							int rowEnd = stringValue.indexOf('\n', lastMarkerPos);

							if (rowEnd == -1) {
								rowEnd = stringValue.length();
							} else {
								rowEnd++;
							}

							// Four cases, tried in order. If the whole row fits, it is shown. If
							// the row start through the last marker fits, the text after is cut.
							// If the first marker through the row end fits, the text before is
							// cut. Otherwise a window around the markers is shown.
							if ((rowEnd - rowStart) < xmlHighlightBreak) {

								text.append(getHighlightedText(entry, stringValue, rowStart, rowEnd));

							} else if ((lastMarkerPos - rowStart) < xmlHighlightBreak) {

								text.append(getHighlightedText(entry, stringValue, rowStart, lastMarkerPos));

								if (rowEnd != lastMarkerPos) {
									text.append("[...]",
											StyledString.QUALIFIER_STYLER);
								}
							} else if ((rowEnd - firstMarkerPos) < xmlHighlightBreak) {

								if (rowStart != firstMarkerPos) {
									text.append("[...]",
											StyledString.QUALIFIER_STYLER);
								}

								text.append(getHighlightedText(entry, stringValue, firstMarkerPos, rowEnd));
							} else {

								// Half of the budget left over after the marked span goes on each
								// side of it. For example, a span of 100 characters leaves 20, so
								// 10 on each side, and a span over 120 leaves 0.
								int surroundingCharsLength = Math
										.max(xmlHighlightBreak
												- (lastMarkerPos - firstMarkerPos),
												0) / 2;
								int startIdx = 0;

								if (rowStart != firstMarkerPos
										|| rowStart < (firstMarkerPos - surroundingCharsLength)) {
									text.append("[...]",
											StyledString.QUALIFIER_STYLER);
								}

								if (surroundingCharsLength > 0) {
									startIdx = Math.max(
											0,
											firstMarkerPos
													- surroundingCharsLength);
								} else {
									startIdx = firstMarkerPos;
								}
								text.append(stringValue.substring(startIdx,
										firstMarkerPos));

								text.append(getHighlightedText(entry, stringValue, firstMarkerPos, lastMarkerPos));

								// When rowStart lies before the leading window's start, the gap
								// between them is added to the trailing width. For example,
								// rowStart 0, first marker 200 and width 10 give a trailing width
								// of 10 + 190 = 200, which is then capped at rowEnd.
								if ((rowStart)
										- (firstMarkerPos - surroundingCharsLength) < 0) {
									surroundingCharsLength += Math
											.abs((rowStart)
													- (firstMarkerPos - surroundingCharsLength));
								}
								if (surroundingCharsLength > 0) {
									startIdx = Math.min(
											rowEnd,
											lastMarkerPos
													+ surroundingCharsLength);
								} else {
									startIdx = lastMarkerPos;
								}
								text.append(stringValue.substring(
										lastMarkerPos, startIdx));

								if (rowEnd != lastMarkerPos || rowEnd > (lastMarkerPos + surroundingCharsLength)) {
									text.append("[...]",
											StyledString.QUALIFIER_STYLER);
								}

							}

						}
					} else if (entry.getResult() instanceof NamedElement) {

						// An element directly inside an InterfaceScope is qualified with the
						// scope's name, so scope "ui" and element "click" give "ui.click". A scope
						// without a name adds no prefix.
						if (entry.getResult()
								.eContainer() instanceof InterfaceScope) {
							String scopeName = ((InterfaceScope) entry
									.getResult().eContainer()).getName();
							if(scopeName != null){
								text.append(scopeName, resultStyler);
								text.append(".", resultStyler);
							}
						}

						String name = ((NamedElement) entry
								.getResult()).getName();

						// A null name is shown as empty text, so a nameless element outside an
						// interface gets an empty label.
						if (name == null) {
							name = "";
						}
						text.append(name, resultStyler);
					}
				}
				return text;
			}
		});
	}
}
