/*
 * Lets an enum supply a resource from the i18n package as its display label.
 */
package de.velvelor.base.enums;

import de.velvelor.base.i18n.AbstractResource;

// -------------------------------------------------------------
public interface IEnumWithLabel {
    AbstractResource getLabel();
}
