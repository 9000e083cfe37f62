/*
 * A white JavaFX VBox that stacks printable elements top to bottom and keeps a running sum of
 * their calculated heights. Producers and TextPrinter read that sum through
 * getCalculatedContentHeight and pass it to an element's build method to decide whether the next
 * element still fits. For that reason, elements must be added in page order through addElement.
 * The two log methods dump the calculated sizes next to the rendered ones, so the estimate can be
 * compared with the real JavaFX layout.
 */
package de.velvelor.print.pageproducer.impl;

import de.velvelor.base.dialog.StyleConstants;
import de.velvelor.print.pageproducer.IPrintPage;
import de.velvelor.print.pageproducer.impl.element.AbstractPrintPageElement;

import java.util.ArrayList;
import java.util.List;

import javafx.print.PageLayout;
import javafx.scene.Parent;
import javafx.scene.layout.VBox;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A page created by an {@link de.velvelor.print.pageproducer.IPrintPageProducer}.
 */
class PrintPage extends VBox implements IPrintPage, StyleConstants {

    private static final Log LOG = LogFactory.getLog(PrintPage.class.getName());

    private static final String STYLE = "-fx-background-color: #ffffff;";

    /**
     * Sum of the calculated heights of all added elements, known before any layout pass, unlike
     * getHeight().
     */
    protected int calcContentHeight;

    /**
     * All elements form page (text element and buttons).
     */
    private final List<AbstractPrintPageElement> elements = new ArrayList<AbstractPrintPageElement>();

    private PageLayout pageLayout;

    PrintPage(PageLayout pageLayout) {
        assert pageLayout != null;
        this.pageLayout = pageLayout;
        setStyle(STYLE);
    }

    @Override
    public Parent getContent() {
        return this;
    }

    @Override
    public void printActualContentHeight() {
        LOG.debug("--- rendered content size ---");
        for (AbstractPrintPageElement element : elements) {
            element.printActualContentSize();
        }
        // getHeight() comes from the JavaFX layout pass, so this value means something only after
        // the page has been laid out.
        LOG.debug("main box height: " + getHeight());
        LOG.debug("page layout height: " + pageLayout.getPrintableHeight());
        LOG.debug("page layout width: " + pageLayout.getPrintableWidth());
    }

    @Override
    public void printCalculatedContentHeight() {
        LOG.debug("--- calculated content height ---");
        for (AbstractPrintPageElement element : elements) {
            element.printCalculatedContentSize();
        }
        LOG.debug("main box height: " + calcContentHeight);
        LOG.debug("page layout height: " + pageLayout.getPrintableHeight());
        LOG.debug("page layout width: " + pageLayout.getPrintableWidth());
    }

    /**
     * Add an element to the page.
     *
     * @param element text or button that should be printed e.g. checkbox
     */
    void addElement(AbstractPrintPageElement element) {
        // Height, element list and scene graph are updated together so the calculated height
        // matches the children; a node added straight to getChildren() would be invisible to the
        // fit checks.
        calcContentHeight += element.getCalculatedContentHeight();
        elements.add(element);
        getChildren().add(element.getContent());
    }

    double getCalculatedContentHeight() {
        return calcContentHeight;
    }

    PageLayout getPageLayout() {
        return pageLayout;
    }
}
