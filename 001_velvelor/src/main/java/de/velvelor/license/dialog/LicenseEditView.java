/*
 * Modal dialog in which the user types a license key. The text field is bound both ways to the
 * presentation model. OK asks the model to check and save the key, and stores the result for
 * showAndGetResult to return after the dialog closes. Cancel clears the result. The left-side
 * buttons open the trial and full license web pages, and show an info dialog with the site address
 * when no browser can be opened.
 */
package de.velvelor.license.dialog;

import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.util.XDesktopUtils;
import de.velvelor.license.dto.LicenseDto;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class LicenseEditView extends AbstractStandardView<LicenseEditPM> {
    private static final String REQUEST_TRAIL_LICENSE_URL = "http://www.product-site.example/index.php?page=/trail_license";
    /**
     * Public so that LicenseExpiresSoonView can open the same page.
     */
    public static final String REQUEST_FULL_LICENSE_URL = "http://www.product-site.example/index.php?page=/full_license";
    /**
     * Set when a license string was entered and if it is valid and not expired. Otherwise null.
     */
    private LicenseDto license;
    private TextField licenseField;

    /**
     * Both constructors build their own model from the shared license service and then call init.
     */
    public LicenseEditView() {
        super(new LicenseEditPM(ServiceFactory.instance().getLicenseService()));
        init();
    }

    public LicenseEditView(AbstractView<?> owner) {
        super(new LicenseEditPM(ServiceFactory.instance().getLicenseService()), owner);
        init();
    }

    /**
     * Blocks until the dialog closes. Returns null unless OK succeeded, because only okAction
     * stores a non-null license.
     */
    public LicenseDto showAndGetResult() {
        showAndWait();
        return license;
    }

    @Override
    protected List<Button> createButtons() {
        Button ok = new XButton(Labels.BUTTON_OK);
        // Being the default button, OK fires on Enter.
        ok.defaultButtonProperty().setValue(true);
        ok.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                okAction();
            }
        });

        Button cancel = new XButton(Labels.BUTTON_CANCEL);
        cancel.cancelButtonProperty().setValue(true);
        cancel.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Clears any earlier result so a cancel always returns null.
                license = null;
                close();
            }
        });

        return Arrays.asList(ok, cancel);
    }

    @Override
    protected Node createContent() {
        GridPane content = new GridPane();

        Label licenseLabel = new XLabel(Labels.LICENSEEDITVIEW_LICENSE);
        licenseLabel.getStyleClass().add("dialog-label");
        content.add(licenseLabel, 0, 1);

        licenseField = new TextField();
        // The two-way binding puts typed text into the model property that saveLicense reads.
        licenseField.textProperty().bindBidirectional(pm.licenseProperty());
        licenseField.getStyleClass().add("dialog-widget");
        requestFocusOnShow(licenseField);
        content.add(licenseField, 1, 1);
        GridPane.setHgrow(licenseField, Priority.ALWAYS);

        return content;
    }

    @Override
    protected List<Button> createLeftButtons() {
        Button trial = new XButton(Labels.LICENSEEDITVIEW_GET_TRIAL_LICENSE);
        trial.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // When browse reports failure, an info dialog shows the site address instead.
                if (!XDesktopUtils.browse(URI.create(REQUEST_TRAIL_LICENSE_URL))) {
                    OptionPaneView o = new OptionPaneView(OptionPaneView.OptionType.INFO, LicenseEditView.this);
                    o.setTitle(Messages.GET_TRIAL_LICENSE_TITLE);
                    o.setMessage(Messages.GET_TRIAL_LICENSE_MESSAGE, "http://www.product-site.example");
                    o.setShowCancelButton(false);
                    o.showAndWait();
                }
            }
        });

        Button full = new XButton(Labels.LICENSEEDITVIEW_GET_FULL_LIVENSE);
        full.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                if (!XDesktopUtils.browse(URI.create(REQUEST_FULL_LICENSE_URL))) {
                    OptionPaneView o = new OptionPaneView(OptionPaneView.OptionType.INFO, LicenseEditView.this);
                    o.setTitle(Messages.GET_FULL_LICENSE_TITLE);
                    o.setMessage(Messages.GET_FULL_LICENSE_MESSAGE, "http://www.product-site.example");
                    o.setShowCancelButton(false);
                    o.showAndWait();
                }
            }
        });

        return Arrays.asList(trial, full);
    }

    private void init() {
        setTitle(Labels.LICENSEEDITVIEW_TITLE);
        setSubTitle(Labels.LICENSEEDITVIEW_SUBTITLE);
        setIconStyleId("license-edit-large");

        // Applied after the title and icon are set. Overrides the stage's default width.
        stage.setWidth(750);
    }

    /**
     * On failure the model has already set an error message. Focus goes back to the field and the
     * dialog stays open for another try.
     */
    private void okAction() {
        LicenseDto newLicense = pm.saveLicense();
        if (newLicense != null) {
            this.license = newLicense;
            close();
            return;
        }

        licenseField.requestFocus();
    }
}
