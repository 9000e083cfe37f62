/*
 * Persists preference beans in java.util.prefs under a root node, with one child node per bean
 * class and one key per setter. Reading builds a new bean and calls each declared setter whose
 * stored text is non-empty, converting that text by parameter type. Saving reads each property
 * through the same names, writes it as text, caches a copy and fires a change notification with
 * the previous and new values. Only saves fill the cache, so a bean never saved is rebuilt from
 * the store on every read.
 */
package de.velvelor.preference.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import de.velvelor.base.enums.EnumUtils;
import de.velvelor.base.error.Emergency;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.util.XPropertyUtils;
import de.velvelor.base.util.XReflectionUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.preference.entity.AbstractPref;
import de.velvelor.preference.notifications.PrefChangeNotificationFactory;
import de.velvelor.preference.service.IPreferenceService;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PreferenceService implements IPreferenceService {
   private static final Log LOG = LogFactory.getLog(PreferenceService.class);

   private final INotificationManager notificationManager;

   private final Map<Class<?>, Object> cache = new HashMap<Class<?>, Object>();

   private final ObjectMapper mapper = new ObjectMapper();

   private Preferences ROOT;

   public PreferenceService(INotificationManager notificationManager, final String... rootNodeName) {
      assert rootNodeName != null;
      assert rootNodeName.length > 0;

      assert notificationManager != null;

      // Each name goes one level deeper under the user root, so ("app", "prefs") gives
      // userRoot/app/prefs. At least one name is needed because index 0 is read unconditionally,
      // and the asserts above only run with assertions enabled.
      ROOT = Preferences.userRoot().node(rootNodeName[0]);
      for (int i = 1; i < rootNodeName.length; i++) {
         ROOT = ROOT.node(rootNodeName[i]);
      }
      this.notificationManager = notificationManager;
   }

   @Override
   public void clearCache() {
      cache.clear();
   }

   @Override
   public void clearPreferences() {
      try {
         // Removes every key in the root and in all nodes below it, then drops cached beans so the
         // next read starts from the emptied store.
         clearRecursive(ROOT);
         clearCache();
      } catch (BackingStoreException e) {
         Emergency.now("Can not delete preferences from node '" + ROOT + "'", e);
      }
      clearCache();
   }

   @SuppressWarnings("unchecked")
   @Override
   public <T extends AbstractPref> T getPreferenes(Class<T> type) {
      assert type != null;

      T prefBean = (T) cache.get(type);
      if (prefBean != null) {
         // A hit returns xclone() of the cached bean, not the cached instance itself.
         return prefBean.xclone();
      }

      Preferences node = getNode(getNodeName(type));
      // The bean is created through a constructor with no parameters. Setters whose key is absent
      // or empty are skipped, so those properties keep whatever the constructor set.
      prefBean = (T) XReflectionUtils.newInstance(type, null, null);
      // getDeclaredMethods sees only setters declared in type itself, not ones inherited from a
      // superclass.
      Method[] methods = type.getDeclaredMethods();
      for (Method method : methods) {
         if (isSetter(method)) {
            String prefName = getPrefName(method);
            String svalue = node.get(prefName, null);
            if (XStringUtils.isNotEmpty(svalue)) {
               Type prefType = method.getGenericParameterTypes()[0];
               Class<?> prefClass = method.getParameterTypes()[0];

               Object value = getNodeValue(prefClass, prefType, prefName, node);
               if (value != null) {
                  XReflectionUtils.invokeMethod2(prefBean, method, value);
               }

            }
         }
      }
      return prefBean;
   }

   @Override
   public <T extends AbstractPref> void savePreferences(T prefBean) {
      assert prefBean != null;

      // Read before anything is written, so the notification carries the values as they were; a
      // cached copy is used if present.
      @SuppressWarnings("unchecked")
      T oldValue = (T) getPreferenes(prefBean.getClass());

      Preferences node = getNode(getNodeName(prefBean.getClass()));
      Method[] methods = prefBean.getClass().getDeclaredMethods();

      for (Method method : methods) {
         if (isSetter(method)) {

            // The key doubles as the property name passed to XPropertyUtils.getProperty; for
            // example, setTheme stores its property under key Theme.
            Object pref = XPropertyUtils.getProperty(prefBean, getPrefName(method));
            String svalue = "";

            if (pref instanceof Enum<?>) {
               svalue = EnumUtils.enumToString((Enum) pref);
            } else if ((pref != null) && Collection.class.isAssignableFrom(pref.getClass())) {
               try {
                  svalue = mapper.writeValueAsString(pref);
               } catch (JsonProcessingException e) {
                  Emergency.now("Unable to store settings from '" + prefBean + "'", e);
               }

            } else {
               // Null is written as an empty string, which getPreferenes treats as unset.
               svalue = pref != null ? pref.toString() : "";
            }

            node.put(getPrefName(method), svalue);
         }
      }

      // The cache and the notification share this xclone() result rather than the caller's bean.
      final T clone = prefBean.xclone();
      cache.put(prefBean.getClass(), clone);

      if (PrefChangeNotificationFactory.isNotificationTypeRegistered(prefBean.getClass())) {
         notificationManager.fireNotification(PrefChangeNotificationFactory.createNotification(prefBean.getClass(), oldValue, clone));
      }
   }

   private void clearRecursive(Preferences node) throws BackingStoreException {

      // Children are cleared depth-first before the node itself. Preferences.clear removes keys
      // but not child nodes, so the recursion is what reaches keys lower in the tree, and flush
      // writes each node's change to the backing store.
      String[] childrenNames = node.childrenNames();
      if (childrenNames != null && childrenNames.length > 0) {
         for (String childrenName : childrenNames) {
            clearRecursive(node.node(childrenName));
         }
      }
      node.clear();
      node.flush();
   }

   private Boolean getBooleanValueFromNode(String prefName, Preferences node) {
      final String svalue = node.get(prefName, "");
      // Accepts TRUE or FALSE in any letter case. Any other text, such as "yes", gives null, so
      // the setter is not called.
      if ("TRUE".equalsIgnoreCase(svalue)) { return Boolean.TRUE; }
      if ("FALSE".equalsIgnoreCase(svalue)) { return Boolean.FALSE; }
      return null;
   }

   private Preferences getNode(String nodeName) {
      if (nodeName != null) { return ROOT.node(nodeName); }
      return ROOT;
   }

   private String getNodeName(Class<?> c) {
      String simpleName = c.getSimpleName();
      assert simpleName.endsWith("Pref");
      // Strips the trailing Pref, so TaskListPref is stored under the child node TaskList.
      return simpleName.substring(0, simpleName.length() - "Pref".length());
   }

   @SuppressWarnings("unchecked")
   private Object getNodeValue(Class<?> prefClass, Type prefType, String prefName, Preferences node) {
      Object value = null;

      if ((prefClass == int.class) || (prefClass == Integer.class)) {
         // getInt returns the default when the key is missing or its text is not an integer, so
         // Integer.MIN_VALUE marks no usable value. A stored value equal to that minimum also
         // reads back as null, and the long, double and float branches below work the same way.
         final int i = node.getInt(prefName, Integer.MIN_VALUE);
         value = i == Integer.MIN_VALUE ? null : i;
      } else if ((prefClass == long.class) || (prefClass == Long.class)) {
         final long l = node.getLong(prefName, Long.MIN_VALUE);
         value = l == Long.MIN_VALUE ? null : l;
      } else if ((prefClass == boolean.class) || (prefClass == Boolean.class)) {
         value = getBooleanValueFromNode(prefName, node);
      } else if ((prefClass == double.class) || (prefClass == Double.class)) {
         final double d = node.getDouble(prefName, Double.MIN_VALUE);
         value = d == Double.MIN_VALUE ? null : d;
      } else if ((prefClass == float.class) || (prefClass == Float.class)) {
         final float f = node.getFloat(prefName, Float.MIN_VALUE);
         value = f == Float.MIN_VALUE ? null : f;
      } else if (prefClass == String.class) {
         value = node.get(prefName, null);
      } else if (Enum.class.isAssignableFrom(prefClass)) {
         final String s = node.get(prefName, null);
         try {
            // Parses the text that EnumUtils.enumToString wrote on save. On failure the problem is
            // logged and value stays null.
            value = EnumUtils.enumFromString(s);
         } catch (Exception e) {
            LOG.warn("Can't convert '" + s + "' of '" + prefName + "' into an enum", e);
         }
      } else if (Collection.class.isAssignableFrom(prefClass)) {
         final String s = node.get(prefName, null);
         // The element class comes from the setter's generic parameter, so that parameter must be
         // declared with a class type argument, as in List<String>. The JSON is always read into a
         // List.
         final Class<?> elemClass = (Class<?>) ((ParameterizedType) prefType).getActualTypeArguments()[0];
         CollectionType coltype = mapper.getTypeFactory().constructCollectionType(List.class, elemClass);
         try {
            value = mapper.readValue(s, coltype);
         } catch (IOException e) {
            LOG.warn("Can't convert '" + s + "' of '" + prefName + "' into a list", e);
         }
      } else {
         // Any other parameter type is logged and yields null, so that setter is skipped.
         LOG.error("Unexpected type '" + prefType + "' for preference '" + prefName + "'");
      }
      return value;
   }

   private String getPrefName(Method method) {
      String methodName = method.getName();
      assert methodName.startsWith("set");
      return methodName.substring(3);
   }

   private boolean isSetter(Method method) {
      return method.getName().startsWith("set") && ((method.getParameterTypes() != null) && (method.getParameterTypes().length == 1));
   }

}
