/*
 * Defines the three completed-state filter choices, each linked to the label resource shown for
 * it. The constants are declared in the order ALL, UNCOMPLETED, COMPLETED.
 */
package de.velvelor.export.enums;

import static de.velvelor.application.i18n.Labels.*;

import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.i18n.AbstractResource;

/**
 * An enum for all completed filter modes.
 */
public enum CompletedFilterEnum implements IEnumWithLabel {
  ALL( EXPORTVIEW_COMPLETED_FILTER_ALL ),
  UNCOMPLETED( EXPORTVIEW_COMPLETED_FILTER_UNCOMPLETED ),
  COMPLETED( EXPORTVIEW_COMPLETED_FILTER_COMPLETED );

  /**
   * This label is fixed per constant and is returned unchanged by getLabel().
   */
  private final AbstractResource label;

  CompletedFilterEnum( AbstractResource label ) {
    this.label = label;
  }

  @Override
  public AbstractResource getLabel() {
    return label;
  }
}
