/*
 * Presentation model for the license entry dialog: it checks the typed license string and stores
 * it only when it passes. The checks run in order (non-empty, parseable by the license service,
 * not expired). Each failure puts one message into the inherited errors property and returns null.
 */
package de.velvelor.license.dialog;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.license.dto.LicenseDto;
import de.velvelor.license.service.ILicenseService;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class LicenseEditPM extends AbstractDialogPm {
    /**
     * The entered string with the license information.
     */
    private final StringProperty license = new SimpleStringProperty();
    private final ILicenseService licenseService;

    public LicenseEditPM(ILicenseService licenseService) {
        assert licenseService != null;

        this.licenseService = licenseService;
    }

    public StringProperty licenseProperty() {
        return license;
    }

    /**
     * Returns the parsed license on success. The service saves the raw string only after every
     * check has passed.
     */
    public LicenseDto saveLicense() {
        String licenseString = license.get();
        if (XStringUtils.isEmpty(licenseString)) {
            errors.set(Messages.LICENSEEDITVIEW_VALIDATION_EMPTY);
            return null;
        }

        // This local variable hides the license property field. From here on, license means the
        // parsed DTO.
        LicenseDto license = licenseService.getLicenseFromString(licenseString);
        if (license == null) {
            errors.set(Messages.LICENSEEDITVIEW_VALIDATION_INVALID);
            return null;
        }
        // A timeToLive of zero or less counts as expired.
        if (license.timeToLive() <= 0) {
            errors.set(Messages.LICENSEEDITVIEW_VALIDATION_EXPIRED);
            return null;
        }

        licenseService.saveLicenseString(licenseString);
        return license;

    }
}
