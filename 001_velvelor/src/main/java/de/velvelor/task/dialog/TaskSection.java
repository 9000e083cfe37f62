/*
 * Builds and drives the task pane, a split pane that holds the task table and a note editor, both
 * fed by the TaskSectionPm. A search bar and a recycle-bin header sit above the table. The view
 * registers itself with the pm as its callback and creates its controls in createSection. It then
 * binds two listeners that add or remove the note area and switch the split orientation as pm
 * properties change. Dropping a dragged row is turned into move calls on the pm, and beforeClose
 * writes the slider position, column widths, visible columns and view flags back into the section
 * preferences.
 */
package de.velvelor.task.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractViewSection;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.control.ImageButton;
import de.velvelor.base.dialog.control.UriAwareTextArea;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.dialog.control.XTableView;
import de.velvelor.base.dialog.dragndrop.AbstractDragnDropSupport;
import de.velvelor.base.dialog.dragndrop.DragnDropTableRowFactory;
import de.velvelor.base.tree.CircularReferenceException;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XDesktopUtils;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.enums.TaskSectionLayoutEnum;
import de.velvelor.task.dialog.table.ColumnEnum;
import de.velvelor.task.dialog.table.TaskTable;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.dialog.TaskListSelection;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class TaskSection extends AbstractViewSection<TaskSectionPm> implements TaskSectionPm.IViewCallBack {

	private final I18nPropertyHolder i18nPropertyHolder = App.instance().getI8nPropertyHolder();
	private final SearchSection searchSection = new SearchSection();
	/**
	 * Supplies the actions used by the table. Its edit action also decides whether the note text
	 * can be edited.
	 */
	private final TaskActionsPm taskActionsPm = PmFactory.instance().getTaskActionsPm();
	/**
	 * Read only to check whether a search query is active, because an active query turns drag and
	 * drop off.
	 */
	private final TaskListSelection taskListSelection = PmFactory.instance().getTaskListSectionPm()
			.getTaskListSelection();

	/**
	 * These are set in createSection. Methods that use them, such as beforeClose or
	 * restoreSliderPosition, fail with a NullPointerException if they are called before it.
	 */
	private Node noteArea;
	private TextArea noteTextArea;
	private BorderPane tableContainer;
	private TaskTable taskTable;
	private SplitPane vSplit;

	/**
	 * Die Section für den Aufgaben-Pane
	 */
	public TaskSection() {
		super(PmFactory.instance().getTaskSectionPm());
		// Registers this view so the pm can call back into forceTaskNoteUpdate and forceUiUpdate.
		pm.setViewCallBack(this);
	}

	/**
	 * Copies the current on-screen state into the pref object and saves it once at the end.
	 */
	@SuppressWarnings("unchecked")
	public void beforeClose() {

		TaskSectionPref pref = pm.getTaskSectionPref();

		// split slider
		if (vSplit.getDividerPositions().length > 0) {
			// Reached only while a divider exists. A SplitPane has one divider fewer than it has
			// items, so when the note area is removed the previously stored position is kept.
			double pos = vSplit.getDividerPositions()[0];
			pref.setSliderPos(pos);
			LOG.debug("store horizontal slider position: " + pos);
		}

		// table columns width
		pref.setColumnNameWidth(taskTable.getNameCol().getWidth());
		pref.setColumnDateWith(taskTable.getDueDateCol().getWidth());
		pref.setColumnCompletedDateWith(taskTable.getCompletedDateCol().getWidth());
		pref.setColumnListNameWith(taskTable.getListNameCol().getWidth());
		pref.setColumnNotesWith(taskTable.getNotesCol().getWidth());
		pref.setColumnSymbolsWith(taskTable.getSymbolsCol().getWidth());

		// table columns enums
		List<ColumnEnum> columns = new ArrayList<>();
		// The list is handed to the pref before it is filled, and the loop below adds to that same
		// list object.
		pref.setColumns(columns);
		// The double cast through Object gives the column list the TaskTableColumn type, which
		// provides getEnum. The cast is unchecked, hence the suppression. Only columns visible at
		// close are recorded, in the table's current column order.
		List<TaskTable.TaskTableColumn<?>> tableColumns = (List<TaskTable.TaskTableColumn<?>>) (Object) taskTable
				.getColumns();
		for (TaskTable.TaskTableColumn<?> column : tableColumns) {
			if (column.isVisible()) {
				columns.add(column.getEnum());
			}
		}

		// recycle bin, complete tasks
		pref.setShowCompletedTasks(pm.showCompletedTasksProperty().get());
		pref.setShowRecycleBin(pm.showRecycleBinProperty().get());

		pm.saveTaskSectionPref(pref);
	}

	/**
	 * Does nothing when no task is selected or the row is already on screen. The scroll is
	 * deferred with runLater, so it runs on a later pass of the FX application thread after the
	 * current event.
	 */
	public void ensureSelectedTaskIsVisible() {
		TreeNode<LocalTask> selectedTaskNode = pm.getTaskSelection().getSelectedTaskNode();
		if (selectedTaskNode != null && !taskTable.isItemVisible(selectedTaskNode)) {
			Platform.runLater(() -> taskTable.scrollTo(selectedTaskNode));
		}
	}

	/**
	 * The area's current text is written into the pm property before the pm is asked to update, so
	 * the comparison uses exactly what is shown in the area.
	 */
	@Override
	public void forceTaskNoteUpdate() {
		// in case the task-note-text was changed, force immediate update
		pm.taskNoteProperty().set(noteTextArea.textProperty().get());
		pm.updateTaskNoteIfChanged();
	}

	@Override
	public void forceUiUpdate(boolean requestFocus) {
		taskTable.forceUiUpdate(requestFocus);
	}

	public Node getNoteTextArea() {
		return noteTextArea;
	}

	public SearchSection getSearchSection() {
		return searchSection;
	}

	public TaskTable getTaskTable() {
		return taskTable;
	}

	/**
	 * Applies the stored position to divider 0, which exists only while the note area is part of
	 * the split pane.
	 */
	public void restoreSliderPosition() {
		double pos = pm.getTaskSectionPref().getSliderPos();
		vSplit.setDividerPosition(0, pos);
		LOG.debug("restore horizontal slider position: " + pos);
	}

	/**
	 * The order matters. The listeners bound at the end read vSplit, noteArea and tableContainer,
	 * so they can only be bound once all three exist. Each bind call also applies the current
	 * state straight away.
	 */
	@Override
	protected Node createSection() {

		// create the task table
		taskTable = new TaskTable(pm, taskActionsPm, i18nPropertyHolder);
		// Rows become draggable through a support object that turns each drop into a move on the
		// pm.
		DragnDropTableRowFactory.makeRowsDraggable(taskTable, new TaskTableDragnDropSupport(taskTable));

		// create note area
		noteArea = createNoteArea();

		// create search section
		BorderPane tableAndSearch = new BorderPane();
		tableAndSearch.setTop(searchSection.getSection());
		tableAndSearch.setCenter(taskTable);

		// create recycle bin header
		VBox recycleBinHeader = new VBox(new XLabel(Labels.RECYCLE_BIN_HEADER));
		recycleBinHeader.getStyleClass().add("recycle-bin-header");
		VBox recycleBinHeaderContainer = new VBox(recycleBinHeader);
		VBox.setMargin(recycleBinHeader, new Insets(1));
		// The header and its margin wrapper show only while showRecycleBinHeaderProperty is true.
		XFXUtils.bindVisibility(recycleBinHeaderContainer, pm.showRecycleBinHeaderProperty());

		// set recycle bin header above table
		tableContainer = new BorderPane();
		tableContainer.setId("task-pane");
		tableContainer.setTop(recycleBinHeaderContainer);
		tableContainer.setCenter(tableAndSearch);

		// final layout
		vSplit = new SplitPane();
		// The table is added first and the note area second, so divider 0 lies between them and
		// the note area is the item NoteAreaVisibilityListener removes and re-adds.
		vSplit.getItems().add(tableContainer);
		vSplit.getItems().add(noteArea);

		// add property listeners
		new LayoutChangeListener().bind();
		new NoteAreaVisibilityListener().bind();

		return vSplit;
	}

	private Node createNoteArea() {
		BorderPane noteArea = new BorderPane();
		noteArea.setId("note-area");

		ImageButton link = new ImageButton("link-small", Labels.NOTESECTION_OPENMAIL_TOOLTIP);
		link.visibleProperty().bind(pm.hasLinkProperty());
		// The button is visible only while hasLinkProperty is true, and it opens the first link of
		// the selected task through XDesktopUtils.browse.
		link.setOnAction((ActionEvent event) -> XDesktopUtils
				.browse(pm.getTaskSelection().getSelectedTask().getFirstLinkUrl()));

		BorderPane header = new BorderPane();
		header.setLeft(new XLabel(Labels.NOTESECTION_LABEL));
		header.setRight(link);
		noteArea.setTop(header);

		noteTextArea = new UriAwareTextArea();
		noteTextArea.setWrapText(true);
		// The notes can be edited only while the edit action is enabled.
		noteTextArea.disableProperty().bind(taskActionsPm.getEditAct().enabledProperty().not());
		noteTextArea.textProperty().bindBidirectional(pm.taskNoteProperty());
		noteTextArea.focusedProperty()
				.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
					// The note is saved when focus leaves the area (true to false), not on every
					// keystroke, while the text itself reaches the pm through the two-way binding.
					if (oldValue && !newValue) {
						pm.updateTaskNoteIfChanged();
					}
				});
		noteArea.setCenter(noteTextArea);
		return noteArea;
	}

	private class TaskTableDragnDropSupport extends AbstractDragnDropSupport {

		/**
		 * The pm's task list is passed as the backing list, and dragDone treats the drop indices
		 * as positions in that list.
		 */
		public TaskTableDragnDropSupport(XTableView<TreeNode<LocalTask>> tableView) {
			super(LocalTask.class.getName(), new String[] { LocalTask.class.getName() }, tableView,
					pm.taskListProperty());
		}

		/**
		 * toIdx is the insertion point in the pm's task list. The dragged task goes before the row
		 * now at toIdx, or after the last row when toIdx equals the list size.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void dragDone(String contentType, Object item, int fromIdx, int toIdx) {
			LOG.debug("Task dragged from: " + fromIdx + " to: " + toIdx);
			TreeNode<LocalTask> draggedTask = (TreeNode<LocalTask>) item;
			boolean sameList = draggedTask.getItem().getListId().equals(pm.currentListIdProperty().get());
			// Within the same list, a drop at the task's own index or at the index just below it
			// leaves the order unchanged. For example, a task in row 4 dropped at index 5 would be
			// inserted right before row 5, which is where it already is.
			if (sameList && (fromIdx == toIdx || toIdx == fromIdx + 1)) {
				return; // no movement
			}
			LocalTask draggedOnTask = null;
			if (toIdx < pm.taskListProperty().size()) {
				draggedOnTask = pm.taskListProperty().get(toIdx).getItem();
			}
			Long targetParentId = null;
			Long targetPriorSiblingId = null;
			// Three cases set the parent and prior sibling. Past the last row, the task follows
			// the last row under that row's parent. On a task that is first among its siblings,
			// the task takes that first place under the same parent. Otherwise it becomes the next
			// sibling of the row just above, so a drop at index 6 places it after row 5 within row
			// 5's parent.
			if (draggedOnTask == null) {
				LocalTask draggedOnTaskPrior = pm.taskListProperty().get(toIdx - 1).getItem();
				targetParentId = draggedOnTaskPrior.getParentId();
				targetPriorSiblingId = draggedOnTaskPrior.getId();
			} else if (draggedOnTask.getPriorSiblingId() == null) {
				// becomes the first task among its siblings
				targetParentId = draggedOnTask.getParentId();
				targetPriorSiblingId = null;
			} else {
				LocalTask draggedOnTaskPrior = pm.taskListProperty().get(toIdx - 1).getItem();
				targetParentId = draggedOnTaskPrior.getParentId();
				targetPriorSiblingId = draggedOnTaskPrior.getId();
			}

			// Within the same list, a CircularReferenceException from moveTask is shown as an info
			// dialog without a cancel button.
			if (sameList) {
				// same list
				try {
					pm.moveTask(draggedTask.getItem(), targetParentId, targetPriorSiblingId);
				} catch (CircularReferenceException e) {
					OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.INFO, TaskSection.this);
					op.setTitle(Messages.CANT_MOVE_TASK_TO_CHILD_COLLECTION_TITLE);
					op.setMessage(Messages.CANT_MOVE_TASK_TO_CHILD_COLLECTION_MESSAGE);
					op.setShowCancelButton(false);
					op.showAndWait();
				}
			} else {
				// to a different list
				if (pm.isSortedTree()) {
					// A task from another list is not moved while this tree is sorted, and the
					// user is told so instead.
					OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.INFO, TaskSection.this);
					op.setTitle(Messages.CANT_MOVE_TASK_TO_SORTED_LIST_TITLE);
					op.setMessage(Messages.CANT_MOVE_TASK_TO_SORTED_LIST_MESSAGE);
					op.setShowCancelButton(false);
					op.showAndWait();
				} else {
					pm.moveTaskFromOtherList(draggedTask.getItem(), targetParentId, targetPriorSiblingId);
				}
			}
			// Focus returns to the table after every drop that passed the no-movement check,
			// including refused ones.
			taskTable.requestFocus();
		}

		@Override
		public boolean isDragnDropEnabled() {
			// Drag and drop is offered only for a general task list viewed with no search query,
			// no sort order, no multiple selection and no recycle bin. acceptDragTarget applies
			// the same check to every candidate target.
			return pm.currentListTypeProperty() != null
					&& pm.currentListTypeProperty().getValue() == LocalTaskList.TaskListType.GENERAL
					&& taskListSelection.selectedTaskListTaskQueryProperty().get() == null // no search
					&& pm.sortOrderProperty().isEmpty() // no sort
					&& !pm.getTaskSelection().hasMultipleSelectedTasksProperty().get() // no multi selection
					&& !pm.showRecycleBinProperty().get(); // no recycle bin
		}

		@Override
		protected boolean acceptDragTarget(int index, Object item, String contentType) {
			return isDragnDropEnabled();
		}

		@Override
		protected void restingOnDragTarget(Object dragTarget, Object item, String contentType) {
			// if this target-candidate can be expanded / collapsed -> do it!!!
			@SuppressWarnings("unchecked")
			TreeNode<LocalTask> targetNode = (TreeNode<LocalTask>) dragTarget;
			// A null target or a row without children is ignored. A row with children flips
			// between expanded and collapsed each time the drag rests on it, so hidden subtasks
			// can be reached as drop targets.
			if (targetNode != null) {
				if (targetNode.hasChildren()) {
					pm.expandOrCollapse(targetNode, !targetNode.isExpanded(), false);
				}
			}
		}
	}

	private class NoteAreaVisibilityListener implements ChangeListener<Boolean> {

		/**
		 * The initial call passes false, so applying the state at startup neither stores nor
		 * restores a slider position.
		 */
		public void bind() {
			// add listener to observable
			pm.noteAreaVisibleProperty().addListener(this);

			// force initial state
			changeVisibility(pm.noteAreaVisibleProperty().get(), false);
		}

		@Override
		public void changed(ObservableValue<? extends Boolean> o, Boolean oldVal, Boolean newVal) {
			// Later toggles pass true, so the divider position is kept across hiding and showing
			// the note area.
			changeVisibility(pm.noteAreaVisibleProperty().get(), true);
		}

		private void changeVisibility(boolean show, boolean considerSliderPos) {
			// The contains checks make repeated calls harmless: hiding an already hidden area or
			// showing a shown one does nothing.
			if (!show) {
				if (vSplit.getItems().contains(noteArea)) {
					if (considerSliderPos) {
						// The position has to be read before removal, because once the note area
						// is gone the split pane has no divider.
						storeSliderPosition();
					}
					vSplit.getItems().remove(noteArea);
				}
			} else {
				if (!vSplit.getItems().contains(noteArea)) {
					vSplit.getItems().add(noteArea);
					noteTextArea.requestFocus();
					if (considerSliderPos) {
						// Restoring happens only after the add, because divider 0 exists only once
						// the note area is back in the split pane.
						restoreSliderPosition();
					}
				}
			}
		}

		/**
		 * Unlike beforeClose, this reads divider 0 without a length check, so it may only be
		 * called while the note area is still present. It saves the pref at once.
		 */
		private void storeSliderPosition() {
			TaskSectionPref pref = pm.getTaskSectionPref();
			double pos = vSplit.getDividerPositions()[0];
			pref.setSliderPos(pos);
			LOG.debug("store horizontal slider position: " + pos);
			pm.saveTaskSectionPref(pref);
		}

	}

	private class LayoutChangeListener implements ChangeListener<TaskSectionLayoutEnum> {

		/**
		 * Applies the current layout once when bound, then again on every change.
		 */
		public void bind() {
			// add listener to observable
			pm.layoutProperty().addListener(this);

			// force initial state
			adjustLayout(pm.layoutProperty().get());
		}

		@Override
		public void changed(ObservableValue<? extends TaskSectionLayoutEnum> arg0, TaskSectionLayoutEnum oldValue,
				TaskSectionLayoutEnum newValue) {
			adjustLayout(newValue);

		}

		/**
		 * Any value other than HORIZONTAL, null included, gives the vertical layout. In the
		 * horizontal layout the table keeps its size when the window resizes and the note area
		 * takes the change. In the vertical layout the table takes the change and the note area
		 * keeps its size.
		 */
		private void adjustLayout(TaskSectionLayoutEnum layoutEnum) {
			if (layoutEnum == TaskSectionLayoutEnum.HORIZONTAL) {
				vSplit.setOrientation(Orientation.HORIZONTAL);
				SplitPane.setResizableWithParent(noteArea, Boolean.TRUE);
				SplitPane.setResizableWithParent(tableContainer, Boolean.FALSE);
			} else {
				vSplit.setOrientation(Orientation.VERTICAL);
				SplitPane.setResizableWithParent(noteArea, Boolean.FALSE);
				SplitPane.setResizableWithParent(tableContainer, Boolean.TRUE);
			}
		}
	}
}
