/*
 * Dialog over the main view that shows the open source notice with a button. The button opens an
 * HTML list in a separate 845 by 650 view. A single OK button closes the dialog.
 */
package de.velvelor.application.dialog;

import de.velvelor.application.App;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.HtmlView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XText;
import de.velvelor.base.util.XCollectionUtils;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class OpenSourceInfoView extends AbstractStandardView<AbstractDialogPm.VoidPm>
{   
    public OpenSourceInfoView() 
    {
    	// No presentation model is used, so null is passed for the VoidPm type.
    	super(null, App.instance().getMainView());
    	setIconStyleId("about-large");
    	setTitle(Messages.OPENSOURCEINFO_TITLE);
    	// The fixed width of 535 and the disabled resizing keep the text wrapping computed in
    	// createContent consistent with the window.
    	stage.setWidth(535);
    	stage.setResizable(false);
    }

    @Override
    protected List<Button> createButtons() 
    {
        Button ok = new XButton(Labels.BUTTON_OK);
        ok.setDefaultButton(true);
        // Because OK is both the default and the cancel button, Enter and Escape both close the
        // dialog.
        ok.setCancelButton(true);
        ok.setOnAction(event -> close());
        requestFocusOnShow(ok);
        return XCollectionUtils.createList(ok);
    }

    @Override
    protected Node createContent() 
    {
    	VBox vbox = new VBox();
        
    	Text text = new XText(Messages.OPENSOURCEINFO_MESSAGE);
    	// Wraps the text to the stage width minus 28. If the 535 from the constructor is already
    	// set, the wrap width is 507.
    	text.setWrappingWidth(stage.getWidth() - 28d);
    	text.setTextAlignment(TextAlignment.CENTER);
        
        Button open = new XButton(Labels.BUTTON_OPEN);
        open.setOnAction(event -> {
        	new HtmlView(Messages.OPENSOURCEINFO_TITLE2, "opensourcelist.html", 845, 650).show();
        });
        
        vbox.setAlignment(Pos.CENTER);
        vbox.setSpacing(20d);
        vbox.getChildren().addAll(text, open);
        
        return vbox;
    }
}
