package de.velvelor.base.dialog.control;

import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.control.skin.TableViewSkin;
import javafx.scene.control.skin.VirtualFlow;
import com.sun.javafx.scene.control.VirtualScrollBar;

import de.velvelor.base.util.XCollectionUtils;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

public class XTableView<S> extends TableView<S> {

  /** Button style class from TableHeaderRow, not accessable from here. */
  private static final String COLUMN_BUTTON_STYLE_CLASS = "show-hide-columns-button";
  /** The currently edit table cell or null if non is in edit mode. */
  private TableCell<S, ?> currentlyEditTableCell;
  /** This is used to safe the virtual flow after getting it the first time. */
  private VirtualFlow<?>  virtualFlow;

  /**
   * Creates a new TableView.
   */
  public XTableView() {
    super();
    getColumns().addListener((InvalidationListener) observable -> updateContextMenu());
    skinProperty().addListener((InvalidationListener) observable -> updateContextMenu());
  }

  /**
   * Cancels the edit of the current table column if there is one.
   */
  public void cancelEdit() {
    if (currentlyEditTableCell != null) {
      currentlyEditTableCell.cancelEdit();
    }
  }

  /**
   * Gets the current table cell which is in edit mode or null
   * if there is not an edit cell.
   * @return the table cell in edit mode or null
   */
  public TableCell<S, ?> getCurrentlyEditTableCell() {
    return currentlyEditTableCell;
  }

  /**
   * Gets the scroll bar with given orientation (vertical or horizontal).
   * @param orientation {@link Orientation}
   * @return the scroll bar
   */
  public VirtualScrollBar getScollbar(final Orientation orientation) {
    final VirtualFlow<?> virtualFlow = getVirtualFlow();
    if (virtualFlow != null &&
        XCollectionUtils.isNotEmpty(virtualFlow.getChildrenUnmodifiable())) {
      for (final Node flowChild : virtualFlow.getChildrenUnmodifiable()) {
        if (flowChild instanceof VirtualScrollBar) {
          final VirtualScrollBar scrollBar = (VirtualScrollBar)flowChild;
          if (orientation == scrollBar.orientationProperty().getValue()) {
            return scrollBar;
          }
        }
      }
    }
    return null;
  }

  /**
   * Gets the table menu button or null if there is none.
   * @return table menu button or null if there is none.
   */
  public Node getTableMenuButtom() {
    final TableViewSkin<?> tableSkin = (TableViewSkin<?>)getSkin();
    if (tableSkin == null) {
      return null;
    }
    final ObservableList<Node> children = tableSkin.getChildren();
    for (int i = 0; i < children.size(); i++) {
      final Node node = children.get(i);
      if (node instanceof TableHeaderRow) {
        final TableHeaderRow tableHeaderRow = (TableHeaderRow)node;
        for (final Node child : tableHeaderRow.getChildren()) {
          if (child.getStyleClass().contains(COLUMN_BUTTON_STYLE_CLASS)) {
            return child;
          }
        }
        break;
      }
    }
    return null;
  }

  /**
   * Gets the virtual flow of the table which contains the scroll bars and
   * table rows.
   * @return virtual flow of the table
   */
  public VirtualFlow<?> getVirtualFlow() {
    if (virtualFlow == null) {
      for (final Node tableChild : getChildren()) {
        if (tableChild instanceof VirtualFlow) {
          virtualFlow = (VirtualFlow<?>)tableChild;
        }
      }
    }
    return virtualFlow;
  }

  /**
   * Gets true if the table has a visible vertical scrollbar.
   * @return true if the table has a visible vertical scrollbar.
   */
  public boolean hasVerticalScrollbar() {
    final VirtualScrollBar scroallbar = getScollbar(Orientation.VERTICAL);
    return scroallbar != null ? scroallbar.isVisible() : false;
  }

  /**
   * Gets whether the given item is visible by the user.
   * Note that the requirement for visibility is that the given index must
   * be greater than the first row visible and less than the last row
   * visible.
   * @param item The item to check.
   * @return Whether the given item is visible within the TableView.
   */
  public boolean isItemVisible(final S item) {
    @SuppressWarnings("unchecked")
    final TableRow<S> firstRow = (TableRow<S>) getVirtualFlow().getFirstVisibleCell();
    @SuppressWarnings("unchecked")
    final TableRow<S> lastRow  = (TableRow<S>) getVirtualFlow().getLastVisibleCell();
    if (firstRow != null && lastRow != null) {
      // we only go to the trouble of calculating whether the index
      // is visible if we absolutely have to - i.e. if first and last
      // row are both not null
      final int itemIndex  = getItems().indexOf(item);
      if (itemIndex == -1) {
        throw new IllegalArgumentException("Can not find item '"
                                           + item
                                           + "' in table model");
      }
      final int firstRowIndex = firstRow.getIndex();
      final int lastRowIndex  = lastRow.getIndex();
      return (itemIndex > firstRowIndex && itemIndex < lastRowIndex);
    }
    return false;
  }

  /**
   * Sets the current edit table column.
   * @param currentlyEditTableCell the currently editable table column.
   */
  public void setCurrentlyEditTableCell(final TableCell<S, ?> currentlyEditTableCell) {
    this.currentlyEditTableCell = currentlyEditTableCell;
  }

  /**
   * Creates the context menu of the table.
   * @return - context menu of the table.
   */
  private ContextMenu createContextMenu() {
    final ContextMenu cm = new ContextMenu();
    for (Object obj : getColumns()) {
      XTableColumn<?, ?> tableColumn = (XTableColumn<?, ?>)obj;
      CheckBox cb = new CheckBox(tableColumn.getMenuText());
      cb.selectedProperty().bindBidirectional(tableColumn.visibleProperty());
      CustomMenuItem cmi = new CustomMenuItem(cb);
      cmi.setHideOnClick(false);
      cm.getItems().add(cmi);
    }
    return cm;
  }

   /**
    * Updates the context menu of the table.
    */
   private void updateContextMenu() {
     final Node tableMenuButton = getTableMenuButtom();
     if (tableMenuButton == null) {
       return;
     }
     // create the new context menu
     final ContextMenu columnPopupMenu = createContextMenu();
     tableMenuButton.setOnMousePressed((MouseEvent event) -> {
       if (columnPopupMenu.isShowing()) {
         columnPopupMenu.hide();
       } else {
         columnPopupMenu.show(tableMenuButton, Side.BOTTOM, 0, 0);
       }
       event.consume();
     });
   }
}
