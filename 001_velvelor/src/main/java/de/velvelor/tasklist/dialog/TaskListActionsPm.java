/*
 * Builds the five actions for working with task lists: create, delete, edit, move down and move
 * up. The constructor collects them into one ActionPmList that menus and toolbars can share. Each
 * getter builds its ActionPm on first call and caches it, so later calls return the same instance.
 * The enabled state of each action is a JavaFX binding over the active account, the
 * TaskListSelection and the section's sorted flag, so buttons update on their own as these change.
 * The handlers open dialogs on the main view, pass the results to TaskListSectionPm, and then
 * return focus to the section or scroll to the selected list.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.account.entity.Account;
import de.velvelor.application.App;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.action.ActionPmList;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.preference.enums.ToolbarButtonEnum;
import de.velvelor.tasklist.entity.LocalTaskList;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

public class TaskListActionsPm {

  /**
   * Only checked for null: the create action is enabled while an account is active.
   */
  private final ObjectExpression<Account> activeAccount;
  private ActionPm createAct;
  private ActionPm deleteAct;
  private ActionPm editAct;
  private ActionPm moveDownAct;
  private ActionPm moveUpAct;
  private final TaskListSectionPm taskListSectionPm;
  /**
   * Taken from the section, so every action reads the same selection.
   */
  private final TaskListSelection taskListSelection;
  /**
   * Holds the actions in the order create, delete, edit, move down, move up.
   */
  private final ActionPmList actions = new ActionPmList();

  public TaskListActionsPm(final TaskListSectionPm taskListSectionPm, final ObjectExpression<Account> activeAccount) {
    assert taskListSectionPm != null;
    assert activeAccount != null;
    this.taskListSectionPm = taskListSectionPm;
    taskListSelection = taskListSectionPm.getTaskListSelection();
    this.activeAccount = activeAccount;
    // Calling every getter here builds all five actions at construction time.
    actions.addAll(XCollectionUtils.createList(getCreateAct(), getDeleteAct(), getEditAct(), getMoveDownAct(), getMoveUpAct()));
  }

  public ActionPmList getActions() {
    return actions;
  }

  /**
   * Opens an empty EditTaskListView. Its callback passes the finished list to createTaskList.
   * showAndWait blocks until the dialog closes, and focus then goes back to the task list section.
   */
  public ActionPm getCreateAct() {
    if (createAct == null) {
      createAct =
        new ActionPm.ActionBuilder().action((EventHandler<ActionEvent>) event -> {
                             new EditTaskListView(App.instance().getMainView(),
                                                  updatedTaskList -> taskListSectionPm.createTaskList(updatedTaskList)).showAndWait();
                             taskListSectionPm.requestFocusProperty().set(true);
                           })
                           .enabled(BooleanExpression.booleanExpression(activeAccount.isNotNull()))
                           .imageId(new SimpleStringProperty("list-new"))
                           .imageIdSmall(new SimpleStringProperty("list-new-small"))
                           .keyCombinations(XFXUtils.keyCodesForPlus())
                           .label(new SimpleStringProperty(Labels.TASKLISTACTION_ADD.getString()))
                           .toolTip(new SimpleStringProperty(Labels.TASKLISTACTION_ADD_TOOLTIP.getString()))
                           .toolbarButtonEnum(ToolbarButtonEnum.LIST_NEW)
                           .build();
    }
    return createAct;
  }

  /**
   * Default lists cannot be deleted, so they only get an info pane with no cancel button. Other
   * lists get a warning that must be confirmed with OK. A virtual list and a general list are
   * warned with different messages, the general one being DELETE_TASKLISTANDTASKS_MESSAGE. Focus
   * returns to the section in every branch.
   */
  public ActionPm getDeleteAct() {
    if (deleteAct == null) {
      deleteAct =
        new ActionPm.ActionBuilder().action((EventHandler<ActionEvent>) event -> {
                             if (taskListSelection.getSelectedTaskList().isDefaultList()) {
                               final OptionPaneView op =
                                 new OptionPaneView(OptionPaneView.OptionType.INFO, App.instance().getMainView());
                               op.setTitle(Messages.DELETE_DEFAULT_TASKLIST_TITLE);
                               op.setSubTitle(Messages.DELETE_DEFAULT_TASKLIST_SUBTITLE);
                               op.setMessage(Messages.DELETE_DEFAULT_TASKLIST_MESSAGE);
                               op.setShowCancelButton(false);
                               op.showAndWait();
                             } else {
                               final boolean isVirtualList = taskListSelection.getSelectedTaskList().getType().isVirtual();
                               final Messages msg =
                                 isVirtualList ? Messages.DELETE_TASKLIST_MESSAGE : Messages.DELETE_TASKLISTANDTASKS_MESSAGE;
                               final OptionPaneView op =
                                 new OptionPaneView(OptionPaneView.OptionType.WARNING, App.instance().getMainView());
                               op.setTitle(Messages.DELETE_TASKLIST_TITLE);
                               op.setSubTitle(Messages.DELETE_TASKLIST_SUBTITLE);
                               op.setMessage(msg);
                               // Any other result, such as cancel or closing the pane, leaves the
                               // list in place.
                               if (OptionPaneView.Selection.OK == op.showAndGetResult()) {
                                 taskListSectionPm.deleteSelectedTaskList();
                               }
                             }
                             taskListSectionPm.requestFocusProperty().set(true);
                           })
                           .enabled(taskListSelection.selectedTaskListProperty()
                                                     .isNotNull()
                                                     .and(taskListSelection.selectedTaskListDeletableProperty()))
                           .imageId(new SimpleStringProperty("list-delete"))
                           .imageIdSmall(new SimpleStringProperty("list-delete-small"))
                           .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.DELETE),
                                                                        new KeyCodeCombination(KeyCode.DECIMAL)))
                           .label(new SimpleStringProperty(Labels.TASKLISTACTION_DELETE.getString()))
                           .toolTip(new SimpleStringProperty(Labels.TASKLISTACTION_DELETE_TOOLTIP.getString()))
                           .toolbarButtonEnum(ToolbarButtonEnum.LIST_DELETE)
                           .build();
    }
    return deleteAct;
  }

  public ActionPm getEditAct() {
    if (editAct == null) {
      editAct =
        new ActionPm.ActionBuilder().action((EventHandler<ActionEvent>) event -> {
                             // The dialog works on the object returned by
                             // getSelecetedTaskListAsCopy; its changes reach the section only
                             // through updateTaskList in the callback.
                             final LocalTaskList selectedList = taskListSelection.getSelecetedTaskListAsCopy();
                             new EditTaskListView(selectedList, App.instance().getMainView(),
                                                  updatedTaskList -> taskListSectionPm.updateTaskList(updatedTaskList)).showAndWait();
                             taskListSectionPm.requestFocusProperty().set(true);
                           })
                           .enabled(taskListSelection.selectedTaskListProperty().isNotNull())
                           .imageId(new SimpleStringProperty("list-edit"))
                           .imageIdSmall(new SimpleStringProperty("list-edit-small"))
                           .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.ENTER, KeyCombination.SHORTCUT_DOWN)))
                           .label(new SimpleStringProperty(Labels.TASKLISTACTION_EDIT.getString()))
                           .toolTip(new SimpleStringProperty(Labels.TASKLISTACTION_EDIT_TOOLTIP.getString()))
                           .toolbarButtonEnum(ToolbarButtonEnum.LIST_EDIT)
                           .build();
    }
    return editAct;
  }

  /**
   * Moves the selected list one place down and scrolls the task list section so it stays visible.
   */
  public ActionPm getMoveDownAct() {
    if (moveDownAct == null) {
      moveDownAct =
        new ActionPm.ActionBuilder().action((EventHandler<ActionEvent>) event -> {
                             taskListSectionPm.moveSelectedTaskListDown();
                             App.instance().getMainView().getTaskListSection().ensureSelectedTaskListIsVisible();
                           })
                           .enabled(taskListSelection.selectedTaskListProperty().isNotNull()
                                                     .and(taskListSelection.selectedTaskListNextSiblingProperty().isNotNull())
                                                     .and(taskListSectionPm.sortedProperty().not()))
                           .imageId(new SimpleStringProperty("list-down"))
                           .imageIdSmall(new SimpleStringProperty("list-down-small-2"))
                           .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.DOWN,
                                                                                               KeyCombination.SHORTCUT_DOWN)))
                           .label(new SimpleStringProperty(Labels.TASKLISTACTION_MOVEDOWN.getString()))
                           .toolTip(new SimpleStringProperty(Labels.TASKLISTACTION_MOVEDOWN_TOOLTIP.getString()))
                           .toolbarButtonEnum(ToolbarButtonEnum.LIST_DOWN)
                           .build();
    }
    return moveDownAct;
  }

  /**
   * Mirrors the move down action, using the prior sibling in place of the next one.
   */
  public ActionPm getMoveUpAct() {
    if (moveUpAct == null) {
      moveUpAct =
        new ActionPm.ActionBuilder().action((EventHandler<ActionEvent>) event -> {
                             taskListSectionPm.moveSelectedTaskListUp();
                             App.instance().getMainView().getTaskListSection().ensureSelectedTaskListIsVisible();
                           })
                           .enabled(taskListSelection.selectedTaskListProperty().isNotNull()
                                                     .and(taskListSelection.selectedTaskListPriorSiblingProperty().isNotNull())
                                                     .and(taskListSectionPm.sortedProperty().not()))
                           .imageId(new SimpleStringProperty("list-up"))
                           .imageIdSmall(new SimpleStringProperty("list-up-small-2"))
                           .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.UP,
                                                                                               KeyCombination.SHORTCUT_DOWN)))
                           .label(new SimpleStringProperty(Labels.TASKLISTACTION_MOVEUP.getString()))
                           .toolTip(new SimpleStringProperty(Labels.TASKLISTACTION_MOVEUP_TOOLTIP.getString()))
                           .toolbarButtonEnum(ToolbarButtonEnum.LIST_UP)
                           .build();
    }
    return moveUpAct;
  }
}
