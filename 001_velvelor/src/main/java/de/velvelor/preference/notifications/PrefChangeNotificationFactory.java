/*
 * Builds the notification sent when a preference bean is saved. It picks the notification class
 * from a static map keyed by the bean's class and constructs it by reflection with the old and new
 * bean. Four mappings are set when the class loads, and more can be added later. PreferenceService
 * checks isNotificationTypeRegistered before calling createNotification, because an unmapped type
 * goes to Emergency.now.
 */
package de.velvelor.preference.notifications;

import de.velvelor.base.error.Emergency;
import de.velvelor.base.util.XReflectionUtils;
import de.velvelor.preference.entity.AbstractPref;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.entity.ToolbarPref;

import java.util.HashMap;
import java.util.Map;

public class PrefChangeNotificationFactory {

   private static final Map<Class<?>, Class<?>> PREF_TO_NOTIFICATION_MAPPING;

   static {
      PREF_TO_NOTIFICATION_MAPPING = new HashMap<Class<?>, Class<?>>();

      PREF_TO_NOTIFICATION_MAPPING.put(TaskListPref.class, AbstractPrefChangeNotification.TaskListPrefChangeNotification.class);
      PREF_TO_NOTIFICATION_MAPPING.put(TaskSectionPref.class, AbstractPrefChangeNotification.TaskPrefChangeNotification.class);
      PREF_TO_NOTIFICATION_MAPPING.put(GeneralPref.class, AbstractPrefChangeNotification.GenralPrefChangeNotification.class);
      PREF_TO_NOTIFICATION_MAPPING.put(ToolbarPref.class, AbstractPrefChangeNotification.ToolbarPrefChangeNotification.class);
   }

   @SuppressWarnings("unchecked")
   public static <T extends AbstractPrefChangeNotification<?>> T createNotification(Class<?> prefType, Object oldValue, Object newValue) {

      Class<?> notificationType = PREF_TO_NOTIFICATION_MAPPING.get(prefType);
      if (notificationType == null) {
         Emergency.now("There is no Notification type defined for preference type '" + prefType + "'");
      }
      // Looks up a constructor taking two parameters of exactly prefType, so each notification
      // class needs an (old, new) constructor for its preference type. The cast to T is unchecked.
      return (T) XReflectionUtils.newInstance(notificationType, new Class[] { prefType, prefType }, new Object[] { oldValue, newValue });
   }

   public static boolean isNotificationTypeRegistered(Class<?> prefType) {
      return PREF_TO_NOTIFICATION_MAPPING.containsKey(prefType);
   }

   public static <P extends AbstractPref, N extends AbstractPrefChangeNotification<P>> void registerNotificationType(Class<P> prefType, Class<N> notification) {
      // A second registration for the same prefType replaces the class mapped before.
      PREF_TO_NOTIFICATION_MAPPING.put(prefType, notification);
   }

}
