/*
 * Read-only model for the license information dialog. initializeModel reads the current license
 * from the service and copies names, account and a formatted expiration date into string
 * properties. The properties are handed out only as read-only views. initializeModel runs in the
 * constructor and can be called again to refresh after a new license is entered.
 */
package de.velvelor.license.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.license.dto.LicenseDto;
import de.velvelor.license.service.ILicenseService;

import java.text.DateFormat;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;

public class LicenseViewPM extends AbstractDialogPm {
    /**
     * Kept as writable properties so initializeModel can set them. Callers get only read-only
     * views.
     */
    private final SimpleStringProperty accountName = new SimpleStringProperty();
    private final DateFormat dateFormat;
    private final SimpleStringProperty expirationDate = new SimpleStringProperty();

    private final SimpleStringProperty firstName = new SimpleStringProperty();
    private final SimpleStringProperty lastName = new SimpleStringProperty();
    private final ILicenseService licenseService;

    public LicenseViewPM(ILicenseService licenseService, DateFormat dateFormat) {
        assert licenseService != null;
        assert dateFormat != null;

        this.licenseService = licenseService;
        this.dateFormat = dateFormat;
        initializeModel();
    }

    public ReadOnlyStringProperty accountNameProperty() {
        return accountName;
    }

    public ReadOnlyStringProperty expirationDateProperty() {
        return expirationDate;
    }

    public ReadOnlyStringProperty firstNameProperty() {
        return firstName;
    }

    /**
     * With no license stored it returns early, so every property keeps its previous value (null on
     * first load).
     */
    public void initializeModel() {
        LicenseDto license = licenseService.getLicense();
        if (license == null) {
            return;
        }

        this.firstName.setValue(license.getFirstName());
        this.lastName.setValue(license.getLastName());
        this.accountName.setValue(license.getAccountName());

        // A missing expiration date is shown as the localized "unlimited" label rather than
        // formatted.
        if (license.getExpirationDate() != null) {
            this.expirationDate.setValue(dateFormat.format(license.getExpirationDate()));
        } else {
            this.expirationDate.setValue(Labels.LICENSEVIEW_EXPIRE_DATE_UNLIMITED.getString());
        }
    }

    public ReadOnlyStringProperty lastNameProperty() {
        return lastName;
    }
}
