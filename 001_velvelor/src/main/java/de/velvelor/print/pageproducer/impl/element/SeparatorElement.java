/*
 * Draws a thin black horizontal rule with blank space above and below it. The region's fixed
 * height is the one-unit line plus both paddings. The background insets keep the black fill out of
 * those paddings, so only the middle band is painted. With the defaults the height is 1 + 5 + 5 =
 * 11.
 */
package de.velvelor.print.pageproducer.impl.element;

import de.velvelor.base.util.XFXUtils;

import javafx.print.PageLayout;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SeparatorElement extends AbstractPrintPageElement
{
	// class members
	private static final Log LOG = LogFactory.getLog(SeparatorElement.class.getName());

	private static final int SEPARATOR_HEIGHT = 1;

	private static final int DEFAULT_PADDING_TOP = 5;
	private static final int DEFAULT_PADDING_BOTTOM = 5;
	private static final String STYLE = "-fx-background-color: black; -fx-background-insets: %s 0 %s 0";

	// instance members
	private final Region content = new Region();

	// constructors
	public SeparatorElement(PageLayout pageLayout)
	{
		this(pageLayout, DEFAULT_PADDING_TOP, DEFAULT_PADDING_BOTTOM);
	}

	public SeparatorElement(PageLayout pageLayout, int paddingTop, int paddingBottom)
	{
		super(pageLayout);

		// Lets the rule stretch across the full width when an HBox lays it out.
		HBox.setHgrow(content, Priority.ALWAYS);
		// The two paddings fill the top and bottom insets in that order.
		content.setStyle(String.format(STYLE, paddingTop, paddingBottom));
		calcContentHeight = (SEPARATOR_HEIGHT + paddingTop + paddingBottom);
		XFXUtils.setFixHeight(content, calcContentHeight);
	}

	// getter + setter
	@Override
	public Node getContent()
	{
		return content;
	}

	// methods
	@Override
	public void printActualContentSize()
	{
		LOG.debug("separator height: " + content.getHeight());
	}

	@Override
	public void printCalculatedContentSize()
	{
		LOG.debug("separator height: " + calcContentHeight);
	}
}
