package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.text.Text;

/**
 * Text node carrying the "xtext" style class for CSS. Every constructor ends in the String one, so
 * the class is always added.
 */
public class XText extends Text {

  /**
   * Creates a new empty xtext.
   */
  public XText() {
    // The cast selects the String constructor; a bare null would be ambiguous among the overloads.
    this((String)null);
  }

  /**
   * Creates a new text object with the given text.
   * @param text the text.
   */
  public XText(final AbstractResource text) {
    this(text.getString());
  }

  /**
   * Creates a new text object with the given text.
   * @param text the text.
   * @param args the optional arguments.
   */
  public XText(final AbstractResource text, final Object... args) {
    this(text.getString(args));
  }

  /**
   * Creates a new xtext with the given text.
   * @param text the text.
   */
  public XText(final String text) {
    super(text);
    getStyleClass().add("xtext");
  }
}
