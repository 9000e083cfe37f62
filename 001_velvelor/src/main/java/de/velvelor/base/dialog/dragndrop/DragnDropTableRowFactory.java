package de.velvelor.base.dialog.dragndrop;

import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Row factory creating draggable table rows.
 *
 * @param <ITEM_TYPE> type of the table items
 */
public class DragnDropTableRowFactory<ITEM_TYPE>
implements Callback<TableView<ITEM_TYPE>, TableRow<ITEM_TYPE>> {

  /**
   * Makes the TableRows of the TableView draggable (row by row).
   * @param table table which should be draggable
   * @param dnd dnd class to do drag and drop
   */
  public static <ITEM_TYPE> void makeRowsDraggable(
       final TableView<ITEM_TYPE> table, final AbstractDragnDropSupport dnd) {
   // Replaces any row factory already set on the table.
   table.rowFactoryProperty().setValue(new DragnDropTableRowFactory<ITEM_TYPE>(dnd));
  }
  private final AbstractDragnDropSupport dnd;

  /**
   * Creates a new factory. If {@link TableView#setRowFactory(Callback)}
   * is set by this class all {@link TableRow}s of that table are draggable.
   * @param dnd dnd class to do drag and drop
   */
  public DragnDropTableRowFactory(final AbstractDragnDropSupport dnd) {
    super();
    assert dnd != null;
    this.dnd = dnd;
  }

  @Override
  public TableRow<ITEM_TYPE> call(final TableView<ITEM_TYPE> table) {
    // Each row gets the handlers of the shared support, so all rows of the table take part in one
    // drag and drop setup.
    final TableRow<ITEM_TYPE> row = new TableRow<ITEM_TYPE>();
    dnd.makeDragable(row);
    return row;
  }

}
