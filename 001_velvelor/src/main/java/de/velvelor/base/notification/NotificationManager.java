package de.velvelor.base.notification;

import de.velvelor.base.MultiValueHashMap;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XFXUtils;

import java.util.List;

import javafx.application.Platform;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps listeners per notification class and calls them either on the caller's thread or, when
 * configured, on the JavaFX application thread.
 */
public class NotificationManager implements INotificationManager {

    /** logger for this class. */
    private static final Log LOG = LogFactory.getLog(NotificationManager.class);

    /**
     * Keys are exact notification classes. Lookup uses notification.getClass(), so a listener
     * registered for a superclass is not called for its subclasses.
     */
    private final MultiValueHashMap<Class<?>, INotificationListener<?>> listernersPerType =
        new MultiValueHashMap<>();

    private final boolean sendNotificationsInFxApplicationThread;


    public NotificationManager(boolean sendNotificationsInFxApplicationThread) {
        this.sendNotificationsInFxApplicationThread = sendNotificationsInFxApplicationThread;
    }


    @Override
    public <T extends INotification> void addNotificationListener(final Class<T> notificationType,
        final INotificationListener<T> listener) {

        assert notificationType != null;
        assert listener != null;

        listernersPerType.put(notificationType, listener);
    }


    @Override
    public void fireNotification(final INotification notification) {
        assert notification != null;

        // switch to the UI application thread if sendNotificationsInFxApplicationThread is true
        // and if we are not yet in the UI application thread
        if (!Platform.isFxApplicationThread() && sendNotificationsInFxApplicationThread) {
            // runLater returns at once and the listeners run later on the FX thread, so the caller
            // cannot rely on them having run yet.
            Platform.runLater(() -> fireNotificationImpl(notification));
        } else {
            // no switching required -> notify directly
            fireNotificationImpl(notification);
        }
    }


    /**
     * Fire notification and waits for completion.
     * 
     * @param notification
     *            the notification
     */
    @Override
    public void fireNotificationAndWait(final INotification notification) {
        assert notification != null;

        // switch to the UI application thread if sendNotificationsInFxApplicationThread is true
        // and if we are not yet in the UI application thread
        if (!Platform.isFxApplicationThread() && sendNotificationsInFxApplicationThread) {
            // Waits so the caller only continues after delivery on the FX thread; without the
            // switch, listeners run on the caller's thread.
            XFXUtils.runAndWait2(() -> fireNotificationImpl(notification));
        } else {
            // no switching required -> notify directly
            fireNotificationImpl(notification);
        }
    }

    @Override
    public <T extends INotification> void removeNotificationListener(final Class<T> notificationType,
        final INotificationListener<T> listener) {
        assert notificationType != null;
        assert listener != null;

        List<INotificationListener<?>> listeners = listernersPerType.get(notificationType);
        if (XCollectionUtils.isNotEmpty(listeners)) {
            // Removal from an unknown class or of an unregistered listener does nothing.
            listeners.remove(listener);
        }
    }


    private void fireNotificationImpl(final INotification notification) {
        LOG.debug("fire " + notification);

        List<INotificationListener<?>> listeners = listernersPerType.get(notification.getClass());
        if (XCollectionUtils.isNotEmpty(listeners)) {
            for (INotificationListener<?> listener : listeners) {
                // listeners are registered per notification class, so the type matches
                @SuppressWarnings("unchecked")
                INotificationListener<INotification> rawListener = (INotificationListener<INotification>) listener;
                // The unchecked cast holds because addNotificationListener files each listener
                // under the class it is typed for.
                rawListener.notificationReceived(notification);
            }
        }
    }


}
