/*
 * Lists the orderings a user can choose for a task list: as stored, by name, or by type and then
 * name. Each constant carries its localized label and a sort index that matches declaration order.
 */
package de.velvelor.preference.enums;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.enums.IEnumWithSortOrder;
import de.velvelor.base.i18n.AbstractResource;

public enum TaskListSortOrderEnum implements IEnumWithLabel, IEnumWithSortOrder {
   NATURAL_ORDER(Labels.SETTINGS_VIEW_TASKLIST_SORT_ORDER_NONE, 0),
   NAME(Labels.SETTINGS_VIEW_TASKLIST_SORT_ORDER_BY_NAME, 1),
   TYPE_AND_NAME(Labels.SETTINGS_VIEW_TASKLIST_SORT_ORDER_BY_TYPE_AND_NAME, 2)

   ;

   private AbstractResource label;

   private int sortIdx;

   private TaskListSortOrderEnum(AbstractResource label, int sortIdx) {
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
