/*
 * A checkbox whose label is the given resource's string.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.control.CheckBox;

public class XCheckBox extends CheckBox {

	public XCheckBox(final AbstractResource text) {
		super(text.getString());
	}
}
