/*
 * Warning dialog, owned by the main window, telling the user the license will soon expire. The
 * remaining ttl value is put into the message. There is no cancel button. An extra left-side
 * button opens the full license page, and if no browser can be opened an info dialog shows the
 * site address.
 */
package de.velvelor.license.dialog;

import de.velvelor.application.App;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XDesktopUtils;

import java.net.URI;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

public class LicenseExpiresSoonView extends OptionPaneView {
    public LicenseExpiresSoonView(long ttl) {
        super(OptionType.WARNING, App.instance().getMainView());

        setTitle(Messages.LICENSE_EXPIRES_SOON_TITLE);
        setMessage(Messages.LICENSE_EXPIRES_SOON_MESSAGE, ttl);
        // Only the standard confirm button remains besides the license button.
        setShowCancelButton(false);
    }

    @Override
    protected List<Button> createLeftButtons() {
        Button full = new XButton(Messages.LICENSE_EXPIRES_SOON_BUTTON_GET_LICENSE);
        full.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Reuses the full license address from LicenseEditView so both dialogs open the
                // same page.
                if (!XDesktopUtils.browse(URI.create(LicenseEditView.REQUEST_FULL_LICENSE_URL))) {
                    OptionPaneView o = new OptionPaneView(OptionType.INFO, LicenseExpiresSoonView.this);
                    o.setTitle(Messages.GET_FULL_LICENSE_TITLE);
                    o.setMessage(Messages.GET_FULL_LICENSE_MESSAGE, "http://www.product-site.example");
                    o.setShowCancelButton(false);
                    o.showAndWait();
                }
            }
        });

        return XCollectionUtils.createList(full);
    }
}
