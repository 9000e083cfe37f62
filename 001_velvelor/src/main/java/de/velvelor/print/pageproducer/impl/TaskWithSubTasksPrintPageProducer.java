/*
 * Prints one task together with the tasks returned by a TreeIterator over cfg.treeNode. The first
 * page shows the main task's header and separator, then the main task's note. Rows for the
 * iterated tasks follow, each optionally with its own dates and note. Both note printers are kept
 * across calls and asked on every page to add whatever text they still hold, main note first. A
 * row that does not fit is pushed back with prev() and becomes the first row of the next page.
 * Production ends when isDone finds no row and no text left.
 */
package de.velvelor.print.pageproducer.impl;

import de.velvelor.base.tree.TreeIterator;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.print.pageproducer.IPrintPageProducer;
import de.velvelor.print.pageproducer.impl.element.AbstractPrintPageElement;
import de.velvelor.print.pageproducer.impl.element.CheckboxWithTaskNameElement;
import de.velvelor.print.pageproducer.impl.element.SeparatorElement;
import de.velvelor.print.pageproducer.impl.element.TaskHeaderElement;
import de.velvelor.task.dialog.tree.SkipCompletedTasksCallback;
import de.velvelor.task.entity.LocalTask;

import java.text.DateFormat;

import javafx.print.PageLayout;
import javafx.scene.text.Font;

public class TaskWithSubTasksPrintPageProducer implements IPrintPageProducer {

    private final boolean printNotes;
    private final DateFormat dateFormat;
    private final Font font;
    private final LocalTask mainTask;
    /**
     * Printer for the main task's note, with no indent and no date line; created in the
     * constructor, so it is never null.
     */
    private final TextPrinter mainTaskNoteElementProducer;
    private boolean printDueDateAndCompletedDate;
    private final Integer maxNoteLenght;
    private PrintPage page;
    private int pageIdx = 0;
    private final PageLayout pageLayout;
    /**
     * Printer for the dates and note of the last placed sub task row; null until such a row has
     * been printed, then replaced by each later one.
     */
    private TextPrinter subTaskNoteElementProducer;
    private final TreeIterator<LocalTask> taskTreeIter;

    public TaskWithSubTasksPrintPageProducer(Config cfg) {
        assert cfg != null;
        assert cfg.isValid();
        taskTreeIter = new TreeIterator.Builder<LocalTask>(cfg.treeNode).
                visitCollapsedSubTrees(cfg.printCollapsedTasks).
                skipNodeCallback(!cfg.printCompletedTasks ? new SkipCompletedTasksCallback() : null).
                build();
        mainTask = cfg.treeNode.getItem();
        printNotes = cfg.printNotes;
        maxNoteLenght = cfg.maxNoteLenght;
        pageLayout = cfg.pageLayout;
        font = cfg.font;
        dateFormat = cfg.dateFormat;
        printDueDateAndCompletedDate = cfg.printDueDateAndCompletedDate;
        mainTaskNoteElementProducer = new TextPrinter.TaskTextBuilder().//
                task(mainTask).//
                printNotes(printNotes).//
                maxLenght(maxNoteLenght).//
                font(font).//
                build();
    }

    @Override
    public PageLayout getPageLayout() {
        return pageLayout;
    }

    /**
     * The return type is narrowed to PrintPage, which Java's covariant return types allow for an
     * interface method returning IPrintPage.
     */
    @Override
    public PrintPage nextPage() {
        if (isDone()) {
            return null;
        }
        page = new PrintPage(pageLayout);
        // task data
        if (pageIdx == 0) {
            page.addElement(new TaskHeaderElement(pageLayout, mainTask, font, dateFormat));
            page.addElement(new SeparatorElement(pageLayout));
        }
        // notePrinter for task note form previous page
        if (mainTaskNoteElementProducer != null) {
            mainTaskNoteElementProducer.addElementToPage(page);
        }
        // sub task note from previous page
        if (subTaskNoteElementProducer != null) {
            subTaskNoteElementProducer.addElementToPage(page);
        }
        // print as much tasks as we can/need (if the above taskNotePrinter printed a big task note
        // only a few tasks are printed)
        if (subTaskNoteElementProducer == null || subTaskNoteElementProducer.remaningTextLine.isEmpty()) {
            boolean fitsOnPage = true;
            // The loop ends only when the iterator runs out or a row's buildElement reports no
            // fit; an overflowing sub task note does not end it.
            while (taskTreeIter.hasNext() && fitsOnPage) {
                final LocalTask task = taskTreeIter.next().getItem();
                int indent = taskTreeIter.getHLevel();
                final CheckboxWithTaskNameElement taskNameElement = new CheckboxWithTaskNameElement(pageLayout, task, indent, font);
                fitsOnPage = taskNameElement.buildElement(page.getCalculatedContentHeight());
                if (fitsOnPage) {
                    page.addElement(taskNameElement);
                    if (printNotes || printDueDateAndCompletedDate) {
                        subTaskNoteElementProducer = new TextPrinter.TaskTextBuilder().//
                                task(task).//
                                printNotes(printNotes).//
                                indent(indent).//
                                additionalIndent(AbstractPrintPageElement.CHECKBOX_WITH_SPACE_WIDTH).//
                                maxLenght(maxNoteLenght).//
                                font(font).//
                                dateFormat(dateFormat).//
                                printDueDateAndCompletedDate(printDueDateAndCompletedDate).//
                                build();

                        subTaskNoteElementProducer.addElementToPage(page);
                    }
                } else {
                    // we need to re-add this node
                    taskTreeIter.prev();
                }
            }
        }
        pageIdx++;
        return page;
    }

    private boolean isDone() {
        // All four conditions must hold: a page was produced, no task is left, the main note is
        // finished and any sub task note is finished. For example, with the iterator exhausted but
        // the last sub task note still holding a remainder, another page is produced.
        return pageIdx > 0 && //
                !taskTreeIter.hasNext() && //
                mainTaskNoteElementProducer.isDone() && //
                (subTaskNoteElementProducer == null || subTaskNoteElementProducer.isDone());
    }

    public static final class Config {

        public DateFormat dateFormat;
        public Font font;
        public Integer maxNoteLenght;
        public PageLayout pageLayout;
        public boolean printCollapsedTasks;
        public boolean printCompletedTasks;
        public boolean printNotes;
        public TreeNode<LocalTask> treeNode;
        public boolean printDueDateAndCompletedDate;

        /**
         * These are assert statements, so without assertions enabled the method simply returns
         * true.
         */
        boolean isValid() {
            assert treeNode != null;
            assert pageLayout != null;
            assert dateFormat != null;
            assert font != null;
            return true;
        }
    }
}
