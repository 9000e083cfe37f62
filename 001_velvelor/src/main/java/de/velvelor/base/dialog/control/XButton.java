/*
 * A button whose label comes from an AbstractResource and that can have a tooltip. The setTooltip
 * overload wraps the resource string in a new Tooltip on each call.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;

public class XButton extends Button {

    public XButton(final AbstractResource label) {
        super(label.getString());
    }

    public XButton(final AbstractResource label, final AbstractResource tooltip) {
        super(label.getString());
        setTooltip(tooltip);
    }

    public void setTooltip(final AbstractResource tooltip) {
        setTooltip(new Tooltip(tooltip.getString()));
    }

}
