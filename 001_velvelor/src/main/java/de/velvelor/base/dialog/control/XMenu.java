/*
 * A menu whose title is the resource's string.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.control.Menu;

public class XMenu extends Menu {

	public XMenu(AbstractResource text) {
		super(text.getString());
	}
}
