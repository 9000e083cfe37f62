/*
 * Snapshots the bulk-edit dialog's values from a TaskUpdateTemplatePm and applies them to one task
 * at a time. For each of name, note, task date and completed date, a set clear flag writes null;
 * otherwise a non-null template value replaces the task's value, and a null one keeps it. String
 * templates can include the task's current text.
 */
package de.velvelor.task.dialog;

import de.velvelor.task.entity.LocalTask;

import java.util.Date;
import java.util.regex.Matcher;

public class TaskUpdateTemplate {

    private final boolean clearCompletedDate;
    private final boolean clearName;
    private final boolean clearNotes;
    private final boolean clearTaskDate;
    private final Date completedDate;
    private final String name;
    private final String notes;
    private final Date taskDate;

    /**
     * Reads every property once here, so later edits in the dialog do not affect an existing
     * template.
     */
    public TaskUpdateTemplate(final TaskUpdateTemplatePm pm) {
            this.clearCompletedDate = pm.clearCompletedDateProperty().get();
            this.clearTaskDate = pm.clearTaskDateProperty().get();
            this.clearName = pm.clearNameProperty().get();
            this.clearNotes = pm.clearNoteProperty().get();
            this.completedDate = pm.completedDateProperty().get();
            this.taskDate = pm.taskDateProperty().get();
            this.name = pm.nameProperty().get();
            this.notes = pm.noteProperty().get();
     }

     /**
      * Each field is handled on its own, so their order does not matter; the assert only runs when
      * assertions are enabled.
      */
     public void applyTemplate(final LocalTask task) {
            assert task != null;

            task.setName(clearName ? null : applyString(task.getName(), name));
            task.setNote(clearNotes ? null : applyString(task.getNote(), this.notes));
            task.setTaskDate(clearTaskDate ? null : applyDate(task.getTaskDate(), taskDate));
            task.setCompletedDate(clearCompletedDate ? null : applyDate(task.getCompletedDate(), completedDate));
     }

     public Date getCompletedDate() {
            return this.completedDate;
     }

     public String getName() {
            return this.name;
     }

     public String getNotes() {
            return this.notes;
     }

     public Date getTaskDate() {
            return this.taskDate;
     }

     public boolean isClearCompletedDate() {
            return this.clearCompletedDate;
     }

     public boolean isClearName() {
            return this.clearName;
     }

     public boolean isClearNotes() {
            return this.clearNotes;
     }

     public boolean isClearTaskDate() {
            return this.clearTaskDate;
     }

     private Date applyDate(final Date src, final Date template) {
            // Dates have no wildcard: any non-null template date overwrites the task's date as is.
            if (template != null) {
                    return template;
            }
            return src;
     }

     // every '*' in the template stands for the current value
     private String applyString(final String src, final String template) {
            if (template != null) {
                    // Example: template "Review: *" with current name "Budget" gives "Review:
                    // Budget", and with a null name gives "Review: "; quoteReplacement keeps any
                    // '$' or '\' in the current value from being read as group references.
                    return template.replaceAll("\\*", src != null ? Matcher.quoteReplacement(src) : "");
            }
            return src;
     }

}
