/*
 * Shows a modal dialog where the user picks a target list and whether subtasks are included when
 * copying a task. showAndGetResult blocks in showAndWait until the window closes. It then returns
 * whatever result holds at that point. result is filled from pm.getSettings() only by the OK
 * button or by Shortcut+V, so Cancel or any other way of closing leaves it null. The combo box and
 * check box are bound bidirectionally to the presentation model's properties, so getSettings sees
 * the current selections.
 */
package de.velvelor.task.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

public class CopyTaskView extends AbstractStandardView<CopyTaskPm>
{
    /**
     * Null until the user confirms; callers treat null as "not confirmed".
     */
    private CopyTaskPm.CopyTaskSettings result;

    public CopyTaskView(final LocalTask taskToCopy)
    {
        super(new CopyTaskPm(taskToCopy, ServiceFactory.instance().getLocalTaskListService()),
                App.instance().getMainView());

        this.setTitle(Labels.COPYTASKVIEW_TITLE);
        this.setSubTitle(Labels.COPYTASKVIEW_SUBTITLE);
        this.setIconStyleId("task-copy-large");
        this.stage.setWidth(550);
        this.registerKeys();
    }

    public CopyTaskPm.CopyTaskSettings showAndGetResult()
    {
        // Blocks until close() runs; returns null unless a confirming action stored the settings
        // first.
        this.showAndWait();
        return this.result;
    }

    @Override
    protected List<Button> createButtons()
    {
        final Button ok=new XButton(Labels.BUTTON_OK);
        // As the default button, OK also fires on Enter; setCancelButton makes Escape fire Cancel.
        ok.setDefaultButton(true);
        ok.setOnAction(event -> {
            CopyTaskView.this.result=CopyTaskView.this.pm.getSettings();
            close();
        });

        final Button cancel=new XButton(Labels.BUTTON_CANCEL);
        cancel.setCancelButton(true);
        cancel.setOnAction(event -> close());

        return XCollectionUtils.createList(ok, cancel);
    }

    @Override
    protected Node createContent()
    {
        final GridPane content=new GridPane();

        final Label ListNameLabel=new XLabel(Labels.COPYTASKVIEW_TARGET_LIST);
        ListNameLabel.getStyleClass().add("dialog-label");
        content.getChildren().add(ListNameLabel);
        GridPane.setConstraints(ListNameLabel, 0, 0);

        final ComboBox<LocalTaskList> listNameComboBox=new ComboBox<>();
        listNameComboBox.getItems().addAll(this.pm.getTaskListOptions());
        // The converter is built from the same options list the combo box shows.
        listNameComboBox.converterProperty().set(new LocalTaskListToLabelConverter(this.pm.getTaskListOptions()));
        // Because of the bidirectional binding, the combo box starts on the task's current list
        // and every selection writes back to the model.
        listNameComboBox.valueProperty().bindBidirectional(this.pm.taskListProperty());
        listNameComboBox.setMinWidth(230);
        content.getChildren().add(listNameComboBox);
        GridPane.setConstraints(listNameComboBox, 1, 0);

        final CheckBox copySubTasks=new CheckBox();
        copySubTasks.setText(Labels.COPYTASKVIEW_COPY_SUB_TASK.getString());
        copySubTasks.setSelected(this.pm.copySubTasksProperty().get());
        copySubTasks.getStyleClass().add("dialog-widget");
        copySubTasks.selectedProperty().bindBidirectional(this.pm.copySubTasksProperty());
        content.getChildren().add(copySubTasks);
        // The check box spans both columns at row 2, beneath the label and the combo box.
        GridPane.setConstraints(copySubTasks, 0, 2, 2, 1);

        return content;
    }

    private void registerKeys()
    {
        // An event filter on the stage sees key presses before the focused control handles them.
        this.getStage().addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
            if(evt.isShortcutDown())
            {
                // Shortcut+V confirms exactly like the OK button: it snapshots the settings and
                // closes.
                if(KeyCode.V == evt.getCode())
                {
                    CopyTaskView.this.result=CopyTaskView.this.pm.getSettings();
                    close();
                }
            }
        });
    }
}
