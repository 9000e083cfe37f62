/*
 * Names the two layout directions for a task section, each with the localized label shown when the
 * user picks one. Unlike the other choices, it has no sort index.
 */
package de.velvelor.preference.enums;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.i18n.AbstractResource;

public enum TaskSectionLayoutEnum implements IEnumWithLabel {
   HORIZONTAL(Labels.SETTINGS_VIEW_TASK_LAYOUT_HORIZOONTAL),
   VERTICAL(Labels.SETTINGS_VIEW_TASK_LAYOUT_VERTICAL);

   private final AbstractResource label;

   TaskSectionLayoutEnum(AbstractResource label) {
      this.label = label;
   }

   @Override
   public AbstractResource getLabel() {
      return label;
   }
}
