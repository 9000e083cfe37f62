package de.velvelor.task.dao;

import de.velvelor.base.entity.IEntityMapper;
import de.velvelor.base.entity.Link;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.task.entity.LocalTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameter indices in mapFromEntity follow the column order of CREATE and UPDATE in
 * LocalTaskDao. Reordering one side writes values into the wrong columns without any error.
 */
public class LocalTaskEntityMapper implements IEntityMapper<LocalTask>
{
    @Override
    public void mapFromEntity(final LocalTask task, final PreparedStatement s) throws SQLException
    {
        s.setString(1, task.getGoogleId());
        IEntityMapper.setLong(s, 2, task.getListId());
        IEntityMapper.setLong(s, 3, task.getParentId());
        s.setString(4, task.getName());
        s.setString(5, task.getNote());
        s.setBoolean(6, task.isExpanded());
        IEntityMapper.setLong(s, 7, task.getPosition());
        s.setBoolean(8, task.isDeleted());
        s.setString(9, linksToDbString(task.getLinks()));
        s.setDate(10, IEntityMapper.toSqlDate(task.getCompletedDate()));
        s.setDate(11, IEntityMapper.toSqlDate(task.getTaskDate()));
        IEntityMapper.setLong(s, 12, task.getLastModified());
    }

    @Override
    public LocalTask mapToEntity(final ResultSet rs) throws SQLException
    {
        final LocalTask t=new LocalTask();
        t.setId(IEntityMapper.getLong(rs, "ID"));
        t.setGoogleId(rs.getString("GOOGLE_ID"));
        t.setListId(IEntityMapper.getLong(rs, "LIST_ID"));
        t.setParentId(IEntityMapper.getLong(rs, "PARENT_ID"));
        t.setName(rs.getString("NAME"));
        t.setNote(rs.getString("NOTE"));
        t.setExpanded(rs.getBoolean("EXPANDED"));
        t.setPosition(IEntityMapper.getLong(rs, "POSITION"));
        // getBoolean returns false for SQL NULL, so a NULL EXPANDED or DELETED reads as false.
        t.setDeleted(rs.getBoolean("DELETED"));
        t.setLinks(linksFromDbString(rs.getString("LINKS")));
        t.setCompletedDate(IEntityMapper.fromSqlDate(rs.getDate("COMPLETED_DATE")));
        t.setTaskDate(IEntityMapper.fromSqlDate(rs.getDate("TASK_DATE")));
        t.setLastModified(IEntityMapper.getLong(rs, "LAST_MODIFIED"));
        return t;
    }

    /**
     * Inverse of linksToDbString. An empty value gives null, not an empty list.
     */
    private List<Link> linksFromDbString(final String linksAsString)
    {
        if(XStringUtils.isEmpty(linksAsString))
        {
            return null;
        }

        // The pipe is escaped because split takes a regular expression.
        final String[] split=linksAsString.split("\\|");
        final List<Link> l=new ArrayList<>();

        for(final String s : split)
        {
            l.add(Link.fromDbString(s));
        }

        return l;
    }

    /**
     * Joins the stored forms with "|", so three links become "a|b|c". A link whose stored form
     * contains "|" would be read back as several links. A null or empty list is stored as NULL.
     */
    private String linksToDbString(final List<Link> links)
    {
        if(XCollectionUtils.isEmpty(links))
        {
            return null;
        }

        final StringBuilder s=new StringBuilder();
        final Iterator<Link> i=links.iterator();

        while(i.hasNext())
        {
            s.append(Link.toDbString(i.next()));

            if(i.hasNext())
            {
                s.append("|");
            }
        }

        return s.toString();
    }
}
