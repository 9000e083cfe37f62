/*
 * Places a text on successive PrintPages line by line, resuming where the previous page stopped.
 * The builder assembles the text from a task's optional date line and note, and the constructor
 * truncates it and splits it at line breaks. Each addElementToPage call first finishes the line
 * left over from the previous page. It then adds whole lines until one does not fit, and keeps the
 * part that did not fit in remaningTextLine for the next call. Producers use isDone to decide
 * whether another page is needed.
 */
package de.velvelor.print.pageproducer.impl;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.print.pageproducer.impl.element.TextElement;
import de.velvelor.task.entity.LocalTask;

import java.text.DateFormat;

import javafx.scene.text.Font;

/**
 * Print a note take care about indent and size of note.
 */
class TextPrinter {

    /**
     * Remaining string if the note does not fit on side. Can be empty but not null.
     */
    String remaningTextLine = "";
    /**
     * Extra width on top of the indent level; the producers pass the checkbox width here for sub
     * task notes.
     */
    private final double additionalIndent;
    private final Font font;
    private final int intend;
    /**
     * Index of the first line not yet completely placed; remaningTextLine, when non-empty, is the
     * unplaced rest of this line.
     */
    private int textLineIdx = 0;
    private final String[] textLines;

    private TextPrinter(String text, int indent, double additionalIndent, Integer maxLenght, Font font) {
        assert indent >= 0;
        assert additionalIndent >= 0;
        assert font != null;
        this.intend = indent;
        this.additionalIndent = additionalIndent;
        this.font = font;
        if (XStringUtils.isNotEmpty(text)) {
            if (maxLenght != null) {
                // A limit below 3 is raised to 3 before truncation, and a null limit leaves the
                // text untruncated.
                maxLenght = maxLenght < 3 ? 3 : maxLenght;
                text = XStringUtils.truncateWithDots(text, maxLenght);
            }
            // Splits on LF or CRLF; String.split drops trailing empty strings, so "a\r\nb\n" gives
            // two lines, while blank lines in the middle are kept.
            textLines = text.split("\\r?\\n");
        } else {
            textLines = new String[0];
        }
    }

    void addElementToPage(final PrintPage page) {
        // The carried-over line is finished first, and the index advances only once all of it has
        // been placed.
        if (!remaningTextLine.isEmpty()) {
            remaningTextLine = createAndAddTextElement(remaningTextLine, page);
            if (remaningTextLine.isEmpty()) {
                textLineIdx++;
            }
        }
        // Stops at the first line that overflows the page, leaving its rest for the next call;
        // with no lines nothing is added.
        while (remaningTextLine.isEmpty() && textLineIdx < textLines.length) {
            remaningTextLine = createAndAddTextElement(textLines[textLineIdx], page);
            if (remaningTextLine.isEmpty()) {
                textLineIdx++;
            }
        }
    }

    boolean isDone() {
        // For empty text this is true right after construction, so such a printer never adds
        // anything.
        return textLineIdx >= textLines.length && remaningTextLine.isEmpty();
    }

    private String createAndAddTextElement(String text, final PrintPage page) {
        TextElement t = new TextElement(page.getPageLayout(), intend, additionalIndent, font);
        // The returned string is the part that did not fit below the given height; an empty result
        // means the whole string was placed.
        final String remaningText = t.buildElement(text, page.getCalculatedContentHeight());
        // Empty elements are skipped so they add neither a child node nor height to the page.
        if (!t.isEmpty()) {
            page.addElement(t);
        }
        return remaningText;
    }

    /**
     * Build a TextPrinter for a {@link de.velvelor.task.entity.LocalTask}.
     */
    public static class TaskTextBuilder {

        private LocalTask task;
        private boolean printDueDateAndCompletedDate;
        private double additionalIndent;
        private Font font;
        private int indent;
        private Integer maxLenght;
        private boolean printNotes;
        private DateFormat dateFormat;

        public TaskTextBuilder additionalIndent(double additionalIndent) {
            this.additionalIndent = additionalIndent;
            return this;
        }

        public TextPrinter build() {
            // The result is the date line plus a newline, followed by the note; both parts are
            // optional, and an empty result gives a printer that is done at once.
            String text = "";
            if (printDueDateAndCompletedDate) {
                if (dateFormat == null) {
                    throw new IllegalStateException("Please define a date format");
                }
                text = createDateString(task, dateFormat);
                if (XStringUtils.isNotEmpty(text)) {
                    text += '\n';
                    // increase maxLenght by the length of the date line
                    if (maxLenght != null) {
                        // The limit is widened by the date line, newline included, so the note
                        // keeps its own budget; for example, a limit of 100 with a 20-character
                        // date string becomes 121.
                        maxLenght = maxLenght.intValue() + text.length();
                    }
                }
            }
            // A null note adds nothing; without the date line the text is the note alone.
            if (printNotes && task.getNote() != null) {
                text = text + task.getNote();
            }
            return new TextPrinter(text, indent, additionalIndent, maxLenght, font);
        }

        public TaskTextBuilder dateFormat(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public TaskTextBuilder font(Font font) {
            this.font = font;
            return this;
        }

        public TaskTextBuilder indent(int indent) {
            this.indent = indent;
            return this;
        }

        public TaskTextBuilder maxLenght(Integer maxLenght) {
            this.maxLenght = maxLenght;
            return this;
        }

        public TaskTextBuilder printDueDateAndCompletedDate(boolean printDueDateAndCompletedDate) {
            this.printDueDateAndCompletedDate = printDueDateAndCompletedDate;
            return this;
        }

        public TaskTextBuilder printNotes(boolean printNotes) {
            this.printNotes = printNotes;
            return this;
        }

        public TaskTextBuilder task(LocalTask task) {
            this.task = task;
            return this;
        }

        /**
         * Returns the due date and the completed date separated by a comma, or an empty string.
         */
        private String createDateString(LocalTask task, DateFormat dateFormat) {
            // Each part is built by a label that receives the date formatted with the given
            // DateFormat, and the due date always comes first.
            final StringBuilder s = new StringBuilder();
            if (task.getTaskDate() != null) {
                s.append(Labels.PRINTOUT_DUEDATE.getString(XDateUtils.format(task.getTaskDate(), dateFormat)));
            }
            if (task.isCompleted()) {
                if (s.length() > 0) {
                    s.append(", ");
                }
                // Formatted whenever the task is completed, whether or not it has a due date.
                s.append(Labels.PRINTOUT_COMPLETED.getString(XDateUtils.format(task.getCompletedDate(), dateFormat)));
            }
            return s.toString();
        }
    }
}
