/*
 * Presentation model of the main window, holding four lazily built actions: maximize or restore
 * the task section, show or hide the note area, show or hide the task list, and synchronize the
 * active account. Maximizing stores the current list and note visibilities as restore values in
 * the main view preference, and restoring writes them back and clears them. Whether the view
 * counts as maximized is derived from whether those values exist, so the state survives a restart.
 * One shared listener on both visibility properties ends maximized mode when either changes
 * directly. Maximize and restore switch that listener off while they set the properties
 * themselves.
 */
package de.velvelor.application.dialog;

import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.application.App;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.action.ActionPmList;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.preference.entity.MainViewPref;
import de.velvelor.preference.enums.ToolbarButtonEnum;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.synchronization.Synchronizer;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.tasklist.dialog.TaskListSectionPm;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

public class MainViewPm extends AbstractDialogPm {

    private final TaskSectionPm taskSectionPm;
    private final IPreferenceService preferenceService;
    private final ActiveAccountHolder activeAccountHolder;
    private final Synchronizer synchronizer;
    private final TaskListSectionPm taskListSectionPm;

    /**
     * One instance listens to both the list and note visibility, and its active flag suppresses it
     * during maximize and restore.
     */
    private final MainViewSectionsVisibilityChangeListener mainViewSectionsVisibilityCl = new MainViewSectionsVisibilityChangeListener();
    /**
     * True while the task section is maximized, i.e. while restore values are stored.
     */
    private final BooleanProperty taskSectionMaximized = new SimpleBooleanProperty();

    private ActionPm maximizeOrRestoreTaskSectionAct;
    private ActionPm showOrHideNoteSectionAct;
    private ActionPm showOrHideTasklistSection;
    private ActionPm syncActiveAccountAct;

    private ActionPmList actions;

    public MainViewPm(
            TaskSectionPm taskSectionPm,
            TaskListSectionPm taskListSectionPm,
            IPreferenceService preferenceService,
            ActiveAccountHolder activeAccountHolder,
            Synchronizer synchronizer) {

        // These checks only run when assertions are enabled in the JVM.
        assert taskSectionPm != null;
        assert taskListSectionPm != null;
        assert preferenceService != null;
        assert activeAccountHolder != null;
        assert synchronizer != null;

        this.taskListSectionPm = taskListSectionPm;
        this.taskSectionPm = taskSectionPm;
        this.preferenceService = preferenceService;
        this.activeAccountHolder = activeAccountHolder;
        this.synchronizer = synchronizer;

        taskListSectionPm.visibleProperty().addListener(mainViewSectionsVisibilityCl);
        taskSectionPm.noteAreaVisibleProperty().addListener(mainViewSectionsVisibilityCl);
        // A stored restore value means the window was maximized when last saved. For example,
        // maximizing with list visible and note hidden stores true and false; both are non-null,
        // so the next start begins maximized.
        this.taskSectionMaximized.set(this.getMainViewPref().getNoteAreaVisibilityRestoreValue() != null
                || this.getMainViewPref().getTaskListSectionVisiblityRestoreValue() != null);
    }

    // ************************************************** Public Interface *****

    public ActionPmList getActions() {
        // Built once and then reused, in the order maximize, note, list, sync.
        if (actions == null) {
            actions = new ActionPmList();
            actions.add(getMaximizeOrRestoreTaskSectionAct());
            actions.add(getShowOrHideNoteSectionAct());
            actions.add(getShowOrHideTasklistSectionAct());
            actions.add(getSyncActiveAccountAct());
        }
        return actions;
    }

    public MainViewPref getMainViewPref() {
        // Fetched from the preference service on every call rather than held in a field.
        return preferenceService.getPreferenes(MainViewPref.class);
    }

    public ActionPm getMaximizeOrRestoreTaskSectionAct() {
        if (maximizeOrRestoreTaskSectionAct == null) {
            // Toggle action bound to the maximized flag, on Shortcut+Shift+T. Its handler picks
            // restore or maximize from the current flag, and afterwards always requests focus for
            // the task section.
            maximizeOrRestoreTaskSectionAct = new ActionPm.ToogleActionBuilder().
                    toggle(taskSectionMaximized).
                    action(e -> {
                        if (taskSectionMaximized.get()) {
                            restoreTaskSection();
                        } else {
                            maximizeTaskSection();
                        }
                        taskSectionPm.requestFocusProperty().set(true);
                    }).
                    enabled(new BooleanBinding() {
                {
                    // The instance initializer registers all three properties, so the binding is
                    // invalidated when any of them changes.
                    bind(taskListSectionPm.visibleProperty(),
                            taskSectionPm.noteAreaVisibleProperty(),
                            taskSectionMaximized);

                }

                @Override
                protected boolean computeValue() {
                    // Enabled when there is something to hide or something to restore. With list
                    // and note both hidden and not maximized, all three are false and the action
                    // is disabled.
                    return taskListSectionPm.visibleProperty().get()
                            || taskSectionPm.noteAreaVisibleProperty().get()
                            || taskSectionMaximized.get();
                }
            }).
                    keyCombinations(XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.T, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN))).
                    imageIdOn("restore-task-section").
                    imageIdOff("maximize-task-section").
                    imageIdSmallOn("restore-task-section-small").
                    imageIdSmallOff("maximize-task-section-small").
                    labelOn(Labels.TASKACTION_RESTORE.getString()).
                    labelOff(Labels.TASKACTION_MAXIMIZE.getString()).
                    toolTipOn(Labels.TASKACTION_RESTORE_TOOLTIP.getString()).
                    toolTipOff(Labels.TASKACTION_MAXIMIZE_TOOLTIP.getString()).
                    toolbarButtonEnum(ToolbarButtonEnum.MAXIMIZE_TASK_SECTION).
                    build();
        }
        return maximizeOrRestoreTaskSectionAct;
    }

    public ActionPm getShowOrHideNoteSectionAct() {

        if (showOrHideNoteSectionAct == null) {
            showOrHideNoteSectionAct = new ActionPm.ToogleActionBuilder().
                    toggle(taskSectionPm.noteAreaVisibleProperty()).
                    action(e -> {
                        // Flips the note area, on Shortcut+Shift+N, and moves focus to the task
                        // section only when the note area is being hidden. Because the sections
                        // listener is active here, toggling while maximized ends maximized mode
                        // and drops the restore values.
                        boolean visible = !taskSectionPm.noteAreaVisibleProperty().get();
                        taskSectionPm.noteAreaVisibleProperty().set(visible);
                        if (!visible) {
                            taskSectionPm.requestFocusProperty().set(true);
                        }
                    }).
                    enabled(new SimpleBooleanProperty(true)).
                    keyCombinations(XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.N, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN))).
                    imageIdOn("hide-note-section").
                    imageIdOff("show-note-section").
                    imageIdSmallOn("hide-note-section-small").
                    imageIdSmallOff("show-note-section-small").
                    labelOn(Labels.TASKACTION_HIDE_NOTE_SECTION.getString()).
                    labelOff(Labels.TASKACTION_SHOW_NOTE_SECTION.getString()).
                    toolTipOn(Labels.TASKACTION_HIDE_NOTE_SECTION_TOOLTIP.getString()).
                    toolTipOff(Labels.TASKACTION_SHOW_NOTE_SECTION_TOOLTIP.getString()).
                    toolbarButtonEnum(ToolbarButtonEnum.HIDE_NOTE_SECTION).
                    build();
        }
        return showOrHideNoteSectionAct;
    }

    public ActionPm getShowOrHideTasklistSectionAct() {

        if (showOrHideTasklistSection == null) {
            showOrHideTasklistSection = new ActionPm.ToogleActionBuilder().
                    toggle(taskListSectionPm.visibleProperty()).
                    action(e -> {
                        // Flips the list, on Shortcut+Shift+L, and sends focus to the list when it
                        // appears, or to the task section when it disappears. Like the note
                        // toggle, this also ends maximized mode through the sections listener.
                        boolean visible = !taskListSectionPm.visibleProperty().get();
                        taskListSectionPm.visibleProperty().set(visible);
                        if (visible) {
                            taskListSectionPm.requestFocusProperty().set(true);
                        } else {
                            taskSectionPm.requestFocusProperty().set(true);
                        }
                    }).
                    enabled(new SimpleBooleanProperty(true)).
                    keyCombinations(XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.L, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN))).
                    imageIdOn("hide-task-list-section").
                    imageIdOff("show-task-list-section").
                    imageIdSmallOn("hide-task-list-section-small").
                    imageIdSmallOff("show-task-list-section-small").
                    labelOn(Labels.TASKLISTACTION_HIDE_SECTION.getString()).
                    labelOff(Labels.TASKLISTACTION_SHOW_SECTION.getString()).
                    toolTipOn(Labels.TASKLISTACTION_HIDE_SECTION_TOOLTIP.getString()).
                    toolTipOff(Labels.TASKLISTACTION_SHOW_SECTION_TOOLTIP.getString()).
                    toolbarButtonEnum(ToolbarButtonEnum.HIDE_TASK_LIST_SECTION).
                    build();
        }
        return showOrHideTasklistSection;
    }

    public ActionPm getSyncActiveAccountAct() {
        if (syncActiveAccountAct == null) {
            syncActiveAccountAct = new ActionPm.ActionBuilder().
                    action(e -> {
                        // The task note update is forced before synchronization starts, and the
                        // sync uses the active account's id.
                        App.instance().getMainView().getTaskSection().forceTaskNoteUpdate();
                        synchronizer.synchronizeAccount(activeAccountHolder.getActiveAccountId());
                    }).
                    enabled(
                            activeAccountHolder.activeAccountProperty().isNotNull()
                            .and(synchronizer.runningProperty().not())
                    ).
                    label(new SimpleStringProperty(Labels.MENU_SYNC_ACTIVE_ACCOUNT.getString())).
                    imageId(new SimpleStringProperty("synchronize")).
                    imageIdSmall(new SimpleStringProperty("synchronize-small")).
                    keyCombinations(XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN))).
                    toolTip(new SimpleStringProperty(Labels.TASKACTION_SYNCHRONIZE_TOOLTIP.getString())).
                    build();
        }
        return syncActiveAccountAct;
    }

    public TaskListSectionPm getTaskListSectionPm() {
        return taskListSectionPm;
    }

    public TaskSectionPm getTaskSectionPm() {
        return taskSectionPm;
    }

    public void saveMainViewPref(MainViewPref mainViewPref) {
        // Persists whatever preference object the caller passes, such as the one changed by
        // MainView.
        preferenceService.savePreferences(mainViewPref);
    }

    public BooleanProperty taskSectionMaximizedProperty() {
        return taskSectionMaximized;
    }

    // ************************************************** Non Public Methods ****

    private void maximizeTaskSection() {
        // Records the current list and note visibilities and saves them before hiding anything, so
        // restore has values even after a restart. The listener is switched off around the two
        // sets; otherwise hiding the list would clear the values just saved. For example, list
        // visible and note hidden store true and false, then both end up hidden. The flag is set
        // last.
        MainViewPref pref = getMainViewPref();

        pref.setTaskListSectionVisiblityRestoreValue(taskListSectionPm.visibleProperty().get());
        pref.setNoteAreaVisibilityRestoreValue(taskSectionPm.noteAreaVisibleProperty().get());
        preferenceService.savePreferences(pref);

        mainViewSectionsVisibilityCl.setActive(false);
        taskListSectionPm.visibleProperty().set(false);
        taskSectionPm.noteAreaVisibleProperty().set(false);
        mainViewSectionsVisibilityCl.setActive(true);
        taskSectionMaximized.set(true);
    }

    /**
     * Clearing both restore values is what the constructor reads as not maximized on the next
     * start.
     */
    private void resetTaskSectionMaximizedProperty() {
        MainViewPref pref = getMainViewPref();
        pref.setTaskListSectionVisiblityRestoreValue(null);
        pref.setNoteAreaVisibilityRestoreValue(null);
        preferenceService.savePreferences(pref);

        taskSectionMaximized.set(false);
    }

    /**
     * The listener is off while saved visibilities are applied; a missing value leaves that
     * section as it is. The restore values are then cleared and the flag reset.
     */
    private void restoreTaskSection() {
        mainViewSectionsVisibilityCl.setActive(false);
        MainViewPref pref = getMainViewPref();
        if (pref.getTaskListSectionVisiblityRestoreValue() != null) {
            taskListSectionPm.visibleProperty().set(pref.getTaskListSectionVisiblityRestoreValue());
        }
        if (pref.getNoteAreaVisibilityRestoreValue() != null) {
            taskSectionPm.noteAreaVisibleProperty().set(pref.getNoteAreaVisibilityRestoreValue());
        }
        mainViewSectionsVisibilityCl.setActive(true);

        resetTaskSectionMaximizedProperty();
    }

    // **************************************************** Internal Classes ****

    private final class MainViewSectionsVisibilityChangeListener implements ChangeListener<Boolean> {

        /**
         * Starts active, so direct visibility changes end maximized mode unless switched off.
         */
        boolean active = true;

        @Override
        public void changed(ObservableValue<? extends Boolean> o, Boolean ov, Boolean nv) {
            // For example, while maximized, showing the list with Shortcut+Shift+L fires this and
            // clears the restore values. The maximized flag becomes false, and the note area stays
            // hidden.
            if (active) {
                resetTaskSectionMaximizedProperty();
            }
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
