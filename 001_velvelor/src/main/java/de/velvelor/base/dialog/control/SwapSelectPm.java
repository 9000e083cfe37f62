/*
 * Model behind a SwapSelect: two observable lists partition the items into available and selected,
 * each with a ListSelectionHolder tracking its highlighted item. select and deselect move the
 * highlighted item across and then highlight its neighbour; the all variants move everything.
 * Button enablement is exposed as lazily created boolean expressions derived from list contents or
 * selection, and moveSelectedItem reorders the selected list for drag and drop.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.util.XBindings;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XListUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class SwapSelectPm<T> {
    public final ObservableList<T> availableItems = FXCollections.observableArrayList();
    public final ListSelectionHolder<T> availableItemsSelection = new ListSelectionHolder<>(this.availableItems);
    public final ObservableList<T> selectedItems = FXCollections.observableArrayList();
    public final ListSelectionHolder<T> selectedItemsSelection = new ListSelectionHolder<>(this.selectedItems);
    private SimpleBooleanProperty deselectAllButtonEnabled;
    private BooleanExpression deselectButtonEnabled;
    private SimpleBooleanProperty selectAllButtonEnabled;
    private BooleanExpression selectButtonEnabled;

    /**
     * Removes the preselected items from the caller's allItems list in place before copying it, so
     * the caller sees that list shrink; selected keeps the given order.
     */
    public SwapSelectPm(final List<T> allItems, final List<T> selectedItems) {
        assert allItems != null;

        if (XCollectionUtils.isEmpty(selectedItems)) {
            this.availableItems.setAll(allItems);
        } else {
            allItems.removeAll(selectedItems);
            this.availableItems.setAll(allItems);
            this.selectedItems.setAll(selectedItems);
        }
    }

    public void deselect() {
        assert this.selectedItemsSelection.getSelectedItem() != null;

        // Index taken before the removal so the item that slides into its place can be highlighted
        // next.
        final int selectedItemIdx = this.selectedItems.indexOf(this.selectedItemsSelection.getSelectedItem());

        // The item is appended at the end of the available list.
        this.availableItems.add(this.selectedItemsSelection.getSelectedItem());
        this.selectedItems.remove(this.selectedItemsSelection.getSelectedItem());

        // E.g. selected [a, b, c] with b at index 1: after removal [a, c], so c is highlighted;
        // removing c at index 2 leaves no item there and nothing is reselected.
        if (selectedItemIdx < this.selectedItems.size()) {
            this.selectedItemsSelection.setSelectedItem(this.selectedItems.get(selectedItemIdx));
        }
    }

    public void deselectAll() {
        // Appends all selected items, in order, after the available ones; selections are not
        // touched.
        this.availableItems.addAll(this.selectedItems);
        this.selectedItems.clear();
    }

    public BooleanExpression deselectAllButtonEnabledProperty() {
        // Created on first request; from then on a listener on selectedItems keeps it equal to
        // "list not empty".
        if (this.deselectAllButtonEnabled == null) {
            this.deselectAllButtonEnabled = new SimpleBooleanProperty(!this.selectedItems.isEmpty());
            this.selectedItems.addListener((ListChangeListener<T>) c -> this.deselectAllButtonEnabled.setValue(!this.selectedItems.isEmpty()));
        }
        return this.deselectAllButtonEnabled;
    }

    public BooleanExpression deselectButtonEnabledProperty() {
        if (this.deselectButtonEnabled == null) {
            // True while the selected list's holder has a non-null index, i.e. an item has been
            // set.
            this.deselectButtonEnabled = this.selectedItemsSelection.selectedItemIndexProperty().isNotNull();
        }
        return this.deselectButtonEnabled;
    }

    public List<T> getSelectedItems() {
        // The live list; changes to it show in the view.
        return this.selectedItems;
    }

    /**
     * Snapshot that later moves do not affect.
     */
    public List<T> getSelectedItemsAsCopy() {
        return new ArrayList<>(this.selectedItems);
    }

    public void moveSelectedItem(final T item, final int fromIdx, final int toIdx) {
        XListUtils.moveElement(this.selectedItems, fromIdx, toIdx);
        // Reselecting recomputes the stored index, which the move has made stale.
        this.selectedItemsSelection.setSelectedItem(item);
    }

    public void select() {
        assert this.availableItemsSelection.getSelectedItem() != null;

        final int selectedItemIdx = this.availableItems.indexOf(this.availableItemsSelection.getSelectedItem());

        this.selectedItems.add(this.availableItemsSelection.getSelectedItem());
        this.availableItems.remove(this.availableItemsSelection.getSelectedItem());

        // Same neighbour rule as deselect, applied to the available list.
        if (selectedItemIdx < this.availableItems.size()) {
            this.availableItemsSelection.setSelectedItem(this.availableItems.get(selectedItemIdx));
        }
    }

    public void selectAll() {
        this.selectedItems.addAll(this.availableItems);
        this.availableItems.clear();
    }

    public BooleanExpression selectAllButtonEnabledProperty() {
        if (this.selectAllButtonEnabled == null) {
            this.selectAllButtonEnabled = new SimpleBooleanProperty(!this.availableItems.isEmpty());
            this.availableItems.addListener((ListChangeListener<T>) c -> this.selectAllButtonEnabled.setValue(!this.availableItems.isEmpty()));
        }
        return this.selectAllButtonEnabled;
    }

    public BooleanExpression selectButtonEnabledProperty() {
        if (this.selectButtonEnabled == null) {
            this.selectButtonEnabled = this.availableItemsSelection.selectedItemIndexProperty().isNotNull();
        }
        return this.selectButtonEnabled;
    }

    /**
     * Holds the highlighted item of one list and its index; the index is computed from items only
     * when setSelectedItem is called and is null when nothing is selected.
     */
    public static final class ListSelectionHolder<T> implements XBindings.SelectionHolder<T> {
        private final List<T> items;
        private T selectedItem;
        private final SimpleObjectProperty<Integer> selectedItemIndex = new SimpleObjectProperty<>();

        public ListSelectionHolder(final List<T> items) {
            assert items != null;

            this.items = items;
        }

        public T getSelectedItem() {
            return this.selectedItem;
        }

        @Override
        public ObjectExpression<Integer> selectedItemIndexProperty() {
            return this.selectedItemIndex;
        }

        @Override
        public void setSelectedItem(final T selectedItem) {
            this.selectedItem = selectedItem;
            if (selectedItem != null) {
                this.selectedItemIndex.setValue(this.items.indexOf(selectedItem));
            } else {
                this.selectedItemIndex.setValue(null);
            }
        }
    }
}
