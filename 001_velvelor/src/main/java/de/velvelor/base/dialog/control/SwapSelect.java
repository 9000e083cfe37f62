/*
 * Two-list picker: the left ListView shows the model's available items, the right one its selected
 * items, and four buttons in the middle column move items between them through the SwapSelectPm.
 * The view holds no item state of its own; lists, button enablement and selection are bound to the
 * model, so the model's list and selection changes drive what is shown. Only the right list
 * supports drag and drop, which reorders the model's selected items. Subclasses can change how
 * items render by overriding createListCell.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.dragndrop.AbstractDragnDropSupport;
import de.velvelor.base.util.XBindings;
import de.velvelor.base.util.XFXUtils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * A swap select element allows to move items between two lists (from source list to target list) forward or
 * backward (from target list to source list). Therefore it provides corresponding buttons for moving items.
 *
 * Items in the target list can be moved by drag and drop
 *
 * @param <T> Type of items
 */
public class SwapSelect<T> extends GridPane {
    /**
     * Fixed width in pixels of each of the four move buttons.
     */
    private static final int BUTTON_WIDTH = 50;
    private final ListView<T> available = new ListView<>();
    private final Button deselect = new XButton(Labels.SWAPSELECT_DESELECT_LABEL, Labels.SWAPSELECT_DESELECT_TOOLTIP);
    private final Button deselectAll = new XButton(Labels.SWAPSELECT_DESELECTALL_LABEL, Labels.SWAPSELECT_DESELECTALL_TOOLTIP);
    /**
     * Drag and drop for the selected list only, created after the layout and used by that list's
     * cell factory.
     */
    private final AbstractDragnDropSupport dnd;
    private final Button select = new XButton(Labels.SWAPSELECT_SELECT_LABEL, Labels.SWAPSELECT_SELECT_TOOLTIP);
    private final Button selectAll = new XButton(Labels.SWAPSELECT_SELECTALL_LABEL, Labels.SWAPSELECT_SELECTALL_TOOLTIP);
    private final ListView<T> selected = new ListView<>();

    public SwapSelect(final SwapSelectPm<T> pm) {
        assert pm != null;

        createComponent();

        dnd = new AbstractDragnDropSupport("swap_item", new String[]{"swap_item"}, selected, pm.selectedItems) {
            @Override
            protected void dragDone(final String contentType, final Object content, final int fromIdx, final int toIdx) {
                // The dragged content is cast back to T and handed with both indices to the model,
                // which reorders selectedItems and reselects it.
                pm.moveSelectedItem((T) content, fromIdx, toIdx);
            }

            @Override
            protected String getOnDragEnteredStyleClass(final String contentType) {
                return "on-drag-entered-list-cell";
            }
        };

        this.available.setCellFactory(v -> createListCell());

        // Each new cell of the selected list is made draggable; dnd is already assigned when this
        // factory is set.
        this.selected.setCellFactory(v -> {
            ListCell<T> cell = createListCell();
            dnd.makeDragable(cell);
            return cell;
        });

        this.selected.setItems(pm.selectedItems);

        this.available.setItems(pm.availableItems);

        // After a move, focus goes to the list where the next move would start: after select back
        // to the available list, after select all to the selected list, which now holds every
        // item.
        this.select.setOnAction(e -> {
            pm.select();
            XFXUtils.requestFocusLater(this.available);
        });
        // Enabled only while the model's available list has a selected index.
        this.select.disableProperty().bind(pm.selectButtonEnabledProperty().not());

        this.deselect.setOnAction(e -> {
            pm.deselect();
            XFXUtils.requestFocusLater(this.selected);
        });
        this.deselect.disableProperty().bind(pm.deselectButtonEnabledProperty().not());

        this.selectAll.setOnAction(e -> {
            pm.selectAll();
            XFXUtils.requestFocusLater(this.selected);
        });
        this.selectAll.disableProperty().bind(pm.selectAllButtonEnabledProperty().not());

        this.deselectAll.setOnAction(e -> {
            pm.deselectAll();
            XFXUtils.requestFocusLater(this.available);
        });
        this.deselectAll.disableProperty().bind(pm.deselectAllButtonEnabledProperty().not());

        // Keeps each ListView selection and the model's ListSelectionHolder in step in both
        // directions, so the model's select and deselect see what the user highlighted and its
        // reselection of the next item shows in the view.
        XBindings.bindSelectionModelBidirectional(this.selected.getSelectionModel(), pm.selectedItemsSelection);
        XBindings.bindSelectionModelBidirectional(this.available.getSelectionModel(), pm.availableItemsSelection);
    }

    /**
     * Caps both lists at the same height so they stay aligned.
     */
    public void setListHeight(final int height) {
        this.available.setMaxHeight(height);
        this.selected.setMaxHeight(height);
    }

    /**
     * Overridable cell factory for both lists; the selected list's cells are additionally made
     * draggable.
     */
    protected ListCell<T> createListCell() {
        return new TextFieldListCell<>();
    }

    private void createComponent() {
        // Row 0 holds the captions, row 1 the two lists with the button column between them.
        Label availableLabel = new XLabel(Labels.SWAPSELECT_AVAILABLE);
        this.getChildren().add(availableLabel);
        setConstraints(availableLabel, 0, 0);
        setValignment(availableLabel, VPos.CENTER);

        Label selectedLabel = new XLabel(Labels.SWAPSELECT_SELECTED);
        ImageButton helpButton = new ImageButton("help-small");
        helpButton.setTooltip(new XTooltip(Labels.SEARCHSECTION_HELP));
        helpButton.setOnAction(event -> {
            // showAndWait returns once the dialog closes, and focus then goes back to the selected
            // list.
            OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.INFO, getScene().getWindow());
            op.setTitle(Labels.SWAPSELECT_HELP_TITLE);
            op.setMessage(Labels.SWAPSELECT_HELP_MESSAGE);
            op.setShowCancelButton(false);
            op.showAndWait();
            this.selected.requestFocus();
        });

        HBox hbox = new HBox(selectedLabel, helpButton);
        hbox.setAlignment(Pos.CENTER_LEFT);
        this.getChildren().add(hbox);
        setConstraints(hbox, 2, 0);
        setValignment(hbox, VPos.CENTER);

        this.getChildren().add(this.available);
        this.available.getStyleClass().add("no-alternating-row-highlight");
        setHgrow(this.available, Priority.ALWAYS);
        setConstraints(this.available, 0, 1);

        XFXUtils.setFixWidth(this.select, BUTTON_WIDTH);
        XFXUtils.setFixWidth(this.selectAll, BUTTON_WIDTH);
        XFXUtils.setFixWidth(this.deselect, BUTTON_WIDTH);
        XFXUtils.setFixWidth(this.deselectAll, BUTTON_WIDTH);
        final VBox buttons = new VBox();
        buttons.setSpacing(10);
        setMargin(buttons, new Insets(0, 10, 0, 10));

        // Two growing spacers above and below center the buttons vertically beside the lists.
        final Region spacer1 = new Region();
        VBox.setVgrow(spacer1, Priority.ALWAYS);
        final Region spacer2 = new Region();
        VBox.setVgrow(spacer2, Priority.ALWAYS);

        buttons.getChildren().addAll(spacer1, this.selectAll, this.select, this.deselect, this.deselectAll, spacer2);

        this.getChildren().add(buttons);
        setConstraints(buttons, 1, 1);

        this.getChildren().add(this.selected);
        this.selected.getStyleClass().add("no-alternating-row-highlight");
        setHgrow(this.selected, Priority.ALWAYS);
        setConstraints(this.selected, 2, 1);
    }
}
