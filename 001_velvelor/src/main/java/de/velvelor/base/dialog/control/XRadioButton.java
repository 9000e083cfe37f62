/*
 * A radio button whose label is the given resource's string.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.control.RadioButton;

public class XRadioButton extends RadioButton {

	public XRadioButton(AbstractResource text) {
		super(text.getString());
	}
}
