/*
 * For each import mode, exports a small task tree to CSV through ExportPm and imports it back
 * through ImportPm. It also checks the export of a date view under each completion filter and
 * list-name choice. Each case makes its own account on the shared test database, with the nano
 * time in the user name. The tree helper flattens a list into level, name, note, due date and
 * completed date per task. That lets the tree after import be compared with the tree before
 * export.
 */
package de.velvelor.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.account.entity.Account;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.tree.TreeProcessor;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.export.dialog.ExportPm;
import de.velvelor.export.dialog.ImportPm;
import de.velvelor.export.dialog.ImportPm.ImportModeEnum;
import de.velvelor.export.enums.CompletedFilterEnum;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.enums.LineBreakExportEnum;
import de.velvelor.export.enums.LineBreakImportEnum;
import de.velvelor.export.enums.ListNameExportStrategyEnum;
import de.velvelor.export.service.IExportService.CsvExportSettings;
import de.velvelor.preference.entity.ExportPref;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.EnumSource;

/** File -> Export writes a CSV that File -> Import reads back in each of its modes. */
class ExportImportTest {

	@ParameterizedTest
	@EnumSource(ImportModeEnum.class)
	void exportedCsvImportsBack(ImportModeEnum mode) throws Exception {
		ServiceFactory sf = TestApp.services();
		Account account = new Account();
		account.setUser("roundtrip-" + mode + "-" + System.nanoTime() + "@example.com");
		sf.getAccountService().create(account);
		LocalTaskList list = new LocalTaskList("Home", account.getId());
		sf.getLocalTaskListService().createList(list, true);
		Date due = XDateUtils.createDate(2030, 1, 15), done = XDateUtils.createDate(2029, 12, 24);
		// Task a has a comma in its name and a line break in its note, so the export must quote
		// the name and replace the break. Child is completed and sits under a. Task b follows a at
		// root level.
		LocalTask a = task(list, "Buy milk, eggs", "l1\nl2", due, null, null, null);
		LocalTask child = task(list, "Child", null, null, done, a.getId(), null);
		LocalTask b = task(list, "B", null, null, null, null, a.getId());
		String before = tree(list);

		ExportPm export = new ExportPm(account.getId(), sf.getExportService(), sf.getLocalTaskListService(),
		        sf.getPreferenceService());
		// Selects only the test list from the available lists, and the seven columns in the order
		// the header shows them.
		export.getListsSwapSelectPm().selectedItems.setAll(export.getListsSwapSelectPm().availableItems.filtered(
		        l -> l.getId().equals(list.getId())));
		export.getColumnsSwapSelectPm().selectedItems.setAll(ExportColumnEnum.LOCAL_ID, ExportColumnEnum.TASKLIST_NAME,
		        ExportColumnEnum.NAME, ExportColumnEnum.NOTES, ExportColumnEnum.DUE_DATE, ExportColumnEnum.COMPLETED_DATE,
		        ExportColumnEnum.DEPTH);
		// Uses a comma as separator and a single quote as the quote character. Line breaks are
		// written as a backslash followed by n.
		export.seperatorProperty().set(",");
		export.quoteProperty().set("'");
		export.lineBreakReplacingProperty().set(LineBreakExportEnum.BACKSLN);
		export.completedFilterProperty().set(CompletedFilterEnum.ALL);
		File csv = File.createTempFile("export", ".csv");
		// validate runs first. If it or the export fails, the message from errors is shown with
		// the failure.
		assertTrue(export.validate() && export.export(csv), export.errors.messageProperty().get());

		DateFormat df = sf.getPreferenceService().getPreferenes(GeneralPref.class).getDateFormat().getFormatLong();
		// The expected file has a UTF-8 byte order mark and CRLF line ends. Only a's name is
		// quoted, because it contains the separator. Dates use the long format from GeneralPref.
		// The depth is 0 for a and b and 1 for child.
		assertEquals("\uFEFFLocal ID,List,Name,Notes,Due date,Completed on,Depth\r\n"
		        + a.getId() + ",Home,'Buy milk, eggs',l1\\nl2," + df.format(due) + ",,0\r\n"
		        + child.getId() + ",Home,Child,,," + df.format(done) + ",1\r\n"
		        + b.getId() + ",Home,B,,,,0\r\n", Files.readString(csv.toPath(), StandardCharsets.UTF_8));
		// The export also saves its separator in ExportPref.
		assertEquals(",", sf.getPreferenceService().getPreferenes(ExportPref.class).getSeparator());

		// In UPDATE_EXISTING mode, task a is changed in the database first. The later tree
		// comparison then shows that the import wrote the exported values back over it.
		if (mode == ImportModeEnum.UPDATE_EXISTING) {
			a.setName("changed");
			a.setNote(null);
			a.setTaskDate(null);
			sf.getLocalTaskService().updateTask(a, true);
		}
		ImportPm imp = new ImportPm(account.getId(), sf.getImportService(), sf.getNotificationManager(),
		        sf.getPreferenceService());
		imp.fileProperty().set(csv.getAbsolutePath());
		imp.modeProperty().set(mode);
		imp.seperatorProperty().set(",");
		imp.quoteProperty().set("'");
		// With CREATE_NEW_LISTS the imported list gets this suffix, giving Home_imp. The other
		// modes keep Home.
		imp.suffixProperty().set("_imp");
		imp.lineBreakInsertsProperty().set(LineBreakImportEnum.BACKSLN);
		assertTrue(imp.validate());
		imp._import();
		assertNull(imp.errors.messageProperty().get());

		List<LocalTaskList> lists = sf.getLocalTaskListService().getListsByAccount(account.getId(), false);
		// CREATE_NEW_LISTS keeps the original list and adds a second one, while the other modes
		// leave one list. The two REPLACE modes delete the old tasks, so a's id is no longer
		// found; the other modes keep it.
		assertEquals(mode == ImportModeEnum.CREATE_NEW_LISTS ? 2 : 1, lists.size());
		String name = mode == ImportModeEnum.CREATE_NEW_LISTS ? "Home_imp" : "Home";
		assertEquals(before, tree(sf.getLocalTaskListService().getListByName(account.getId(), name)));
		boolean replaced = mode == ImportModeEnum.REPLACE_ACCOUNT_CONTENT || mode == ImportModeEnum.REPLACE_LIST_CONTENT;
		assertEquals(replaced, sf.getLocalTaskService().findTaskById(a.getId()) == null);
	}

	/**
	 * Each row gives the filter, the list-name strategy and the expected lines, with "|" marking a
	 * line break. USE_VIRTUAL writes the view's name, Today; USE_ORIGINAL writes the task's own
	 * list, Work. The filter picks the open task, the done task, or both.
	 */
	@ParameterizedTest
	@CsvSource({ "ALL, USE_VIRTUAL, 'Today,open|Today,done'", "COMPLETED, USE_ORIGINAL, 'Work,done'",
	        "UNCOMPLETED, USE_ORIGINAL, 'Work,open'" })
	void exportOfADateViewKeepsTheChosenTasksAndListNames(CompletedFilterEnum filter, ListNameExportStrategyEnum names,
	        String lines) throws Exception {
		ServiceFactory sf = TestApp.services();
		Account account = new Account();
		account.setUser("export-" + System.nanoTime() + "@example.com");
		sf.getAccountService().create(account);
		LocalTaskList list = new LocalTaskList("Work", account.getId());
		sf.getLocalTaskListService().createList(list, true);
		// Both tasks are due today, so both fall into the TASKS_TODAY view. "done" gets the
		// current time as its completed date.
		task(list, "open", null, XDateUtils.todayWithoutTime(), null, null, null);
		task(list, "done", null, XDateUtils.todayWithoutTime(), new Date(), null, null);
		CsvExportSettings settings = new CsvExportSettings();
		settings.separator = ',';
		settings.quote = '"';
		settings.completedFilter = filter;
		settings.listNameExportStrategy = names;
		settings.lineBreakReplacing = LineBreakExportEnum.OFF;
		File csv = File.createTempFile("export", ".csv");
		// The export is given the account's lists of type TASKS_TODAY, not the Work list itself.
		sf.getExportService().export(csv,
		        sf.getLocalTaskListService().getListsByAccount(account.getId(), false, TaskListType.TASKS_TODAY),
		        List.of(ExportColumnEnum.TASKLIST_NAME, ExportColumnEnum.NAME), settings);
		// The quote is a double quote and no value contains a comma, so nothing in the file is
		// quoted.
		assertEquals("\uFEFFList,Name\r\n" + lines.replace("|", "\r\n") + "\r\n",
		        Files.readString(csv.toPath(), StandardCharsets.UTF_8));
	}

	private static LocalTask task(LocalTaskList list, String name, String note, Date due, Date done, Long parent,
	        Long prior) throws Exception {
		// The helper passes name, note, completed date, due date and list id to the constructor.
		// createTask then fills in the id, which callers use as the parent or prior sibling of
		// later tasks.
		LocalTask t = new LocalTask(name, note, done, due, list.getId());
		t.setParentId(parent);
		t.setPriorSiblingId(prior);
		TestApp.services().getLocalTaskService().createTask(t, true);
		return t;
	}

	private static String tree(LocalTaskList list) throws Exception {
		StringBuilder sb = new StringBuilder();
		// visitCollapsedSubTrees(true) makes the walk include the children of collapsed nodes, so
		// every task is listed.
		new TreeProcessor.Builder<>(TestApp.services().getLocalTaskTreeBuilderService().createTreeForList(list, false,
		        false)).visitCollapsedSubTrees(true).build().processTree((n, level) -> {
			        LocalTask t = n.getItem();
			        sb.append(level).append(t.getName()).append('|').append(Objects.toString(t.getNote(), "")).append('|')
			                .append(t.getTaskDate()).append('|').append(t.getCompletedDate()).append('\n');
		        });
		return sb.toString();
	}
}
