package de.velvelor.macos.utils;

import com.apple.eawt.AppEvent;
import com.apple.eawt.AppForegroundListener;
import com.apple.eawt.AppHiddenListener;
import com.apple.eawt.AppReOpenedListener;
import com.apple.eawt.Application;
import com.apple.eawt.ScreenSleepListener;
import com.apple.eawt.SystemSleepListener;
import com.apple.eawt.UserSessionListener;

/**
 * Every call adds a new listener to the shared Application and keeps no reference to it, so
 * calling a method twice runs its actions twice, and callers cannot remove a listener later.
 */
public class MacOsApplicationAdapter {

  /**
   * Use the action provided if the user attempts to reopen this application by the dock/taskbar e.g.
   * 
   * @param action action to run when the application is reopened
   */
  public static void addAppReOpenedAction(final Runnable action) {
    Application.getApplication().addAppEventListener(new AppReOpenedListener() {

      @Override
      public void appReOpened(AppEvent.AppReOpenedEvent event) {
        // The action is not null-checked here, unlike in the other methods, so a null action fails
        // with a NullPointerException when the reopen event arrives, not when it is registered.
        action.run();
      }
    });
  }

  /**
   * use the given actions when this application is raised to the foreground or moved to the
   * background
   * 
   * @param toForegroundAction action to run when raised to the foreground, may be null
   * @param toBackgroundAction action to run when moved to the background, may be null
   */
  public static void addAppForegroundAction(final Runnable toForegroundAction, final Runnable toBackgroundAction) {

    Application.getApplication().addAppEventListener(new AppForegroundListener() {

      @Override
      public void appRaisedToForeground(AppEvent.AppForegroundEvent event) {
        // Null means the caller ignores this direction, so one listener can serve callers
        // interested in only one of the two events; the same rule holds in the methods below.
        if (toForegroundAction != null) {
          toForegroundAction.run();
        }
      }

      @Override
      public void appMovedToBackground(AppEvent.AppForegroundEvent event) {
        if (toBackgroundAction != null) {
          toBackgroundAction.run();
        }
      }
    });
  }

  /**
   * use the given actions when this application has been hidden or unhidden
   * 
   * @param hiddenAction action to run when hidden, may be null
   * @param unhiddenAction action to run when unhidden, may be null
   */
  public static void addAppHiddenAction(final Runnable hiddenAction, final Runnable unhiddenAction) {

    Application.getApplication().addAppEventListener(new AppHiddenListener() {

      @Override
      public void appUnhidden(AppEvent.AppHiddenEvent event) {
        if (unhiddenAction != null) {
          unhiddenAction.run();
        }
      }

      @Override
      public void appHidden(AppEvent.AppHiddenEvent event) {
        if (hiddenAction != null) {
          hiddenAction.run();
        }
      }
    });

  }

  /**
   * attempt to use the given action to indication that the screen has awoken from sleep or is about
   * to sleep
   * 
   * @param awokeAction action to run when the screen has awoken, may be null
   * @param aboutToSleepAction action to run when the screen is about to sleep, may be null
   */
  public static void addScreenSleepAction(final Runnable awokeAction, final Runnable aboutToSleepAction) {

    Application.getApplication().addAppEventListener(new ScreenSleepListener() {
      @Override
      public void screenAwoke(AppEvent.ScreenSleepEvent event) {
        if (awokeAction != null) {
          awokeAction.run();
        }
      }

      @Override
      public void screenAboutToSleep(AppEvent.ScreenSleepEvent event) {
        if (aboutToSleepAction != null) {
          aboutToSleepAction.run();
        }

      }
    });
  }

  /**
   * attempt to use the given action to indication that the system has awoken from sleep or is about
   * to sleep
   * 
   * @param awokeAction action to run when the system has awoken, may be null
   * @param aboutToSleepAction action to run when the system is about to sleep, may be null
   */
  public static void addSystemSleepAction(final Runnable awokeAction, final Runnable aboutToSleepAction) {

    // The anonymous listener captures both actions, so they live as long as the Application keeps
    // the listener.
    Application.getApplication().addAppEventListener(new SystemSleepListener() {
      // orange-extensions 1.3.0 spells the method of SystemSleepListener 'systemAweoke'
      public void systemAweoke(AppEvent.SystemSleepEvent event) {
        systemAwoke(event);
      }

      // Neither spelling carries @Override, so this class compiles whichever of the two names the
      // SystemSleepListener interface declares; both routes end here and run the same awoke
      // action.
      public void systemAwoke(AppEvent.SystemSleepEvent event) {
        if (awokeAction != null) {
          awokeAction.run();
        }
      }

      @Override
      public void systemAboutToSleep(AppEvent.SystemSleepEvent event) {
        if (aboutToSleepAction != null) {
          aboutToSleepAction.run();
        }
      }
    });
  }

  /**
   * attempt to use the given action to indication that the user session has become active or
   * inactive
   * 
   * @param activatedAction action to run when the session is activated, may be null
   * @param deactivatedAction action to run when the session is deactivated, may be null
   */
  public static void addUserSessionAction(final Runnable activatedAction, final Runnable deactivatedAction) {

    Application.getApplication().addAppEventListener(new UserSessionListener() {
      @Override
      public void userSessionDeactivated(AppEvent.UserSessionEvent event) {
        if (deactivatedAction != null) {
          deactivatedAction.run();
        }

      }

      @Override
      public void userSessionActivated(AppEvent.UserSessionEvent event) {
        if (activatedAction != null) {
          activatedAction.run();
        }
      }
    });
  }

}
