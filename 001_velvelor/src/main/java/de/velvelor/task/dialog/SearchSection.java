/*
 * Shows the search bar for the selected task list, all driven by a SearchSectionPm: a query field,
 * an error panel above it, and search, remove-filter and help buttons. The query text is bound
 * both ways to the PM. Enter and the search button both call executeSearch, and Escape and the
 * remove button both go through removeFilter. The whole pane and the remove button appear only
 * while the PM's matching properties are true.
 */
package de.velvelor.task.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractViewSection;
import de.velvelor.base.dialog.HtmlView;
import de.velvelor.base.dialog.control.ImageButton;
import de.velvelor.base.dialog.control.MessagePanel;
import de.velvelor.base.dialog.control.XTooltip;
import de.velvelor.base.util.XFXUtils;

import javafx.beans.binding.Bindings;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public class SearchSection extends AbstractViewSection<SearchSectionPm> {

	/**
	 * Width and height in pixels for each of the three image buttons.
	 */
	private static final int FIXED_BUTTON_SIZE = 29;

	private final TextField query = new TextField();

	public SearchSection() {
		super(PmFactory.instance().getSearchSectionPm());
	}

	public void focusTextField() {
		query.requestFocus();
	}

	public TextField getQueryTextField() {
		return query;
	}

	/** {@inheritDoc} */
	@Override
	protected Node createSection() {
		// Bound both ways, so a query the PM loads for the selected list shows in the field, and
		// typed text reaches the PM before a search.
		Bindings.bindBidirectional(query.textProperty(), pm.queryStringProperty());
		registerKeys(query);
		MessagePanel messagePanel = new MessagePanel(MessagePanel.MessageType.ERROR);
		messagePanel.setMarginBottom(2);
		// The panel shows the PM's current error text, e.g. a parse failure or an empty query.
		messagePanel.textProperty().bind(pm.errors.messageProperty());
		BorderPane pane = new BorderPane();
		pane.setId("search-section");
		pane.setTop(messagePanel);
		pane.setCenter(query);
		pane.setRight(createButtonPanel());
		XFXUtils.bindVisibility(pane, getPM().visibleProperty());
		return pane;
	}

	private Node createButtonPanel() {
		ImageButton searchButton = new ImageButton("go-small");
		searchButton.setTooltip(new XTooltip(Labels.SEARCHSECTION_SEARCH));
		searchButton.setOnAction(event -> {
			search();
		});
		XFXUtils.setFixSize(searchButton, FIXED_BUTTON_SIZE, FIXED_BUTTON_SIZE);

		ImageButton removeFilterButton = new ImageButton("remove-filter");
		XFXUtils.bindVisibility(removeFilterButton, getPM().showRemoveButtonProperty());
		removeFilterButton.setTooltip(new XTooltip(Labels.SEARCHSECTION_REMOVE));
		removeFilterButton.setOnAction(event -> {
			removeFilter();
		});
		XFXUtils.setFixSize(removeFilterButton, FIXED_BUTTON_SIZE, FIXED_BUTTON_SIZE);

		ImageButton helpButton = new ImageButton("help-small");
		helpButton.setTooltip(new XTooltip(Labels.SEARCHSECTION_HELP));
		helpButton.setOnAction(event -> {
			// Opens the search help page in its own window, 820 by 645 pixels.
			new HtmlView(Labels.SEARCHSECTION_HELP_TITILE, "search.html", 820, 645).show();
		});
		XFXUtils.setFixSize(helpButton, FIXED_BUTTON_SIZE, FIXED_BUTTON_SIZE);

		HBox buttonPanel = new HBox();
		buttonPanel.setSpacing(1);
		buttonPanel.getChildren().addAll(searchButton, removeFilterButton, helpButton);
		buttonPanel.setStyle("-fx-padding:0 0 0 1");
		return buttonPanel;
	}

	private void registerKeys(TextField query) {
		query.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent evt) {
				if (KeyCode.ENTER == evt.getCode()) {
					// Consuming Enter and Escape in the filter stops them from being dispatched
					// further, so only the search or the filter removal reacts to them.
					evt.consume();
					search();
				}
				else if (KeyCode.ESCAPE == evt.getCode()) {
					evt.consume();
					removeFilter();
				}
			}
		});
	}

	/**
	 * Empties the search query for the current task list and updates the query property to <code>null</code>, fires a {@link SearchSectionPm.QueryChangedNotification}.
	 * <p>
	 * Also reset the focus from the query text field to the task table
	 * <p>
	 * This is the same action as clicking the 'Remove' button
	 */
	private void removeFilter() {
		// Does nothing unless the remove button is shown, so Escape cannot clear the query of a
		// search-type list, for which the PM hides that button.
		if (getPM().showRemoveButtonProperty().get()) {
			getPM().removeQuery();
			// Moves the focus from the query field to the main view's task table.
			App.instance().getMainView().getTaskSection().getTaskTable().requestFocus();
		}
	}

	private void search() {
		getPM().executeSearch();
	}
}
