/*
 * Maps each weekday to its java.util.Calendar day constant and a label. The sort indexes order the
 * week from Monday (0) to Sunday (6), even though the constants are declared alphabetically.
 */
package de.velvelor.preference.enums;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.enums.IEnumWithSortOrder;
import de.velvelor.base.i18n.AbstractResource;

import java.util.Calendar;

public enum WeekDayEnum implements IEnumWithLabel, IEnumWithSortOrder {
   FRIDAY(Calendar.FRIDAY, Labels.WEEKDAYS_FRIDAY, 4),
   MONDAY(Calendar.MONDAY, Labels.WEEKDAYS_MONDAY, 0),
   SATURDAY(Calendar.SATURDAY, Labels.WEEKDAYS_SATURDAY, 5),
   SUNDAY(Calendar.SUNDAY, Labels.WEEKDAYS_SUNDAY, 6),
   THURSDAY(Calendar.THURSDAY, Labels.WEEKDAYS_THURSDAY, 3),
   TUESDAY(Calendar.TUESDAY, Labels.WEEKDAYS_TUESDAY, 1),
   WEDNESDAY(Calendar.WEDNESDAY, Labels.WEEKDAYS_WEDNESDAY, 2);

   /**
    * Holds a Calendar constant such as Calendar.MONDAY, so it compares directly with
    * Calendar.get(Calendar.DAY_OF_WEEK). These constants run from SUNDAY = 1 to SATURDAY = 7 and
    * are independent of sortIdx.
    */
   private int id;
   private AbstractResource label;

   private int sortIdx;

   private WeekDayEnum(int id, AbstractResource label, int sortIdx) {
      this.id = id;
      this.label = label;
      this.sortIdx = sortIdx;
   }

   public int getId() {
      return id;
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
