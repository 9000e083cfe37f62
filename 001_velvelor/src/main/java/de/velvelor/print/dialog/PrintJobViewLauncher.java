/*
 * Opens the print dialog from the main window after checking whether any printer is available.
 * With no printers, an information box without a cancel button is shown and nothing else happens.
 * Otherwise the selected task list, the task tree, the selected task node and the long date format
 * are collected from the running application and handed, together with the same PrinterProvider,
 * to a PrintJobView that is shown modally.
 */
package de.velvelor.print.dialog;

import de.velvelor.application.App;
import de.velvelor.application.dialog.MainView;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.tree.ITree;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.print.PrinterProvider;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.dialog.TaskListSectionPm;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.text.DateFormat;
import java.util.List;

import javafx.print.Printer;

public class PrintJobViewLauncher {

	public static void launch() {
		PrinterProvider printerProvider = new PrinterProvider();
		List<Printer> printers = printerProvider.getPrinters();

		MainView mainView = App.instance().getMainView();
		if (XCollectionUtils.isEmpty(printers)) {
			OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.INFO, mainView);
			op.setTitle(Messages.NO_PRINTER_TITLE);
			op.setMessage(Messages.NO_PRINTER_MESSAGE);
			op.setShowCancelButton(false);
			// showAndWait blocks until the message is dismissed, and launch then returns without
			// opening the dialog.
			op.showAndWait();
		} else {
			TaskListSectionPm taskListSectionPm = mainView.getTaskListSection().getPM();
			LocalTaskList taskList = taskListSectionPm.getTaskListSelection().getSelectedTaskList();

			TaskSectionPm taskSectionPm = mainView.getTaskSection().getPM();
			ITree<Long, Long, LocalTask> tree = taskSectionPm.getTaskTree();
			TreeNode<LocalTask> selectedTask = taskSectionPm.getTaskSelection().getSelectedTaskNode();

			DateFormat dateFormat = App.instance().getI8nPropertyHolder().getDateFormatLong();
			// showAndWait keeps launch blocked until the print dialog closes.
			new PrintJobView(taskList, tree, selectedTask, printerProvider, dateFormat, mainView).showAndWait();
		}
	}

	private PrintJobViewLauncher() {
		// do not instantiate
	}

}
