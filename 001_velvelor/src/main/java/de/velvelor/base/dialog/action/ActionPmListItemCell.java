/*
 * Shows an ActionPmListItem in a ListCell as its icon, a spacer and its label in one horizontal
 * row, reusing the same nodes each time the cell is given a new item.
 */
package de.velvelor.base.dialog.action;

import de.velvelor.base.util.XFXUtils;

import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class ActionPmListItemCell extends ListCell<ActionPmListItem> {
	private HBox hbox;
	private final ImageView icon = new ImageView();
	private final Label label = new Label();

	public ActionPmListItemCell() {
		// Graphic-only display means the row is shown and any cell text is ignored.
		setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
	}

	/**
	 * Built once per cell and reused, since list views recycle cells through repeated updateItem
	 * calls.
	 */
	private void createHBox() {
		if (hbox == null) {
			hbox = new HBox();
			hbox.setAlignment(Pos.CENTER_LEFT);
			hbox.getChildren().add(icon);
			hbox.getChildren().add(XFXUtils.createHSpacer(5));
			hbox.getChildren().add(label);
			setGraphic(hbox);
		}
	}

	@Override
	public void updateItem(ActionPmListItem item, boolean empty) {
		// Must run first so that getItem() below returns the new item.
		super.updateItem(item, empty);
		if (!empty && getItem() != null) {
			updateCell();
			setGraphic(hbox);
		} else {
			// Clearing the graphic keeps a recycled empty cell from still showing the previous
			// action.
			setText(null);
			setGraphic(null);
		}
	}

	private void updateCell() {
		createHBox();
		assert getItem().getIconId() != null : getItem();
		assert getItem().getLabel() != null : getItem();
		// The icon id is set as the ImageView's node id, which style rules can select; no image is
		// loaded here.
		icon.setId(getItem().getIconId());
		label.setText(getItem().getLabel());
	}
}
