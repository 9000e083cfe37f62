/*
 * Checks a second-factor code by passing it to the Google task service and reports any problem
 * through the inherited errors message property.
 */
package de.velvelor.account.dialog;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.error.ErrorUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.google.service.IGoogleTaskService;

import java.io.IOException;

import javafx.beans.property.SimpleObjectProperty;

public class SecondFactorPm extends AbstractDialogPm {

    private final IGoogleTaskService googleTaskService;
    private final SimpleObjectProperty<String> secondFactor = new SimpleObjectProperty<String>();

    public SecondFactorPm(IGoogleTaskService googleTaskService) {
        this.googleTaskService = googleTaskService;
    }

    public SimpleObjectProperty<String> secondFactorProperty() {
        return secondFactor;
    }

    /**
     * Returns true only when the code is non-empty and the service accepts it; an empty code, a
     * rejected code or an IOException each set an error message and return false.
     */
    public boolean validate() {
        String msgs = null;

        if (!XStringUtils.isEmpty(secondFactor.getValue())) {
            try {
                if (googleTaskService.authenticate2ndFactor(secondFactor.getValue())) {
                    return true;
                }
                msgs = errors.append(msgs, Messages.SECONDFACTORPM_VALIDATION_INVALID);
            } catch (IOException e) {
                msgs = errors.append(msgs, Messages.getPrettyIoExceptionMessage(e));
                LOG.warn("Error connecting to Google Server.", e);
            } catch (Error e) {
                errors.messageProperty().setValue(null);
                ErrorUtils.logAndShow(e, Messages.ACCOUNTEDITPM_VALIDATION_GENERAL_ERROR);
                return false;
            }
        } else {
            msgs = errors.append(msgs, Messages.SECONDFACTORPM_VALIDATION_EMPTY);
        }
        errors.messageProperty().setValue(msgs);

        return false;
    }
}
