/*
 * Manages local tasks arranged as trees inside task lists: creation, copying, moving, permanent or
 * flag-based deletion, restoring, and completion state. Every write goes through
 * updateTaskInternal, which can stamp lastModified before handing the task to the DAO's
 * createOrUpdate. Positions come from a TaskPositionCalculator that is given the siblings under
 * the destination parent, or the position-sorted root tasks of the list, together with the prior
 * sibling id. Subtree operations recurse depth-first over children loaded with getTasksByParentId.
 * Copy and cross-list move return maps from each original task id to its newly created copy so
 * callers can relate the two trees.
 */
package de.velvelor.task.service.impl;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.task.dao.LocalTaskDao;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.task.service.LocalTaskHelper;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalTaskService implements ILocalTaskService
{
   /**
    * getClass() makes subclasses log under their own class name.
    */
   protected final Log LOG = LogFactory.getLog(getClass().getName());

   private final LocalTaskDao localTaskDao;

   private final TaskPositionCalculator taskPositionCalculator;

   public LocalTaskService(LocalTaskDao localTaskDao)
   {
      assert localTaskDao != null;

      this.localTaskDao = localTaskDao;
      // The calculator is built on the same DAO, so it works against the same stored tasks as this
      // service.
      this.taskPositionCalculator = new TaskPositionCalculator(localTaskDao);
   }

   @Override
   public Map<Long, LocalTask> copyTask(Long taskId, Long destListId, Long destPriorSiblingId, Long destParentId,
      boolean copyWithSubTasks)
   {
      assert taskId != null;
      assert destListId != null;

      // Passing false makes getTaskById throw for a deleted task, so deleted tasks cannot be
      // copied.
      LocalTask task = getTaskById(taskId, false);

      // The private copyTask takes parent before prior sibling, while this method receives them
      // the other way round; the arguments are swapped here on purpose.
      LocalTask copy = copyTask(task, destListId, destParentId, destPriorSiblingId);
      // copyTasksRecursive later reads copy.getId(), so it relies on this call leaving the new id
      // on the copy.
      createTask(copy, true);

      Map<Long, LocalTask> createdTasksByOldId = new HashMap<>();
      // The root is keyed by its old id so that its direct children can find their new parent in
      // the map.
      createdTasksByOldId.put(task.getId(), copy);

      if (copyWithSubTasks)
      {
         copyTasksRecursive(getTasksByParentId(task.getId()), destListId, createdTasksByOldId);
      }

      return createdTasksByOldId;
   }

   @Override
   public void createTask(LocalTask task, boolean updateLastModified)
   {
      assert task != null;
      assert task.getId() == null;
      assert task.getListId() != null;

      // The position is computed from the siblings stored before this task is saved, placing it
      // right after priorSiblingId.
      task.setPosition(calculateTaskPosition(task.getListId(), task.getParentId(), task.getPriorSiblingId()));

      if (task.isDeleted())
      {
         flagTaskAsDeleted(task);
      }

      updateTaskInternal(task, updateLastModified);
   }

   @Override
   public int deleteAllTasksFromList(Long listId, boolean permanent)
   {
      assert listId != null;

      // Both branches return the DAO's affected-row count; non-permanent deletion only sets the
      // deleted flag on the list's tasks.
      if (permanent)
      {
         return localTaskDao.deleteTasksByListId(listId);
      }
      else
      {
         return localTaskDao.flagTasksAsDeletedByListId(listId);
      }
   }

   @Override
   public boolean deleteTask(Long id)
   {
      assert id != null;

      return localTaskDao.delete(id);

   }

   @Override
   public boolean deleteTaskAndChildren(Long id)
   {
      assert id != null;

      // Children are removed before their parent, depth-first, so recursion depth equals the depth
      // of the subtree.
      List<LocalTask> children = getTasksByParentId(id);
      if (XCollectionUtils.isNotEmpty(children))
      {
         for (LocalTask child : children)
         {
            deleteTaskAndChildren(child.getId());
         }
      }

      return deleteTask(id);
   }

   @Override
   public List<LocalTask> deleteTaskAndMoveChildren(Long id, boolean updateLastModified)
   {
      assert id != null;

      // The one-argument lookup includes deleted tasks; only an unknown id leads to the null
      // return.
      LocalTask task = findTaskById(id);

      if (task == null)
      {
         return null;
      }

      // The children are moved while the parent still exists, because the first child is
      // positioned directly after the parent itself.
      List<LocalTask> movedChildren = moveChildrenOfDeletedParent(task, updateLastModified);
      deleteTask(id);
      return movedChildren;
   }

   @Override
   public LocalTask findTaskById(Long id)
   {
      return findTaskById(id, true);
   }

   @Override
   public LocalTask findTaskById(Long id, boolean deleted)
   {
      assert id != null;

      LocalTask t = localTaskDao.getById(id);
      // With deleted false, a flagged task is hidden by returning null, just like an unknown id.
      if (t != null && t.isDeleted() && !deleted)
      {
         return null;
      }

      return t;
   }

   @Override
   public boolean flagTaskAndChildrenAsDeleted(Long id, boolean updateLastModified)
   {
      assert id != null;

      // This mirrors deleteTaskAndChildren but only sets the deleted flag, again children before
      // parent.
      List<LocalTask> children = getTasksByParentId(id);
      if (XCollectionUtils.isNotEmpty(children))
      {
         for (LocalTask child : children)
         {
            flagTaskAndChildrenAsDeleted(child.getId(), updateLastModified);
         }
      }

      return flagTaskAsDeleted(id, updateLastModified);
   }

   @Override
   public boolean flagTaskAsDeleted(Long id, boolean updateLastModified)
   {
      assert id != null;

      // False comes back only for an unknown id; an already deleted task is flagged again and
      // written again.
      LocalTask task = findTaskById(id);
      if (task != null)
      {
         flagTaskAsDeleted(task);
         updateTaskInternal(task, updateLastModified);
         return true;
      }

      return false;
   }

   @Override
   public List<LocalTask> flagTaskAsDeletedAndMoveChildren(Long id, boolean updateLastModified)
   {
      assert id != null;

      LocalTask task = findTaskById(id);
      if (task == null)
      {
         return null;
      }

      // Children are relocated first for the same reason as in deleteTaskAndMoveChildren; the
      // parent is then only flagged, not removed.
      List<LocalTask> movedChildren = moveChildrenOfDeletedParent(task, updateLastModified);

      flagTaskAsDeleted(id, updateLastModified);
      return movedChildren;
   }

   @Override
   public LocalTask getTaskByGoogleId(Long taskListId, String googleId)
   {
      assert googleId != null;

      return localTaskDao.getByGoogleId(taskListId, googleId);
   }

   @Override
   public LocalTask getTaskById(Long id)
   {
      // Unlike findTaskById, this throws IllegalArgumentException instead of returning null.
      return getTaskById(id, true);
   }

   @Override
   public LocalTask getTaskById(Long id, boolean deleted)
   {
      assert id != null;

      LocalTask t = localTaskDao.getById(id);
      if (t == null)
      {
         throw new IllegalArgumentException("Unable to find task with id '" + id + "'");
      }

      if (t.isDeleted() && !deleted)
      {
         throw new IllegalArgumentException("Task with id '" + id + "' is deleted");
      }

      return t;
   }

   @Override
   public List<LocalTask> getTasksByListId(Long listId, Boolean deleted)
   {
      assert listId != null;

      return localTaskDao.findByListId(listId, deleted);
   }

   @Override
   public List<LocalTask> getTasksByParentId(Long parentId)
   {
      return localTaskDao.findByParentId(parentId, false);
   }

   @Override
   public LocalTask moveTask(Long taskId, Long destParentId, Long destPriorSiblingId, boolean updateLastModified)
   {
      assert taskId != null;

      LocalTask task = getTaskById(taskId);
      // These assertions stop a task from becoming its own parent or its own prior sibling.
      assert !task.getId().equals(destParentId);
      assert !task.getId().equals(destPriorSiblingId);

      task.setParentId(destParentId);
      task.setPriorSiblingId(destPriorSiblingId);

      // The list id is not changed, so this moves a task only within its current list.
      task.setPosition(calculateTaskPosition(task.getListId(), destParentId, destPriorSiblingId));

      updateTaskInternal(task, updateLastModified);
      return task;
   }

   @Override
   public Map<Long, LocalTask> moveTaskToListWithCopyPaste(Long taskId, Long destListId, Long destParentId,
      Long destPriorSiblingId)
   {
      assert taskId != null;
      assert destListId != null;

      LocalTask task = getTaskById(taskId);
      // A move within the same list returns null; moveTask handles that case.
      if (task.getListId().equals(destListId))
      {
         return null;
      }

      Map<Long, LocalTask> createdTasksByOldId = copyTask(taskId, destListId, destPriorSiblingId, destParentId, true);

      for (Map.Entry<Long, LocalTask> e : createdTasksByOldId.entrySet())
      {
         // Each original in the map, the root and every copied descendant, is soft-deleted with
         // lastModified updated, so the originals remain stored and can be restored.
         flagTaskAsDeleted(e.getKey(), true);
      }

      return createdTasksByOldId;
   }

   @Override
   public LocalTask restoreDeletedTask(Long id, boolean setParentToNullIfParentDoesNotExists,
      boolean updateLastModified)
   {
      assert id != null;

      LocalTask task = getTaskById(id);
      task.setDeleted(false);

      // A task whose parent is missing or deleted becomes a root task placed with no prior
      // sibling, so it does not point at a parent that is gone.
      if (setParentToNullIfParentDoesNotExists && task.getParentId() != null)
      {
         LocalTask parentTask = findTaskById(task.getParentId());
         if (parentTask == null || parentTask.isDeleted())
         {
            task.setParentId(null);
            task.setPosition(calculateTaskPosition(task.getListId(), null, null));
         }
      }

      // Tasks stored without a position get one as a root of their list.
      if (task.getPosition() == null)
      {
         task.setPosition(calculateTaskPosition(task.getListId(), null, null));
      }

      updateTaskInternal(task, updateLastModified);

      return task;
   }

   @Override
   public void updateExpandState(Long taskId, boolean expanded)
   {
      assert taskId != null;

      LocalTask task = getTaskById(taskId);
      task.setExpanded(expanded);
      // Expand state is saved without touching lastModified.
      updateTaskInternal(task, false);
   }

   @Override
   public void updateTask(LocalTask task, boolean updateLastModified)
   {
      assert task != null;
      assert task.getId() != null;

      LocalTask existingTask = getTaskById(task.getId());
      // The caller's metadata is copied onto the freshly loaded task, and that loaded task is what
      // is saved; the new timestamp is then copied back to the caller's object.
      LocalTaskHelper.copyTaskMetaData(task, existingTask);

      updateTaskInternal(existingTask, updateLastModified);
      task.setLastModified(existingTask.getLastModified());
   }

   @Override
   public Map<Long, LocalTask> updateTaskCompletedState(Long taskId, boolean completed)
   {
      Map<Long, LocalTask> updatedTasks = new HashMap<>();

      LocalTask task = getTaskById(taskId, false);
      if (task == null)
      {
         return updatedTasks;
      }

      task.setCompleted(completed);
      updateTask(task, true);
      updatedTasks.put(taskId, task);

      // Completing cascades down to all descendants, while un-completing cascades up to the
      // ancestors. Example: with A > B > C all completed, un-completing C also clears B and A and
      // returns C, B and A.
      if (completed)
      {
         updatedTasks.putAll(markAllChildrenAsComplete(taskId));
      }

      if (task.getParentId() != null && !completed)
      {
         updatedTasks.putAll(markParentsAsUncomplete(getTaskById(task.getParentId())));
      }

      return updatedTasks;
   }

   private long calculateTaskPosition(Long listId, Long parentId, Long priorSiblingId)
   {
      assert listId != null;

      List<LocalTask> siblings = null;

      // Null is passed as the deleted filter in both branches, so deleted siblings also take part
      // in the position calculation.
      if (parentId == null)
      {
         siblings = getRootTasksForList(listId, null);
      }
      else
      {
         siblings = localTaskDao.findByParentId(parentId, null);
      }

      return taskPositionCalculator.calculatePosition(siblings, priorSiblingId);
   }

   private LocalTask copyTask(LocalTask task, Long listId, Long parentId, Long priorSiblingId)
   {
      LocalTask copy = new LocalTask();
      LocalTaskHelper.copyTaskMetaData(task, copy);

      copy.setListId(listId);
      copy.setParentId(parentId);
      copy.setPriorSiblingId(priorSiblingId);
      // The Google id is cleared so the copy is not found by getTaskByGoogleId under the
      // original's id.
      copy.setGoogleId(null);

      return copy;
   }

   private void copyTasksRecursive(List<LocalTask> children, Long listId, Map<Long, LocalTask> createdTasksByOldId)
   {
      if (XCollectionUtils.isNotEmpty(children))
      {
         Long lastChildId = null;
         for (LocalTask child : children)
         {
            // The old parentId always resolves, because each parent is put into the map before its
            // children are visited; lastChildId chains the copies in the order the children were
            // returned.
            final LocalTask copy =
               copyTask(child, listId, createdTasksByOldId.get(child.getParentId()).getId(), lastChildId);
            createTask(copy, true);
            createdTasksByOldId.put(child.getId(), copy);
            lastChildId = copy.getId();

            // The copy's subtree is finished before the next sibling is copied, keeping the
            // traversal depth-first.
            copyTasksRecursive(getTasksByParentId(child.getId()), listId, createdTasksByOldId);
         }
      }
   }

   private void flagTaskAsDeleted(LocalTask task)
   {
      task.setDeleted(true);
   }

   private List<LocalTask> getRootTasksForList(Long listId, Boolean deleted)
   {
      List<LocalTask> tasks = getTasksByListId(listId, deleted);

      assert listId != null;

      // Non-root tasks are removed in place, so the list returned by the DAO must allow removal.
      ListIterator<LocalTask> i = tasks.listIterator();
      while (i.hasNext())
      {
         if (i.next().getParentId() != null)
         {
            i.remove();
         }
      }

      Collections.sort(tasks, AbstractTaskEntity.POSITION_COMPARATOR_ASC);

      return tasks;
   }

   private Map<Long, LocalTask> markAllChildrenAsComplete(Long taskId)
   {
      Map<Long, LocalTask> updatedTasks = new HashMap<>();

      List<LocalTask> children = getTasksByParentId(taskId);
      if (XCollectionUtils.isNotEmpty(children))
      {
         for (LocalTask child : children)
         {
            // Children that are already completed are not written again, but their subtrees are
            // still visited.
            if (!child.isCompleted())
            {
               child.setCompleted(true);
               updateTask(child, true);
               updatedTasks.put(child.getId(), child);
            }

            updatedTasks.putAll(markAllChildrenAsComplete(child.getId()));
         }
      }

      return updatedTasks;
   }

   private Map<Long, LocalTask> markParentsAsUncomplete(LocalTask parent)
   {
      Map<Long, LocalTask> updatedTasks = new HashMap<>();

      while (parent != null)
      {
         if (parent.isCompleted())
         {
            parent.setCompleted(false);
            updateTask(parent, true);
            updatedTasks.put(parent.getId(), parent);
         }

         // The walk ends at a root task, and getTaskById throws if an ancestor id cannot be found.
         parent = parent.getParentId() != null ? getTaskById(parent.getParentId()) : null;
      }

      return updatedTasks;
   }

   private List<LocalTask> moveChildrenOfDeletedParent(LocalTask parent, boolean updateLastModified)
   {
      List<LocalTask> children = getTasksByParentId(parent.getId());
      List<LocalTask> movedChildren = null;

      if (XCollectionUtils.isNotEmpty(children))
      {
         movedChildren = new ArrayList<>();
         // Example: parent P under G with children C1 and C2; C1 moves under G right after P and
         // C2 right after C1, keeping their order.
         Long priorSiblingId = parent.getId();

         for (LocalTask child : children)
         {
            movedChildren.add(moveTask(child.getId(), parent.getParentId(), priorSiblingId, updateLastModified));

            priorSiblingId = child.getId();
         }
      }

      return movedChildren;
   }

   private void updateTaskInternal(LocalTask task, boolean updateLastModified)
   {
      if (updateLastModified)
      {
         // The timestamp is milliseconds since the epoch, taken before the save, so the saved row
         // carries it.
         task.setLastModified(System.currentTimeMillis());
      }

      localTaskDao.createOrUpdate(task);
   }
}
