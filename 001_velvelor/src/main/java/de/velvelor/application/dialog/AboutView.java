/*
 * Builds a fixed-width, non-resizable about dialog owned by the main view, showing the application
 * name and a subtitle in the header and, through the content override, centered version, build
 * date and rights lines, with a single OK button from the button override that closes it.
 */
package de.velvelor.application.dialog;

import de.velvelor.application.App;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.properties.BuildProperties;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XText;
import de.velvelor.base.util.XCollectionUtils;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

public class AboutView extends AbstractStandardView<AbstractDialogPm.VoidPm> {

    public AboutView() {
        // The dialog has no presentation model of its own, so null is passed alongside the main
        // view taken from the application singleton.
        super(null, App.instance().getMainView());

        setTitleAsText(BuildProperties.getAppName());
        setSubTitleAsText("www.product-site.example");
        setIconStyleId("about-large");

        stage.setWidth(390);
        stage.setResizable(false);
    }

    @Override
    protected List<Button> createButtons() {

        Button ok = new XButton(Labels.BUTTON_OK);
        // As both default and cancel button, OK fires on Enter and on Escape, so either key closes
        // the dialog.
        ok.setDefaultButton(true);
        ok.setCancelButton(true);
        ok.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {
                close();
            }
        });
        requestFocusOnShow(ok);

        // The returned list holds only the OK button.
        return XCollectionUtils.createList(ok);
    }

    @Override
    protected Node createContent() {
        XText version = new XText(Labels.ABOUTVIEW_VERSION, BuildProperties.getVersion().getVersionString());
        XText buildDate = new XText(Labels.ABOUTVIEW_BUILD_DATE, BuildProperties.getBuildDate());
        // Only the label-only constructor is used here, so no value is passed for the rights line.
        XText copyright = new XText(Labels.ABOUTVIEW_RIGHTS);

        VBox vbox = new VBox();
        vbox.setAlignment(Pos.CENTER);

        vbox.setSpacing(7);
        vbox.getChildren().addAll(version, buildDate, copyright);
        return vbox;
    }

}
