/*
 * Converts between LocalTaskList objects and TASKLIST rows. mapFromEntity binds twelve parameters
 * in the column order of the DAO's CREATE and UPDATE statements, and mapToEntity reads a SELECT *
 * row by column name. The sort order list is kept in one text column as SortProperty strings
 * joined by "|", and it is split back on read.
 */
package de.velvelor.tasklist.dao;

import de.velvelor.base.entity.IEntityMapper;
import de.velvelor.base.entity.SortProperty;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalTaskListEntityMapper implements IEntityMapper<LocalTaskList> {

   @Override
   public void mapFromEntity(final LocalTaskList entity, final PreparedStatement s) throws SQLException {
      s.setString(1, entity.getGoogleId());
      IEntityMapper.setLong(s, 2, entity.getAccountId());
      s.setString(3, entity.getName());
      IEntityMapper.setEnum(s, 4, entity.getType());
      IEntityMapper.setLong(s, 5, entity.getPosition());
      s.setBoolean(6, entity.isDeleted());
      s.setBoolean(7, entity.isDefaultList());
      s.setBoolean(8, entity.isDefaultSearchList());
      s.setString(9, entity.getIcon());
      // A null or empty sort list is written as a NULL column.
      s.setString(10, sortOrderToDbString(entity.getSortOrder()));
      s.setString(11, entity.getTaskQuery());
      IEntityMapper.setLong(s, 12, entity.getLastModified());
   }

   @Override
   public LocalTaskList mapToEntity(final ResultSet rs) throws SQLException {
      final LocalTaskList l = new LocalTaskList();
      // Reading by column name works because every query in the DAO selects all columns.
      l.setId(IEntityMapper.getLong(rs, "ID"));
      l.setGoogleId(rs.getString("GOOGLE_ID"));
      l.setAccountId(IEntityMapper.getLong(rs, "ACCOUNT_ID"));
      l.setName(rs.getString("NAME"));
      l.setType(IEntityMapper.getEnum(rs, "TYPE", LocalTaskList.TaskListType.class));
      l.setPosition(IEntityMapper.getLong(rs, "POSITION"));
      l.setDeleted(rs.getBoolean("DELETED"));
      l.setDefaultList(rs.getBoolean("DEFAULT_LIST"));
      l.setDefaultSearchList(rs.getBoolean("DEFAULT_SEARCH_LIST"));
      l.setIcon(rs.getString("ICON"));
      l.setSortOrder(sortOrderFromDbString(rs.getString("SORT_ORDER")));
      l.setTaskQuery(rs.getString("TASK_QUERY"));
      l.setLastModified(IEntityMapper.getLong(rs, "LAST_MODIFIED"));
      return l;
   }

   /**
    * A null or empty column gives null rather than an empty list, so an empty sort list saved and
    * reloaded comes back as null. A value with two "|"-separated segments yields two SortProperty
    * entries, each parsed by SortProperty.fromDbString.
    */
   private List<SortProperty> sortOrderFromDbString(final String sortOrderAsString) {
      if (XStringUtils.isEmpty(sortOrderAsString)) {
         return null;
      }
      // String.split takes a regex, so the pipe is escaped; trailing empty segments are dropped by
      // split.
      final String[] split = sortOrderAsString.split("\\|");
      final List<SortProperty> l = new ArrayList<>();
      for (final String s : split) {
         l.add(SortProperty.fromDbString(s));
      }
      return l;
   }

   private String sortOrderToDbString(final List<SortProperty> sortProperties) {
      if (XCollectionUtils.isEmpty(sortProperties)) {
         return null;
      }
      final StringBuilder s = new StringBuilder();
      // The separator is appended only when another element follows, so three properties give two
      // pipes and no trailing one.
      for (final Iterator<SortProperty> i = sortProperties.iterator(); i.hasNext();) {
         s.append(SortProperty.toDbString(i.next()));
         if (i.hasNext()) {
            s.append("|");
         }
      }
      return s.toString();
   }
}
