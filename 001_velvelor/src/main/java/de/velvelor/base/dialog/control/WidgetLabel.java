/*
 * A label whose text is the resource string followed by a colon, so "Name" becomes "Name:"; the
 * no-argument form stays empty.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.control.Label;

public class WidgetLabel extends Label {

	public WidgetLabel() {
		super("");
	}

	public WidgetLabel(final AbstractResource text) {
		super(text.getString() + ":");
	}

	public WidgetLabel(final AbstractResource text, final Object... args) {
		super(text.getString(args) + ":");
	}
}
