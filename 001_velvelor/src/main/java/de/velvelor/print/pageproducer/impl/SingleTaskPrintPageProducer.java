/*
 * Prints one task on as many pages as its note needs. The first page holds a task header and a
 * separator, followed by as much of the note as fits. Each later nextPage call continues the note
 * on a fresh page until the TextPrinter reports it finished. The note printer is built with no
 * indent and no date line; only the header receives the date format.
 */
package de.velvelor.print.pageproducer.impl;

import de.velvelor.print.pageproducer.IPrintPage;
import de.velvelor.print.pageproducer.IPrintPageProducer;
import de.velvelor.print.pageproducer.impl.element.SeparatorElement;
import de.velvelor.print.pageproducer.impl.element.TaskHeaderElement;
import de.velvelor.task.entity.LocalTask;

import java.text.DateFormat;

import javafx.print.PageLayout;
import javafx.scene.text.Font;

/**
 * Print a single task with its note.
 */
public class SingleTaskPrintPageProducer implements IPrintPageProducer {

    private final DateFormat dateFormat;
    private final Font font;
    private PrintPage page;
    private int pageIdx = 0;
    private final PageLayout pageLayout;
    private final LocalTask task;
    /**
     * Built once in the constructor and shared by all pages; its position inside the note carries
     * over from one nextPage call to the next.
     */
    private final TextPrinter taskNoteElementProducer;

    public SingleTaskPrintPageProducer(Config cfg) {
        assert cfg != null;
        assert cfg.isValid();
        task = cfg.task;
        pageLayout = cfg.pageLayout;
        font = cfg.font;
        dateFormat = cfg.dateFormat;
        taskNoteElementProducer = new TextPrinter.TaskTextBuilder().//
                task(task).//
                printNotes(true).//
                maxLenght(cfg.maxNoteLenght).//
                font(font).//
                build();
    }

    @Override
    public PageLayout getPageLayout() {
        return pageLayout;
    }

    @Override
    public IPrintPage nextPage() {
        // The pageIdx check makes the first page appear even when the note is empty or null,
        // because the header lives on that page.
        if (pageIdx > 0 && taskNoteElementProducer.isDone()) {
            return null;
        }
        page = new PrintPage(pageLayout);
        if (pageIdx == 0) {
            page.addElement(new TaskHeaderElement(pageLayout, task, font, dateFormat));
            page.addElement(new SeparatorElement(pageLayout));
        }
        taskNoteElementProducer.addElementToPage(page);
        pageIdx++;
        return page;
    }

    public static final class Config {

        public DateFormat dateFormat;
        public Font font;
        public Integer maxNoteLenght;
        public PageLayout pageLayout;
        public boolean printNotes;
        public LocalTask task;

        boolean isValid() {
            assert task != null;
            assert pageLayout != null;
            assert dateFormat != null;
            assert font != null;
            return true;
        }
    }
}
