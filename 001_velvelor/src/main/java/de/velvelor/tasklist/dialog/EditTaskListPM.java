/*
 * Holds the task list shown in the edit dialog, creating a new one when none is given and
 * replacing a missing icon, or one TaskListIconManager does not know, with "folder-blue.png".
 * Create mode means the entity has no id yet, and the type label has a special case for the
 * default search list.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.tasklist.entity.LocalTaskList;

public class EditTaskListPM extends AbstractDialogPm {

   private LocalTaskList localTaskList;

   public EditTaskListPM(final LocalTaskList   localTaskList) {
      if (localTaskList == null) {
         this.localTaskList = new LocalTaskList();
      } else {
         this.localTaskList = localTaskList;
      }
      // After this step the icon always names an image the manager knows, so the view can
      // preselect a matching button.
      if ((this.localTaskList.getIcon() == null) || !TaskListIconManager.existsIcon(this.localTaskList.getIcon())) {
         this.localTaskList.setIcon("folder-blue.png");
      }
   }

   public LocalTaskList getLocalTaskList() {
      return localTaskList;
   }

   public String getTypeLabel() {
      if (localTaskList.getType() == null) {
         return "";
      }
      // A search list marked as the default search list gets its own label instead of the type's
      // generic one.
      if ((localTaskList.getType() == LocalTaskList.TaskListType.SEARCH) && localTaskList.isDefaultSearchList()) {
         return Labels.TASKLISTTYPE_SEARCH_DEFAULT.getString();
      }
      return localTaskList.getType().getLabel().getString();
   }

   public boolean isCreateMode() {
      return localTaskList.getId() == null;
   }
}
