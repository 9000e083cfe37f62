/*
 * A ListView skin that lets callers redraw the list. resgisterSkin installs it on a list, and
 * recreateCells rebuilds the visible cells through refresh.
 */
package de.velvelor.base.dialog.control;

import javafx.scene.control.skin.ListViewSkin;

import javafx.scene.control.ListView;

/**
 * ListView, which can be redrawn.
 * 
 */
public class UpdateableListViewSkin<T> extends ListViewSkin<T> {

    public static <T> void resgisterSkin(final ListView<T> listView){
        listView.skinProperty().set(new UpdateableListViewSkin<T>(listView));
    }

    public UpdateableListViewSkin(final ListView<T> listView) {
        super(listView);
    }

    public void recreateCells() {
    	getSkinnable().refresh();
    }

}
