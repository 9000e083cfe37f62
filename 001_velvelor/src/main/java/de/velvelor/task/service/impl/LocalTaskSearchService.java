/*
 * Counts and lists the tasks of an account or of one task list, optionally narrowed by a
 * user-entered query string. Each public method builds its SQL in the same order: a fixed
 * statement joining TASK to TASKLIST, then an optional deleted-flag condition, then the parsed
 * query turned into one extra AND clause by the SqlGenerator built in the constructor. The
 * finished statement is prepared on the connection from the shared connection holder, gets the
 * account or list id bound, is logged and then executed. SQL errors go to DaoUtils.emergency, and
 * if that call returns, the method returns its default result of 0 or an empty list.
 */
package de.velvelor.task.service.impl;

import de.velvelor.base.dao.DaoUtils;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.base.entity.IEntityMapper;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.task.dao.LocalTaskEntityMapper;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskSearchService;
import de.velvelor.task.service.impl.query.parser.ParseException;
import de.velvelor.task.service.impl.query.parser.TaskExpressionParser;
import de.velvelor.task.service.impl.query.sql.SqlGenerator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalTaskSearchService implements ILocalTaskSearchService
{
   private static final Log LOG = LogFactory.getLog(LocalTaskSearchService.class);

   private final static String QUERY = "FROM TASK t, TASKLIST l WHERE t.LIST_ID = l.ID";

   /**
    * The single placeholder is bound to the account id, which is matched against the owning list's
    * ACCOUNT_ID rather than a column of TASK.
    */
   private final static String FIND_TASK_IN_ACCOUNT = "SELECT t.* FROM TASK t, TASKLIST l "
           + "WHERE t.LIST_ID = l.ID AND l.ACCOUNT_ID = ?";

   private final static String FIND_TASK_IN_LIST = "SELECT t.* FROM TASK t, TASKLIST l "
           + "WHERE t.LIST_ID = l.ID AND l.ID = ?";

   /**
    * The count statements share the same join and placeholder as the find statements, so the same
    * deleted and query clauses can be appended to either.
    */
   private final static String COUNT_TASK_IN_ACCOUNT =
           "SELECT COUNT (*) as total FROM TASK t, TASKLIST l "
                   + "WHERE t.LIST_ID = l.ID AND l.ACCOUNT_ID = ?";

   private final static String COUNT_TASK_IN_LIST =
           "SELECT COUNT (*) as total FROM TASK t, TASKLIST l " + "WHERE t.LIST_ID = l.ID AND l.ID = ?";

   private final IPreferenceService preferenceService;

   private final DbConnectionHolder jdbcConnetionManager;

   private final SqlGenerator sqlGenerator;

   private final LocalTaskEntityMapper localTaskEntityMapper;

   public LocalTaskSearchService(IPreferenceService preferenceService, DbConnectionHolder jdbcConnetionManager,
           LocalTaskEntityMapper localTaskEntityMapper)
   {
      assert preferenceService != null;
      assert jdbcConnetionManager != null;
      assert localTaskEntityMapper != null;

      this.preferenceService = preferenceService;
      this.jdbcConnetionManager = jdbcConnetionManager;
      this.localTaskEntityMapper = localTaskEntityMapper;

      // Maps query property names to SQL columns
      this.sqlGenerator = new SqlGenerator(property -> {
         switch (property)
         {
            case "name":
               return "t.NAME";
            case "note":
               return "t.NOTE";
            case "dueDate":
               return "t.TASK_DATE";
            case "completedDate":
               return "t.COMPLETED_DATE";
            // Both "completed" and "completedDate" resolve to COMPLETED_DATE, so completion is
            // expressed through the completion date column.
            case "completed":
               return "t.COMPLETED_DATE";
            case "deleted":
               return "t.DELETED";
            case "listName":
               return "l.NAME";
            // An unknown property surfaces as an unchecked IllegalArgumentException while SQL is
            // generated, not as a ParseException, and it propagates out of the public search
            // methods.
            default:
               throw new IllegalArgumentException("Unexpected property '" + property + "'");
         }
      });
   }

   @Override
   public long countTasksInAccount(Long accountId, String query, Boolean deleted) throws ParseException
   {
      assert accountId != null;

      // A null deleted argument adds no condition, so deleted and live tasks are counted together.
      String sql = addDeletedCondition(COUNT_TASK_IN_ACCOUNT, deleted);
      sql = createSqlFromQuery(sql, query);

      long result = 0;
      try (PreparedStatement s = jdbcConnetionManager.getConnection().prepareStatement(sql);)
      {
         // The account id is bound as parameter 1.
         IEntityMapper.setLong(s, 1, accountId);
         DaoUtils.logStatment(s, LOG);
         result = DaoUtils.getCountResult(s);
      }
      catch (SQLException e)
      {
         DaoUtils.emergency(e);
      }

      return result;
   }

   @Override
   public long countTasksInList(Long listId, String query) throws ParseException
   {
      assert listId != null;

      // False is passed here, so this count never includes deleted tasks, unlike the account
      // count, which lets the caller choose.
      String sql = addDeletedCondition(COUNT_TASK_IN_LIST, false);
      sql = createSqlFromQuery(sql, query);

      long result = 0;
      try (PreparedStatement s = jdbcConnetionManager.getConnection().prepareStatement(sql))
      {
         IEntityMapper.setLong(s, 1, listId);
         DaoUtils.logStatment(s, LOG);
         result = DaoUtils.getCountResult(s);
      }
      catch (SQLException e)
      {
         DaoUtils.emergency(e);
      }

      return result;
   }

   @Override
   public List<LocalTask> findTasksInAccount(Long accountId, String query, Boolean deleted) throws ParseException
   {
      assert accountId != null;

      String sql = addDeletedCondition(FIND_TASK_IN_ACCOUNT, deleted);
      sql = createSqlFromQuery(sql, query);

      List<LocalTask> result = new ArrayList<>();
      try (PreparedStatement s = jdbcConnetionManager.getConnection().prepareStatement(sql))
      {
         IEntityMapper.setLong(s, 1, accountId);
         DaoUtils.logStatment(s, LOG);
         // If execution fails, result keeps the empty list created above instead of becoming null.
         result = localTaskEntityMapper.mapResultSet(s.executeQuery());
      }
      catch (SQLException e)
      {
         DaoUtils.emergency(e);
      }

      return result;
   }

   @Override
   public List<LocalTask> findTasksInList(Long listId, String query, Boolean deleted) throws ParseException
   {
      assert listId != null;

      String sql = addDeletedCondition(FIND_TASK_IN_LIST, deleted);
      sql = createSqlFromQuery(sql, query);

      List<LocalTask> result = new ArrayList<>();
      try (PreparedStatement s = jdbcConnetionManager.getConnection().prepareStatement(sql))
      {
         IEntityMapper.setLong(s, 1, listId);
         DaoUtils.logStatment(s, LOG);
         result = localTaskEntityMapper.mapResultSet(s.executeQuery());
      }
      catch (SQLException e)
      {
         DaoUtils.emergency(e);
      }

      return result;
   }

   private String addDeletedCondition(String baseQuery, Boolean deleted)
   {
      // Boolean is tri-state here: TRUE keeps only deleted tasks, FALSE keeps only live ones, and
      // null leaves the statement unchanged.
      if (Boolean.TRUE.equals(deleted))
      {
         baseQuery += " AND t.DELETED = true";
      }
      else if (Boolean.FALSE.equals(deleted))
      {
         baseQuery += " AND t.DELETED = false";
      }

      return baseQuery;
   }

   private String createSqlFromQuery(String sql, String query) throws ParseException
   {
      String whereClause = "";
      // A query that XStringUtils reports as empty adds nothing, so the base statement runs
      // unfiltered.
      if (XStringUtils.isNotEmpty(query))
      {
         // The short date format is read from the general preferences on every call, so a changed
         // preference applies to the next search.
         SimpleDateFormat df = preferenceService.getPreferenes(GeneralPref.class).getDateFormat().getFormatShort();
         TaskExpressionParser p = new TaskExpressionParser(df);
         // Example: the list statement ending in "l.ID = ? AND t.DELETED = false" becomes "... AND
         // t.DELETED = false AND " followed by whatever SQL the generator produced for the parsed
         // expression.
         whereClause = " AND " + sqlGenerator.generate(p.parse(query));
      }

      return sql + whereClause;
   }
}
