/*
 * A menu item whose text is the given resource's string.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.control.MenuItem;

public class XMenuItem extends MenuItem {

	public XMenuItem(final AbstractResource text) {
		super(text.getString());
	}
}
