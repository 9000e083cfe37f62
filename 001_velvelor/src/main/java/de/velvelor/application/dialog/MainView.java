/*
 * Builds the main window: menu and toolbar on top, a split pane with the task list section on the
 * left and the task section on the right, and a status bar at the bottom. The constructor sizes
 * the stage from the stored main view preference, and beforeClose writes the size and divider
 * position back. All section fields are null until createRoot runs, so beforeClose, the getters
 * and the focus handler depend on it having run first. An inner listener adds or removes the task
 * list pane in the split pane when the list's visibility property changes.
 */
package de.velvelor.application.dialog;

import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.properties.BuildProperties;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.FocusTraversalHandler;
import de.velvelor.preference.entity.MainViewPref;
import de.velvelor.task.dialog.TaskActionsPm;
import de.velvelor.task.dialog.TaskSection;
import de.velvelor.tasklist.dialog.TaskListSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class MainView extends AbstractView<MainViewPm> {

    /**
     * While the task list is shown it sits at index 0, so divider 0 is the slider between list and
     * tasks.
     */
    private SplitPane hSplit;
    /**
     * Set to true at the end of createRoot, once every section exists.
     */
    private boolean isInitialized;
    private MenuSection menuSection;
    private StatusbarSection statusbarSection;
    private TaskListSection taskListSection;
    private TaskSection taskSection;

    /**
     * Consulted by showSearchPanel to check whether the search or filter action is currently
     * enabled.
     */
    private final TaskActionsPm taskActionsPm = PmFactory.instance().getTaskActionsPm();

    public MainView(Stage mainStage) {
        super(PmFactory.instance().getMainViewPm(), mainStage);

        mainStage.setTitle(BuildProperties.getAppName());
        // Width and height come from the stored preference and are saved back in beforeClose.
        mainStage.setWidth(pm.getMainViewPref().getWidth());
        mainStage.setHeight(pm.getMainViewPref().getHeight());
    }

    // ****************************************************** Implementation ****

    public void beforeClose() {
        // The task section runs its own close step before the main view writes its preferences.
        taskSection.beforeClose();

        MainViewPref pref = pm.getMainViewPref();

        // save slider position
        if (taskListSection.getPM().visibleProperty().get()) {
            // Only read when the list is visible; with the list removed the split pane holds a
            // single item and has no divider, so index 0 would be out of range.
            double pos = hSplit.getDividerPositions()[0];
            pref.setSliderPos(pos);
            LOG.debug("store vertical slider position: " + pos);
        }

        // store stage size
        pref.setWidth(stage.getWidth());
        pref.setHeight(stage.getHeight());
        // Slider position and stage size are persisted together in one save.
        pm.saveMainViewPref(pref);
    }

    // ************************************************** Public Interface ****

    public MenuSection getMenuSection() {
        return menuSection;
    }

    public TaskListSection getTaskListSection() {
        return taskListSection;
    }

    public TaskSection getTaskSection() {
        return taskSection;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * The work is posted with runLater so it runs on the JavaFX thread even when called from the
     * Timer thread of restoreSliderPositionsLater. The task section's slider is restored first,
     * then the list divider, then the task table is laid out at once to pick up the new sizes.
     */
    public synchronized void restoreSliderPositions() {
        Platform.runLater(() -> {
            taskSection.restoreSliderPosition();

            double pos = pm.getMainViewPref().getSliderPos();
            hSplit.setDividerPosition(0, pos);
            LOG.debug("restore vertical slider position: " + pos);
            taskSection.getTaskTable().layout();
        });
    }

    public void restoreSliderPositionsLater(long delay) {
        // Each call creates a Timer whose thread calls restoreSliderPositions once after delay
        // milliseconds; for example, 500 means roughly half a second later.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                restoreSliderPositions();
            }
        }, delay);
    }

    @Override
    public void scaleFonts(String fontFamily, int scale) {
        super.scaleFonts(fontFamily, scale);
        // The status bar is scaled separately, on top of the base class scaling.
        statusbarSection.scaleFonts(fontFamily, scale);
    }

    /**
     * Does nothing unless the matching action is enabled. With searchMode true, the task list
     * creates or selects its search list; with false, the search section is forced visible for
     * filtering. In both cases focusing the query field is deferred with runLater, so it happens
     * after that change.
     */
    public void showSearchPanel(boolean searchMode) {

        if (searchMode && taskActionsPm.getSearchAct().enabledProperty().getValue()) {
            taskListSection.getPM().createOrSelectSearchList();
            Platform.runLater(() -> {
                taskSection.getSearchSection().focusTextField();
            });
        } else if (!searchMode && taskActionsPm.getFilterAct().enabledProperty().getValue()) {
            taskSection.getSearchSection().getPM().forceShow();
            Platform.runLater(() -> {
                taskSection.getSearchSection().focusTextField();
            });
        }
    }

    // ****************************************************** Implementation ****

    @Override
    protected FocusTraversalHandler createFocusTraversalHandler() {
        // Focus order handed to the handler: task list, search query field, task table, note area.
        List<Node> focusOrder = new ArrayList<>();
        focusOrder.add(taskListSection.getListView());
        focusOrder.add(taskSection.getSearchSection().getQueryTextField());
        focusOrder.add(taskSection.getTaskTable());
        focusOrder.add(taskSection.getNoteTextArea());

        return new FocusTraversalHandler(stage.getScene(), focusOrder);
    }

    @Override
    protected Parent createRoot() {

        // The sections are created here, not in the constructor, which is why the other members
        // need createRoot to have run.
        taskListSection = new TaskListSection();
        taskSection = new TaskSection();

        hSplit = new SplitPane();
        hSplit.getItems().add(taskListSection.getSection());
        hSplit.getItems().add(taskSection.getSection());
        // The list keeps its width when the window is resized, so extra space goes to the task
        // section. The listener bound next removes the list pane at once if the section starts
        // hidden.
        SplitPane.setResizableWithParent(taskListSection.getSection(), Boolean.FALSE);
        (new TaskListSectionVisibilityListener()).bind();

        ToolbarSection toolbarSection = new ToolbarSection();

        menuSection = new MenuSection();
        VBox menuAndToolbar = new VBox(0);
        menuAndToolbar.getChildren().addAll(menuSection.getSection(), toolbarSection.getSection());
        statusbarSection = new StatusbarSection();

        BorderPane root = new BorderPane();
        root.setTop(menuAndToolbar);
        root.setCenter(hSplit);
        root.setBottom(statusbarSection.createSection());

        isInitialized = true;

        // Initial focus goes to the task list when it is visible and otherwise to the task table.
        if (taskListSection.getPM().visibleProperty().get()) {
            requestFocusOnShow(taskListSection.getListView());
        } else {
            requestFocusOnShow(taskSection.getTaskTable());
        }
        return root;
    }

    @Override
    protected void onCancel() {
        // NOP
    }

    // **************************************************** Internal Classes ****

    /**
     * Observes the visibility of the task list section and adds or removes the
     * section from the split pane.
     */
    private class TaskListSectionVisibilityListener implements ChangeListener<Boolean> {

        /**
         * Registers for later changes, then applies the current value once without touching the
         * slider. A section that starts hidden is removed without overwriting the stored position.
         */
        public void bind() {
            taskListSection.getPM().visibleProperty().addListener(this);
            changeVisibility(taskListSection.getPM().visibleProperty().get(), false);
        }

        @Override
        public void changed(ObservableValue<? extends Boolean> o, Boolean oldValue, Boolean newValue) {
            // Changes made while running do store and restore the slider position.
            changeVisibility(newValue, true);
        }

        /**
         * The contains checks make repeated values harmless: a pane is never added twice or
         * removed when absent. When hiding, the divider is stored before removal, since no divider
         * remains afterwards. When showing, the pane goes back at index 0 so it stays on the left,
         * and the stored position is reapplied.
         */
        private void changeVisibility(boolean show, boolean considerSliderPos) {
            Node pane = taskListSection.getPane();
            if (!show) {
                if (hSplit.getItems().contains(pane)) {
                    if (considerSliderPos) {
                        storeSliderPosition();
                    }
                    hSplit.getItems().remove(pane);
                }
            } else {
                if (!hSplit.getItems().contains(pane)) {
                    hSplit.getItems().add(0, pane);
                    if (considerSliderPos) {
                        // restore slider position
                        hSplit.setDividerPosition(0, pm.getMainViewPref().getSliderPos());
                    }
                }
            }
        }

        private void storeSliderPosition() {
            // Saved immediately, unlike beforeClose, which saves the position together with the
            // window size.
            double pos = hSplit.getDividerPositions()[0];
            MainViewPref p = pm.getMainViewPref();
            p.setSliderPos(pos);
            pm.saveMainViewPref(p);
        }
    }
}
