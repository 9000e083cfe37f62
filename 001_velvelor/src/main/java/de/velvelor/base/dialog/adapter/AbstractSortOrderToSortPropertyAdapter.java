package de.velvelor.base.dialog.adapter;

import de.velvelor.base.entity.SortProperty;
import de.velvelor.base.util.XCollectionUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;

/**
 * Adapts a {@link javafx.scene.control.TableView TableView's} sort order to a presentation model's sort order.
 * <p>
 * As the {@link javafx.scene.control.TableView TableView's} sort type for a {@link TableColumn} is maintained by that
 * column and is not updated automatically when another column is clicked to include it in a multi column sort order,
 * this class adds listeners to all used columns' {@link TableColumn#sortTypeProperty() sort type properties} and
 * transfers sort type changes to the presentation model's sort order.
 */
public abstract class AbstractSortOrderToSortPropertyAdapter {

  /** Synchronizes changes to the view's sort order. */
  private class TableViewSortOrderChangeListener implements InvalidationListener {

    @Override
    public void invalidated(Observable observable) {
      // Detach the presentation-model listener while copying, so this update is not echoed back
      // into the view's sort order.
      pmSortOrder.removeListener(pmSortOrderChangeListener);
      pmSortOrder.setAll(tableColumnsToSortProperties(tableViewSortOrder));
      pmSortOrder.addListener(pmSortOrderChangeListener);
      // The set of sorted columns may have changed, so the sort type listeners are moved to the
      // current columns.
      updateTableColumnSortTypeListeners();
    }

  }

  /** Synchronizes changes to the presentation model's sort order. */
  private class PmSortOrderChangeListener implements InvalidationListener {

    @Override
    public void invalidated(Observable observable) {
      // Detach the view listener while writing, so the update does not bounce back into the
      // presentation model.
      tableViewSortOrder.removeListener(tableViewSortOrderChangeListener);
      // Converts a copy, not the live observable list.
      tableViewSortOrder.setAll(sortPropertiesToTableColumns(new ArrayList<>(pmSortOrder)));
      tableViewSortOrder.addListener(tableViewSortOrderChangeListener);
      updateTableColumnSortTypeListeners();
    }

  }

  /** Synchronizes changes to a column's sort type. */
  private class TableColumnSortTypeChangeListener implements InvalidationListener {

    @Override
    public void invalidated(Observable observable) {
      // Only a sort type changed, not which columns are sorted, so the sort type listeners are not
      // moved.
      pmSortOrder.removeListener(pmSortOrderChangeListener);
      pmSortOrder.setAll(tableColumnsToSortProperties(tableViewSortOrder));
      pmSortOrder.addListener(pmSortOrderChangeListener);
    }

  }

  private final ObservableList<SortProperty> pmSortOrder;
  private final PmSortOrderChangeListener pmSortOrderChangeListener = new PmSortOrderChangeListener();

  private final TableColumnSortTypeChangeListener tableColumnSortTypeChangeListener = new TableColumnSortTypeChangeListener();

  private final ObservableList<TableColumn<?, ?>> tableViewSortOrder;
  private final TableViewSortOrderChangeListener tableViewSortOrderChangeListener = new TableViewSortOrderChangeListener();

  private final List<TableColumn<?, ?>> tableViewSortOrderSaved = new ArrayList<>();

  /**
   * Constructor.
   *
   * @param pmSortOrder pm sort order
   * @param tableViewSortOrder table sort order
   */
  public AbstractSortOrderToSortPropertyAdapter(ObservableList<SortProperty> pmSortOrder,
      ObservableList<?> tableViewSortOrder) {
    // The cast below assumes the list holds only table columns.
    assert pmSortOrder != null;
    assert tableViewSortOrder != null;
    this.pmSortOrder = pmSortOrder;
    this.tableViewSortOrder = (ObservableList<TableColumn<?, ?>>) tableViewSortOrder;
  }

  /** Binds the presentation model's sort order to the view's sort order. */
  public void bind() {
    // No initial copy is made; only later changes on either side are synchronized.
    pmSortOrder.addListener(pmSortOrderChangeListener);
    tableViewSortOrder.addListener(tableViewSortOrderChangeListener);
  }

  /**
   * Returns additional sort properties to be added to the presentation model's sort order.
   *
   * @return additional sort properties
   */
  protected List<SortProperty> getAdditionalSortProperties() {
    // By default no extra sort properties are appended.
    return null;
  }

  /**
   * Maps a sort property to the appropriate table column.
   *
   * @param property sort property
   * @return table column
   */
  public abstract TableColumn<?, ?> sortPropertyToTableColumn(SortProperty property);

  /**
   * Converts a {@link SortProperty.SortDirection} to a {@link TableColumn.SortType}.
   *
   * @param sortDirection sort direction
   * @return sort type
   */
  protected TableColumn.SortType sortDirectionToSortType(SortProperty.SortDirection sortDirection) {
    // Any value other than ASCENDING, including null, maps to DESCENDING.
    return sortDirection == SortProperty.SortDirection.ASCENDING ? TableColumn.SortType.ASCENDING
        : TableColumn.SortType.DESCENDING;
  }

  /**
   * Converts a {@link TableColumn.SortType} to a {@link SortProperty.SortDirection}.
   *
   * @param sortType sort type
   * @return sort direction
   */
  protected SortProperty.SortDirection sortTypeToSortDirection(TableColumn.SortType sortType) {
    // Any value other than ASCENDING, including null, maps to DESCENDING.
    return sortType == TableColumn.SortType.ASCENDING ? SortProperty.SortDirection.ASCENDING
        : SortProperty.SortDirection.DESCENDING;
  }

  private List<TableColumn<?, ?>> sortPropertiesToTableColumns(List<SortProperty> sortProperties) {
    List<TableColumn<?, ?>> tableColumns = new ArrayList<>();
    for (SortProperty sortProperty : sortProperties) {
      TableColumn<?, ?> column = sortPropertyToTableColumn(sortProperty);
      // A sort property with no column is dropped, so it disappears from the presentation model at
      // the next sync back.
      if (column != null) {
        tableColumns.add(column);
        // Detached so that setting the sort type does not write back to the presentation model;
        // updateTableColumnSortTypeListeners reattaches it afterwards.
        column.sortTypeProperty().removeListener(tableColumnSortTypeChangeListener);
        column.setSortType(sortDirectionToSortType(sortProperty.getSortDirection()));
      }
    }
    return tableColumns;
  }

  private List<SortProperty> tableColumnsToSortProperties(List<TableColumn<?, ?>> tableColumns) {
    List<SortProperty> sortOrder = new ArrayList<>();
    // An empty view sort order gives an empty list; additional properties are only appended after
    // at least one column, as trailing sort keys.
    if (tableColumns.size() > 0) {
      for (TableColumn<?, ?> column : tableColumns) {
        sortOrder.add(tableColumnToSortProperty(column));
      }
      List<SortProperty> additionalSortProperties = getAdditionalSortProperties();
      if (XCollectionUtils.isNotEmpty(additionalSortProperties)) {
        sortOrder.addAll(additionalSortProperties);
      }
    }
    return sortOrder;
  }

  /**
   * Maps a table column to the appropriate sort order property.
   *
   * @param tableColumn table column
   * @return sort property
   */
  public abstract SortProperty tableColumnToSortProperty(TableColumn<?, ?> tableColumn);

  private void updateTableColumnSortTypeListeners() {
    // Remove from the previous columns before adding to the current ones, so a column that stays
    // sorted keeps one registration, not two.
    if (XCollectionUtils.isNotEmpty(tableViewSortOrderSaved)) {
      for (TableColumn<?, ?> c : tableViewSortOrderSaved) {
        c.sortTypeProperty().removeListener(tableColumnSortTypeChangeListener);
      }
    }
    for (TableColumn<?, ?> c : tableViewSortOrder) {
      c.sortTypeProperty().addListener(tableColumnSortTypeChangeListener);
    }
    tableViewSortOrderSaved.clear();
    tableViewSortOrderSaved.addAll(tableViewSortOrder);
  }

}
