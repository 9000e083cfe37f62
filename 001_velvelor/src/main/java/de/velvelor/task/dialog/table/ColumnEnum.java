package de.velvelor.task.dialog.table;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.i18n.AbstractResource;

/**
 * Columns of the task table. The names are stored in the preferences, so do not rename them.
 */
public enum ColumnEnum implements IEnumWithLabel {
    NAME(Labels.TASK_TABLE_COLUMN_NAME),
    COMPLETED(Labels.TASK_TABLE_COLUMN_COMPLETED),
    DUE_DATE(Labels.TASK_TABLE_COLUMN_DUE_DATE),
    COMPLETED_DATE(Labels.TASK_TABLE_COLUMN_COMPLETED_DATE),
    TASKLIST_NAME(Labels.TASK_TABLE_COLUMN_TASKLIST),
    NOTES(Labels.TASK_TABLE_COLUMN_NOTES),
    SYMBOLS(Labels.TASK_TABLE_COLUMN_SYMBOLS);

    private final AbstractResource label;

    ColumnEnum(final AbstractResource label) {
        this.label = label;
    }

    @Override
    public AbstractResource getLabel() {
        return label;
    }
}
