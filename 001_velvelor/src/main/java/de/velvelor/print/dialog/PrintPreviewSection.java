/*
 * Renders the print preview as a fixed-size column: a paginator row on top and, below it, a single
 * page drawn inside a white, black-bordered paper box that is scaled down to fit. Two listeners
 * follow the PM: a new page layout rebuilds and rescales the paper box, and a new preview page is
 * swapped into the current box. The paginator's label and buttons are bound to PM properties, so
 * the paging itself happens in the PM.
 */
package de.velvelor.print.dialog;

import de.velvelor.base.dialog.AbstractViewSection;
import de.velvelor.base.util.XFXUtils;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.transform.Scale;

public class PrintPreviewSection extends AbstractViewSection<PrintPreviewSectionPm> {

	private static final boolean USE_ACTUAL_SIZE_FOR_DEBUGGING = false;
	/**
	 * The vertical space reserved for the paginator. It is subtracted from the available height
	 * when scaling, and it sets the paginator's bottom padding.
	 */
	private static final int PAGINATOR_HEIGHT = 50;
	private static final String PAPER_BOX_STYLE = "-fx-background-color: #ffffff;"
	        + "-fx-border-style: solid; -fx-border-width: 1px; -fx-border-color: black;";

	/**
	 * Not final because createPaperBox replaces it on every layout change, and
	 * updatePageInPaperBox fills whichever box is current.
	 */
	private HBox paperBox = new HBox();

	private final VBox section = new VBox();

	public PrintPreviewSection(PrintPreviewSectionPm pm) {
		super(pm);
	}

	@Override
	protected Node createSection() {
		// Both handlers read the property values again, which keeps these invalidation listeners
		// firing on later changes.
		pm.pageLayoutProperty().addListener(o -> createPaperBox());
		pm.previewPageProperty().addListener(o -> updatePageInPaperBox());

		XFXUtils.setFixSize(section, pm.getWidth(), pm.getHeight());

		// The paginator must be child 0 before createPaperBox runs, because that method uses the
		// child count to decide between adding and replacing child 1.
		section.getChildren().add(0, createPaginator());
		createPaperBox();
		// Both calls expect the PM to already hold a page layout and a preview page.
		updatePageInPaperBox();

		return section;
	}

	private Node createPaginator() {
		HBox paginator = new HBox();
		paginator.setAlignment(Pos.CENTER);

		Label text = new Label();
		text.textProperty().bindBidirectional(pm.paginatorLabelProperty());
		text.setAlignment(Pos.CENTER);
		XFXUtils.setFixWidth(text, 120);

		Button prev = new Button("<");
		prev.setOnAction(e -> pm.previousPage());
		prev.disableProperty().bind(pm.prevButtonEnabledProperty().not());

		Button next = new Button(">");
		next.setOnAction(e -> pm.nextPage());
		next.disableProperty().bind(pm.nextButtonEnabledProperty().not());

		paginator.getChildren().addAll(prev, text, next);
		// The bottom padding is PAGINATOR_HEIGHT - 41, which is 9px.
		paginator.setStyle("-fx-padding: 0 0 " + (PAGINATOR_HEIGHT - 41) + " 0");
		return paginator;
	}

	private void createPaperBox() {
		LOG.debug("create new paper box");
		paperBox = new HBox();
		paperBox.setAlignment(Pos.CENTER);
		XFXUtils.setFixSize(paperBox, pm.getPaperWidth(), pm.getPaperHeight());
		paperBox.setStyle(PAPER_BOX_STYLE);

		// Example: a 300 x 450 preview and a 500 x 800 paper give factors 0.6 and (450 - 50) / 800
		// = 0.5. The factor 0.5 gives a scaled width of 250, so the left padding is (300 - 250) /
		// 2 = 25, which centres the sheet.
		double factor = scale(paperBox);
		double scaledPaperWidth = pm.getPaperWidth() * factor;

		double leftPaddingWidth = (pm.getWidth() - scaledPaperWidth) / 2.0;
		HBox leftPadingBox = new HBox();
		Region leftPadding = new Region();
		XFXUtils.setFixWidth(leftPadding, leftPaddingWidth);
		leftPadingBox.getChildren().addAll(leftPadding, paperBox);

		// The first call appends the paper row after the paginator, and later calls replace it, so
		// the section keeps exactly two children.
		if (section.getChildren().size() < 2) {
			section.getChildren().add(leftPadingBox);
		} else {
			section.getChildren().set(1, leftPadingBox);
		}
	}

	private double scale(Node paperBox) {
		paperBox.getTransforms().clear();
		double factorWidth = pm.getWidth() / pm.getPaperWidth();
		double factorHeight = (pm.getHeight() - PAGINATOR_HEIGHT) / pm.getPaperHeight();
		if (LOG.isDebugEnabled()) {
			LOG.debug("scaling preview page...");
			LOG.debug("preview area size: " + pm.getWidth() + " x " + (pm.getHeight() - PAGINATOR_HEIGHT));
			LOG.debug("paper size: " + pm.getPaperWidth() + " x " + pm.getPaperHeight());
			LOG.debug("scaling factor, width: " + factorWidth + "- height: " + factorHeight);
		}

		// The smaller factor is used, so the whole sheet fits both the width and the height left
		// under the paginator while keeping its aspect ratio.
		double factor = (factorWidth < factorHeight) ? factorWidth : factorHeight;
		LOG.debug("using scale factor : " + factor);
		paperBox.getTransforms().add(new Scale(factor, factor));
		return factor;
	}

	private void updatePageInPaperBox() {
		// The page content is cast to Region and sized to the printable area rather than the full
		// paper, and the centred paper box leaves the margins around it.
		Node page = pm.previewPageProperty().getValue().getContent();
		XFXUtils.setFixSize((Region) page, pm.getPageLayout().getPrintableWidth(),
		        pm.getPageLayout().getPrintableHeight());

		paperBox.getChildren().clear();
		paperBox.getChildren().add(page);
	}

}
