package de.velvelor.print.pageproducer;

import javafx.print.PageLayout;

/**
 * Producers are stateful: each nextPage call continues where the previous page stopped.
 */
public interface IPrintPageProducer {

    PageLayout getPageLayout();

    /**
     * Create the next page. If no additional page is required null is
     * returned.
     *
     * @return next {@link IPrintPage} or null
     */
    IPrintPage nextPage();
}
