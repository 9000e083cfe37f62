/*
 * Lists the date layouts a user can pick. Each has a short pattern with a two-digit year, a long
 * pattern with a four-digit year, a label showing a sample date in the long layout, and a position
 * in the choice list. The sort indexes put the slash forms first (0 to 2) and the dot forms after
 * them (3 to 5).
 */
package de.velvelor.preference.enums;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.enums.IEnumWithSortOrder;
import de.velvelor.base.i18n.AbstractResource;

import java.text.SimpleDateFormat;

public enum DateFormatEnum implements IEnumWithLabel, IEnumWithSortOrder {
   DAY_MONTH_YEAR_EN("dd/MM/yy", "dd/MM/yyyy", new Labels("21/12/2012"), 0),
   DAY_MONTH_YEAR_EU("dd.MM.yy", "dd.MM.yyyy", new Labels("21.12.2012"), 4),

   MONTH_DAY_YEAR_EN("MM/dd/yy", "MM/dd/yyyy", new Labels("12/21/2012"), 1),
   MONTH_DAY_YEAR_EU("MM.dd.yy", "MM.dd.yyyy", new Labels("12.21.2012"), 3),

   YEAR_MONTH_DAY_EN("yy/MM/dd", "yyyy/MM/dd", new Labels("2012/12/21"), 2),
   YEAR_MONTH_DAY_EU("yy.MM.dd", "yyyy.MM.dd", new Labels("2012.12.21"), 5)

   ;

   /**
    * These instances are handed out directly to every caller. SimpleDateFormat is not thread-safe,
    * so code that formats from several threads, or that changes settings on the format, can take
    * its own instance from the Clone getters.
    */
   private SimpleDateFormat formatLong;
   private SimpleDateFormat formatShort;

   private AbstractResource label;

   private int sortOrder;

   private DateFormatEnum(String formatShort, String formatLong, AbstractResource label, int sortOrder) {
      this.formatShort = new SimpleDateFormat(formatShort);
      this.formatLong = new SimpleDateFormat(formatLong);
      this.label = label;
      this.sortOrder = sortOrder;
   }

   public SimpleDateFormat getFormatLong() {
      return formatLong;
   }

   public SimpleDateFormat getFormatLongClone() {
      return new SimpleDateFormat(formatLong.toPattern());
   }

   public SimpleDateFormat getFormatShort() {
      return formatShort;
   }

   public SimpleDateFormat getFormatShortClone() {
      return new SimpleDateFormat(formatShort.toPattern());
   }

   @Override
   public AbstractResource getLabel() {
      return label;
   }

   @Override
   public int getSortIdx() {
      return sortOrder;
   }
}
