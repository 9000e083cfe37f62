/*
 * Builds the header block for one task, stacked in a VBox: the name centred in a font three points
 * larger, a blank line, then a details row. The details row has the completion checkbox and status
 * on the left and the due date, or a no-due-date label, on the right. Each add method appends its
 * node and adds its own part to calcContentHeight, so the estimate is complete once the
 * constructor returns.
 */
package de.velvelor.print.pageproducer.impl.element;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.control.XText;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.task.entity.LocalTask;

import java.text.DateFormat;

import javafx.print.PageLayout;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskHeaderElement extends AbstractPrintPageElement
{
	// class members
	private static final Log LOG = LogFactory.getLog(TaskHeaderElement.class.getName());

	// instance members
	private double calcEmptyRowHeight;
	private double calcNameHeight;

	private final VBox content = new VBox();
	private final DateFormat dateFormat;
	private BorderPane detailsRow;
	private Text emptyRow;
	private final Font font;

	private Text name;

	// constructors
	public TaskHeaderElement(PageLayout pageLayout, LocalTask task, Font font, DateFormat dateFormat)
	{
		// parameter
		super(pageLayout);
		assert task != null;
		assert font != null;
		assert dateFormat != null;

		// factory arguments
		this.font = font;
		this.dateFormat = dateFormat;

		// init instance
		addName(task.getName());
		// Call order sets the visual order, because each call appends its node to the VBox.
		addEmptyRow();
		addDetailsRow(task);
	}

	// getter + setter
	@Override
	public double getCalculatedContentHeight()
	{
		return calcContentHeight;
	}

	@Override
	public Node getContent()
	{
		return content;
	}

	// methods
	@Override
	public void printActualContentSize()
	{
		LOG.debug("name height: " + name.getLayoutBounds().getHeight());
		LOG.debug("empty row height: " + emptyRow.getLayoutBounds().getHeight());
		LOG.debug("details row height: " + detailsRow.getHeight());
	}

	@Override
	public void printCalculatedContentSize()
	{
		LOG.debug("name height: " + calcNameHeight);
		LOG.debug("empty row height: " + calcEmptyRowHeight);
		// The details row is logged with the fixed checkbox height it was estimated at, not a
		// measured value.
		LOG.debug("details row height: " + CHECKBOX_HEIGHT);
	}

	private void addDetailsRow(LocalTask localTask)
	{
		// completed
		ImageView completed = new ImageView();
		completed.setImage(localTask.isCompleted() ? CHECKBOX_CHECKED : CHECKBOX_UNCHECKED);

		Region spacer = new Region();
		XFXUtils.setFixWidth(spacer, CHECKBOX_TO_TEXT_SPACER);

		// A completed task shows its completion date, formatted with the given DateFormat; any
		// other task gets the not-completed label.
		Text completedText =
				localTask.isCompleted()
						? new XText(Labels.PRINTOUT_COMPLETED, dateFormat.format(localTask.getCompletedDate()))
						: new XText(Labels.PRINTOUT_NOT_COMPLETED);
		// Both detail texts print in dark grey at the given font size, while the name is enlarged.
		completedText.setFill(Paint.valueOf("404040"));
		completedText.setFont(font);

		// Checkbox, fixed spacer and status text share one HBox, so they stay together on the left
		// of the row.
		HBox completedBox = new HBox(completed, spacer, completedText);

		// due date
		Text dueDate =
				(localTask.getTaskDate() != null)
						? new XText(Labels.PRINTOUT_DUEDATE, dateFormat.format(localTask.getTaskDate()))
						: new XText(Labels.PRINTOUT_NO_DUEDATE);
		// When the task has no task date, the no-due-date label is used; its font and colour match
		// the status text.
		dueDate.setFont(font);
		dueDate.setFill(Paint.valueOf("404040"));

		detailsRow = new BorderPane();
		HBox.setHgrow(detailsRow, Priority.ALWAYS);
		detailsRow.setLeft(completedBox);
		detailsRow.setRight(dueDate);

		// The details row counts as 16, the checkbox height, without measuring the texts beside
		// it.
		calcContentHeight += CHECKBOX_HEIGHT;

		content.getChildren().add(detailsRow);
	}

	private void addEmptyRow()
	{
		// A single space keeps the blank line one text line tall; it uses the default font, not
		// the given one.
		emptyRow = PrintElementUtils.createWrappingText(" ", printableWidth);
		content.getChildren().add(emptyRow);
		calcEmptyRowHeight = emptyRow.getLayoutBounds().getHeight();
		calcContentHeight += calcEmptyRowHeight;
	}

	private void addName(String taskName)
	{
		name = PrintElementUtils.createWrappingText(taskName, printableWidth);
		name.setTextAlignment(TextAlignment.CENTER);
		name.setFont(new Font(font.getFamily(), font.getSize() + 3));
		content.getChildren().add(name);
		// Height is read after the font is set, so the estimate reflects the enlarged, wrapped
		// name.
		calcNameHeight = name.getLayoutBounds().getHeight();
		calcContentHeight += calcNameHeight;
	}
}
