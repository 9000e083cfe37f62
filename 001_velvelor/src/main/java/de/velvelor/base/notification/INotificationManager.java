/*
 * Declares listener registration keyed by notification class, and two ways to fire a notification
 * to the listeners registered for its class.
 */
package de.velvelor.base.notification;

/**
 * The interface for the notification manager.
 *
 */
public interface INotificationManager {

    public <T extends INotification> void addNotificationListener(final Class<T> notificationClass,
        final INotificationListener<T> listener);

    public <T extends INotification> void removeNotificationListener(final Class<T> notificationClass,
        final INotificationListener<T> listener);

    public void fireNotification(final INotification notification);

    /**
     * Unlike fireNotification, the implementation waits for listeners to finish even when delivery
     * moves to the FX thread.
     */
    public void fireNotificationAndWait(final INotification notification);
}
