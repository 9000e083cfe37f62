/*
 * Backs the CSV export dialog: the constructor seeds the separator, quote, completed filter, list
 * name strategy, line break handling and column choice from the stored ExportPref, and offers the
 * account's task lists with none selected. The view binds its controls to these properties and two
 * swap selections. validate must pass before export, because export reads the first character of
 * the separator and quote strings. export hands copies of the selections and a CsvExportSettings
 * to the export service and saves the dialog state as the new ExportPref only when the export
 * succeeds.
 */
package de.velvelor.export.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.control.SwapSelectPm;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.export.enums.CompletedFilterEnum;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.enums.LineBreakExportEnum;
import de.velvelor.export.enums.ListNameExportStrategyEnum;
import de.velvelor.export.service.IExportService;
import de.velvelor.export.service.IExportService.CsvExportSettings;
import de.velvelor.preference.entity.ExportPref;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ExportPm extends AbstractDialogPm {
    
    private final IExportService exportService;
    
    /**
     * Starts with every offered list unselected (see the constructor), so validate fails until the
     * user picks at least one list.
     */
    private final SwapSelectPm<LocalTaskList> taskListSwapSelectPm;
    
    private final StringProperty seperator = new SimpleStringProperty();
    
    private final IPreferenceService preferenceService;

    private final StringProperty quote = new SimpleStringProperty();

    /**
     * Offers every ExportColumnEnum value and preselects the columns stored in the preferences.
     */
    private final SwapSelectPm<ExportColumnEnum> columnsSwapSelectPm;
    
    private final ObjectProperty<CompletedFilterEnum> completedFilter = new SimpleObjectProperty<>();
    
    private final ObjectProperty<ListNameExportStrategyEnum> listNameExportStrategy = new SimpleObjectProperty<>();

    private final ObjectProperty<LineBreakExportEnum> lineBreakReplacing = new SimpleObjectProperty<>();

    public ExportPm(final Long accountId, final IExportService exportService,
            final ILocalTaskListService localTaskListService, final IPreferenceService preferenceService) {
        super();
        assert accountId != null;
        assert localTaskListService != null;
        assert preferenceService != null;
        this.exportService = exportService;
        this.preferenceService = preferenceService;
        // The stored preferences provide the initial value of every bound setting, so the dialog
        // reopens with the choices of the last successful export.
        final ExportPref pref = preferenceService.getPreferenes(ExportPref.class);
        completedFilter.setValue(pref.getCompletedFilter());
        lineBreakReplacing.setValue(pref.getLineBreakReplacing());
        listNameExportStrategy.setValue(pref.getListNameExportStrategy());
        quote.setValue(pref.getQuote());
        seperator.setValue(pref.getSeparator());
        columnsSwapSelectPm = new SwapSelectPm<>(XCollectionUtils.createList(ExportColumnEnum.values()), pref
            .getColumns());
        
        // The query types come from the task list preference with ALL dropped and SEARCH and
        // GENERAL added; for example, a stored set {ALL, X} queries {X, SEARCH, GENERAL}.
        final Set<TaskListType> types = preferenceService.getPreferenes(TaskListPref.class).getSelectedTaskListTypes();
        types.remove(TaskListType.ALL);
        types.add(TaskListType.SEARCH);
        types.add(TaskListType.GENERAL);
        final List<LocalTaskList> all = localTaskListService.getListsByAccount(accountId, Boolean.FALSE, types
            .toArray(new TaskListType[0]));
        // An empty selection list means no task list is preselected.
        taskListSwapSelectPm = new SwapSelectPm<>(all, new ArrayList<>());
    }

    public ObjectProperty<CompletedFilterEnum> completedFilterProperty() {
        return completedFilter;
    }

    /**
     * Requires a prior successful validate: charAt(0) on an empty separator or quote string throws
     * StringIndexOutOfBoundsException. Only the first character of each string is used.
     */
    public boolean export(final File file) {
        assert file != null;
        final CsvExportSettings settings = new CsvExportSettings();
        settings.quote = quote.get().charAt(0);
        settings.separator = seperator.get().charAt(0);
        settings.completedFilter = completedFilter.get();
        settings.lineBreakReplacing = lineBreakReplacing.get();
        settings.listNameExportStrategy = listNameExportStrategy.get();
        // The preference object is built from the current dialog state but stored only after the
        // export call returns, so a failed export leaves the stored preferences unchanged.
        final ExportPref pref = new ExportPref();
        pref.setColumns(columnsSwapSelectPm.getSelectedItems());
        pref.setCompletedFilter(completedFilter.get());
        pref.setLineBreakReplacing(lineBreakReplacing.get());
        pref.setListNameExportStrategy(listNameExportStrategy.get());
        pref.setQuote(quote.get());
        pref.setSeparator(seperator.get());
        try {
            // The service receives copies of both selections, not the live lists held by the swap
            // selections.
            exportService.export(file, taskListSwapSelectPm.getSelectedItemsAsCopy(), columnsSwapSelectPm
                .getSelectedItemsAsCopy(), settings);
            preferenceService.savePreferences(pref);
            return true;
        } catch (final IOException e) {
            // An IOException becomes an error message with the file's absolute path and the
            // exception text, and false tells the caller not to close the dialog.
            errors.set(Messages.EXPORT_ERROR_IO, file.getAbsolutePath(), e.getMessage());
            return false;
        }

    }

    public SwapSelectPm<ExportColumnEnum> getColumnsSwapSelectPm() {
        return columnsSwapSelectPm;
    }

    public SwapSelectPm<LocalTaskList> getListsSwapSelectPm() {
        return taskListSwapSelectPm;
    }

    public ObjectProperty<LineBreakExportEnum> lineBreakReplacingProperty() {
        return lineBreakReplacing;
    }

    public ObjectProperty<ListNameExportStrategyEnum> listNameExportStrategyProperty() {
        return listNameExportStrategy;
    }

    public StringProperty quoteProperty() {
        return quote;
    }

    public StringProperty seperatorProperty() {
        return seperator;
    }

    /**
     * Checks every rule instead of stopping at the first failure, appending one message per failed
     * rule. For example, no selected lists plus an empty quote gives two messages. The result is
     * true only when nothing was appended.
     */
    public boolean validate() {
        String msgs = null;
        if (XCollectionUtils.isEmpty(taskListSwapSelectPm.getSelectedItems())) {
            msgs = errors.append(msgs, Messages.EXPORT_VALIDATION_TASKLISTS_EMPTY);
        }
        if (XCollectionUtils.isEmpty(columnsSwapSelectPm.getSelectedItems())) {
            msgs = errors.append(msgs, Messages.EXPORT_VALIDATION_COLUMNS_EMPTY);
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
}
