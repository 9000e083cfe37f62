/*
 * Builds the modal print dialog: a settings form on the left and a paged preview on the right,
 * both driven by one PrintJobPm that the constructor creates from the task list, task tree,
 * selected task, printer provider and date format. Each control is bound to a PM property,
 * bidirectionally for values and one-way for disabled and visible states, so the view keeps no
 * print settings of its own. The Print button hands control to pm.print() and then closes the
 * window, while Cancel only closes it.
 */
package de.velvelor.print.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.NumberTextField;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XCheckBox;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.dialog.converter.EnumToLabelConverter;
import de.velvelor.base.dialog.converter.SimpleStringConverter;
import de.velvelor.base.tree.ITree;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.print.PrinterProvider;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;

public class PrintJobView extends AbstractStandardView<PrintJobPm> {

	/**
	 * Every data argument goes straight into the new PrintJobPm, and the view reaches that data
	 * only through pm afterwards.
	 */
	public PrintJobView(LocalTaskList taskList, ITree<Long, Long, LocalTask> tree, TreeNode<LocalTask> selectedTask,
	        PrinterProvider printerProvider, DateFormat dateFormat, AbstractView<?> owner) {
		super(new PrintJobPm(taskList, tree, selectedTask, printerProvider, dateFormat), owner);
		setTitle(Labels.PRINTJOBVIEW_TITLE);
		setSubTitle(Labels.PRINTJOBVIEW_SUBTITLE);
		this.setIconStyleId("printer-large");
		// The window size is locked because the combo boxes and the preview area get fixed sizes
		// below and would not stretch with the window.
		stage.setResizable(false);
	}

	@Override
	protected List<Button> createButtons() {
		// Print is the default button, so pressing Enter triggers it. print() runs before close(),
		// so the PM still holds the values the controls last pushed into it.
		Button ok = new XButton(Labels.PRINTJOBVIEW_BUTTON_PRINT);
		ok.defaultButtonProperty().setValue(true);
		ok.setOnAction(e -> {
			pm.print();
			this.close();
		});

		Button cancel = new XButton(Labels.BUTTON_CANCEL);
		// Cancel is the cancel button, so Escape triggers it, and it closes the dialog without
		// calling the PM.
		cancel.cancelButtonProperty().setValue(true);
		cancel.setOnAction(e -> {
			this.close();
		});

		return Arrays.asList(ok, cancel);
	}

	@Override
	protected Node createContent() {
		// Only the form may grow horizontally, while the separator and the fixed-size preview keep
		// their width.
		Node form = createForm();
		HBox.setHgrow(form, Priority.ALWAYS);

		return new HBox(form, createSeparator(), createPreviewArea());
	}

	@Override
	protected List<Button> createLeftButtons() {
		// The Debug label is a literal, not a Labels key. Its visibility follows the PM, and
		// because the button stays managed, it keeps its slot in the button bar while hidden.
		Button debug = new Button("Debug");
		debug.visibleProperty().bind(pm.debugButtonVisibleProperty());
		debug.setOnAction(e -> {
			pm.printPageDebugInfo();
		});

		return Arrays.asList(debug);
	}

	/**
	 * Lays the settings out in a two-column grid, with labels in column 0, combo boxes in column 1
	 * and each check box row spanning both columns. rowIdx is advanced before a new row's node is
	 * placed, so each setConstraints call uses the current row.
	 */
	private Node createForm() {
		GridPane form = new GridPane();
		// All five combo boxes get this fixed width so that column 1 lines up.
		int comboBoxWidth = 400;

		int rowIdx = 0;
		Label jobTypeLabel = new XLabel(Labels.PRINTJOBVIEW_JOB_TYPE);
		jobTypeLabel.getStyleClass().add("dialog-label");
		form.getChildren().add(jobTypeLabel);
		GridPane.setConstraints(jobTypeLabel, 0, rowIdx);

		ComboBox<PrintJobPm.PrintJobTypeEnum> jobType = new ComboBox<>();
		jobType.setItems(pm.getPrintJobTypeOptions());
		// The items come from the PM, while the converter receives every enum constant so that
		// each offered option can be rendered as its label.
		jobType.converterProperty().set(new EnumToLabelConverter<PrintJobPm.PrintJobTypeEnum>(PrintJobPm.PrintJobTypeEnum.values()));
		jobType.valueProperty().bindBidirectional(pm.printJobTypeProperty());
		jobType.getStyleClass().add("dialog-widget");
		form.getChildren().add(jobType);
		GridPane.setConstraints(jobType, 1, rowIdx);
		XFXUtils.setFixWidth(jobType, comboBoxWidth);

		CheckBox printNote = new XCheckBox(Labels.PRINTJOBVIEW_PRINT_NOTES);
		// The check box state lives in the PM: clicks are pushed there, and PM changes show up in
		// the box.
		printNote.selectedProperty().bindBidirectional(pm.printNoteProperty());
		printNote.getStyleClass().add("dialog-widget");
		form.getChildren().add(printNote);
		rowIdx += 1;
		GridPane.setConstraints(printNote, 0, rowIdx, 2, 1);

		CheckBox truncateNote = new XCheckBox(Labels.PRINTJOBVIEW_TRUNCATE_NOTES);
		truncateNote.selectedProperty().bindBidirectional(pm.truncateNoteProperty());
		// The check box and its trailing characters label are disabled together whenever the PM
		// reports that truncation is unavailable.
		truncateNote.disableProperty().bind(pm.truncateNoteEnabledProperty().not());
		truncateNote.getStyleClass().add("dialog-widget");
		// The right padding on the check box and the left padding on the label put 10px on each
		// side of the number field between them.
		truncateNote.setStyle("-fx-padding: 0px 10px 0px 0px;");
		Label characters = new XLabel(Labels.PRINTJOBVIEW_TRUNCATE_NOTES_CHARS);
		characters.setStyle("-fx-padding: 0px 0px 0px 10px;");
		characters.disableProperty().bind(pm.truncateNoteEnabledProperty().not());
		NumberTextField maxNoteLenght = new NumberTextField();
		maxNoteLenght.numberProperty().bindBidirectional(pm.maxNoteLenghtProperty());
		// The length field follows its own enabled property in the PM rather than the one that
		// governs the truncate check box, so the PM controls the two separately.
		maxNoteLenght.disableProperty().bind(pm.maxNoteLenghtEnabledProperty().not());
		XFXUtils.setFixWidth(maxNoteLenght, 80);
		maxNoteLenght.getStyleClass().add("dialog-widget");
		HBox truncate = new HBox(truncateNote, maxNoteLenght, characters);
		form.getChildren().add(truncate);
		rowIdx += 1;
		GridPane.setConstraints(truncate, 0, rowIdx, 2, 1);

		CheckBox printCollapsedTasks = new XCheckBox(Labels.PRINTJOBVIEW_PRINT_COLLAPSED);
		printCollapsedTasks.selectedProperty().bindBidirectional(pm.printCollapsedTasksProperty());
		printCollapsedTasks.disableProperty().bind(pm.printCollapsedTasksEnabledProperty().not());
		printCollapsedTasks.getStyleClass().add("dialog-widget");
		form.getChildren().add(printCollapsedTasks);
		rowIdx += 1;
		GridPane.setConstraints(printCollapsedTasks, 0, rowIdx, 2, 1);

		CheckBox printComletedTasks = new XCheckBox(Labels.PRINTJOBVIEW_PRINT_COMPLETED);
		printComletedTasks.selectedProperty().bindBidirectional(pm.printCompletedTasksProperty());
		printComletedTasks.disableProperty().bind(pm.printCompletedTasksEnabledProperty().not());
		printComletedTasks.getStyleClass().add("dialog-widget");
		form.getChildren().add(printComletedTasks);
		rowIdx += 1;
		GridPane.setConstraints(printComletedTasks, 0, rowIdx, 2, 1);

		CheckBox printDueDateAndComletedDate = new XCheckBox(Labels.PRINTJOBVIEW_PRINT_DATES);
		printDueDateAndComletedDate.selectedProperty().bindBidirectional(pm.printDueDateAndCompletedDate());
		printDueDateAndComletedDate.disableProperty().bind(pm.printCompletedTasksEnabledProperty().not());
		printDueDateAndComletedDate.getStyleClass().add("dialog-widget");
		form.getChildren().add(printDueDateAndComletedDate);
		rowIdx += 1;
		GridPane.setConstraints(printDueDateAndComletedDate, 0, rowIdx, 2, 1);

		// This extra increment leaves row 6 empty, a blank gap between the check boxes in rows 1
		// to 5 and the printer settings, which start on row 7.
		rowIdx += 1;
		Label printerLabel = new XLabel(Labels.PRINTJOBVIEW_PRINTER);
		printerLabel.getStyleClass().add("dialog-label");
		form.getChildren().add(printerLabel);
		rowIdx += 1;
		GridPane.setConstraints(printerLabel, 0, rowIdx);

		ComboBox<Printer> printer = new ComboBox<>();
		printer.setItems(pm.getPrinterOptions());
		// Printers are displayed by their name, and the PM's printer list is passed to the
		// converter as well.
		printer.setConverter(new SimpleStringConverter<Printer>(pm.getPrinterOptions(), x -> x.getName()));
		printer.valueProperty().bindBidirectional(pm.printerProperty());
		printer.getStyleClass().add("dialog-widget");
		form.getChildren().add(printer);
		GridPane.setConstraints(printer, 1, rowIdx);
		XFXUtils.setFixWidth(printer, comboBoxWidth);

		Label paperLabel = new XLabel(Labels.PRINTJOBVIEW_PAPER);
		paperLabel.getStyleClass().add("dialog-label");
		form.getChildren().add(paperLabel);
		rowIdx += 1;
		GridPane.setConstraints(paperLabel, 0, rowIdx);

		ComboBox<Paper> paper = new ComboBox<>();
		paper.setItems(pm.getPaperOptions());
		paper.valueProperty().bindBidirectional(pm.paperProperty());
		// Paper entries are rendered by PaperToStringConverter, which also receives the PM's paper
		// options.
		paper.converterProperty().set(new PaperToStringConverter(pm.getPaperOptions()));
		paper.getStyleClass().add("dialog-widget");
		form.getChildren().add(paper);
		GridPane.setConstraints(paper, 1, rowIdx);
		XFXUtils.setFixWidth(paper, comboBoxWidth);

		Label fontFamilyLabel = new XLabel(Labels.PRINTJOBVIEW_FONT_FAMILY);
		fontFamilyLabel.getStyleClass().add("dialog-label");
		form.getChildren().add(fontFamilyLabel);
		rowIdx += 1;
		GridPane.setConstraints(fontFamilyLabel, 0, rowIdx);

		ComboBox<String> fontFamily = new ComboBox<>();
		// The list holds every font family JavaFX reports as installed. No converter is set, so
		// family names appear exactly as reported.
		fontFamily.getItems().addAll(Font.getFamilies());
		fontFamily.valueProperty().bindBidirectional(pm.fontFamilyProperty());
		form.getChildren().add(fontFamily);
		GridPane.setConstraints(fontFamily, 1, rowIdx);
		XFXUtils.setFixWidth(fontFamily, comboBoxWidth);

		Label fontSizeLabel = new XLabel(Labels.PRINTJOBVIEW_FONT_SIZE);
		fontSizeLabel.getStyleClass().add("dialog-label");
		form.getChildren().add(fontSizeLabel);
		rowIdx += 1;
		GridPane.setConstraints(fontSizeLabel, 0, rowIdx);

		ComboBox<PrintJobPm.FontSizeEnum> fontSize = new ComboBox<>();
		// Unlike the job type box, this box offers every FontSizeEnum constant instead of a list
		// taken from the PM.
		fontSize.setItems(FXCollections.observableArrayList(PrintJobPm.FontSizeEnum.values()));
		fontSize.valueProperty().bindBidirectional(pm.fontSizeProperty());
		fontSize.converterProperty().set(new EnumToLabelConverter<PrintJobPm.FontSizeEnum>(PrintJobPm.FontSizeEnum.values()));
		fontSize.getStyleClass().add("dialog-widget");
		form.getChildren().add(fontSize);
		GridPane.setConstraints(fontSize, 1, rowIdx);
		XFXUtils.setFixWidth(fontSize, comboBoxWidth);

		return form;
	}

	private Node createPreviewArea() {
		// The preview is built around the sub-PM owned by PrintJobPm, so page production and
		// paging stay in the PM layer, and only the section's root node is placed in the dialog.
		return new PrintPreviewSection(pm.getPrintPreviewSectionPm()).getSection();
	}

	private Node createSeparator() {
		// An empty box used only as spacing: 10px of right padding plus a 10px right margin leave
		// about 20px between the form and the preview.
		HBox separator = new HBox();
		separator.setStyle("-fx-padding: 0 10px 0 0");
		HBox.setMargin(separator, new Insets(0, 10, 0, 0));
		return separator;
	}
}
