package de.velvelor.base.notification;

/**
 * The notification listener interface.
 *
 */
public interface INotificationListener<T> {

    /**
     * Called for each fired notification whose exact class this listener was registered for.
     */
    public void notificationReceived(T notification);

}
