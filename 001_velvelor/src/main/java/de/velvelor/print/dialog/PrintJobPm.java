/*
 * Holds the state of a print dialog for tasks: printer, paper, font, job type and which task
 * details to include, each as a JavaFX property the view binds to. The constructor records the
 * task source and picks a default job type, then initialize() fills the option lists, attaches
 * listeners so that most setting changes rebuild a page producer, and binds the enabled flags the
 * view reads. Choosing a printer refills the paper options and resets the paper. The current
 * producer is published through printPageProducer, which the preview section shares, while print()
 * builds a fresh producer from the same settings and streams its pages into a PrinterJob.
 */
package de.velvelor.print.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.compare.AbstractGenericPropertyComparator;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.error.Emergency;
import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.tree.ITree;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.print.PrinterProvider;
import de.velvelor.print.pageproducer.IPrintPage;
import de.velvelor.print.pageproducer.IPrintPageProducer;
import de.velvelor.print.pageproducer.impl.CompleteListPrintPageProducer;
import de.velvelor.print.pageproducer.impl.SingleTaskPrintPageProducer;
import de.velvelor.print.pageproducer.impl.TaskWithSubTasksPrintPageProducer;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.text.Font;

public class PrintJobPm extends AbstractDialogPm {

	/**
	 * Seven relative font sizes; fontSizeAsPixel maps them in declaration order to 9 through 15
	 * pixels, so a new constant also needs a case there or that method throws.
	 */
	public static enum FontSizeEnum implements IEnumWithLabel {
		A_SMALLEST(Labels.PRINTJOBVIEW_FONT_SIZE_SMALLEST), //
		B_SMALLER(Labels.PRINTJOBVIEW_FONT_SIZE_SMALLER), //
		C_SMALL(Labels.PRINTJOBVIEW_FONT_SIZE_SMALL), //
		D_MEDIUM(Labels.PRINTJOBVIEW_FONT_SIZE_MEDIUM), //
		E_LARGE(Labels.PRINTJOBVIEW_FONT_SIZE_LARGE), //
		F_LARGER(Labels.PRINTJOBVIEW_FONT_SIZE_LARGER), //
		G_LARGEST(Labels.PRINTJOBVIEW_FONT_SIZE_LARGEST);

		private final AbstractResource label;

		private FontSizeEnum(AbstractResource label) {
			this.label = label;
		}

		@Override
		public AbstractResource getLabel() {
			return label;
		}
	}

	/**
	 * Each constant selects a producer in createPrintPageProducer and a name pattern in
	 * getJobName; determinePrintJobTypeOptions decides which of them are offered.
	 */
	public static enum PrintJobTypeEnum implements IEnumWithLabel {
		COMPLETE_LIST(Labels.PRINTJOBVIEW_JOB_TYPE_COMPLETE_LIST), //
		SINGLE_TASK(Labels.PRINTJOBVIEW_JOB_TYPE_SELECTED_TASK), //
		TASK_WITH_SUB_TASKS(Labels.PRINTJOBVIEW_JOB_TYPE_SELECTED_TASK_WITH_SUB_TASKS);

		private final AbstractResource label;

		private PrintJobTypeEnum(AbstractResource label) {
			this.label = label;
		}

		@Override
		public AbstractResource getLabel() {
			return label;
		}
	}

	private final DateFormat dateFormat;

	/**
	 * Fixed at construction from whether debug logging is on at that moment; later log level
	 * changes do not update it.
	 */
	private final BooleanProperty debugButtonVisible = new SimpleBooleanProperty(LOG.isDebugEnabled());

	private final ObjectProperty<FontSizeEnum> fontSize = new SimpleObjectProperty<>(FontSizeEnum.D_MEDIUM);
	private final ObjectProperty<String> fontFamily = new SimpleObjectProperty<String>("Arial");

	/**
	 * Only passed to producers while truncateNote is true; otherwise getMaxNoteLenghtValue hands
	 * them null.
	 */
	private final ObjectProperty<Integer> maxNoteLenght = new SimpleObjectProperty<Integer>(300);

	/**
	 * Whether or not text fields for property {@link #maxNoteLenghtProperty()}
	 * is enabled
	 */
	private final BooleanProperty maxNoteLenghtEnabled = new SimpleBooleanProperty();

	/**
	 * Stays A4 only until initialize() sets a non-null printer, whose default paper then replaces
	 * it.
	 */
	private final ObjectProperty<Paper> paper = new SimpleObjectProperty<>(Paper.A4);

	private final ObservableList<Paper> paperOptions = FXCollections.observableArrayList();

	private final BooleanProperty printCollapsedTasks = new SimpleBooleanProperty(true);

	/**
	 * Bound in initialize() to be true for COMPLETE_LIST and TASK_WITH_SUB_TASKS, so it cannot be
	 * set directly afterwards.
	 */
	private final BooleanProperty printCollapsedTasksEnabled = new SimpleBooleanProperty();

	private final BooleanProperty printCompletedTasks = new SimpleBooleanProperty(true);

	private final BooleanProperty printDueDateAndCompletedDate = new SimpleBooleanProperty(false);

	/**
	 * Bound in initialize() with the same job type rule as printCollapsedTasksEnabled.
	 */
	private final BooleanProperty printDueDateAndCompletedDateEnabled = new SimpleBooleanProperty();

	/**
	 * Bound in initialize() with the same job type rule as printCollapsedTasksEnabled.
	 */
	private final BooleanProperty printCompletedTasksEnabled = new SimpleBooleanProperty();

	private final ObjectProperty<Printer> printer = new SimpleObjectProperty<>();

	private final ObservableList<Printer> printerOptions = FXCollections.observableArrayList();

	private final PrinterProvider printerProvider;

	/**
	 * Has no value here; the constructor sets it before initialize() adds its listener, so that
	 * first value triggers no rebuild.
	 */
	private final ObjectProperty<PrintJobTypeEnum> printJobType = new SimpleObjectProperty<>();

	private final ObservableList<PrintJobTypeEnum> printJobTypeOptions = FXCollections.observableArrayList();

	private final BooleanProperty printNote = new SimpleBooleanProperty(true);

	/**
	 * Keeps its previous value whenever createPrintPageProducer returns null, because
	 * updatePrintPageProducer only stores non-null producers.
	 */
	private final ObjectProperty<IPrintPageProducer> printPageProducer = new SimpleObjectProperty<>();

	/**
	 * Receives the property itself rather than a value, so every producer later stored by
	 * updatePrintPageProducer reaches the preview.
	 */
	private final PrintPreviewSectionPm printPreviewSectionPm = new PrintPreviewSectionPm(printPageProducer, 350.0,
			480.0);

	/**
	 * May be null when a tree is given; SINGLE_TASK and TASK_WITH_SUB_TASKS are offered only when
	 * it is set.
	 */
	private final TreeNode<LocalTask> selectedTask;

	private final LocalTaskList taskList;

	/**
	 * Null when only a selected task is printed; COMPLETE_LIST is then not offered.
	 */
	private final ITree<Long, Long, LocalTask> tree;

	private final BooleanProperty truncateNote = new SimpleBooleanProperty(false);

	/**
	 * Bound to printNote in initialize(), since truncating makes sense only when notes are
	 * printed.
	 */
	private final BooleanProperty truncateNoteEnabled = new SimpleBooleanProperty();

	public PrintJobPm(LocalTaskList taskList, ITree<Long, Long, LocalTask> tree, TreeNode<LocalTask> selectedTask,
			PrinterProvider printerProvider, DateFormat dateFormat) {

		assert taskList != null;
		// At least one task source must be present, matching the default job type chosen below.
		assert tree != null || selectedTask != null;
		assert printerProvider != null;
		assert dateFormat != null;
		// Checks the field initializer, which has already run when the constructor body starts.
		assert fontFamily != null;

		this.taskList = taskList;
		this.tree = tree;
		this.selectedTask = selectedTask;
		this.printerProvider = printerProvider;
		this.dateFormat = dateFormat;

		// With a tree the whole list is the default; otherwise the assertion above guarantees a
		// selected task, so TASK_WITH_SUB_TASKS can be used.
		if (tree != null) {
			printJobType.setValue(PrintJobTypeEnum.COMPLETE_LIST);
		} else {
			printJobType.setValue(PrintJobTypeEnum.TASK_WITH_SUB_TASKS);
		}

		// Runs last because it reads tree, selectedTask and printerProvider, which must be
		// assigned first.
		initialize();
	}

	public ReadOnlyBooleanProperty debugButtonVisibleProperty() {
		return debugButtonVisible;
	}

	public ObjectProperty<String> fontFamilyProperty() {
		return fontFamily;
	}

	public ObjectProperty<FontSizeEnum> fontSizeProperty() {
		return fontSize;
	}

	public ObservableList<Paper> getPaperOptions() {
		return paperOptions;
	}

	public ObservableList<Printer> getPrinterOptions() {
		return printerOptions;
	}

	public ObservableList<PrintJobTypeEnum> getPrintJobTypeOptions() {
		return printJobTypeOptions;
	}

	public PrintPreviewSectionPm getPrintPreviewSectionPm() {
		return printPreviewSectionPm;
	}

	public ReadOnlyBooleanProperty maxNoteLenghtEnabledProperty() {
		return maxNoteLenghtEnabled;
	}

	public ObjectProperty<Integer> maxNoteLenghtProperty() {
		return maxNoteLenght;
	}

	public ObjectProperty<Paper> paperProperty() {
		return paper;
	}

	/**
	 * Builds a new producer from the current settings instead of reusing the preview's, and prints
	 * on the chosen printer in portrait with default margins, the same layout the producer was
	 * built with.
	 */
	public void print() {

		IPrintPageProducer p = createPrintPageProducer();

		PrinterJob job = PrinterJob.createPrinterJob(printer.getValue());
		job.getJobSettings().setJobName(getJobName());

		PageLayout layout = printer.getValue().createPageLayout(paper.getValue(), PageOrientation.PORTRAIT,
				Printer.MarginType.DEFAULT);

		boolean success = true;
		IPrintPage page = null;

		// nextPage() is evaluated before success, so after a failed page one more page is fetched
		// but not printed; the loop also ends when the producer returns null.
		while ((page = p.nextPage()) != null && success) {
			success = job.printPage(layout, page.getContent());
		}

		// Any failed page cancels the whole job; only a run where every page printed ends it
		// normally.
		if (success) {
			job.endJob();
		} else {
			job.cancelJob();
		}
	}

	public ReadOnlyBooleanProperty printCollapsedTasksEnabledProperty() {
		return printCollapsedTasksEnabled;
	}

	public BooleanProperty printCollapsedTasksProperty() {
		return printCollapsedTasks;
	}

	public ReadOnlyBooleanProperty printCompletedTasksEnabledProperty() {
		return printCompletedTasksEnabled;
	}

	public BooleanProperty printCompletedTasksProperty() {
		return printCompletedTasks;
	}

	public BooleanProperty printDueDateAndCompletedDate() {
		return printDueDateAndCompletedDate;
	}

	public ReadOnlyBooleanProperty printDueDateAndCompletedDateEnabled() {
		return printDueDateAndCompletedDateEnabled;
	}

	public ObjectProperty<Printer> printerProperty() {
		return printer;
	}

	public ObjectProperty<PrintJobTypeEnum> printJobTypeProperty() {
		return printJobType;
	}

	public BooleanProperty printNoteProperty() {
		return printNote;
	}

	public void printPageDebugInfo() {
		printPreviewSectionPm.printPageDebugInfo();
	}

	public ReadOnlyBooleanProperty truncateNoteEnabledProperty() {
		return truncateNoteEnabled;
	}

	public BooleanProperty truncateNoteProperty() {
		return truncateNote;
	}

	/**
	 * Returns null while no printer or paper is chosen; otherwise copies the current settings into
	 * the Config of the producer matching the job type.
	 */
	private IPrintPageProducer createPrintPageProducer() {

		Printer printer = this.printer.getValue();
		Paper paper = this.paper.getValue();

		if (printer == null || paper == null) {
			return null;
		}

		// Computed here so that the producer splits pages for the printable area of the selected
		// printer and paper.
		PageLayout pageLayout = printer.createPageLayout(paper, PageOrientation.PORTRAIT, Printer.MarginType.DEFAULT);

		IPrintPageProducer p = null;

		switch (printJobType.getValue()) {

		case COMPLETE_LIST:
			CompleteListPrintPageProducer.Config cfg1 = new CompleteListPrintPageProducer.Config();
			cfg1.taskList = taskList;
			// Requires a tree, which holds because COMPLETE_LIST is offered only when one was
			// passed in.
			cfg1.treeNode = tree.getRootNode();
			cfg1.printNotes = printNote.getValue();
			cfg1.maxNoteLenght = getMaxNoteLenghtValue();
			cfg1.pageLayout = pageLayout;
			cfg1.printCollapsedTasks = printCollapsedTasks.get();
			cfg1.printCompletedTasks = printCompletedTasks.get();
			cfg1.font = new Font(fontFamily.getValue(), fontSizeAsPixel());
			cfg1.printDueDateAndCompletedDate = printDueDateAndCompletedDate.get();
			cfg1.dateFormat = dateFormat;

			p = new CompleteListPrintPageProducer(cfg1);
			break;

		case TASK_WITH_SUB_TASKS:
			TaskWithSubTasksPrintPageProducer.Config cfg2 = new TaskWithSubTasksPrintPageProducer.Config();
			cfg2.maxNoteLenght = getMaxNoteLenghtValue();
			cfg2.pageLayout = pageLayout;
			cfg2.printNotes = printNote.getValue();
			cfg2.treeNode = selectedTask;
			cfg2.printCollapsedTasks = printCollapsedTasks.get();
			cfg2.printCompletedTasks = printCompletedTasks.get();
			cfg2.font = new Font(fontFamily.getValue(), fontSizeAsPixel());
			cfg2.dateFormat = dateFormat;
			cfg2.printDueDateAndCompletedDate = printDueDateAndCompletedDate.get();

			p = new TaskWithSubTasksPrintPageProducer(cfg2);
			break;

		// Takes only the task item, with no collapsed, completed or date flags, which is why those
		// options are disabled for this type.
		case SINGLE_TASK:
			SingleTaskPrintPageProducer.Config cfg3 = new SingleTaskPrintPageProducer.Config();
			cfg3.maxNoteLenght = getMaxNoteLenghtValue();
			cfg3.pageLayout = pageLayout;
			cfg3.printNotes = printNote.getValue();
			cfg3.task = selectedTask.getItem();
			cfg3.font = new Font(fontFamily.getValue(), fontSizeAsPixel());
			cfg3.dateFormat = dateFormat;

			p = new SingleTaskPrintPageProducer(cfg3);
			break;

		default:
			throw new IllegalStateException("unexpected print job type '" + printJobType.getValue() + "'");
		}

		return p;
	}

	/**
	 * Runs each time the printer property is invalidated: replaces the paper options with the
	 * printer's supported papers sorted by name, then selects the printer's default paper.
	 */
	private void deteminePaperOptions() {

		// Cleared first so no paper of the previous printer remains, even when the new printer
		// reports none.
		paperOptions.clear();

		Set<Paper> papersSet = printer.getValue().getPrinterAttributes().getSupportedPapers();

		if (XCollectionUtils.isNotEmpty(papersSet)) {
			paperOptions.addAll(papersSet);

			Collections.sort(paperOptions, new AbstractGenericPropertyComparator<Paper, String>(true) {
				@Override
				protected String getPropertyValue(Paper bean) {
					return bean.getName();
				}
			});
		}

		// Set even when the supported set is empty, in which case the selected paper is not among
		// paperOptions.
		paper.setValue(printer.getValue().getDefaultPageLayout().getPaper());
	}

	/**
	 * Example: with both a tree and a selected task this gives COMPLETE_LIST, TASK_WITH_SUB_TASKS,
	 * SINGLE_TASK in that order; with only a selected task, the last two.
	 */
	private List<PrintJobTypeEnum> determinePrintJobTypeOptions(
			ITree<Long, Long, LocalTask> tree, TreeNode<LocalTask> selectedTask) {

		List<PrintJobTypeEnum> options = new ArrayList<>();

		if (tree != null) {
			options.add(PrintJobTypeEnum.COMPLETE_LIST);
		}

		if (selectedTask != null) {
			options.add(PrintJobTypeEnum.TASK_WITH_SUB_TASKS);
			options.add(PrintJobTypeEnum.SINGLE_TASK);
		}

		return options;
	}

	/**
	 * One-pixel steps from 9 upward, e.g. D_MEDIUM gives 12 and G_LARGEST gives 15.
	 */
	private int fontSizeAsPixel() {
		switch (fontSize.getValue()) {
		case A_SMALLEST:
			return 9;
		case B_SMALLER:
			return 10;
		case C_SMALL:
			return 11;
		case D_MEDIUM:
			return 12;
		case E_LARGE:
			return 13;
		case F_LARGER:
			return 14;
		case G_LARGEST:
			return 15;
		default:
			throw new IllegalArgumentException("Unexpected enum value '" + fontSize + "'");
		}
	}

	/**
	 * Fills the list or task name into a localized label, replaces every space with an underscore
	 * and shortens the result with truncateWithDots to 45 characters.
	 */
	private String getJobName() {

		String jobName = null;

		switch (printJobType.getValue()) {

		case COMPLETE_LIST:
			jobName = Labels.PRINTJOBVIEW_JOBNAME_TASKLIST.getString(taskList.getName());
			break;

		case TASK_WITH_SUB_TASKS:
		case SINGLE_TASK:
			jobName = Labels.PRINTJOBVIEW_JOBNAME_TASK.getString(selectedTask.getItem().getName());
			break;

		default:
			Emergency.unexpectedValueInSwitch(printJobType.getValue());
			break;
		}

		// Applies to the whole label text, not only the name, e.g. a task named "Buy milk" appears
		// as "Buy_milk".
		jobName = jobName.replace(' ', '_');

		return XStringUtils.truncateWithDots(jobName, 45);
	}

	/**
	 * Example: truncateNote true and maxNoteLenght 300 gives 300; truncateNote false gives null
	 * whatever the length field holds.
	 */
	private Integer getMaxNoteLenghtValue() {

		Integer value = null;

		if (truncateNote.getValue()) {
			value = maxNoteLenght.getValue();
		}

		return value;
	}

	private void initialize() {

		// Offered job types are fixed for the dialog's lifetime because tree and selectedTask are
		// final.
		printJobTypeOptions.setAll(determinePrintJobTypeOptions(tree, selectedTask));

		printJobType.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		printNote.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		truncateNote.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		maxNoteLenght.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		printCollapsedTasks.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		printCompletedTasks.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		printDueDateAndCompletedDate.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		printerOptions.setAll(printerProvider.getPrinters());

		// Attached before the default printer is set, so that first assignment already fills
		// paperOptions and the paper.
		printer.addListener((InvalidationListener) (observable) -> {
			deteminePaperOptions();
		});

		printer.setValue(printerProvider.getDefaultPrinter());

		// The paper, font family and font size listeners attach after the printer is set, so the
		// paper change made by deteminePaperOptions during start-up does not rebuild the producer;
		// the explicit call below builds the first one.
		paper.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		fontFamily.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		fontSize.addListener((InvalidationListener) (observable) -> {
			updatePrintPageProducer();
		});

		// Builds the initial producer once every setting holds its start value.
		updatePrintPageProducer();

		truncateNoteEnabled.bind(printNote);

		// Editing the length needs truncation switched on and notes printed, since
		// truncateNoteEnabled mirrors printNote.
		maxNoteLenghtEnabled.bind(truncateNote.and(truncateNoteEnabled));

		// Collapsed, completed and date options apply only to the two tree-based job types; for
		// SINGLE_TASK all three flags turn false.
		printCollapsedTasksEnabled.bind(Bindings.equal(printJobType, PrintJobTypeEnum.COMPLETE_LIST)
				.or(Bindings.equal(printJobType, PrintJobTypeEnum.TASK_WITH_SUB_TASKS)));

		printCompletedTasksEnabled.bind(Bindings.equal(printJobType, PrintJobTypeEnum.COMPLETE_LIST)
				.or(Bindings.equal(printJobType, PrintJobTypeEnum.TASK_WITH_SUB_TASKS)));

		printDueDateAndCompletedDateEnabled.bind(Bindings.equal(printJobType, PrintJobTypeEnum.COMPLETE_LIST)
				.or(Bindings.equal(printJobType, PrintJobTypeEnum.TASK_WITH_SUB_TASKS)));
	}

	/**
	 * Called by the setting listeners; when no printer or paper is chosen the producer is null and
	 * the preview keeps showing the previous one.
	 */
	private void updatePrintPageProducer() {
		IPrintPageProducer p = createPrintPageProducer();
		if (p != null) {
			printPageProducer.setValue(p);
		}
	}
}
