package de.velvelor.export.enums;

import static de.velvelor.application.i18n.Labels.*;

import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.i18n.AbstractResource;

/**
 * An enumeration of line breaks
 * 
 */
public enum LineBreakImportEnum implements IEnumWithLabel {
  /**
   * OFF has a null symbol and leaves the text unchanged. Unlike LineBreakExportEnum, there is no
   * BLANK choice.
   */
  OFF( IMPORTVIEW_LINE_BREAKS_KEEP, null ),
  /**
   * The literal holds three characters: two backslashes followed by 'n'.
   */
  BACKSLN( IMPORTVIEW_LINE_BREAKS_BACKSLASHN, "\\\\n" ),
  HTMLBR( IMPORTVIEW_LINE_BREAKS_HTMLBR, "<br />" );
  
  private AbstractResource label;
  
  private String symbol;
  
  /**
   * Constructor.
   * @param label the label.
   * @param symbol the symbol.
   */
  LineBreakImportEnum( AbstractResource label, String symbol ) {
    this.label = label;
    this.symbol = symbol; 
  }

  @Override
  public AbstractResource getLabel() {
    return label;
  }
  
  /**
   * Returns the symbol.
   * @return the symbol. <code>null</code> for {@link #OFF}.
   */
  public String getSymbol() {
    return symbol;
  }

}
