/*
 * Lists the ways a task list can show task counts: none, the overall count alone, or the overall
 * count paired with completed or incomplete tasks. Each constant carries its localized label and
 * its place in the choice list, which here matches declaration order.
 */
package de.velvelor.preference.enums;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.enums.IEnumWithSortOrder;
import de.velvelor.base.i18n.AbstractResource;

public enum TaskCountModeEnum implements IEnumWithLabel, IEnumWithSortOrder {
   NONE(Labels.SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE_NONE, 0),
   OVERALL(Labels.SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE_OVERALL, 1),
   OVERALL_AND_COMPLETED(Labels.SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE_OVERALL_AND_COMPLETED, 2),
   OVERALL_AND_UNCOMPLETED(Labels.SETTINGS_VIEW_TASKLIST_TASK_COUNT_MODE_OVERALL_AND_INCOMLETE, 3)

   ;

   private AbstractResource label;
   private int sortIdx;

   private TaskCountModeEnum(AbstractResource label, int sortIdx) {
      this.label = label;
      this.sortIdx = sortIdx;
   }

   @Override
   public AbstractResource getLabel() {
      return label;
   }

   @Override
   public int getSortIdx() {
      return sortIdx;
   }

}
