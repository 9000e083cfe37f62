/*
 * Holds the current selection of task tree nodes and derives observable state from it for UI
 * binding. Every setter funnels into setSelectedItems, which either clears everything or stores
 * the node list, the single node (only when exactly one is chosen), each node's position in the
 * holder's flat task list, and four flags describing the mix of nodes. The count bindings
 * recompute from the node list, while the sibling, parent, type and expansion bindings recompute
 * only when the single node changes. The ITaskListHolder supplies the task tree for id lookup and
 * its root node, and the flat list for positions. While ignoreSelectionUpdates is set, every
 * selection change is dropped and the previous state stays.
 */
package de.velvelor.task.dialog;

import de.velvelor.base.tree.ClusterTreeNode;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XBindings;
import de.velvelor.base.util.XCloneUtils;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.task.entity.LocalTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * setSelectedItems and selectedItemsIndexProperty are the MultiSelectionHolder methods; the
 * remaining members are queries over the state they maintain.
 */
public class TaskSelection implements XBindings.MultiSelectionHolder<TreeNode<LocalTask>> {

            private static final Log                            LOG = LogFactory.getLog(TaskSelection.class);

            /**
             * Non-null only when exactly one node is selected; with two or more it is null, so
             * every binding derived from it reads null or false for a multi-selection.
             */
            private final SimpleObjectProperty<TreeNode<LocalTask>>   selectedTaskNode       = new SimpleObjectProperty<TreeNode<LocalTask>>();
            /**
             * The full selection in the order it was passed in; selectedTasksIndex holds positions
             * in the same order.
             */
            private final ObservableList<TreeNode<LocalTask>>         selectedTaskNodes    = FXCollections.observableArrayList();
            /**
             * These four flags are recomputed together on every non-empty selection and reset to
             * false by clearSelection; a node can set several at once, such as a deleted task that
             * has children.
             */
            private final BooleanProperty                       hasClusterTreeNode    = new SimpleBooleanProperty();
            private final BooleanProperty                       hasDeletedTask          = new SimpleBooleanProperty();
            private final BooleanProperty                       hasNotDeletedTask    = new SimpleBooleanProperty();

            /**
             * True for two or more nodes; unlike hasSingleSelectedTask it is driven by the list,
             * not by selectedTaskNode.
             */
            private final BooleanBinding                        hasMultipleSelectedTasks    = new BooleanBinding() {
                                                                                    {
                                                                                                bind(selectedTaskNodes);
                                                                                    }

                                                                                    @Override
                                                                                    protected boolean computeValue() {
                                                                                                return (selectedTaskNodes.size() > 1);
                                                                                    }
                                                                        };

            private final BooleanBinding                        hasSelectedTask                    = new BooleanBinding() {
                                                                                    {
                                                                                                bind(selectedTaskNodes);
                                                                                    }

                                                                                    @Override
                                                                                    protected boolean computeValue() {
                                                                                                return (selectedTaskNodes.size() > 0);
                                                                                    }
                                                                        };
            /**
             * Exactly one node is selected, because setSelectedItems sets selectedTaskNode only
             * when the list size is one and clearSelection nulls it.
             */
            private final BooleanBinding                        hasSingleSelectedTask    = new BooleanBinding() {
                                                                                    {
                                                                                                bind(selectedTaskNode);
                                                                                    }

                                                                                    @Override
                                                                                    protected boolean computeValue() {
                                                                                                return (selectedTaskNode.get() != null);
                                                                                    }
                                                                        };

            private final BooleanProperty                       hasTaskWithChildren     = new SimpleBooleanProperty();

            /**
             * While true, setSelectedItems returns at once, so setSelectedItem, setSelectedTask
             * and setSelectedTasks are dropped as well and the old selection stays.
             */
            private boolean                         ignoreSelectionUpdates  = false;

            /**
             * Depends only on selectedTaskNode, so it recomputes when a different node is
             * selected; expanding or collapsing the same node does not invalidate it.
             */
            private final BooleanBinding                        isSelectedTaskExpanded  = new BooleanBinding() {
                                                                                    {
                                                                                                bind(selectedTaskNode);
                                                                                    }

                                                                                    @Override
                                                                                    protected boolean computeValue() {
                                                                                                return getSelectedTaskNode() != null ? getSelectedTaskNode().isExpanded() : false;
                                                                                    }
                                                                        };

            /**
             * Null when no node or several nodes are selected; otherwise whatever the node's
             * getNextSibling returns.
             */
            private final ObjectBinding<TreeNode<LocalTask>>          selectedTaskNextSibling   = new ObjectBinding<TreeNode<LocalTask>>() {
                                                                                    {
                                                                                                bind(selectedTaskNode);
                                                                                    }

                                                                                    @Override
                                                                                    protected TreeNode<LocalTask> computeValue() {
                                                                                                return selectedTaskNode.get() != null ? selectedTaskNode.get().getNextSibling() : null;
                                                                                    }
                                                                        };

            /**
             * The runtime class of the single selected node, so bound UI can react to the kind of
             * node, such as a ClusterTreeNode, without inspecting the node itself.
             */
            private final ObjectBinding<Class<?>>                   selectedTaskNodeType  = new ObjectBinding<Class<?>>() {
                                                                                    {
                                                                                                bind(selectedTaskNode);
                                                                                    }

                                                                                    @Override
                                                                                    protected Class<?> computeValue() {
                                                                                                return selectedTaskNode.get() != null ? selectedTaskNode.get().getClass() : null;
                                                                                    }
                                                                        };

            /**
             * Returns null for no single selection and also for a node directly under the tree's
             * root, so top-level tasks report no parent; a node under task A yields A.
             */
            private final ObjectBinding<TreeNode<LocalTask>>          selectedTaskParent            = new ObjectBinding<TreeNode<LocalTask>>() {
                                                                                    {
                                                                                                bind(selectedTaskNode);
                                                                                    }

                                                                                    @Override
                                                                                    protected TreeNode<LocalTask> computeValue() {

                                                                                                if (selectedTaskNode.get() != null) {
                                                                                                            TreeNode<LocalTask> parent = null;
                                                                                                            TreeNode<LocalTask> selectedNode = selectedTaskNode.get();
                                                                                                            // Reference comparison against the current root node
                                                                                                            // of the holder's task tree, read each time the
                                                                                                            // binding recomputes.
                                                                                                            if ((selectedNode != null) && (selectedNode.getParent() != taskListHolder.getTaskTree().getRootNode())) {
                                                                                                                        parent = selectedNode.getParent();
                                                                                                            }
                                                                                                            return parent;
                                                                                                }
                                                                                                return null;
                                                                                    }
                                                                        };

            private final ObjectBinding<TreeNode<LocalTask>>          selectedTaskPriorSibling   = new ObjectBinding<TreeNode<LocalTask>>() {
                                                                                    {
                                                                                                bind(selectedTaskNode);
                                                                                    }

                                                                                    @Override
                                                                                    protected TreeNode<LocalTask> computeValue() {
                                                                                                return selectedTaskNode.get() != null ? selectedTaskNode.get().getPriorSibling() : null;
                                                                                    }
                                                                        };

            /**
             * For each selected node, the result of indexOf in the holder's task list, in the same
             * order as selectedTaskNodes; a node absent from that list gets indexOf's result for a
             * missing element.
             */
            private final ObservableList<Integer>                   selectedTasksIndex          = FXCollections.observableArrayList();

            /**
             * Supplies the task tree, used for id lookup and its root node, and the flat task
             * list, used for positions.
             */
            private final ITaskListHolder                     taskListHolder;

            public TaskSelection(final ITaskListHolder taskListHolder) {
                        this.taskListHolder = taskListHolder;
            }

            public int getNumSelectedTasks() {
                        return selectedTaskNodes.size();
            }

            /**
             * Returns the single selected node's task; null when nothing or more than one node is
             * selected.
             */
            public LocalTask getSelectedTask() {
                        if (this.selectedTaskNode.getValue() != null) {
                                    return this.selectedTaskNode.getValue().getItem();
                        }
                        return null;
            }

            /**
             * Passes the single selected task through XCloneUtils.cloneDeep and casts the result;
             * null unless exactly one node is selected.
             */
            public LocalTask getSelectedTaskAsCopy() {
                        if (hasSingleSelectedTask()) {
                                    return (LocalTask) XCloneUtils.cloneDeep(this.selectedTaskNode.getValue().getItem());
                        }
                        return null;
            }

            public Long getSelectedTaskId() {
                        final LocalTask selectedTask = getSelectedTask();
                        return selectedTask != null ? selectedTask.getId() : null;
            }

            /**
             * Ids of all selected tasks, deleted tasks and cluster nodes included, in selection
             * order.
             */
            public List<Long> getSelectedTaskIds() {
                        return selectedTaskNodes.stream()
                                                .map(TreeNode::getItem)
                                                .map(LocalTask::getId)
                                                .collect(Collectors.toList());
            }

            /**
             * Leaves out deleted tasks and any ClusterTreeNode, subclasses included because of
             * instanceof; for three selected nodes of which one is deleted, two ids are returned.
             */
            public List<Long> getSelectedTaskIdsNotDeleted() {
                        return selectedTaskNodes.stream()
                                                .filter(node -> !node.getItem().isDeleted() && !(node instanceof ClusterTreeNode))
                                                .map(TreeNode::getItem)
                                                .map(LocalTask::getId)
                                                .collect(Collectors.toList());
            }

            public TreeNode<LocalTask> getSelectedTaskNextSibling() {
                        return selectedTaskNextSibling.get();
            }

            public TreeNode<LocalTask> getSelectedTaskNode() {
                        return this.selectedTaskNode.getValue();
            }

            /**
             * A read-only view over the live list, so later selection changes show through it and
             * callers cannot alter it.
             */
            public List<TreeNode<LocalTask>> getSelectedTaskNodes() {
                        return Collections.unmodifiableList(selectedTaskNodes);
            }

            public Class<?> getSelectedTaskNodeType() {
                        return selectedTaskNodeType.get();
            }

            public TreeNode<LocalTask> getSelectedTaskParent() {
                        return selectedTaskParent.get();
            }

            public TreeNode<LocalTask> getSelectedTaskPriorSibling() {
                        return selectedTaskPriorSibling.get();
            }

            public List<LocalTask> getSelectedTasks() {
                        return selectedTaskNodes.stream()
                                                .map(TreeNode::getItem)
                                                .collect(Collectors.toList());
            }

            public boolean hasClusterTreeNode() {
                        return this.hasClusterTreeNode.get();
            }

            public ReadOnlyBooleanProperty hasClusterTreeNodeProperty() {
                        return this.hasClusterTreeNode;
            }

            public ReadOnlyBooleanProperty hasDeletedTaskProperty() {
                        return this.hasDeletedTask;
            }

            public boolean hasMultipleSelectedTasks() {
                        return this.hasMultipleSelectedTasks.get();
            }

            public BooleanBinding hasMultipleSelectedTasksProperty() {
                        return this.hasMultipleSelectedTasks;
            }

            public ReadOnlyBooleanProperty hasNotDeletedTaskProperty() {
                        return this.hasNotDeletedTask;
            }

            public boolean hasSelectedTask() {
                        return this.hasSelectedTask.get();
            }

            public BooleanBinding hasSelectedTaskProperty() {
                        return this.hasSelectedTask;
            }

            public boolean hasSingleSelectedTask() {
                        return this.hasSingleSelectedTask.get();
            }

            public BooleanBinding hasSingleSelectedTaskProperty() {
                        return this.hasSingleSelectedTask;
            }

            public boolean hasTaskWithChildren() {
                        return this.hasTaskWithChildren.get();
            }

            public ReadOnlyBooleanProperty hasTaskWithChildrenProperty() {
                        return this.hasTaskWithChildren;
            }

            /**
             * Returns -1 unless exactly one node is selected; otherwise the node's position in the
             * holder's task list.
             */
            public int indexOfSelectedTask() {
                        if (!hasSingleSelectedTask()) {
                                    return -1;
                        }
                        return taskListHolder.taskListProperty().indexOf(getSelectedTaskNode());
            }

            public boolean isSelectedTaskExpanded() {
                        return this.isSelectedTaskExpanded.get();
            }

            public BooleanBinding isSelectedTaskExpandedProperty() {
                        return this.isSelectedTaskExpanded;
            }

            /**
             * Linear scan comparing tasks with equals, so a different instance equal to a selected
             * task also counts; null always yields false.
             */
            public boolean isTaskSelected(final LocalTask task) {
                        if (task == null) {
                                    return false;
                        }
                        for (final TreeNode<LocalTask> node : selectedTaskNodes) {
                                    if (node.getItem().equals(task)) {
                                                return true;
                                    }
                        }
                        return false;
            }

            @Override
            public ObservableList<Integer> selectedItemsIndexProperty() {
                        return this.selectedTasksIndex;
            }

            public ObjectExpression<TreeNode<LocalTask>> selectedTaskNextSiblingProperty() {
                        return this.selectedTaskNextSibling;
            }

            public ObjectExpression<TreeNode<LocalTask>> selectedTaskNodeProperty() {
                        return this.selectedTaskNode;
            }

            public ObjectExpression<Class<?>> selectedTaskNodeTypeProperty() {
                        return this.selectedTaskNodeType;
            }

            public ObjectExpression<TreeNode<LocalTask>> selectedTaskParentProperty() {
                        return this.selectedTaskParent;
            }

            public ObjectExpression<TreeNode<LocalTask>> selectedTaskPriorSiblingProperty() {
                        return this.selectedTaskPriorSibling;
            }

            /**
             * Callers set this before changing the tree or list themselves and reset it
             * afterwards; nothing in this class resets it.
             */
            public void setIgnoreSelectionUpdates(final boolean ignoreSelectionUpdates) {
                        this.ignoreSelectionUpdates = ignoreSelectionUpdates;
            }

            /**
             * Wraps one node in a list; null becomes a null list, which setSelectedItems treats as
             * a request to clear.
             */
            public void setSelectedItem(final TreeNode<LocalTask> item) {
                        setSelectedItems(item != null ? XCollectionUtils.createList(item) : null);
            }

            /**
             * The only place selection state is written besides clearSelection; the steps run in a
             * fixed order, so listeners see a partly updated state while it runs.
             */
            @Override
            public void setSelectedItems(List<TreeNode<LocalTask>> selectedItems) {
                        if (ignoreSelectionUpdates) {
                                    return;
                        }
                        // The guard avoids building the message string when debug logging is off.
                        if (LOG.isDebugEnabled()) {
                                    LOG.debug("tasks selected: " + selectedItems);
                        }
                        // Null or empty input ends in a fully cleared state with all flags false.
                        if (XCollectionUtils.isEmpty(selectedItems)) {
                                    clearSelection();
                                    return;
                        }
                        // When the same nodes are selected again, clearing first makes the list
                        // and selectedTaskNode pass through an empty or null state, so their
                        // listeners fire again although the contents end up unchanged.
                        if (selectedItems.equals(selectedTaskNodes)) {
                                    clearSelection();
                        }

                        // The single node is set before the list, and the flags and positions are
                        // updated last, so a listener on selectedTaskNode still sees the previous
                        // list and flags.
                        this.selectedTaskNode.setValue(selectedItems.size() == 1 ? selectedItems.get(0) : null);
                        selectedTaskNodes.setAll(selectedItems);

                        boolean foundChildren = false;
                        boolean foundClusterTreeNode = false;
                        boolean foundDeletedTask = false;
                        boolean foundNotDeletedTask = false;
                        // Example: nodes A, deleted with no children, and B, a plain node not
                        // deleted with children, give hasTaskWithChildren true, hasClusterTreeNode
                        // false, hasDeletedTask true and hasNotDeletedTask true.
                        final List<Integer> index = new ArrayList<>();

                        for (final TreeNode<LocalTask> node : selectedItems) {
                                    if (node.hasChildren()) {
                                                foundChildren = true;
                                    }

                                    // Exact class comparison, so only nodes whose runtime class is
                                    // ClusterTreeNode itself set the flag; subclasses do not.
                                    if (node.getClass().equals(ClusterTreeNode.class)) {
                                                foundClusterTreeNode = true;
                                    }

                                    if (node.getItem().isDeleted()) {
                                                foundDeletedTask = true;
                                    }

                                    // Uses exact class comparison, while
                                    // getSelectedTaskIdsNotDeleted uses instanceof, so for a
                                    // ClusterTreeNode subclass the two can disagree.
                                    if (!node.getItem().isDeleted() && !node.getClass().equals(ClusterTreeNode.class)) {
                                                foundNotDeletedTask = true;
                                    }

                                    // One indexOf per node against the holder's list, so the cost
                                    // grows with selection size times list length.
                                    index.add(taskListHolder.taskListProperty().indexOf(node));
                        }
                        // Positions and flags are published only after the loop, so all four flags
                        // always describe the same selection.
                        this.selectedTasksIndex.setAll(index);
                        this.hasTaskWithChildren.set(foundChildren);
                        this.hasClusterTreeNode.set(foundClusterTreeNode);
                        this.hasDeletedTask.set(foundDeletedTask);
                        this.hasNotDeletedTask.set(foundNotDeletedTask);
            }

            /**
             * Looks up the node by task id in the current tree; if the lookup yields null, the
             * selection is cleared.
             */
            public void setSelectedTask(final LocalTask task) {
                        if (task != null) {
                                    setSelectedItem(taskListHolder.getTaskTree().getNodeById(task.getId()));
                        } else {
                                    setSelectedItem(null);
                        }
            }

            /**
             * Each element must be non-null since its id is read; tasks with no matching node are
             * skipped, and if none match, the empty list clears the selection.
             */
            public void setSelectedTasks(final LocalTask... tasks) {
                        if (tasks != null) {
                                    final List<TreeNode<LocalTask>> taskNodes = new ArrayList<>(tasks.length);
                                    for (final LocalTask t : tasks) {
                                                final TreeNode<LocalTask> node = taskListHolder.getTaskTree().getNodeById(t.getId());
                                                if (node != null) {
                                                            taskNodes.add(node);
                                                }
                                    }
                                    setSelectedItems(taskNodes);
                        } else {
                                    setSelectedItems(null);
                        }
            }

            /**
             * Nulls the single node before emptying the list, and resets positions and all four
             * flags so no state from the previous selection stays.
             */
            private void clearSelection() {
                        selectedTaskNode.setValue(null);
                        this.selectedTasksIndex.clear();
                        selectedTaskNodes.clear();
                        this.hasTaskWithChildren.set(false);
                        this.hasClusterTreeNode.set(false);
                        this.hasDeletedTask.set(false);
                        this.hasNotDeletedTask.set(false);
            }
}
