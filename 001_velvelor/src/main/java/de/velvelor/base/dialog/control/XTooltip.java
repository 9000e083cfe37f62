package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.control.Tooltip;

/**
 * Tooltip whose text comes from an AbstractResource, resolved once at construction.
 */
public class XTooltip extends Tooltip {

  /**
   * Creates a new tool tip object with the given text.
   * @param text the text.
   */
  public XTooltip(final AbstractResource text) {
    super(text.getString());
  }

  /**
   * Creates a new tool tip object with the given text.
   * @param text the text.
   * @param args the argument.
   */
  public XTooltip(final AbstractResource text, final Object args) {
    super(text.getString(args));
  }
}
