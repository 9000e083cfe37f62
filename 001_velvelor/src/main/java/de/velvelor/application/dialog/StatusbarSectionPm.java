/*
 * Presentation model for the status bar that keeps two text properties for the view: a last-sync
 * line and a selected-task count. Listeners registered in the constructor watch the active
 * account's sync date, its dirty flag and the long date-time format, and all of them funnel into
 * refreshSyncStatus. Changes to the task selection rewrite the count text directly.
 */
package de.velvelor.application.dialog;

import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.task.dialog.TaskSelection;

import java.text.DateFormat;
import java.util.Date;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;

public class StatusbarSectionPm extends AbstractDialogPm {

    private final ActiveAccountHolder activeAccountHolder;
    private final I18nPropertyHolder i18nPropertyHolder;

    /**
     * Starts as the last-sync label plus the never label, and changes only once a listener fires,
     * so a sync date that is already set at construction is not shown until something changes.
     */
    private final StringProperty syncStatus = new SimpleStringProperty(Labels.STATUSBAR_LAST_SYNC.getString() + " " + Labels.STATUSBAR_LAST_SYNC_NEVER.getString());
    /**
     * Empty until the selection first changes, and holds the count text only while two or more
     * tasks are selected.
     */
    private final StringProperty selectedTasks = new SimpleStringProperty();

    public StatusbarSectionPm(ActiveAccountHolder activeAccountHolder, I18nPropertyHolder i18nPropertyHolder, TaskSelection taskSelection) {
        super();
        assert activeAccountHolder != null;
        assert i18nPropertyHolder != null;
        assert taskSelection != null;
        this.activeAccountHolder = activeAccountHolder;
        this.i18nPropertyHolder = i18nPropertyHolder;

        // A change in any of the three sources rebuilds the whole text, so switching the date
        // format re-renders an unchanged date.
        activeAccountHolder.activeAccountSyncDateProperty().addListener((ChangeListener<Date>) (observable, oldValue, newValue) -> {
            refreshSyncStatus();
        });

        activeAccountHolder.activeAccountDirtyProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            refreshSyncStatus();
        });

        i18nPropertyHolder.dateTimeFormatLongProperty().addListener((ChangeListener<DateFormat>) (observable, oldValue, newValue) -> {
            refreshSyncStatus();
        });

        taskSelection.selectedItemsIndexProperty().addListener((ListChangeListener<Integer>) c -> {
            // Uses the list's current size after the change and treats an empty list as zero.
            int numSelectedTasks = XCollectionUtils.isEmpty(c.getList()) ? 0 : c.getList().size();
            // For example, 3 selected tasks yield the count label formatted with 3, while 1 or 0
            // clears the text, so a single selection shows nothing.
            if (numSelectedTasks > 1) {
                selectedTasks.set(Labels.STATUSBAR_NUM_SELECTED_TASKS.getString(numSelectedTasks));
            } else {
                selectedTasks.set("");
            }
        });

    }

    public ReadOnlyStringProperty selectedTasksProperty() {
        return selectedTasks;
    }

    public ReadOnlyStringProperty syncStatusProperty() {
        return syncStatus;
    }

    /**
     * Reads the current date and dirty flag instead of the listener arguments, so every trigger
     * produces the same result from the same state.
     */
    private void refreshSyncStatus() {
        String text = Labels.STATUSBAR_LAST_SYNC.getString() + " ";
        final Date syncDate = activeAccountHolder.activeAccountSyncDateProperty().getValue();
        final boolean isDirty = activeAccountHolder.activeAccountDirtyProperty().getValue();

        if (syncDate == null) {
            text += Labels.STATUSBAR_LAST_SYNC_NEVER.getString();
        } else {
            text += i18nPropertyHolder.getDateTimeFormatLong().format(syncDate);
            // The asterisk is appended only when a sync date exists and the account is dirty; with
            // no sync date the dirty flag has no effect.
            if (isDirty) {
                text += "*";
            }
        }
        syncStatus.set(text);
    }


}
