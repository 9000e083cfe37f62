package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.control.TableColumn;

/**
 * Extended TableColumn with additional features.
 * 
 * Adds the possibility to use a different name to display in
 * the context menu of the XTableView.
 * 
 */
public class XTableColumn<S, T> extends TableColumn<S, T> {

	private final String menuText;

	public XTableColumn(final AbstractResource columnName) {
		this(columnName, columnName);
	}

	public XTableColumn(final AbstractResource columnName, final AbstractResource menuName) {
		// A null column name gives a header without text.
		super(columnName != null ? columnName.getString() : null);
		// Without a menu name, the menu shows the column name.
		menuText = menuName != null ? menuName.getString() : columnName.getString();
	}

	public String getMenuText() {
		return menuText;
	}
}
