/*
 * Backs the CSV import dialog: the constructor seeds the separator, quote, list suffix and line
 * break handling from the stored ImportPref, while the file path and import mode start unset.
 * validate must pass before _import, which builds CsvImportSettings from the first characters of
 * the separator and quote and calls one of four import service methods chosen by the mode. A
 * successful import records the task count as an info message and stores the current settings as
 * the new ImportPref. An ImportException becomes an error message instead. An ImportNotification
 * is fired after every attempt.
 */
package de.velvelor.export.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.error.Emergency;
import de.velvelor.base.notification.INotification;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.export.enums.LineBreakImportEnum;
import de.velvelor.export.service.IImportService;
import de.velvelor.export.service.IImportService.CsvImportSettings;
import de.velvelor.export.service.IImportService.ImportException;
import de.velvelor.preference.entity.ImportPref;
import de.velvelor.preference.service.IPreferenceService;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ImportPm extends AbstractDialogPm {

    /** The import file. */
    private final StringProperty file = new SimpleStringProperty();
    
    /** The import service. */
    private final IImportService importService;

    /** The account id. */
    private final Long accountId;

    /** The import mode. */
    private final ObjectProperty<ImportModeEnum> mode = new SimpleObjectProperty<>();
    
    /** The preference service. */
    private final IPreferenceService preferenceService;

    /** The notification manager. */
    private final INotificationManager notificationManager;

    /** The separator. */
    private final StringProperty seperator = new SimpleStringProperty();
    
    /** The quote. */
    private final StringProperty quote = new SimpleStringProperty();

    /** The imported list suffix. */
    private final StringProperty suffix = new SimpleStringProperty();

    /** Strategy for inserting line breaks. */
    private final ObjectProperty<LineBreakImportEnum> lineBreakInserts = new SimpleObjectProperty<>();

    /**
     * Only lineBreakInserts, quote, separator and suffix are restored from the preferences; file
     * and mode stay null until the view sets them.
     */
    public ImportPm(final Long accountId, final IImportService importService,
            final INotificationManager notificationManager, final IPreferenceService preferenceService) {
        super();
        assert accountId != null;
        assert importService != null;
        assert notificationManager != null;
        assert preferenceService != null;
        this.accountId = accountId;
        this.importService = importService;
        this.notificationManager = notificationManager;
        this.preferenceService = preferenceService;
        final ImportPref pref = preferenceService.getPreferenes(ImportPref.class);
        lineBreakInserts.set(pref.getLineBreakInserts());
        quote.set(pref.getQuote());
        seperator.set(pref.getSeparator());
        suffix.set(pref.getSuffix());
    }

    /**
     * Requires a prior successful validate, because charAt(0) throws on an empty separator or
     * quote string. Returns true when no error message was recorded.
     */
    public boolean _import() {
        clearMessages();
        final CsvImportSettings settings = new CsvImportSettings();
        settings.quote = quote.get().charAt(0);
        settings.separator = seperator.get().charAt(0);
        settings.lineBreakInserts = lineBreakInserts.get();
        // The preference object is built first but stored only after the service call returns
        // without an exception, so a failed import keeps the old preferences.
        final ImportPref pref = new ImportPref();
        pref.setLineBreakInserts(lineBreakInserts.get());
        pref.setQuote(quote.get());
        pref.setSeparator(seperator.get());
        // The suffix is saved even though only CREATE_NEW_LISTS passes it to the service.
        pref.setSuffix(suffix.get());

        final File importFile = new File(file.get());
        long numImportedTasks = 0;
        try {
            // The mode decides which service method runs; each returns the number of imported
            // tasks, which stays 0 when no branch assigns it.
            switch (mode.get()) {
                case CREATE_NEW_LISTS:
                    numImportedTasks = importService.createNewLists(importFile, accountId, suffix.get(), settings);
                    break;
                case REPLACE_ACCOUNT_CONTENT:
                    numImportedTasks = importService.replaceAccountContent(importFile, accountId, settings);
                    break;
                case REPLACE_LIST_CONTENT:
                    numImportedTasks = importService.replaceListContent(importFile, accountId, settings);
                    break;
                case UPDATE_EXISTING:
                    numImportedTasks = importService.updateExistingTasks(importFile, accountId, settings);
                    break;
                default:
                    Emergency.unexpectedValueInSwitch(mode.get());
            }
            // The info message carries the task count from the service call.
            infos.set(Messages.IMPORT_SUCCESSFUL, numImportedTasks);
            preferenceService.savePreferences(pref);
        } catch (final ImportException e) {
            // The exception carries its own message resource and arguments, so the exact error
            // text comes from the service.
            errors.set(e.getResource(), e.getResourceArgs());
        } finally {
            // The notification fires whether the import succeeded or threw an ImportException, so
            // listeners are told after every attempt.
            notificationManager.fireNotification(new ImportNotification());
        }
        return errors.isEmpty();
    }

    public StringProperty fileProperty() {
        return file;
    }

    public ObjectProperty<LineBreakImportEnum> lineBreakInsertsProperty() {
        return lineBreakInserts;
    }

    public ObjectProperty<ImportModeEnum> modeProperty() {
        return mode;
    }

    public StringProperty quoteProperty() {
        return quote;
    }

    public StringProperty seperatorProperty() {
        return seperator;
    }

    public StringProperty suffixProperty() {
        return suffix;
    }

    /**
     * Clears old messages, then collects every failed check into one message string. A null path
     * reports a required field; a path that does not exist reports that missing file by its
     * absolute path. The separator and quote checks reuse the export view's labels.
     */
    public boolean validate() {
        clearMessages();
        String msgs = null;
        if (file.get() == null) {
            msgs = errors.append(msgs, Messages.VALIDATION_REQUIRED_FIELD, Labels.IMPORTVIEW_FILE.getString());
        } else {
            final File importFile = new File(file.get());
            if (!importFile.exists()) {
                msgs = errors.append(msgs, Messages.VALIDATION_FILE_DOEST_EXIST, importFile.getAbsolutePath());
            }
        }
        if (XStringUtils.isEmpty(seperator.get())) {
            msgs = errors.append(msgs, Messages.VALIDATION_REQUIRED_FIELD, Labels.EXPORTVIEW_SEPARATOR.getString());
        }
        if (XStringUtils.isEmpty(quote.get())) {
            msgs = errors.append(msgs, Messages.VALIDATION_REQUIRED_FIELD, Labels.EXPORTVIEW_QUOTE.getString());
        }
        errors.messageProperty().setValue(msgs);
        return XStringUtils.isEmpty(msgs);
    }

    /**
     * Selects which import service method _import calls.
     */
    public enum ImportModeEnum {

        /** Create new lists and insert tasks. */
        CREATE_NEW_LISTS,

        /** Replace all. */
        REPLACE_ACCOUNT_CONTENT,

        /** Drop list content */
        REPLACE_LIST_CONTENT,

        /** Update Mode. Existing lists and tasks will be updated */
        UPDATE_EXISTING
    }

    /**
     * Has no members: the type alone is the signal fired after each import attempt.
     */
    public static class ImportNotification implements INotification {
    }
}
