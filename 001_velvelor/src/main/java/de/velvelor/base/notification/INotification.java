package de.velvelor.base.notification;

/**
 * The marker interface for notifications.
 *
 */
public interface INotification {
}
