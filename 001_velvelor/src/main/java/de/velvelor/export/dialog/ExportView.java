/*
 * Builds the export dialog window on top of ExportPm: three tabs hold a swap selection of task
 * lists, a swap selection of export columns, and a grid of CSV settings. Each control is bound to
 * a presentation model property, so user edits go straight into the model and the model's
 * preference-loaded values appear when the dialog opens. The export button runs validate, asks for
 * a target file, and closes the window only when ExportPm.export reports success; cancel closes
 * without exporting.
 */
package de.velvelor.export.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.control.SwapSelect;
import de.velvelor.base.dialog.control.WidgetLabel;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.converter.EnumToLabelConverter;
import de.velvelor.base.enums.IEnumWithSortOrder;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.export.enums.CompletedFilterEnum;
import de.velvelor.export.enums.ExportColumnEnum;
import de.velvelor.export.enums.LineBreakExportEnum;
import de.velvelor.export.enums.ListNameExportStrategyEnum;
import de.velvelor.tasklist.dialog.TaskListNameListCell;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

public class ExportView extends AbstractStandardView<ExportPm> {

    /** Fixed width of the combo boxes in the settings tab. */
    private static final int COMBOBOX_WIDTH = 400;

    /**
     * The presentation model gets the active account id and the export, task list and preference
     * services from the App and ServiceFactory singletons; the main view is passed as the second
     * argument.
     */
    public ExportView() {
        super(new ExportPm(App.instance().getActiveAccountHolder().getActiveAccountId(), ServiceFactory.instance()
            .getExportService(), ServiceFactory.instance().getLocalTaskListService(), ServiceFactory.instance()
                .getPreferenceService()), App.instance().getMainView());

        setTitle(Labels.EXPORTVIEW_TITILE);
        setSubTitle(Labels.EXPORTVIEW_SUBTITILE);
        setIconStyleId("task-export-large");
        // The window size is fixed here, after the base class has created the stage.
        getStage().setWidth(900.0);
        getStage().setHeight(660.0);
    }

    @Override
    protected List<Button> createButtons() {
        final Button ok = new XButton(Labels.EXPORTVIEW_BUTTON_EXPORT);
        // As the default button, the export button is triggered by Enter.
        ok.defaultButtonProperty().setValue(true);
        ok.setOnAction((@SuppressWarnings("unused") final ActionEvent event) -> {
            // Validation runs before the file chooser opens, so the user is never asked for a file
            // while settings are incomplete. It also guarantees that export finds non-empty
            // separator and quote strings.
            if (!pm.validate()) {
                return;
            }
            final FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Export File");
            fileChooser.setInitialFileName("task_export");
            fileChooser.getExtensionFilters().add(new ExtensionFilter("csv", "*.csv"));
            // showSaveDialog returns null when the user cancels the chooser; nothing happens then
            // and the dialog stays open.
            final File file = fileChooser.showSaveDialog(stage);
            if (file != null) {
                // The window closes only on success. After a failed export it stays open and shows
                // the error message the model has set.
                if (pm.export(file)) {
                    close();
                }
            }
        });

        final Button cancel = new XButton(Labels.BUTTON_CANCEL);
        // As the cancel button, this button is triggered by Escape.
        cancel.cancelButtonProperty().setValue(true);
        cancel.setOnAction((@SuppressWarnings("unused") final ActionEvent event) -> {
            ExportView.this.close();
        });
        return Arrays.asList(ok, cancel);
    }

    /**
     * The tabs are built settings first but added in the order lists, columns, settings, so the
     * task list tab comes first. None of the tabs can be closed.
     */
    @Override
    protected Node createContent() {

        final Tab settings = new Tab();
        settings.setText(Labels.EXPORTVIEW_TAB_SETTINGS.getString());
        settings.setClosable(false);
        settings.setContent(createSettingsTab());
        
        final Tab listTab = new Tab();
        listTab.setText(Labels.EXPORTVIEW_TAB_LISTS.getString());
        listTab.setClosable(false);
        listTab.setContent(createListTab());
        
        final Tab columnTab = new Tab();
        columnTab.setText(Labels.EXPORTVIEW_TAB_COLUMNS.getString());
        columnTab.setClosable(false);
        columnTab.setContent(createColumnTab());
        
        final TabPane tabPane = new TabPane();
        tabPane.getTabs().addAll(listTab, columnTab, settings);
        return tabPane;
    }

    private Node createColumnTab() {

        // A single converter is shared by every cell the swap selection creates, so enum values
        // are shown by their labels rather than their constant names.
        final EnumToLabelConverter<ExportColumnEnum> converter = new EnumToLabelConverter<>(ExportColumnEnum
            .values());

        final SwapSelect<ExportColumnEnum> columnsSwapSelect = new SwapSelect<ExportColumnEnum>(pm
            .getColumnsSwapSelectPm()) {

            @Override
            protected ListCell<ExportColumnEnum> createListCell() {
                // The instance initializer of the anonymous TextFieldListCell attaches the shared
                // converter to each new cell.
                return new TextFieldListCell<ExportColumnEnum>() {
                    {
                        setConverter(converter);
                    }
                };
            }
        };
        columnsSwapSelect.getStyleClass().add("dialog-widget");
        GridPane.setHgrow(columnsSwapSelect, Priority.ALWAYS);
        GridPane.setVgrow(columnsSwapSelect, Priority.ALWAYS);
        final BorderPane panel = new BorderPane();
        panel.setCenter(columnsSwapSelect);
        panel.getStyleClass().add("dialog-content-panel");
        return panel;
    }

    private Node createListTab() {

        // createListCell is overridden so task lists are rendered by TaskListNameListCell.
        final SwapSelect<LocalTaskList> listsSwapSelect = new SwapSelect<LocalTaskList>(pm
            .getListsSwapSelectPm()) {

            @Override
            protected ListCell<LocalTaskList> createListCell() {
                return new TaskListNameListCell(null, null);
            }
        };
        listsSwapSelect.getStyleClass().add("dialog-widget");

        GridPane.setHgrow(listsSwapSelect, Priority.ALWAYS);
        GridPane.setVgrow(listsSwapSelect, Priority.ALWAYS);
        final BorderPane panel = new BorderPane();
        panel.setCenter(listsSwapSelect);
        panel.getStyleClass().add("dialog-content-panel");
        return panel;
    }

    /**
     * Lays out a two-column grid with labels in column 0 and controls in column 1. rowIdx is
     * incremented before each label is placed, so the rows run from 1 (separator) to 5 (line
     * breaks) and row 0 stays empty.
     */
    private Node createSettingsTab() {
        final GridPane content = new GridPane();
        content.getStyleClass().add("dialog-content-panel");
        int rowIdx = 0;

        // Separator
        final Label separatorLabel = new WidgetLabel(Labels.EXPORTVIEW_SEPARATOR);
        separatorLabel.getStyleClass().add("dialog-label");
        content.getChildren().add(separatorLabel);
        rowIdx++;
        GridPane.setConstraints(separatorLabel, 0, rowIdx);

        final TextField separator = new TextField();
        // With a bidirectional binding, the field shows the separator loaded from the preferences
        // and every keystroke updates the model.
        separator.textProperty().bindBidirectional(pm.seperatorProperty());
        separator.setMaxWidth(25.0);
        // The length limit of 1 matches the model, which only ever reads the first character of
        // the separator.
        XFXUtils.setMaxLenght(separator, 1);
        content.getChildren().add(separator);
        GridPane.setConstraints(separator, 1, rowIdx);

        // Quote
        final Label quoteLabel = new WidgetLabel(Labels.EXPORTVIEW_QUOTE);
        quoteLabel.getStyleClass().add("dialog-label");
        content.getChildren().add(quoteLabel);
        rowIdx++;
        GridPane.setConstraints(quoteLabel, 0, rowIdx);

        // Despite its name, this field edits the quote character, not the separator.
        final TextField delimiter = new TextField();
        delimiter.textProperty().bindBidirectional(pm.quoteProperty());
        delimiter.setMaxWidth(25.0);
        XFXUtils.setMaxLenght(delimiter, 1);
        content.getChildren().add(delimiter);
        GridPane.setConstraints(delimiter, 1, rowIdx);

        // Completed Filter
        final Label completedLabel = new WidgetLabel(Labels.EXPORTVIEW_COMPLETED_FILTER);
        completedLabel.getStyleClass().add("dialog-label");
        content.getChildren().add(completedLabel);
        rowIdx++;
        GridPane.setConstraints(completedLabel, 0, rowIdx);

        final ComboBox<CompletedFilterEnum> completed = new ComboBox<>();
        // The completed filter options appear in enum declaration order.
        completed.getItems().addAll(CompletedFilterEnum.values());
        completed.setConverter(new EnumToLabelConverter<>(CompletedFilterEnum.values()));
        completed.valueProperty().bindBidirectional(pm.completedFilterProperty());
        completed.getStyleClass().add("dialog-widget");
        content.getChildren().add(completed);
        // Unlike the other combo boxes, this one spans two grid columns.
        GridPane.setConstraints(completed, 1, rowIdx, 2, 1);
        XFXUtils.setFixWidth(completed, COMBOBOX_WIDTH);
        
        // List Names
        final Label listNamesLabel = new WidgetLabel(Labels.EXPORTVIEW_LIST_NAMES);
        listNamesLabel.getStyleClass().add("dialog-label");
        content.getChildren().add(listNamesLabel);
        rowIdx++;
        GridPane.setConstraints(listNamesLabel, 0, rowIdx);

        final ComboBox<ListNameExportStrategyEnum> listNames = new ComboBox<>();
        // These options are sorted through IEnumWithSortOrder.sort instead of keeping declaration
        // order; the converter is still built from the unsorted values.
        listNames.getItems().addAll(IEnumWithSortOrder.sort(ListNameExportStrategyEnum.values()));
        listNames.setConverter(new EnumToLabelConverter<>(ListNameExportStrategyEnum.values()));
        listNames.valueProperty().bindBidirectional(pm.listNameExportStrategyProperty());
        listNames.getStyleClass().add("dialog-widget");
        content.getChildren().add(listNames);
        GridPane.setConstraints(listNames, 1, rowIdx);
        XFXUtils.setFixWidth(listNames, COMBOBOX_WIDTH);
        
        // Line Breaks
        final Label lineBreaksLabel = new WidgetLabel(Labels.EXPORTVIEW_LINE_BREAKS);
        lineBreaksLabel.getStyleClass().add("dialog-label");
        content.getChildren().add(lineBreaksLabel);
        rowIdx++;
        GridPane.setConstraints(lineBreaksLabel, 0, rowIdx);

        final ComboBox<LineBreakExportEnum> lineBreaks = new ComboBox<>();
        lineBreaks.getItems().addAll(LineBreakExportEnum.values());
        lineBreaks.setConverter(new EnumToLabelConverter<>(LineBreakExportEnum.values()));
        lineBreaks.valueProperty().bindBidirectional(pm.lineBreakReplacingProperty());
        lineBreaks.getStyleClass().add("dialog-widget");
        content.getChildren().add(lineBreaks);
        GridPane.setConstraints(lineBreaks, 1, rowIdx);
        XFXUtils.setFixWidth(lineBreaks, COMBOBOX_WIDTH);

        return content;
    }
}
