/*
 * Builds a Tree of LocalTask items from an unordered list and checks its shape after insert, move
 * and delete. The shape string lists nodes depth first, with one dot per level. Each id is
 * followed by "<" and the prior sibling id the tree has set. The assertions therefore show both
 * the nesting and the sibling chain.
 */
package de.velvelor.base.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.velvelor.task.entity.LocalTask;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The rules of Tree, built as TaskSynchronizer builds it and read back through TreeUtils. */
class TreeTest {

	/** Shape: dots for the level, the id, "<" and the prior sibling id. */
	private static String shape(Tree<Long, Long, LocalTask> tree) {
		return TreeUtils.treeToNodeList(tree.getRootNode(), true).stream()
		        .map(n -> ".".repeat(n.gethLevel()) + n.getItem().getId()
		                + (n.getItem().getPriorSiblingId() != null ? "<" + n.getItem().getPriorSiblingId() : ""))
		        .collect(Collectors.joining(" "));
	}

	private static LocalTask task(long id, Long parentId, long position) {
		LocalTask t = new LocalTask(id, "t" + id);
		t.setParentId(parentId);
		t.setPosition(position);
		return t;
	}

	/** 6 (its parent 99 is missing) 1 .4 ..5 .3 2, given in no order. */
	private static Tree<Long, Long, LocalTask> tree() {
		// Siblings are ordered by position. Under parent 1, task 4 (position 3) comes before task
		// 3 (position 5). Task 6 names parent 99, which is not in the list, and it ends up first
		// at root level because its position is 0.
		return new Tree<>(List.of(task(5, 4L, 1), task(3, 1L, 5), task(2, null, 2), task(6, 99L, 0), task(4, 1L, 3),
		        task(1, null, 1)), true);
	}

	@Test
	void buildsFromUnorderedListAndInsertsAfterPriorSibling() {
		Tree<Long, Long, LocalTask> tree = tree();
		assertEquals("6 1<6 .4 ..5 .3<4 2<1", shape(tree));

		LocalTask seven = task(7, 1L, 4);
		seven.setPriorSiblingId(4L);
		// 7 is inserted at level 1, after its prior sibling 4. Task 3 then points to 7 instead of
		// 4.
		assertEquals(1, tree.insert(seven).gethLevel());
		assertEquals("6 1<6 .4 ..5 .7<4 .3<7 2<1", shape(tree));
	}

	@Test
	void movesSubtreeButNotIntoItself() {
		Tree<Long, Long, LocalTask> tree = tree();
		// Moves 4, together with its child 5, to the root after 2. Task 3 becomes the first child
		// of 1 and has no prior sibling.
		tree.move(4L, null, 2L);
		assertEquals("6 1<6 .3 2<1 4<2 .5", shape(tree));
		assertNull(tree.getNodeItemById(4L).getParentId());

		// Moving 4 under its own child 5, or under itself, throws and leaves the tree unchanged.
		assertThrows(CircularReferenceException.class, () -> tree.move(4L, 5L, null));
		assertThrows(CircularReferenceException.class, () -> tree.move(4L, 4L, null));
		assertEquals("6 1<6 .3 2<1 4<2 .5", shape(tree));
	}

	@Test
	void deletesWithAndWithoutChildren() {
		Tree<Long, Long, LocalTask> tree = tree();
		// Deleting 1 moves its children 4 and 3 up to the root in its place, between 6 and 2. Task
		// 3 loses its parent id.
		assertEquals(1L, tree.deleteNodeAndMoveChildren(1L).getItem().getId());
		assertEquals("6 4<6 .5 3<4 2<3", shape(tree));
		assertNull(tree.getNodeItemById(3L).getParentId());

		// Deleting 4 removes its child 5 as well, leaving three nodes: 6, 3 and 2.
		assertEquals(4L, tree.deleteNodeAndChildren(4L).getItem().getId());
		assertEquals("6 3<6 2<3", shape(tree));
		assertFalse(tree.hasNode(5L));
		assertEquals(3, tree.size());
	}
}
