/*
 * Holds the preview's state: the pages produced for the current print settings, the index of the
 * page on screen, and the paginator's label and button states. Replacing the producer in the
 * passed-in property triggers a rebuild: the page layout is updated first, then every page is
 * pulled from the producer and the first one is published. nextPage and previousPage move the
 * index, then republish the page and the paginator state.
 */
package de.velvelor.print.dialog;

import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.print.pageproducer.IPrintPage;
import de.velvelor.print.pageproducer.IPrintPageProducer;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.print.PageLayout;

public class PrintPreviewSectionPm extends AbstractDialogPm {

	private double height;

	private final BooleanProperty nextButtonEnabled = new SimpleBooleanProperty();

	/**
	 * A zero-based index into previewPages; the paginator label shows it plus one.
	 */
	private int pageIdx = 0;

	private final ObjectProperty<PageLayout> pageLayout = new SimpleObjectProperty<>();

	private final StringProperty paginatorLabel = new SimpleStringProperty();

	private final BooleanProperty prevButtonEnabled = new SimpleBooleanProperty();

	private final ObjectProperty<IPrintPage> previewPage = new SimpleObjectProperty<>();

	private final List<IPrintPage> previewPages = new ArrayList<>();

	/**
	 * The property is passed in and observed, and this class never sets it.
	 */
	private final ObjectProperty<IPrintPageProducer> printPageProducer;

	private double width;

	public PrintPreviewSectionPm(ObjectProperty<IPrintPageProducer> printPageProducer, double width, double height) {
		super();
		assert printPageProducer != null;
		assert width > 0;
		assert height > 0;

		this.width = width;
		this.height = height;
		this.printPageProducer = printPageProducer;
		// pageLayout is set before the pages are created, so listeners that rebuild the paper box
		// see the new size before the first new page is published. Reading the value inside the
		// handler keeps this invalidation listener firing for later replacements.
		this.printPageProducer.addListener(o -> {
			this.pageLayout.setValue(printPageProducer.getValue().getPageLayout());
			createPreviewPages();
		});

	}

	public double getHeight() {
		return height;
	}

	public PageLayout getPageLayout() {
		return pageLayout.getValue();
	}

	public double getPaperHeight() {
		return getPageLayout().getPaper().getHeight();
	}

	public double getPaperWidth() {
		return getPageLayout().getPaper().getWidth();
	}

	public double getWidth() {
		return width;
	}

	public BooleanProperty nextButtonEnabledProperty() {
		return nextButtonEnabled;
	}

	public void nextPage() {
		// Callers must respect nextButtonEnabled. The index is incremented before the lookup, so
		// from index 0 of 3 pages the page at index 1 is shown.
		assert pageIdx + 1 < previewPages.size();
		previewPage.setValue(previewPages.get(++pageIdx));
		updatePaginatorState();
	}

	public ReadOnlyObjectProperty<PageLayout> pageLayoutProperty() {
		return pageLayout;
	}

	public StringProperty paginatorLabelProperty() {
		return paginatorLabel;
	}

	public BooleanProperty prevButtonEnabledProperty() {
		return prevButtonEnabled;
	}

	public ReadOnlyObjectProperty<IPrintPage> previewPageProperty() {
		return previewPage;
	}

	public void previousPage() {
		assert pageIdx - 1 >= 0;
		previewPage.setValue(previewPages.get(--pageIdx));
		updatePaginatorState();
	}

	public void printPageDebugInfo() {
		// Both reports refer to the page currently on screen.
		previewPage.getValue().printCalculatedContentHeight();
		previewPage.getValue().printActualContentHeight();
	}

	public ReadOnlyObjectProperty<IPrintPageProducer> printPageProducerProperty() {
		return printPageProducer;
	}

	private void createPreviewPages() {
		LOG.debug("generate print preview");
		// The old pages and the index are reset so that a new producer's pages never mix with the
		// previous preview.
		previewPages.clear();
		pageIdx = 0;

		IPrintPage page = null;
		// The producer is drained until it returns null, so the whole document is produced up
		// front rather than page by page.
		while ((page = printPageProducer.getValue().nextPage()) != null) {
			previewPages.add(page);
		}

		// At least one page is required here, because with an empty list get(0) throws
		// IndexOutOfBoundsException.
		previewPage.setValue(previewPages.get(0));

		updatePaginatorState();
	}

	private void updatePaginatorState() {
		// Example: at index 0 of 3 pages, next is enabled (1 < 3), previous is disabled (-1 < 0)
		// and the label reads "Page 1 of 3". At index 2, next turns off because 3 < 3 fails.
		nextButtonEnabled.setValue(pageIdx + 1 < previewPages.size());
		prevButtonEnabled.setValue(pageIdx - 1 >= 0);
		paginatorLabel.setValue("Page " + (pageIdx + 1) + " of " + previewPages.size());
	}

}
