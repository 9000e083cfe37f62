/*
 * Stores task lists in the TASKLIST table through the base DAO, which runs the create, update,
 * delete and by-id SQL returned here and binds values with LocalTaskListEntityMapper. Finders
 * return the lists of an account, optionally filtered by the DELETED flag, or its non-deleted
 * lists with a given name. A per-instance map cache is checked first by getById, and each
 * overridden write (create, update, delete) clears the whole cache before delegating.
 */
package de.velvelor.tasklist.dao;

import de.velvelor.base.dao.AbstractDao;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalTaskListDao extends AbstractDao<LocalTaskList> {

   /**
    * The column order here fixes parameter indexes 1 to 12 that
    * LocalTaskListEntityMapper.mapFromEntity fills, so adding or moving a column needs the same
    * change there.
    */
   public static final String CREATE = "INSERT INTO "
                                       + "TASKLIST"
                                       + " (GOOGLE_ID, ACCOUNT_ID, NAME, TYPE, "
                                       + "POSITION, DELETED, DEFAULT_LIST, DEFAULT_SEARCH_LIST, ICON, SORT_ORDER, TASK_QUERY, LAST_MODIFIED) "
                                       + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";

   /**
    * The twelve SET columns are in the same order as CREATE, so the mapper binds them identically;
    * the ID in the WHERE clause is a thirteenth placeholder, beyond the twelve the mapper sets.
    */
   public static final String UPDATE = "UPDATE "
                                       + "TASKLIST"
                                       + " set GOOGLE_ID=?, ACCOUNT_ID=?, NAME=?, TYPE=?, "
                                       + "POSITION=?, DELETED=?, DEFAULT_LIST=?, "
                                       + "DEFAULT_SEARCH_LIST=?, ICON=?, SORT_ORDER=?, TASK_QUERY=?, LAST_MODIFIED=? "
                                       + "WHERE ID=?";

   public static final String GET_BY_ID = "SELECT * FROM " + "TASKLIST" + " WHERE ID = ?";

   public static final String DELETE = "DELETE FROM " + "TASKLIST" + " WHERE ID = ?";

   /**
    * No DELETED condition, so deleted and live lists both come back, ordered by POSITION
    * ascending.
    */
   public static final String FIND_BY_ACCOUNT_ID = "SELECT * FROM " + "TASKLIST" + " WHERE "
                                                    + "ACCOUNT_ID" + " = ?" + " ORDER BY " + "POSITION" + " ASC";

   public static final String FIND_BY_ACCOUNT_ID_AND_DELETED = "SELECT * FROM " + "TASKLIST" + " WHERE "
                                                                + "ACCOUNT_ID" + " = ? AND " + "DELETED" + " = ?"
                                                                + " ORDER BY " + "POSITION" + " ASC";

   /**
    * Only non-deleted lists match, and several may share a name, so the result is a list ordered
    * by ascending ID.
    */
   public static final String FIND_BY_NAME = "SELECT * FROM " + "TASKLIST" + " WHERE "
                                              + "ACCOUNT_ID" + " = ? AND " + "NAME" + " = ? AND " + "DELETED"
                                              + " = false ORDER BY " + "ID";

   /**
    * Keyed by task list id; the whole map is dropped on any write instead of updating single
    * entries.
    */
   private final Map<Long, LocalTaskList> listCache = new HashMap<>();

   public LocalTaskListDao(final DbConnectionHolder jdbcConnetionManager, final LocalTaskListEntityMapper entityMapper) {
      super(jdbcConnetionManager, entityMapper);
   }

   @Override
   public void create(final LocalTaskList entity) {
      // The cache is cleared before the write so that later getById calls cannot return an entry
      // from before the change.
      listCache.clear();
      super.create(entity);
   }

   @Override
   public boolean delete(final Long id) {
      listCache.clear();
      return super.delete(id);
   }

   /**
    * A null deleted flag selects every list of the account; true or false adds the DELETED = ?
    * filter, e.g. false returns only live lists.
    */
   public List<LocalTaskList> findByAccountId(final Long accountId, final Boolean deleted) {
      assert accountId != null;

      return deleted == null ? find(FIND_BY_ACCOUNT_ID, accountId) : find(FIND_BY_ACCOUNT_ID_AND_DELETED, accountId, deleted);
   }

   public List<LocalTaskList> findByName(final Long accountId, final String name) {
      return find(FIND_BY_NAME, accountId, name);
   }

   @Override
   public LocalTaskList getById(final Long id) {
      // On a cache hit the cached instance is returned as is; on a miss the base class lookup is
      // used.
      LocalTaskList list = listCache.get(id);
      if (list == null) {
         list = super.getById(id);
      }
      return list;
   }

   @Override
   public void update(final LocalTaskList entity) {
      listCache.clear();
      super.update(entity);
   }

   @Override
   protected String createStmt() {
      return CREATE;
   }

   @Override
   protected String deleteStmt() {
      return DELETE;
   }

   @Override
   protected String getByIdQuery() {
      return GET_BY_ID;
   }

   @Override
   protected String updateStmt() {
      return UPDATE;
   }
}
