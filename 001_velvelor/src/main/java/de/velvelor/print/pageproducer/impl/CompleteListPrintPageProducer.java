/*
 * Splits a task list into printed pages, and each nextPage call builds one fresh PrintPage. A
 * TreeIterator over cfg.treeNode supplies the tasks. Collapsed subtrees are entered only if
 * configured, and completed tasks are skipped unless configured. Each task becomes a
 * checkbox-and-name row, optionally followed by a TextPrinter holding its dates and note. The
 * running calculated height of the current page decides whether a row fits. A row that does not
 * fit is pushed back with prev() and comes first on the next page. A note that overflows stays in
 * taskNotePrinter and continues first on the next page. The list header appears only on page 0.
 */
package de.velvelor.print.pageproducer.impl;

import de.velvelor.base.tree.TreeIterator;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.print.pageproducer.IPrintPage;
import de.velvelor.print.pageproducer.IPrintPageProducer;
import de.velvelor.print.pageproducer.impl.element.AbstractPrintPageElement;
import de.velvelor.print.pageproducer.impl.element.CheckboxWithTaskNameElement;
import de.velvelor.print.pageproducer.impl.element.ListHeaderElement;
import de.velvelor.print.pageproducer.impl.element.SeparatorElement;
import de.velvelor.task.dialog.tree.SkipCompletedTasksCallback;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.text.DateFormat;

import javafx.print.PageLayout;
import javafx.scene.text.Font;

/**
 * Print a complete task list.
 */
public class CompleteListPrintPageProducer implements IPrintPageProducer {

    private final boolean printNotes;
    private final Font font;
    private final Integer maxNoteLenght;
    private PrintPage page;
    private int pageIdx = 0;
    private final PageLayout pageLayout;
    private final LocalTaskList taskList;
    /**
     * Printer for the most recently placed task's dates and note; kept across calls so an
     * overflowing note resumes on the next page, and null until a task with notes or dates has
     * been placed.
     */
    private TextPrinter taskNotePrinter;
    private final boolean printDueDateAndCompletedDate;
    private final TreeIterator<LocalTask> taskTreeIter;
    private final DateFormat dateFormat;

    public CompleteListPrintPageProducer(Config cfg) {
        assert cfg != null;
        assert cfg.isValid();
        taskTreeIter = new TreeIterator.Builder<LocalTask>(cfg.treeNode).
                visitCollapsedSubTrees(cfg.printCollapsedTasks).
                skipNodeCallback(!cfg.printCompletedTasks ? new SkipCompletedTasksCallback() : null).
                build();
        taskList = cfg.taskList;
        printNotes = cfg.printNotes;
        maxNoteLenght = cfg.maxNoteLenght;
        pageLayout = cfg.pageLayout;
        font = cfg.font;
        printDueDateAndCompletedDate = cfg.printDueDateAndCompletedDate;
        dateFormat = cfg.dateFormat;
    }

    @Override
    public PageLayout getPageLayout() {
        return pageLayout;
    }

    @Override
    public IPrintPage nextPage() {
        // Production stops only once a page exists, no task remains and any pending note is
        // finished; the pageIdx check guarantees a first page with the header even when the tree
        // yields no task.
        if (pageIdx > 0 && //
            !taskTreeIter.hasNext() && //
            (taskNotePrinter == null || taskNotePrinter.isDone()) //
        ) {
            return null;
        }
        page = new PrintPage(pageLayout);
        // list header
        if (pageIdx == 0) {
            page.addElement(new ListHeaderElement(pageLayout, taskList, font));
            page.addElement(new SeparatorElement(pageLayout));
        }
        // a notePrinter form previous page
        if (taskNotePrinter != null) {
            taskNotePrinter.addElementToPage(page);
        }
        // print as much tasks as we can/need (if the above taskNotePrinter printed a big task note
        // only a few tasks are printed)
        if (taskNotePrinter == null || taskNotePrinter.remaningTextLine.isEmpty()) {
            boolean fitsOnPage = true;
            while (taskTreeIter.hasNext() && fitsOnPage) {
                final LocalTask task = taskTreeIter.next().getItem();
                int indent = taskTreeIter.getHLevel();
                final CheckboxWithTaskNameElement taskNameElement = new CheckboxWithTaskNameElement(pageLayout, task, indent, font);
                // The page's current calculated height is passed as the starting offset, and the
                // returned flag says whether the row still fits below it.
                fitsOnPage = taskNameElement.buildElement(page.getCalculatedContentHeight());
                if (fitsOnPage) {
                    page.addElement(taskNameElement);
                    if (printNotes || printDueDateAndCompletedDate) {
                        taskNotePrinter = new TextPrinter.TaskTextBuilder().//
                                task(task).//
                                printNotes(printNotes).//
                                indent(indent).//
                                additionalIndent(AbstractPrintPageElement.CHECKBOX_WITH_SPACE_WIDTH).//
                                maxLenght(maxNoteLenght).//
                                font(font).//
                                dateFormat(dateFormat).//
                                printDueDateAndCompletedDate(printDueDateAndCompletedDate).//
                                build();
                        taskNotePrinter.addElementToPage(page);
                        // is the printed note too big to fit on one page?
                        fitsOnPage = taskNotePrinter.isDone();
                    }
                } else {
                    // we need to re-add this node
                    taskTreeIter.prev();
                }
            }
        }
        // Incremented only after the page is built, so pageIdx is 0 during the first call and
        // afterwards counts the pages produced.
        pageIdx++;
        return page;
    }

    public static final class Config {

        public Font font;
        public Integer maxNoteLenght;
        public PageLayout pageLayout;
        public boolean printCollapsedTasks;
        public boolean printCompletedTasks;
        public boolean printNotes;
        public LocalTaskList taskList;
        public TreeNode<LocalTask> treeNode;
        public DateFormat dateFormat;
        public boolean printDueDateAndCompletedDate;

        /**
         * The checks are assert statements, so with assertions disabled this returns true without
         * checking anything; the constructor relies on it only inside an assert as well.
         */
        boolean isValid() {
            assert taskList != null;
            assert treeNode != null;
            assert pageLayout != null;
            assert font != null;
            return true;
        }
    }
}
