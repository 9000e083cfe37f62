/*
 * Dialog for creating or editing a task list, driven by an EditTaskListPM that owns the entity.
 * The content grid has three rows: name (a text field, or a fixed label when the name is not
 * editable), type (a combo box only in create mode, otherwise a label) and a scrollable grid of
 * icon buttons. Name and type controls are bound through XBindings to the entity's properties, and
 * icon clicks write the icon name straight into the entity. OK closes the dialog and passes the
 * PM's entity to the callback, while Cancel only closes it.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.ImageButton;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.dialog.converter.EnumToLabelConverter;
import de.velvelor.base.util.XBindings;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.TilePane;

public class EditTaskListView extends AbstractStandardView<EditTaskListPM> {

   /**
    * Receives the edited entity after OK; the view itself does not persist anything.
    */
   public interface UpdateTaskListCallback {

      void updateTaskList(LocalTaskList localTaskList);
   }

   /**
    * Asserted non-null in the constructor and called only from the OK handler.
    */
   private UpdateTaskListCallback callback;
   /**
    * Maps each icon name to its button, filled while the buttons are built, so a click can
    * unselect the button of the previously chosen icon.
    */
   private final Map<String, ImageButton> nameToButtonMap = new HashMap<>();

   public EditTaskListView(final AbstractView<?> owner, final UpdateTaskListCallback callback) {
      // Passing no list makes the PM create a new LocalTaskList and selects the "new" titles and
      // icon.
      this(null, owner, callback);
   }

   public EditTaskListView(final LocalTaskList  tasklist, final AbstractView<?> owner, final UpdateTaskListCallback callback) {
      super(new EditTaskListPM(tasklist), owner);
      assert callback != null;
      this.callback = callback;

      // The titles depend on whether a list was passed, while the OK label and the type control
      // depend on whether the entity has an id.
      if (tasklist == null) {
         setTitle(Labels.EDITTASKLISTVIEW_TITLE_NEW);
         setSubTitle(Labels.EDITTASKLISTVIEW_SUB_TITLE_NEW);
         setIconStyleId("list-new-large");
      } else {
         setTitle(Labels.EDITTASKLISTVIEW_TITLE_EDIT);
         setSubTitle(Labels.EDITTASKLISTVIEW_SUB_TITLE_EDIT);
         setIconStyleId("list-edit-large");
      }
      stage.setWidth(640);
      stage.setHeight(450);
   }

   @Override
   protected List<Button> createButtons() {
      // The label is Create when the entity has no id and Save otherwise; as the default button it
      // also fires on Enter.
      final Button ok = new XButton(pm.getLocalTaskList().getId() == null ? Labels.BUTTON_CREATE : Labels.BUTTON_SAVE);
      ok.defaultButtonProperty().setValue(true);
      ok.setOnAction(new EventHandler<ActionEvent>() {

         @Override
         public void handle(final ActionEvent e) {
            // The dialog closes first, then the callback receives the same entity instance the
            // controls were bound to.
            EditTaskListView.this.close();
            callback.updateTaskList(pm.getLocalTaskList());
         }
      });
      final Button cancel = new XButton(Labels.BUTTON_CANCEL);
      // As the cancel button it also fires on Escape, and it never invokes the callback.
      cancel.cancelButtonProperty().setValue(true);
      cancel.setOnAction(new EventHandler<ActionEvent>() {

         @Override
         public void handle(final ActionEvent e) {
            EditTaskListView.this.close();
         }
      });

      return Arrays.asList(ok, cancel);
   }

   @Override
   protected Node createContent() {
      final GridPane content = new GridPane();

      // Name
      final Label nameLabel = new XLabel(Labels.EDITTASKLISTVIEW_NAME);
      nameLabel.getStyleClass().add("dialog-label");
      content.getChildren().add(nameLabel);
      GridPane.setConstraints(nameLabel, 0, 0);

      // Whether the name can be edited comes from the entity; the read-only label shows the name
      // at build time and is not bound.
      Node name = null;
      if (pm.getLocalTaskList().isNameEditable()) {
         name = new TextField();
         requestFocusOnShow(name);
         name.getStyleClass().add("dialog-widget");
         XBindings.bindUnidirectional((TextField) name, pm.getLocalTaskList(), "name");
      } else {
         name = new Label(pm.getLocalTaskList().getName());
      }
      content.getChildren().add(name);
      GridPane.setConstraints(name, 1, 0);
      GridPane.setHgrow(name, Priority.ALWAYS);

      // Type
      final Label typeLabel = new XLabel(Labels.EDITTASKLISTVIEW_TYPE);
      typeLabel.getStyleClass().add("dialog-label");
      content.getChildren().add(typeLabel);
      GridPane.setConstraints(typeLabel, 0, 1);

      Node type = null;
      // The type can only be chosen on creation, with GENERAL and SEARCH offered; the converter
      // gets all enum values so it can label any of them. Existing lists show the fixed text from
      // getTypeLabel.
      if (pm.isCreateMode()) {
         final ComboBox<LocalTaskList.TaskListType> typeComboBox = new ComboBox<>();
         typeComboBox.getItems().add(LocalTaskList.TaskListType.GENERAL);
         typeComboBox.getItems().add(LocalTaskList.TaskListType.SEARCH);

         typeComboBox.converterProperty().set(new EnumToLabelConverter<>(LocalTaskList.TaskListType.values()));

         XBindings.bindUnidirectional(typeComboBox.valueProperty(), pm.getLocalTaskList(), "type");
         typeComboBox.setMinWidth(150);
         type = typeComboBox;
      } else {
         type = new Label(pm.getTypeLabel());
      }
      type.getStyleClass().add("dialog-widget");
      content.getChildren().add(type);
      GridPane.setConstraints(type, 1, 1);

      // Icon
      final Label iconLabel = new XLabel(Labels.EDITTASKLISTVIEW_ICON);
      iconLabel.getStyleClass().add("dialog-label");
      content.getChildren().add(iconLabel);
      GridPane.setConstraints(iconLabel, 0, 2);

      // Icons flow left to right with 4 px gaps and about 16 preferred columns; the surrounding
      // scroll pane handles overflow.
      final TilePane iconPane = new TilePane(Orientation.HORIZONTAL);
      iconPane.setHgap(4);
      iconPane.setVgap(4);
      iconPane.setPrefColumns(16);
      iconPane.getChildren().addAll(createListIconButtons(TaskListIconManager.getAllIcons()));

      final ScrollPane iconScrollPane = new ScrollPane();
      iconScrollPane.getStyleClass().add("dialog-widget");
      iconScrollPane.setContent(iconPane);
      iconScrollPane.setPrefHeight(400);

      content.getChildren().add(iconScrollPane);
      GridPane.setConstraints(iconScrollPane, 1, 2);
      GridPane.setHgrow(iconScrollPane, Priority.ALWAYS);

      return content;
   }

   private ImageButton createListIconButton(final TaskListIconManager.NamedImage image) {
      final ImageButton imageButton = new ImageButton(image);
      // The button matching the entity's current icon starts selected; the PM has already replaced
      // an unknown icon with a known one.
      if (image.getName().equals(pm.getLocalTaskList().getIcon())) {
         imageButton.setSelected(true);
      }
      // The tooltip shows the icon's file name only when debug logging is on.
      if (LOG.isDebugEnabled()) {
         imageButton.setTooltip(new Tooltip(image.getName()));
      }
      imageButton.setOnAction(new EventHandler<ActionEvent>() {

         @Override
         public void handle(final ActionEvent event) {
            final LocalTaskList localTaskList = pm.getLocalTaskList();
            // The previous icon's button is unselected before this one is selected, so only one
            // button shows as selected at a time.
            if (localTaskList.getIcon() != null) {
               nameToButtonMap.get(localTaskList.getIcon()).setSelected(false);
            }
            imageButton.setSelected(true);
            localTaskList.setIcon(image.getName());
         }
      });
      // Registration happens while the content is built, before any click can occur, so the
      // handler finds every icon created here.
      nameToButtonMap.put(image.getName(), imageButton);
      return imageButton;
   }

   private List<ImageButton> createListIconButtons(final List<TaskListIconManager.NamedImage> images) {
      final List<ImageButton> imageButtons = new ArrayList<>();
      for (final TaskListIconManager.NamedImage image : images) {
         imageButtons.add(createListIconButton(image));
      }
      return imageButtons;
   }
}
