/*
 * Holds indented, wrapped text that can be split across pages. Each buildElement call adds one
 * block to the VBox: either the whole text or as much as fits below currentPageHeight. It returns
 * what did not fit, or an empty string when everything fit. calcContentHeight grows with every
 * block added.
 */
package de.velvelor.print.pageproducer.impl.element;

import de.velvelor.base.util.XCollectionUtils;

import javafx.print.PageLayout;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextElement extends AbstractPrintPageElement
{
	// class members
	private static final Log LOG = LogFactory.getLog(TextElement.class.getName());

	// instance members
	private final double additionalIndent;
	private final VBox content = new VBox();
	private final Font font;
	private final int indentLevel;

	// constructors
	public TextElement(PageLayout pageLayout, int indentLevel, double additionalIndent, Font font)
	{
		super(pageLayout);

		assert indentLevel >= 0;
		assert additionalIndent >= 0;
		assert font != null;

		this.indentLevel = indentLevel;
		this.additionalIndent = additionalIndent;
		this.font = font;
	}

	public TextElement(PageLayout pageLayout, int indentLevel, Font font)
	{
		this(pageLayout, indentLevel, 0, font);
	}

	// getter + setter
	@Override
	public Node getContent()
	{
		return content;
	}

	/**
	 * True until a buildElement call has added a block; a call where not even the first run fits
	 * leaves it true.
	 */
	public boolean isEmpty()
	{
		return XCollectionUtils.isEmpty(content.getChildren());
	}

	// methods
	public String buildElement(String text, double currentPageHeight)
	{
		String unprocessedText = "";

		// The indent is the level indent plus the extra offset, so level 1 with 5 gives 24; the
		// text wraps in whatever width is left.
		double indent = PrintElementUtils.getIndentSize(indentLevel) + this.additionalIndent;
		Region indentBox = PrintElementUtils.createIndent(indent);
		double textWidth = printableWidth - indentBox.getMinWidth();

		Text t = PrintElementUtils.createWrappingText(text, textWidth);
		t.setFont(new Font(font.getFamily(), font.getSize() - 1.0));

		double noteHeight = PrintElementUtils.getTextHeight(t);
		// Example: printableHeight 700, currentPageHeight 650 and a text height of 80 give 730, so
		// the text is split and maxHeight becomes 50.
		boolean fitsOnPage = (currentPageHeight + noteHeight) < printableHeight;
		boolean partlyFitsOnPage = false;

		if (!fitsOnPage)
		{
			// A fresh empty node is filled run by run, so only the part that fits stays on it.
			t = PrintElementUtils.createWrappingText("", textWidth);
			t.setFont(new Font(font.getFamily(), font.getSize() - 1.0));

			// fill the remaining space of the page
			double maxHeight = printableHeight - currentPageHeight;
			unprocessedText = PrintElementUtils.fillTextNode(t, text, maxHeight);
			// If not even the first run fits, the whole text comes back unchanged and nothing is
			// added.
			partlyFitsOnPage = !text.equals(unprocessedText);
			noteHeight = PrintElementUtils.getTextHeight(t);
		}

		if (fitsOnPage || partlyFitsOnPage)
		{
			content.getChildren().add(new HBox(indentBox, t));
			calcContentHeight += noteHeight;
		}

		return unprocessedText;
	}

	@Override
	public void printActualContentSize()
	{
		LOG.debug("note height: " + content.getHeight());
	}

	@Override
	public void printCalculatedContentSize()
	{
		LOG.debug("notes height: " + calcContentHeight);
	}
}
