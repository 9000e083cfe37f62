/*
 * Prints a task list's name as a centred heading, wrapped to the full printable width in a font
 * three points larger than the given one. The constructor builds the whole node. The estimated
 * height is the text's layout height, taken after the font is set, so getContent and both logs
 * work as soon as the object exists.
 */
package de.velvelor.print.pageproducer.impl.element;

import de.velvelor.tasklist.entity.LocalTaskList;

import javafx.print.PageLayout;
import javafx.scene.Node;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListHeaderElement extends AbstractPrintPageElement
{
	// class members
	private static final Log LOG = LogFactory.getLog(ListHeaderElement.class.getName());

	private final Text header;

	// constructors
	public ListHeaderElement(PageLayout pageLayout, LocalTaskList taskList, Font font)
	{
		super(pageLayout);
		assert taskList != null;
		assert font != null;

		header = PrintElementUtils.createWrappingText(taskList.getName(), printableWidth);
		header.setTextAlignment(TextAlignment.CENTER);
		header.setFont(new Font(font.getFamily(), font.getSize() + 3));
		calcContentHeight += header.getLayoutBounds().getHeight();
	}

	@Override
	public Node getContent()
	{
		return header;
	}

	@Override
	public void printActualContentSize()
	{
		LOG.debug("list name height: " + header.getLayoutBounds().getHeight());
	}

	@Override
	public void printCalculatedContentSize()
	{
		LOG.debug("list name height: " + calcContentHeight);
	}
}
