/*
 * Translates a task's parent and prior-sibling ids from one side's id space to the other's, using
 * an id index and the target side's tree. Whenever the placement cannot yet be expressed on the
 * target side, it returns null instead of a result and logs that the step should be retried later.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.compare.CompareUtils;
import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.tree.Tree;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.synchronization.service.impl.SynchLogger;

import java.util.Map;

import org.apache.commons.logging.Log;

class ParentAndPriorSiblingIdMapper {
    private static final Log SLOG = SynchLogger.LOG;

    /**
     * Immutable pair of target-side ids; either may be null, for a top-level task or a first
     * child.
     */
    public static class ParentAndPriorSiblingId<ID> {
        public final ID parentId;
        public final ID priorSiblingId;

        public ParentAndPriorSiblingId(final ID parentId, final ID priorSiblingId) {
            super();
            this.parentId = parentId;
            this.priorSiblingId = priorSiblingId;
        }
    }

    private ParentAndPriorSiblingIdMapper() {
    }

    public static <ID, TARGET_ID, ITEM extends IHierarchical<TARGET_ID, ?>> ParentAndPriorSiblingId<TARGET_ID> transformParentAndPriorSiblingId(
        IHierarchical<ID, ?> task, Map<ID, TARGET_ID> index, Tree<TARGET_ID, ?, ITEM> tree) {
        TARGET_ID parentId = null;
        if (task.getParentId() != null) {
            parentId = index.get(task.getParentId());
            // A parent with no entry in the index yields null for the whole result.
            if (parentId == null) {
                SLOG.debug("parent not found for '" + task + "'. Try again later.");
                return null;

            }
        }

        TARGET_ID priorSiblingId = null;
        if (task.getPriorSiblingId() != null) {
            priorSiblingId = index.get(task.getPriorSiblingId());
            if (priorSiblingId == null) {
                SLOG.debug("prior sibling not found for '" + task + "'. Try again later.");
                return null;
            }

            TreeNode<ITEM> priorSibling = tree.getNodeById(priorSiblingId);
            // The mapped sibling must sit under the mapped parent; otherwise the result is null.
            // For example, parent 10 and sibling 11 require node 11's item to have parent 10.
            if (CompareUtils.notEquals((priorSibling.getItem().getParentId()), parentId)) {
                SLOG.debug("Prior sibling has a different parent then task '" + task + "'. Prior Sibling not moved yet?");
                return null;
            }
        }

        return new ParentAndPriorSiblingId<>(parentId, priorSiblingId);
    }
}
