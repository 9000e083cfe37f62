/*
 * Grid that lays out items as a numbered list, the number in column 0 and the wrapped text in
 * column 1, one row per add call.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public class NumberedListPane extends GridPane {

    /**
     * Holds the added strings; its size gives the next row number.
     */
    private final ObservableList<String> list;

    private int textWidth;

    public NumberedListPane(final int textWidth) {
        this.list = FXCollections.observableArrayList();
        this.textWidth = textWidth;
    }

    public void add(final AbstractResource listItem) {
        assert listItem != null;

        // Rows start at 1, so the third item goes to row 3 labelled "3. " and row 0 stays empty.
        int row = list.size() + 1;

        Text number = new Text(row + ". ");
        add(number, 0, row);
        setValignment(number, VPos.TOP);
        setMargin(number, new Insets(1, 0, 0, 0));

        Text text = new XText(listItem);
        text.setWrappingWidth(this.textWidth);
        this.add(text, 1, row);

        list.add(listItem.getString());
    }
}
