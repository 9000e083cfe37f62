/*
 * Builds the view section that lists the task lists: an XListView inside a BorderPane, filled from
 * TaskListSectionPm, with TaskListNameListCell cells and a selection bound both ways to the pm's
 * selection. Keyboard shortcuts run through an action list that the constructor fills from the
 * task-list actions plus the search, filter and show-completed task actions. An inner
 * drag-and-drop support reorders lists and moves dragged tasks into other lists. The section
 * registers itself as the pm's UI updater, and an update recreates all list cells.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.base.dialog.AbstractViewSection;
import de.velvelor.base.dialog.IUiUpdater;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.action.ActionPmList;
import de.velvelor.base.dialog.control.UpdateableListViewSkin;
import de.velvelor.base.dialog.control.XListView;
import de.velvelor.base.dialog.dragndrop.AbstractDragnDropSupport;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XBindings;
import de.velvelor.task.dialog.TaskActionsPm;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

public class TaskListSection extends AbstractViewSection<TaskListSectionPm> implements IUiUpdater {
    private static final String CSS_CLASS_ON_DRAG_ENTERED_LIST_CELL = "on-drag-entered-list-cell";
    private static final String CSS_CLASS_ON_DRAG_ENTERED_TASK_TO_LIST_MOVE = "on-dag-entered-task-to-list-move";

    /**
     * Both stay null until createSection runs, so ensureSelectedTaskListIsVisible and
     * forceUiUpdate need the section to have been created first.
     */
    private XListView<LocalTaskList> listView;
    private final TaskListActionsPm taskListActionsPm = PmFactory.instance().getTaskListActionsPm();
    private BorderPane pane;

    public TaskListSection() {
        super(PmFactory.instance().getTaskListSectionPm());
        pm.setUiUpdater(this);

        final TaskActionsPm taskActionsPm = PmFactory.instance().getTaskActionsPm();
        actions.addAll(taskListActionsPm.getActions());
        actions.add(taskActionsPm.getSearchAct());
        actions.add(taskActionsPm.getFilterAct());
        actions.add(taskActionsPm.getShowCompletedTasksAct());
    }

    /**
     * Scrolls only when a list is selected and its row is not visible, and defers the scroll to a
     * later run on the FX thread.
     */
    public void ensureSelectedTaskListIsVisible() {
        final LocalTaskList localTaskList = pm.getTaskListSelection().getSelectedTaskList();
        if (localTaskList != null && !listView.isItemVisible(localTaskList))
            Platform.runLater(() -> listView.scrollTo(localTaskList));
    }

    /**
     * The requestFocus flag is not used. The cast relies on the skin registered in createSection.
     */
    @Override
    public void forceUiUpdate(boolean requestFocus) {
        ((UpdateableListViewSkin)listView.skinProperty().getValue()).recreateCells();
    }

    public Node getListView() {
        return listView;
    }

    public Node getPane() {
        return pane;
    }

    public TaskListActionsPm getTaskListActionsPm() {
        return taskListActionsPm;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Node createSection() {
        listView = new XListView<>();
        // Registers the skin that the cast in forceUiUpdate expects.
        UpdateableListViewSkin.resgisterSkin(listView);
        listView.getStyleClass().add("no-alternating-row-highlight");

        listView.setEditable(true);
        listView.setItems(pm.taskListList());
        XBindings.bindFocus(pm.requestFocusProperty(), listView);
        listView.setCellFactory(TaskListNameListCell.cellFactory(pm, new TaskListContextMenu(taskListActionsPm), new TaskListDragnDropSupport()));
        bindKeys(listView);
        // The selection is synchronised in both directions, so selecting a list in the pm, as
        // restingOnDragTarget does, also moves the highlight in the view.
        XBindings.bindSelectionModelBidirectional(listView.getSelectionModel(), pm.getTaskListSelection());

        pane = new BorderPane();
        pane.setId("task-list-pane");

        pane.setCenter(listView);
        return pane;
    }

    private final ActionPmList actions =  new ActionPmList();

    /**
     * The event filter runs before the list's own key handling. It is skipped while a cell is
     * being edited, so keys reach the text field instead of triggering actions.
     */
    private void bindKeys(final ListView<LocalTaskList> taskList) {
        taskList.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
            if (taskList.getEditingIndex() != -1)
                return; // do nothing while editing list

            final ActionPm action = actions.getActionByKeyEvent(evt);
            if (action != null) {
                action.execute();
                evt.consume(); /* consume the event to prevent other controls to act twice on the same event */
            }
        });
    }

    private class TaskListDragnDropSupport extends AbstractDragnDropSupport {
        public TaskListDragnDropSupport() {
            // The first argument is this list's own drag type; it accepts both task lists and
            // tasks as dropped content.
            super(LocalTaskList.class.getName(), new String[] {LocalTaskList.class.getName(), LocalTask.class.getName()}, listView, pm.taskListList());
        }

        @Override
        public void dragDone(String contentType, Object item, int fromIdx, int toIdx) {
            if (LocalTaskList.class.getName().equals(contentType)) {
                LOG.debug("Task list dragged from: " + fromIdx + " to: " + toIdx);
                // toIdx is an insertion gap: moving index 2 to gap 2 or gap 3 leaves the order
                // unchanged. Dropping index 1 at gap 4 takes the list at index 3 as the prior
                // sibling, and gap 0 passes null, moving the list to the top.
                if (fromIdx == toIdx || toIdx == fromIdx + 1) return; // ignore, drop at initial position or one position below the initial position

                LocalTaskList draggedList = (LocalTaskList)item;
                Long priorSiblingId = null;
                if (toIdx > 0)
                    priorSiblingId = pm.taskListList().get(toIdx - 1).getId();

                pm.moveTaskList(draggedList, priorSiblingId);
            } else if (LocalTask.class.getName().equals(contentType)) {
                LOG.debug("Task dragged to List index: " + toIdx);
                // A dragged task arrives wrapped in a TreeNode.
                LocalTask task = (LocalTask)((TreeNode)item).getItem();
                Long destListId = pm.taskListList().get(toIdx).getId();
                TaskSectionPm taskSectionPm = App.instance().getMainView().getTaskSection().getPM();
                // Because restingOnDragTarget selects the hovered list, drops usually land on the
                // selected list. That case moves the task through moveTaskFromOtherList unless it
                // is already in that list; any other target just gets a new list id and is saved.
                if (destListId.equals(pm.getTaskListSelection().getSelectedTaskListId())) {
                    if (task.getListId().equals(destListId))
                        ; // nothing to do: task was dropped on the list in which it is already
                    else
                        taskSectionPm.moveTaskFromOtherList(task, null, null);  // task was dragged from another list
                } else {
                    task.setListId(destListId);
                    taskSectionPm.updateTask(task);
                }
            } else
                throw new IllegalArgumentException("Unexpected drag and drop conten type '" + contentType + "'");
        }

        @Override
        protected boolean acceptDragTarget(int index, Object item,
                String contentType) {

            // Lists may be dropped anywhere. Tasks are accepted only when the pm allows moving
            // tasks between lists and the target is a GENERAL list, and any other content type is
            // rejected.
            if (contentType.equals(LocalTaskList.class.getName()))
                return true;
            else if (contentType.equals(LocalTask.class.getName()))
                return pm.isAllowToMoveTaskBetweenLists() && pm.taskListList().get(index).getType() == TaskListType.GENERAL;
            else
                return false;
        }

        @Override
        protected boolean acceptFirstEmptyRowAsDragTarget(String contentType) {
            // Only a task list may be dropped on the first empty row.
            return contentType.equals(LocalTaskList.class.getName()); // Allow drop to first empty row only for task list
        }

        @Override
        protected String getOnDragEnteredStyleClass(String contentType) {
            return contentType.equals(LocalTask.class.getName())
                    ? CSS_CLASS_ON_DRAG_ENTERED_TASK_TO_LIST_MOVE
                    : CSS_CLASS_ON_DRAG_ENTERED_LIST_CELL;
        }

        @Override
        protected boolean isDragnDropEnabled() {
            // While the list is sorted, drag and drop is off, since a dropped position would not
            // match the sorted order.
            return !pm.sortedProperty().get(); // prevent drag and drop if list is sorted
        }

        @Override
        protected void restingOnDragTarget(Object dragTarget, Object item,
                String contentType) {
            // Hovering a task over a list cell selects that list, which makes the drop follow the
            // selected-list branch of dragDone.
            if (contentType.equals(LocalTask.class.getName())) {
                // If a task drag resides on a list cell, select this list
                pm.getTaskListSelection().setSelectedItem((LocalTaskList)dragTarget);
            }
        }
    }
}
