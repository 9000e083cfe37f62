package de.velvelor.print.pageproducer;

import javafx.scene.Parent;

/**
 * A single printable page; the producer fills it with elements, and the two log methods compare
 * planned and rendered sizes.
 */
public interface IPrintPage {

    Parent getContent();

    /**
     * Log the actual render size of the content.
     */
    void printActualContentHeight();

    /**
     * Log the calculated size of the content.
     */
    void printCalculatedContentHeight();
}
