/*
 * A ListView that records which cell is being edited and can tell whether an item lies inside the
 * visible rows. Callers store the editing cell with setCurrentlyEditListCell, and cancelEdit
 * forwards to that cell if one is set.
 */
package de.velvelor.base.dialog.control;

import javafx.scene.control.skin.VirtualFlow;

import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * Extended listview with some additional features like getting the
 * current edited listcell.
 * 
 */
public class XListView<T> extends ListView<T> {

	private ListCell<?> currentlyEditListCell = null;
    private VirtualFlow<?> virtualFlow;

	public void cancelEdit() {
		if (currentlyEditListCell != null) {
			currentlyEditListCell.cancelEdit();
		}
	}

	public ListCell<?> getCurrentlyEditListCell() {
		return currentlyEditListCell;
	}

    public VirtualFlow<?> getVirtualFlow() {
        // The flow is looked up lazily among the children; if none is found yet, the field stays
        // null and the search runs again on the next call.
        if(virtualFlow == null) {
            for (final Node tableChild : getChildren()) {
                if (tableChild instanceof VirtualFlow) {
                    virtualFlow = (VirtualFlow<?>) tableChild;
                }
            }
        }
        return virtualFlow;
    }

	@SuppressWarnings("unchecked")
	public boolean isItemVisible(final T item) {
		final ListCell<T> firstRow = (ListCell<T>) getVirtualFlow().getFirstVisibleCell();
		final ListCell<T> lastRow = (ListCell<T>) getVirtualFlow().getLastVisibleCell();

		// No visible cells, as in an empty list or one not yet laid out, yields false.
		if (firstRow == null || lastRow == null) {
			return false;
		}

		final int itemIndex = getItems().indexOf(item);

		if (itemIndex == -1) {
			// An item that is not in the list is rejected rather than reported as invisible.
			throw new IllegalArgumentException("Can not find item '" + item + "' in table model");
		}

		final int firstRowIndex = firstRow.getIndex();
		final int lastRowIndex = lastRow.getIndex();

		// The bounds are exclusive: with first 3 and last 9, only indices 4 to 8 return true.
		return itemIndex > firstRowIndex && itemIndex < lastRowIndex;
	}

	public void setCurrentlyEditListCell(final ListCell<?> currentlyEditListCell) {
		this.currentlyEditListCell = currentlyEditListCell;
	}
}
