/*
 * Checks the print page producers by pulling pages until nextPage returns null and reading the
 * task rows back from each page's nodes. tree() builds the tasks in the order their rows should
 * print, and records each expected "level name" line in the field all as it goes. The
 * complete-list producer is checked with everything printed, and again with notes, collapsed and
 * completed tasks left out. The single-task producer must print just the two sub-tasks of the
 * first task.
 */
package de.velvelor.print.pageproducer.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.base.tree.Tree;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.print.pageproducer.IPrintPageProducer;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

/** The pages the print dialog (PrintJobPm) prints for a task list with sub-tasks. */
class PrintPageProducerTest {

	/**
	 * Every task created by task(), in creation order; the Tree is built from it.
	 */
	private final List<LocalTask> tasks = new ArrayList<>();
	/**
	 * The expected "level name" line of every task, in the same order as tasks.
	 */
	private final List<String> all = new ArrayList<>();
	/**
	 * Page count of the last print call, reset at its start.
	 */
	private int pages;

	@Test
	void completeListPages() throws Exception {
		TestApp.services();
		Tree<Long, Long, LocalTask> tree = tree();
		PageLayout layout = a4();

		// With everything printed, all 123 lines must appear: 120 for the 40 tasks and their
		// sub-tasks, plus Collapsed, Collapsed sub, Done and Done sub.
		List<String> printed = TestApp.onFx(() -> print(completeList(tree, layout, true), "My list"));
		assertEquals(all, printed);
		assertTrue(pages > 1, "the list needs several pages");

		List<String> open = new ArrayList<>(all);
		// Without collapsed and completed tasks, "Collapsed sub", "Done" and "Done sub" drop out,
		// since "Done" matches both of the last two. "Collapsed" itself stays.
		open.removeIf(s -> s.contains("Collapsed sub") || s.contains("Done"));
		assertEquals(open, TestApp.onFx(() -> print(completeList(tree, layout, false), "My list")));
	}

	@Test
	void taskWithSubTasksPages() throws Exception {
		TestApp.services();
		Tree<Long, Long, LocalTask> tree = tree();
		TaskWithSubTasksPrintPageProducer.Config cfg = new TaskWithSubTasksPrintPageProducer.Config();
		// The root's first child is "Task 0", the task with position 0.
		cfg.treeNode = tree.getRootNode().getChildren().get(0);
		cfg.pageLayout = a4();
		cfg.printNotes = true;
		cfg.printCollapsedTasks = true;
		cfg.printCompletedTasks = true;
		cfg.font = new Font("Arial", 12);
		cfg.dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

		List<String> printed = TestApp.onFx(() -> print(new TaskWithSubTasksPrintPageProducer(cfg), "Task 0"));
		// Only the two sub-tasks are printed, and they are printed at level 0.
		assertEquals(List.of("0 Task 0 sub 0", "0 Task 0 sub 1"), printed);
	}

	/** 40 tasks with two sub-tasks and notes each, a collapsed task and a completed one with a sub-task. */
	private Tree<Long, Long, LocalTask> tree() {
		for (int i = 0; i < 40; i++) {
			LocalTask top = task("Task " + i, null, false);
			task("Task " + i + " sub 0", top, false);
			task("Task " + i + " sub 1", top, false);
		}
		LocalTask collapsed = task("Collapsed", null, false);
		collapsed.setExpanded(false);
		task("Collapsed sub", collapsed, false);
		task("Done sub", task("Done", null, true), true);
		return new Tree<>(tasks, false);
	}

	private LocalTask task(String name, LocalTask parent, boolean completed) {
		// The id is the 1-based creation count and the position is 0-based: the first task gets id
		// 1 and position 0.
		LocalTask task = new LocalTask((long) tasks.size() + 1, name);
		task.setParentId(parent == null ? null : parent.getId());
		task.setPosition((long) tasks.size());
		task.setExpanded(true);
		task.setCompleted(completed);
		task.setNote("Note of " + name);
		tasks.add(task);
		// Level 0 for a top-level task and 1 for a sub-task, e.g. "1 Task 3 sub 0".
		all.add((parent == null ? 0 : 1) + " " + name);
		return task;
	}

	private CompleteListPrintPageProducer completeList(Tree<Long, Long, LocalTask> tree, PageLayout layout, boolean all) {
		CompleteListPrintPageProducer.Config cfg = new CompleteListPrintPageProducer.Config();
		cfg.taskList = new LocalTaskList("My list", 1L);
		cfg.treeNode = tree.getRootNode();
		cfg.printNotes = all;
		cfg.pageLayout = layout;
		cfg.printCollapsedTasks = all;
		cfg.printCompletedTasks = all;
		cfg.font = new Font("Arial", 12);
		cfg.dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		return new CompleteListPrintPageProducer(cfg);
	}

	/** The task lines ("level name") of all pages; checks the header and that each page fits its layout. */
	private List<String> print(IPrintPageProducer producer, String header) {
		List<String> lines = new ArrayList<>();
		PrintPage page;
		pages = 0;
		while ((page = (PrintPage) producer.nextPage()) != null) {
			// On A4 with 54-point margins all round, the printable height is about 734 points, and
			// each page's content must stay below it.
			assertTrue(page.getCalculatedContentHeight() < producer.getPageLayout().getPrintableHeight());
			// Only the first page must begin with the header, found as the first Text down its
			// first child.
			if (pages++ == 0) {
				assertEquals(header, firstText(page.getChildren().get(0)));
			}
			for (Node n : page.getChildren()) {
				// Only HBoxes whose second child is an ImageView count as task rows; other
				// children are skipped.
				if (n instanceof HBox && ((HBox) n).getChildren().get(1) instanceof ImageView) {
					List<Node> row = ((HBox) n).getChildren();
					// The level is the indent region's minimum width divided by 19 and rounded:
					// width 0 gives 0, width 19 gives 1. The name is the row's fourth child.
					lines.add(Math.round(((Region) row.get(0)).getMinWidth() / 19) + " " + ((Text) row.get(3)).getText());
				}
			}
		}
		// Once the producer has returned null, a further call must return null again.
		assertNull(producer.nextPage());
		return lines;
	}

	/**
	 * Follows first children down until a Text is found. It returns null at a node that is neither
	 * Text nor Parent, and an empty Parent would throw.
	 */
	private static String firstText(Node node) {
		if (node instanceof Text) {
			return ((Text) node).getText();
		}
		return node instanceof Parent ? firstText(((Parent) node).getChildrenUnmodifiable().get(0)) : null;
	}

	/** A4 with the margins of a CUPS printer's default page layout; Printer may be absent, so not through it. */
	private static PageLayout a4() throws Exception {
		// PageLayout's constructor is not public, so it is opened by reflection. All four margins
		// are 54.
		Constructor<PageLayout> c = PageLayout.class.getDeclaredConstructor(Paper.class, PageOrientation.class,
		        double.class, double.class, double.class, double.class);
		c.setAccessible(true);
		return c.newInstance(Paper.A4, PageOrientation.PORTRAIT, 54.0, 54.0, 54.0, 54.0);
	}
}
