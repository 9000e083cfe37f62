/*
 * Maps LocalTask entities to the TASK table by supplying SQL strings to the AbstractDao base
 * class. The four overridden statement getters give the base class its insert, update, delete and
 * load-by-ID SQL. The public methods run list- and parent-scoped queries through the inherited
 * find, get and executeUpdate helpers. Queries that filter by a deleted flag take a Boolean where
 * null means "ignore the flag".
 */
package de.velvelor.task.dao;

import de.velvelor.base.dao.AbstractDao;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.task.entity.LocalTask;

import java.util.List;

public class LocalTaskDao extends AbstractDao<LocalTask>
{
    /**
     * Binds twelve values in the listed column order; ID is not among them, so the insert does not
     * set it.
     */
    private static final String CREATE="INSERT INTO TASK (GOOGLE_ID, LIST_ID, PARENT_ID, NAME, NOTE, EXPANDED, "
    + "POSITION, DELETED, LINKS, COMPLETED_DATE, TASK_DATE, LAST_MODIFIED) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";

    private static final String GET_BY_ID="SELECT * FROM TASK WHERE ID=?";

    /**
     * A Google ID is matched only together with LIST_ID, so the same Google ID in another list
     * does not match.
     */
    private static final String GET_BY_GOOGLEID="SELECT * FROM TASK WHERE LIST_ID=? AND GOOGLE_ID=?";

    private static final String FIND_BY_LIST_ID="SELECT * FROM TASK WHERE LIST_ID=?";

    private static final String FIND_BY_LIST_ID_AND_DELETED="SELECT * FROM TASK WHERE LIST_ID = ? AND DELETED = ?";

    /**
     * Children come back sorted by ascending POSITION; the list-scoped queries specify no order.
     */
    private static final String FIND_BY_PARENT_ID="SELECT * FROM TASK WHERE PARENT_ID=? ORDER BY POSITION ASC";

    private static final String FIND_BY_PARENT_ID_AND_DELETED="SELECT * FROM TASK WHERE PARENT_ID=? AND DELETED = ? "
    + "ORDER BY POSITION ASC";

    /**
     * Soft delete: rows stay in the table with DELETED set, unlike DELETE_BY_LIST_ID, which
     * removes them.
     */
    private static final String FLAG_TASKS_AS_DELETED_BY_LIST_ID="UPDATE TASK SET DELETED=true WHERE LIST_ID=?";

    /**
     * Same twelve columns in the same order as CREATE, with ID bound as the thirteenth parameter.
     */
    private static final String UPDATE="UPDATE TASK SET GOOGLE_ID=?, LIST_ID=?, PARENT_ID=?, NAME=?, NOTE=?, "
    + "EXPANDED=?, POSITION=?, DELETED=?, LINKS = ?, COMPLETED_DATE=?, TASK_DATE=?, LAST_MODIFIED=? WHERE ID=?";

    private static final String DELETE="DELETE FROM TASK WHERE ID=?";

    private static final String DELETE_BY_LIST_ID="DELETE FROM TASK WHERE LIST_ID=?";

    public LocalTaskDao(final DbConnectionHolder jdbcConnetionManager,
            final LocalTaskEntityMapper entityMapper)
    {
        super(jdbcConnetionManager, entityMapper);
    }

    /**
     * Removes the rows outright and returns the count from executeUpdate; a null listId fails with
     * NullPointerException when unboxed for setLong.
     */
    public int deleteTasksByListId(final Long listId)
    {
        return this.executeUpdate(DELETE_BY_LIST_ID, s -> s.setLong(1, listId));
    }

    /**
     * Searches for tasks of a given task list.
     *
     * @param listId  The task list ID.
     * @param deleted If {@code true} it finds only deleted tasks, if {@code false} it finds only tasks
     *               that are not deleted and if {@code null} it finds all tasks regardless of their
     *               deleted state.
     *
     * @return A {@link List} of {@code LocalTask} which are the result of the search.
     */
    public List<LocalTask> findByListId(final Long listId, final Boolean deleted)
    {
        assert listId != null;

        // Example: deleted=null runs FIND_BY_LIST_ID with one parameter; deleted=false runs the
        // two-parameter query with listId and false.
        if(deleted == null)
        {
            return this.find(FIND_BY_LIST_ID, listId);
        }

        return this.find(FIND_BY_LIST_ID_AND_DELETED, listId, deleted);
    }

    /**
     * Same three-way deleted rule as findByListId, but scoped to the children of one parent and
     * ordered by POSITION.
     */
    public List<LocalTask> findByParentId(final Long parentId, final Boolean deleted)
    {
        assert parentId != null;

        if(deleted == null)
        {
            return this.find(FIND_BY_PARENT_ID, parentId);
        }

        return this.find(FIND_BY_PARENT_ID_AND_DELETED, parentId, deleted);
    }

    /**
     * Returns the number of rows flagged; a null listId fails on unboxing for setLong.
     */
    public int flagTasksAsDeletedByListId(final Long listId)
    {
        return this.executeUpdate(FLAG_TASKS_AS_DELETED_BY_LIST_ID, s -> s.setLong(1, listId));
    }

    public LocalTask getByGoogleId(final Long taskListId, final String googleId)
    {
        assert taskListId != null;
        assert googleId != null;

        return this.get(GET_BY_GOOGLEID, taskListId, googleId);
    }

    /**
     * These four getters are how the inherited generic operations obtain their SQL for this table.
     */
    @Override
    protected String createStmt()
    {
        return CREATE;
    }

    @Override
    protected String deleteStmt()
    {
        return DELETE;
    }

    @Override
    protected String getByIdQuery()
    {
        return GET_BY_ID;
    }

    @Override
    protected String updateStmt()
    {
        return UPDATE;
    }
}
