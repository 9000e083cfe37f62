package de.velvelor.export.enums;

import static de.velvelor.application.i18n.Labels.*;

import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.enums.IEnumWithSortOrder;
import de.velvelor.base.i18n.AbstractResource;

/**
 * Enum of list name export strategies
 * 
 */
public enum ListNameExportStrategyEnum implements IEnumWithLabel, IEnumWithSortOrder {
  /**
   * getSortIdx returns these explicit positions, so reordering the constants does not change the
   * sort order. USE_VIRTUAL comes first at 0.
   */
  USE_VIRTUAL( 0, EXPORTVIEW_LIST_NAMES_USE_VIRTUAL ),
  USE_ORIGINAL( 1, EXPORTVIEW_LIST_NAMES_USE_ORIGINAL );
  
  private int sortIdx;
  
  private AbstractResource label;
  
  /**
   * Constructor.
   * 
   * @param sortIdx the position in a list.
   * @param label   the displayed label.
   */
  ListNameExportStrategyEnum( int sortIdx, AbstractResource label ) {
    this.sortIdx = sortIdx;
    this.label = label;
  }

  @Override
  public AbstractResource getLabel() {
    return label;
  }

  @Override
  public int getSortIdx() {
    return sortIdx;
  }
}
