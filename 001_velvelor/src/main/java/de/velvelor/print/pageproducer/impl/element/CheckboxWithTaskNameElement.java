/*
 * Builds one printed row for a task: an indent, a checkbox that is checked or unchecked to match
 * the task's completion state, a fixed spacer, and the task name wrapped to the remaining width
 * and struck through when the task is completed. buildElement creates all the nodes, so getContent
 * and the size logs have nothing to work with until it has run. It returns false and adds no
 * height whenever the row would not fit below currentPageHeight.
 */
package de.velvelor.print.pageproducer.impl.element;

import de.velvelor.base.util.XFXUtils;
import de.velvelor.task.entity.LocalTask;

import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckboxWithTaskNameElement extends AbstractPrintPageElement
{
	// class members
	private static final Log LOG = LogFactory.getLog(CheckboxWithTaskNameElement.class.getName());

	// instance members
	private double calcIndentWith;
	private double calcNameWidth;
	private Region checkboxToTextSpacer;
	private Region indentBox;
	private HBox content;

	private ImageView completed;

	private final Font font;

	private final int indentLevel;
	private final LocalTask task;
	private Text taskName;

	// constructors
	public CheckboxWithTaskNameElement(PageLayout pageLayout, LocalTask task, int indentLevel, Font font)
	{
		// parameter
		super(pageLayout);
		assert task != null;
		assert indentLevel >= 0;
		assert font != null;

		// factory arguments
		this.task = task;
		this.indentLevel = indentLevel;
		this.font = font;
	}

	// methods
	public boolean buildElement(double currentPageHeight)
	{
		// This quick pre-check uses only the checkbox height, before any node is built; with
		// printableHeight 700 and currentPageHeight 690 the sum is 706, so the row is rejected.
		boolean fitsOnPage = (currentPageHeight + CHECKBOX_HEIGHT) < printableHeight;

		if (!fitsOnPage)
		{
			return false;
		}

		// add indent, if needed
		indentBox = PrintElementUtils.createIndent(indentLevel);
		calcIndentWith = indentBox.getMinWidth();

		// add checkbox
		completed = new ImageView();
		completed.setImage(task.isCompleted() ? CHECKBOX_CHECKED : CHECKBOX_UNCHECKED);

		checkboxToTextSpacer = new Region();
		XFXUtils.setFixWidth(checkboxToTextSpacer, CHECKBOX_TO_TEXT_SPACER);

		// add task name
		calcNameWidth = printableWidth - indentBox.getMinWidth() - CHECKBOX_WIDTH - CHECKBOX_TO_TEXT_SPACER;
		// The name gets whatever width is left after the indent, checkbox and spacer:
		// printableWidth 500 at indent level 2 (38) gives 500 - 38 - 16 - 3 = 443.
		taskName = PrintElementUtils.createWrappingText(task.getName(), calcNameWidth);
		// Task names print one point smaller than the font that was passed in.
		taskName.setFont(new Font(font.getFamily(), font.getSize() - 1));
		taskName.setStrikethrough(task.isCompleted());

		content = new HBox();
		content.setAlignment(determineAlignment(completed, taskName));
		content.getChildren().addAll(indentBox, completed, checkboxToTextSpacer, taskName);

		// A row is at least 22 high even for a short name; a wrapped name makes the row as tall as
		// its text plus the one-unit border from getTextHeight.
		double rowHeight = Math.max(22, PrintElementUtils.getTextHeight(taskName));

		// This second check uses the real row height, so a name that wraps onto extra lines can
		// still be rejected here; the nodes just built are left unused.
		if ((currentPageHeight + rowHeight) >= printableHeight)
		{
			return false;
		}

		// Fixing the height keeps the laid-out row equal to the amount added to the estimate.
		XFXUtils.setFixHeight(content, rowHeight);
		calcContentHeight += rowHeight;

		return true;
	}

	@Override
	public Node getContent()
	{
		return content;
	}

	@Override
	public void printActualContentSize()
	{
		LOG.debug("task line height: " + content.getHeight());
		LOG.debug("task line width: "
				+ content.getWidth()
				+ " | indent: "
				+ indentBox.getWidth()
				+ ", checkbox: "
				+ completed.getLayoutBounds().getWidth()
				+ ", checkboxToTextSpacer: "
				+ checkboxToTextSpacer.getWidth()
				+ ", name: "
				+ taskName.getLayoutBounds().getWidth());
	}

	@Override
	public void printCalculatedContentSize()
	{
		double calcRowWidth = calcIndentWith + CHECKBOX_WIDTH + CHECKBOX_TO_TEXT_SPACER + calcNameWidth;

		LOG.debug("task line height: " + calcContentHeight);
		LOG.debug("task line width: "
				+ calcRowWidth
				+ " | indent: "
				+ calcIndentWith
				+ ", checkbox: "
				+ CHECKBOX_WIDTH
				+ ", checkboxToTextSpacer: "
				+ CHECKBOX_TO_TEXT_SPACER
				+ ", name: "
				+ calcNameWidth);
	}

	/**
	 * A checkbox taller than the text is centred vertically beside it; otherwise the row is
	 * top-aligned so the box sits next to the first line of a wrapped name.
	 */
	private Pos determineAlignment(ImageView completed, Text taskName)
	{
		if ((completed.getLayoutBounds().getHeight()) > (taskName.getLayoutBounds().getHeight()))
		{
			return Pos.CENTER_LEFT;
		}
		else
		{
			return Pos.TOP_LEFT;
		}
	}
}
