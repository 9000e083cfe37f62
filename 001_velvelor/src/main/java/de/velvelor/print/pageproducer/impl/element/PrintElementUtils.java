/*
 * Static helpers for the print elements: indents, wrapping text and height measurement.
 * fillTextNode lets a text element split long text at space boundaries.
 */
package de.velvelor.print.pageproducer.impl.element;

import javafx.scene.layout.Region;
import javafx.scene.text.Text;

final class PrintElementUtils
{
	// class members
	static final double INDENT_SIZE = 19d;

	private static final int TEXT_INVISIBLE_BORDER_HEIGHT = 1;

	// constructors
	private PrintElementUtils()
	{
	}

	// methods
	static Region createHSpacer(double width)
	{
		Region spacer = new Region();
		spacer.setMinWidth(width);

		return spacer;
	}

	static Region createIndent(double indent)
	{
		return createHSpacer(indent);
	}

	static Region createIndent(int indentLevel)
	{
		return createIndent(getIndentSize(indentLevel));
	}

	static Text createWrappingText(String text, double width)
	{
		Text t = new Text(text);
		t.setWrappingWidth(width);

		return t;
	}

	/**
	 * Appends one Tokenizer run at a time until the node is taller than maxHeight or the text runs
	 * out. On overflow, the last run is taken back, the node keeps only the text before it, and
	 * the text from that run onward is returned; otherwise an empty string is returned.
	 */
	static String fillTextNode(Text node, String text, double maxHeight)
	{
		Tokenizer t = new Tokenizer(text);

		while ((getTextHeight(node) <= maxHeight) && t.hasMore())
		{
			node.setText(node.getText() + t.next());
		}

		if (getTextHeight(node) > maxHeight)
		{
			node.setText((t.getLastProcessedString()));
			return t.getLastRemainingString();
		}
		else
		{
			return "";
		}
	}

	static double getIndentSize(int indentLevel)
	{
		return (indentLevel * INDENT_SIZE);
	}

	static double getTextHeight(Text text)
	{
		return (text.getLayoutBounds().getHeight() + TEXT_INVISIBLE_BORDER_HEIGHT);
	}
}
