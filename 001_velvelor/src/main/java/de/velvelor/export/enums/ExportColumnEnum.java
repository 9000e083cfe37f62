/*
 * Lists the task attributes that can be exported, in declaration order. Each constant carries the
 * label resource of the matching task table column.
 */
package de.velvelor.export.enums;

import static de.velvelor.application.i18n.Labels.*;

import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.i18n.AbstractResource;

public enum ExportColumnEnum implements IEnumWithLabel {
  /**
   * The order of these constants sets their ordinal() and values() order, so inserting a constant
   * changes both.
   */
  LOCAL_ID( TASK_TABLE_COLUMN_LOCAL_ID ),
  GOOGLE_ID( TASK_TABLE_COLUMN_GOOGLE_ID ),
  TASKLIST_NAME( TASK_TABLE_COLUMN_TASKLIST ),
  NAME( TASK_TABLE_COLUMN_NAME ),
  NOTES( TASK_TABLE_COLUMN_NOTES ),
  DUE_DATE( TASK_TABLE_COLUMN_DUE_DATE ),
  COMPLETED( TASK_TABLE_COLUMN_COMPLETED ),
  COMPLETED_DATE( TASK_TABLE_COLUMN_COMPLETED_DATE ),
  LAST_MODIFIED( TASK_TABLE_COLUMN_LAST_MODIFIED ),
  DEPTH( TASK_TABLE_COLUMN_DEPTH );

  /**
   * Set once in the constructor and returned as is by getLabel().
   */
  private final AbstractResource label;

  ExportColumnEnum( AbstractResource label ) {
    this.label = label;
  }

  @Override
  public AbstractResource getLabel() {
    return label;
  }
}
