/*
 * Presentation model for the dialog that updates several tasks at once. Each editable field (name,
 * note, task date, completed date) has a value property, a clear flag and an enabled flag. Turning
 * a clear flag on disables its field and empties its value, so the field can only end up as null.
 * TaskUpdateTemplate reads the value and clear properties to build the changes applied to each
 * task.
 */
package de.velvelor.task.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractDialogPm;

import java.util.Date;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

public class TaskUpdateTemplatePm extends AbstractDialogPm {

            /**
             * The four clear flags start false and the four enabled flags start true, so every
             * field starts editable and empty.
             */
            private final BooleanProperty     clearCompletedDate;
            private final BooleanProperty     clearName;
            private final BooleanProperty     clearNote;
            private final BooleanProperty     clearTaskDate;
            private final ObjectProperty<Date>      completedDate;
            private final BooleanProperty     completedDateEnabled;
            private final StringProperty            name;
            private final BooleanProperty     nameEnabled;
            private final StringProperty            note;
            private final BooleanProperty     noteEnabled;
            private final ObjectProperty<Date>      taskDate;
            private final BooleanProperty     taskDateEnabled;

            public TaskUpdateTemplatePm(final TaskSelection taskSelection) {
                        this.clearCompletedDate = new SimpleBooleanProperty();
                        this.clearName = new SimpleBooleanProperty();
                        this.clearNote = new SimpleBooleanProperty();
                        this.clearTaskDate = new SimpleBooleanProperty();
                        this.completedDate = new SimpleObjectProperty<>();
                        this.completedDateEnabled = new SimpleBooleanProperty(true);
                        this.name = new SimpleStringProperty();
                        this.nameEnabled = new SimpleBooleanProperty(true);
                        this.note = new SimpleStringProperty();
                        this.noteEnabled = new SimpleBooleanProperty(true);
                        this.taskDate = new SimpleObjectProperty<>();
                        this.taskDateEnabled = new SimpleBooleanProperty(true);

                        assert taskSelection != null;

                        // The count comes from getSelectedTaskIdsNotDeleted, so deleted tasks and
                        // cluster nodes are not counted; it is computed once here and does not
                        // follow later selection changes.
                        subTitle.set(Labels.UPDATEMULTIPLETASKSVIEW_SUBTITLE.getString(taskSelection.getSelectedTaskIdsNotDeleted().size()));
                        title.set(Labels.UPDATEMULTIPLETASKSVIEW_TITLE.getString());

                        // A ChangeListener runs only when the flag actually changes value. Turning
                        // it on disables the field, and turning it off enables it again; both
                        // directions null the value, so text typed before checking the box is not
                        // restored when it is unchecked.
                        clearName.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                            nameEnabled.set(!newValue);
                            name.set(null);

                        });
                        // Same handling as for the name: the enabled state follows the inverse of
                        // the flag and the date is reset on every change.
                        clearTaskDate.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                            taskDateEnabled.set(!newValue);
                            taskDate.set(null);
                        });
                        clearCompletedDate.addListener((ChangeListener<Boolean>) (observable,  oldValue, newValue) -> {
                            completedDateEnabled.set(!newValue);
                            completedDate.set(null);
                        });
                        clearNote.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                            noteEnabled.set(!newValue);
                            note.set(null);
                        });
            }

            public BooleanProperty clearCompletedDateProperty() {
                        return this.clearCompletedDate;
            }

            public BooleanProperty clearNameProperty() {
                        return this.clearName;
            }

            public BooleanProperty clearNoteProperty() {
                        return this.clearNote;
            }

            public BooleanProperty clearTaskDateProperty() {
                        return this.clearTaskDate;
            }

            /**
             * The enabled flags are exposed read-only because only the clear listeners in the
             * constructor are meant to change them.
             */
            public ReadOnlyBooleanProperty completedDateEnabledProperty() {
                        return this.completedDateEnabled;
            }

            /**
             * A null value here means the completed date stays unchanged on each task, unless
             * clearCompletedDate is set.
             */
            public ObjectProperty<Date> completedDateProperty() {
                        return this.completedDate;
            }

            public ReadOnlyBooleanProperty nameEnabledProperty() {
                        return this.nameEnabled;
            }

            /**
             * A '*' in this text is replaced by each task's current name when the template is
             * applied.
             */
            public StringProperty nameProperty() {
                        return this.name;
            }

            public ReadOnlyBooleanProperty noteEnabledProperty() {
                        return noteEnabled;
            }

            public StringProperty noteProperty() {
                        return this.note;
            }

            public ReadOnlyBooleanProperty taskDateEnabledProperty() {
                        return taskDateEnabled;
            }

            public ObjectProperty<Date> taskDateProperty() {
                        return this.taskDate;
            }
}
