/*
 * Builds the status bar, with the last sync text in the center and the selected tasks text on the
 * right, both bound to StatusbarSectionPm. scaleFonts restyles those two labels and works only
 * after createSection has created them.
 */
package de.velvelor.application.dialog;

import de.velvelor.application.factory.PmFactory;
import de.velvelor.base.dialog.AbstractViewSection;
import de.velvelor.base.dialog.ViewHelper;
import de.velvelor.base.util.XFXUtils;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

public class StatusbarSection extends AbstractViewSection<StatusbarSectionPm>
{
	private static final int STATUSBAR_DEFAULT_FONT_SIZE = 9;
	/**
	 * Width of both side regions. The empty left spacer matches the right label, so the sync text
	 * in the center region stays centered across the bar.
	 */
	private static final int LEFT_RIGHT_WIDTH = 180;
	
	private Label lastSyncLabel;
	private Label selectedTasksLabel;
	
	public StatusbarSection()
	{
		super(PmFactory.instance().getStatusbarSectionPm());
	}
	
	@Override
	public Node createSection()
	{
		lastSyncLabel = new Label();
		lastSyncLabel.setId("lastSyncLabel");
		lastSyncLabel.textProperty().bind(pm.syncStatusProperty());
		
		selectedTasksLabel = new Label();
		selectedTasksLabel.setId("selectedTasksLabel");
		selectedTasksLabel.textProperty().bind(pm.selectedTasksProperty());
		selectedTasksLabel.setAlignment(Pos.CENTER_RIGHT);
		BorderPane.setAlignment(selectedTasksLabel, Pos.CENTER_RIGHT);
		XFXUtils.setFixWidth(selectedTasksLabel, LEFT_RIGHT_WIDTH);
		
		Label spacer = new Label("");
		XFXUtils.setFixWidth(spacer, LEFT_RIGHT_WIDTH);
		
		BorderPane p = new BorderPane();
		p.getStyleClass().add("statusbar");
		p.setCenter(lastSyncLabel);
		p.setRight(selectedTasksLabel);
		p.setLeft(spacer);
		return p;
	}

	public void scaleFonts(String fontFamily, int scale)
	{
		int fontSize = ViewHelper.getScaledFontSize(STATUSBAR_DEFAULT_FONT_SIZE, scale);
		// Sets the label's whole inline style, replacing any earlier one. For family "Serif" and a
		// scaled size of 10, the style is -fx-font-family: "Serif";-fx-font-size: 10pt.
		lastSyncLabel.setStyle("-fx-font-family: \"" + fontFamily + "\";" + "-fx-font-size: " + fontSize + "pt"); //$NON-NLS-2$ //$NON-NLS-3$
		selectedTasksLabel.setStyle("-fx-font-family: \"" + fontFamily + "\";" + "-fx-font-size: " + fontSize + "pt"); //$NON-NLS-2$ //$NON-NLS-3$
	}

}
