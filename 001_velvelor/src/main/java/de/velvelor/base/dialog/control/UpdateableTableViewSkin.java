/*
 * A TableView skin that lets callers redraw the table. resgisterSkin installs it on a table, and
 * update rebuilds the visible cells through refresh.
 */
package de.velvelor.base.dialog.control;

import javafx.scene.control.skin.TableViewSkin;

import javafx.scene.control.TableView;

/**
 * TableView, which can be redrawn.
 * 
 */
public class UpdateableTableViewSkin<T> extends TableViewSkin<T> {

    public static <E> void resgisterSkin(final TableView<E> tableView){
        tableView.skinProperty().set(new UpdateableTableViewSkin<E>(tableView));
    }

    public UpdateableTableViewSkin(final TableView<T> tableView) {
        super(tableView);
    }

    public void update() {
    	getSkinnable().refresh();
    }

}
