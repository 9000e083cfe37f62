/*
 * Converts tasks between the Google Tasks API model and the app's GoogleTask entity, in both
 * directions. The create methods check for null and allocate the target object, then hand over to
 * the matching fill method, which copies each field. Due and completed dates keep only their
 * calendar day: outbound they become midnight UTC, and inbound they become local midnight of the
 * same UTC day. Task status is worked out from the completed date rather than copied. Links are
 * copied only from the API into the entity.
 */
package de.velvelor.google.service.impl;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.Tasks;

import de.velvelor.base.entity.Link;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.google.entity.GoogleTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskTransformer {
    private static final Log LOG = LogFactory.getLog(TaskTransformer.class);

    /**
     * A null input gives null. Otherwise a fresh Task is filled by fillApiTask.
     */
    public static Task createApiTask(GoogleTask googleTask) {
        if (googleTask == null) {
            return null;
        }

        Task task = new Task();
        fillApiTask(googleTask, task);
        return task;
    }

    /**
     * The API Task carries no list id, so the caller passes the one it was loaded from.
     */
    public static GoogleTask createGoogleTask(Task task, String listId) {
        if (task == null) {
            return null;
        }

        GoogleTask googleTask = new GoogleTask();
        fillGoogleTask(task, listId, googleTask);
        return googleTask;
    }

    /**
     * Returns null, not an empty list, when the container or its item list is null. Item order is
     * kept.
     */
    public static List<GoogleTask> createGoogleTasks(Tasks tasks, String listId) {
        if (tasks == null || tasks.getItems() == null) {
            return null;
        }

        List<GoogleTask> result = new ArrayList<GoogleTask>();
        for (Task task : tasks.getItems()) {
            result.add(createGoogleTask(task, listId));
        }

        return result;
    }

    /**
     * The asserts only run with assertions enabled. Any field missing on the entity overwrites the
     * Task with null.
     */
    public static void fillApiTask(GoogleTask googleTask, Task task) {
        assert googleTask != null;
        assert task != null;

        // Status follows the completed date: a date gives "completed", no date gives "needsAction"
        // and clears any earlier completion time.
        if (googleTask.getCompletedDate() != null) {
            task.setCompleted(toApiDate(googleTask.getCompletedDate()));
            task.setStatus("completed");
        } else {
            task.setCompleted(null);
            task.setStatus("needsAction");
        }

        task.setDeleted(googleTask.getDeleted());
        task.setDue(toApiDate(googleTask.getTaskDate()));
        task.setId(googleTask.getId());
        task.setNotes(googleTask.getNotes());
        task.setParent(googleTask.getParentId());
        // The position is turned into its decimal string by concatenation, for example 5 becomes
        // "5".
        task.setPosition(googleTask.getPosition() != null ? googleTask.getPosition() + "" : null);
        task.setTitle(googleTask.getName());
        // lastModified is read as epoch milliseconds and wrapped as the task's update time.
        task.setUpdated(googleTask.getLastModified() != null ? new DateTime(googleTask.getLastModified().longValue()) : null);
    }

    /**
     * The status field is not read. Completion comes only from the completed date.
     */
    public static void fillGoogleTask(Task task, String listId, GoogleTask googleTask) {
        assert task != null;
        assert googleTask != null;

        googleTask.setDeleted(task.getDeleted());
        googleTask.setId(task.getId());
        googleTask.setListId(listId);
        // getValue() gives epoch milliseconds, the same unit fillApiTask reads back out of
        // lastModified.
        googleTask.setLastModified(task.getUpdated() != null ? task.getUpdated().getValue() : null);
        googleTask.setName(task.getTitle());
        googleTask.setNotes(task.getNotes());
        googleTask.setParentId(task.getParent());
        // Both dates go through toJavaDate, so any time of day from the API is dropped.
        googleTask.setTaskDate(toJavaDate(task.getDue()));
        googleTask.setCompletedDate(toJavaDate(task.getCompleted()));
        googleTask.setPosition(task.getPosition());
        googleTask.setLinks(toLinks(task.getLinks()));
    }

    /**
     * We need an exact solution to map the date from our local java.util.Date object to the date-time representation of
     * the google api. We create a fake date-time with the time fields set to 0 Oclock.
     */
    private static final DateTime toApiDate(Date date) {
        if (date == null) {
            return null;
        }

        // Takes year, month and day as seen in the local calendar of the Date.
        Calendar c = XDateUtils.getCalendar(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Puts that same day at 00:00:00 in UTC. So 23:30 local in a UTC+2 zone stays on that day
        // instead of moving back to the previous UTC day, as a plain instant conversion would.
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set(y,m,d,h,m,s) leaves the milliseconds from getInstance(), which is the current time.
        // Without this line a stray 0–999 ms offset would remain.
        utc.set(Calendar.MILLISECOND, 0);

        // A shift of 0 marks the value as UTC, which is what toJavaDate expects when it reads it
        // back.
        return new DateTime(utc.getTime().getTime(), 0);
    }

    private static final Date toJavaDate(DateTime apiDate) {
        if (apiDate == null) {
            return null;
        }
        // A non-zero shift is only logged. The value is still read as UTC fields below.
        if (apiDate.getTimeZoneShift() != 0) {
            LOG.error("Expected that all dates from Google are in UTC but this one has a time shift of '"
                    + apiDate.getTimeZoneShift() + "'");
        }

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(apiDate.getValue());

        // This is the reverse of toApiDate: the UTC year, month and day are rebuilt as midnight in
        // the default zone.
        Calendar c = Calendar.getInstance();
        c.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Clears the milliseconds left over from the current time, for the same reason as in
        // toApiDate.
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    private static Link toLink(Task.Links apiLink) {
        Link link = new Link();
        link.setDescription(apiLink.getDescription());
        link.setLink((apiLink.getLink()));
        link.setType(apiLink.getType());
        return link;
    }

    /**
     * A null API list gives null rather than an empty list.
     */
    private static List<Link> toLinks(List<Task.Links> apiLinks) {
        if (apiLinks != null) {
            List<Link> links = new ArrayList<>();
            for (Task.Links apiLink : apiLinks) {
                links.add(toLink(apiLink));
            }
            return links;
        }
        return null;
    }

    /**
     * Private so the class is only used through its static methods.
     */
    private TaskTransformer() {
    }

}
