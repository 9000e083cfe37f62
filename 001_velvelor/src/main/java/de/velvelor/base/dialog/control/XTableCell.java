/*
 * A table cell that reports its edit state to an XTableView. startEdit registers the cell as the
 * one being edited, but only when the cell is editable. cancelEdit clears that entry. The
 * constructor binds the column and creates the skin at once.
 */
package de.velvelor.base.dialog.control;

import javafx.scene.control.skin.TableCellSkin;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Extended TableCell with additional features.
 * 
 */
public class XTableCell<S, T> extends TableCell<S, T> {

    public XTableCell(final TableColumn<?, ?> column) {

        updateTableColumn(column);

        // Force skin creation
        skinProperty().set( new TableCellSkin<>(this) );
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        getXTableView().setCurrentlyEditTableCell(null);
    }

    @Override
    public void startEdit() {
        super.startEdit();

        // The base startEdit always runs first; registration needs the cell, the table and the
        // column all to be editable.
        if(!isCellEditable()){
            return;
        }

        getXTableView().setCurrentlyEditTableCell(this);
    }

    protected XTableView<S> getXTableView() {
        final TableView<S> v = getTableView();
        // The assert is checked only when assertions are enabled; otherwise a table of another
        // type fails at the cast with a ClassCastException.
        assert v instanceof XTableView :  "This table cell implementation must be used with '" + XTableView.class + "'";
        return (XTableView<S>) v;
    }

    protected boolean isCellEditable(){
        final TableView<S> table = getTableView();
        final TableColumn<S, T> column = getTableColumn();

        return isEditable() && table != null && table.isEditable() && column != null && column.isEditable();
    }
}
