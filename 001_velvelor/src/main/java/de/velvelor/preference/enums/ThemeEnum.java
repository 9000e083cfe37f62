/*
 * Lists the selectable visual themes. Each name is appended to fixed prefixes to build resource
 * names for the UI and HTML views, and each theme has a label and sort index for the choice list.
 */
package de.velvelor.preference.enums;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.enums.IEnumWithSortOrder;
import de.velvelor.base.i18n.AbstractResource;

public enum ThemeEnum implements IEnumWithLabel, IEnumWithSortOrder {
   STANDARD("", Labels.SETTINGS_VIEW_GENERAL_THEME_STANDARD, 0),
   DARK("dark", Labels.SETTINGS_VIEW_GENERAL_THEME_DARK, 1);

   private final AbstractResource label;
   private final int sortIdx;
   private final String name;


   private ThemeEnum(String name, AbstractResource label, int sortIdx) {
      this.name = name;
      this.label = label;
      this.sortIdx = sortIdx;
   }

   public String getFxLayoutName() {
      // For DARK this yields "layout-dark", and getHtmlLayoutName below yields
      // "html-layout-dark.css".
      return "layout-".concat(name);
   }

   public String getHtmlLayoutName() {
      return "html-layout-".concat(name).concat(".css");
   }

   @Override
   public AbstractResource getLabel() {
      return label;
   }

   public String getName() {
      return name;
   }

   @Override
   public int getSortIdx() {
      return sortIdx;
   }
}
