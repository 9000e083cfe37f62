/*
 * Runs account synchronization on one background Timer thread, either on request for given
 * accounts or periodically for all accounts. Each SynchTask registers itself as the running task
 * on the JavaFX thread and syncs its accounts one after another through the synchronization
 * service. When auto synch is active, its finally block schedules the next periodic run.
 * Cancelling only sets a flag on the task's callback, which the service reads. Callers that must
 * wait poll isRunning every 250 ms on a helper thread, and each finished account fires a
 * notification through the manager.
 */
package de.velvelor.synchronization;

import de.velvelor.account.entity.Account;
import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.http.HttpClientFactory;
import de.velvelor.base.notification.INotification;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.base.util.XThreadUtils;
import de.velvelor.google.dialog.AuthorizationView;
import de.velvelor.google.exception.AuthorizationFailedException;
import de.velvelor.synchronization.service.ISynchronizationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Synchronizer
{
  /**
   * Lowest periodic interval in minutes; scheduleImpl raises smaller requests to this value.
   */
  public static final long SYNCH_INTERVAL_LOWER_LIMIT_MIN = 15;
  /**
   * Delay of the next periodic run after a run that failed, used instead of the regular interval.
   */
  private static final long ERROR_RETRY_INTERVAL_MS = 300000;
  private static final Log LOG = LogFactory.getLog( Synchronizer.class );

  /**
   * Periodic interval in milliseconds; -1 means auto synch is off, and SynchTask.run reschedules
   * only while this is above zero.
   */
  private long interval = -1;
  /**
   * Written only through setRunningTask, on the JavaFX thread, so bindings on runningProperty()
   * update there.
   */
  private final SimpleBooleanProperty runningProperty = new SimpleBooleanProperty( false );
  private SynchTask runningTask;
  /**
   * Pending timer task, if any; a task clears this as it starts, so later cancel calls no longer
   * reach a run in progress.
   */
  private SynchTask scheduledTask;
  /**
   * A single timer thread, so two SynchTasks never run at the same time; once shutdown cancels it,
   * no further task can be scheduled on it.
   */
  private final Timer timer = new Timer( "Synchronizer" );
  private final INotificationManager notificationManager;



  public Synchronizer( INotificationManager notificationManager )
  {
    assert notificationManager != null;
    this.notificationManager = notificationManager;
  }



  /**
   * Only raises the cancel flag; the run ends when the service next checks it, so isRunning can
   * stay true for some time.
   */
  public void cancelRunningTask()
  {
    if ( isRunning() )
    {
      runningTask.cleanCancel();
    }
  }



  public void cancelRunningTaskAndWait( final CancelTaskCallback callback )
  {
    cancelRunningTask();

    new Thread( () -> {
      while ( isRunning() )
      {
        XThreadUtils.sleep( 250 );
      }

      // Runs on the waiting thread, not on the JavaFX thread.
      callback.canceled();
    }, "WaitForCanceledTask" ).start();
  }



  public boolean isRunning()
  {
    return ( runningProperty.getValue() != null && runningProperty.getValue() );
  }



  public BooleanExpression runningProperty()
  {
    return runningProperty;
  }



  /**
   * interval is in minutes. A running task is cancelled first when immediately is true; otherwise
   * scheduling waits until the run ends, so the assertion in scheduleImpl holds.
   */
  public void schedule( final long interval, final boolean immediately )
  {
    LOG.info( "schedule auto synchronization for every '" + interval + "' min" );
    assert interval > 0;

    if ( isRunning() && immediately )
    {
      cancelRunningTaskAndWait( () ->
        scheduleImpl( interval, immediately ) );
    }
    else if ( isRunning() )
    {
      new Thread( () -> {
        while ( isRunning() )
        {
          XThreadUtils.sleep( 250 );
        }

        scheduleImpl( interval, immediately );
      }, "WaitForRunningTask" ).start();
    }
    else
    {
      scheduleImpl( interval, immediately );
    }
  }



  /**
   * Asks the user only while a run is in progress; OK cancels it, waits, stops the timer and
   * reports true, while any other answer reports false and leaves the timer running.
   */
  public void shutdown( final ShutdownCallback shutdownCallback )
  {
    if ( isRunning() )
    {
      OptionPaneView op = new OptionPaneView( OptionPaneView.OptionType.WARNING, App.instance().getMainView() );
      op.setTitle( Messages.CANCEL_SYNC_ON_SHUTDOWN_TITLE );
      op.setMessage( Messages.CANCEL_SYNC_ON_SHUTDOWN_MESSAGE );
      op.setOkButtonLabel( Messages.CANCEL_SYNC_ON_SHUTDOWN_BUTTON_OK );
      OptionPaneView.Selection result = op.showAndGetResult();
      if ( OptionPaneView.Selection.OK == result )
      {
        cancelRunningTaskAndWait( () -> {
          timer.cancel();
          shutdownCallback.finished( true );
        } );
      }
      else
      {
        shutdownCallback.finished( false );
      }
    }
    else
    {
      timer.cancel();
      shutdownCallback.finished( true );
    }
  }



  /**
   * A run already in progress schedules no follow-up, because its finally block sees interval at
   * -1.
   */
  public void stopAutoSynch()
  {
    if ( interval > 0 )
    {
      LOG.info( "stop auto synchronization" );

      if ( scheduledTask != null )
      {
        scheduledTask.cancel();
        scheduledTask = null;
      }
      interval = -1;
    }
  }



  public void synchronizeAccount( final Long accountId )
  {
    synchronizeAccounts( XCollectionUtils.createSet( accountId ) );
  }



  /**
   * Ignores the request and returns false while a run is in progress. Otherwise it drops any
   * pending periodic task and starts at once; a null or empty set means all accounts. If auto
   * synch is on, the ad-hoc run schedules the next periodic run itself.
   */
  public boolean synchronizeAccounts( final Set<Long> accountIds )
  {
    LOG.info( "ad-hoc synchronization requested for accounts '" + accountIds + "'" );
    if ( !isRunning() )
    {
      if ( scheduledTask != null )
      {
        LOG.info( "cancel scheduled background synch task" );
        scheduledTask.cancel();
        scheduledTask = null;
      }

      timer.schedule( new SynchTask( accountIds, true ), 0 );
      return true;
    }
    else
    {
      LOG.info( "Synchronizer is already running, the new request will be ignored" );
    }
    return false;
  }



  public void synchronizeAll()
  {
    synchronizeAccounts( null );
  }



  private List<Long> getAllAccountIds()
  {
    return ServiceFactory.instance().getAccountService().getAccountIds();
  }



  /**
   * Example: interval 5 is raised to 15, giving 900000 ms; with immediately false the first run
   * starts after 900000 ms.
   */
  private void scheduleImpl( long interval, boolean immediately )
  {
    assert !isRunning();

    if ( interval < SYNCH_INTERVAL_LOWER_LIMIT_MIN )
    {
      interval = SYNCH_INTERVAL_LOWER_LIMIT_MIN;
    }

    this.interval = interval * 60 * 1000;

    if ( scheduledTask != null )
    {
      scheduledTask.cancel();
    }
    scheduledTask = new SynchTask( null, false );
    timer.schedule( scheduledTask, immediately ? 0 : this.interval );
  }



  /**
   * Off the JavaFX thread, re-invokes itself through XFXUtils.runAndWait2, so both fields are
   * written only on that thread.
   */
  private void setRunningTask( final SynchTask task )
  {
    if ( Platform.isFxApplicationThread() )
    {
      runningProperty.setValue( task != null );
      runningTask = task;
    }
    else
    {
      XFXUtils.runAndWait2( () -> setRunningTask( task ) );
    }
  }

  /**
   * canceled tells whether a cancel had been requested when the service reported the account as
   * finished.
   */
  public static final class SynchronisationFinishedNotification implements INotification
  {
    private final Long accountId;
    private final boolean canceled;



    public SynchronisationFinishedNotification( Long accountId, boolean canceled )
    {
      assert accountId != null;
      this.accountId = accountId;
      this.canceled = canceled;
    }



    public Long getAccountId()
    {
      return accountId;
    }



    public boolean isCanceled()
    {
      return canceled;
    }
  }

  //
  // Inner Classes
  //

  private class SynchCallback implements ISynchronizationService.ISynchCallback
  {
    /**
     * Set by cleanCancel from another thread and read by the synchronization service on the timer
     * thread.
     */
    private boolean cancelRequested;



    @Override
    public boolean cancelRequested()
    {
      return cancelRequested;
    }



    @Override
    public void finished( Long accountId, Date synchDate )
    {
      notificationManager.fireNotification( new SynchronisationFinishedNotification( accountId, cancelRequested ) );
    }



    public void setCancelRequested( boolean cancelRequested )
    {
      this.cancelRequested = cancelRequested;
    }
  }

  private class SynchTask extends TimerTask
  {
    /**
     * Ad-hoc runs show errors in a dialog; periodic runs only log them.
     */
    private boolean adHoc;
    /**
     * Null or empty means all accounts.
     */
    private Set<Long> accountIds;
    private SynchCallback synchCallback;



    public SynchTask( Set<Long> accountIds, boolean isAdHoc )
    {
      this.accountIds = accountIds;
      this.adHoc = isAdHoc;
      this.synchCallback = new SynchCallback();
    }



    public void cleanCancel()
    {
      synchCallback.setCancelRequested( true );
    }



    @Override
    public void run()
    {
      LOG.debug( "start synchronizer run..." );

      boolean error = false;
      try
      {
        setRunningTask( this );
        // From here on stopAutoSynch and synchronizeAccounts cannot cancel this task through
        // scheduledTask.
        scheduledTask = null;
        HttpClientFactory.refreshProxy();

        // Takes the first id each time and removes it after success. After an authorization
        // failure the same id is retried if the dialog returns true, and dropped if it returns
        // false. Any other exception ends the whole run.
        List<Long> accountIdsToSync = getAccountIdsToSync();
        while ( XCollectionUtils.isNotEmpty( accountIdsToSync ) )
        {
          final Long id = accountIdsToSync.get( 0 );
          try
          {
            ServiceFactory.instance().getSynchronizationService().synchronizeAccount( id, synchCallback );
            accountIdsToSync.remove( id );
          }
          catch ( AuthorizationFailedException e )
          {
            if ( !showAuthenticationDialogAndWait( id ) )
            {
              // user canceled dialog
              accountIdsToSync.remove( id );
            }
          }
        }
      }
      catch ( Throwable e )
      {
        error = true;

        String msg;
        if ( e instanceof IOException )
        {
          msg = Messages.getPrettyIoExceptionMessage( (IOException) e );
          LOG.warn( "Error connecting to Google Server.", e );
        }
        else
        {
          // Falls back to the exception's class name when it has no message.
          msg = ( e.getMessage() != null ) ? e.getMessage() : e.getClass().getSimpleName();
          LOG.error( "Error synchronizing tasks!", e );
        }

        if ( adHoc )
          showErrorAndWait( msg );
      }
      finally
      {
        if ( interval > 0 )
        {
          // Example: with a 15-minute interval the next run comes 900000 ms after success, or
          // 300000 ms after an error.
          long reschedule = ( !error ) ? interval : ERROR_RETRY_INTERVAL_MS;
          LOG.debug( "reschedule task for " + reschedule + " ms" );
          scheduledTask = new SynchTask( null, false );
          timer.schedule( scheduledTask, reschedule );
        }

        // Cleared last, so anyone waiting on isRunning sees false only after the follow-up run is
        // scheduled.
        setRunningTask( null );
      }
    }



    private List<Long> getAccountIdsToSync()
    {
      // Returns a mutable copy of the set, because the loop in run removes ids from the list.
      if ( XCollectionUtils.isEmpty( accountIds ) )
        return getAllAccountIds();
      else if ( XCollectionUtils.isNotEmpty( accountIds ) )
        return new ArrayList<Long>( accountIds );
      return null;
    }



    /**
     * Opens the dialog on the JavaFX thread through runAndWait2, and its result decides whether
     * the account is retried.
     */
    private boolean showAuthenticationDialogAndWait( final Long accountId )
    {
      return XFXUtils.runAndWait2( () -> {
        Account account = ServiceFactory.instance().getAccountService().getAccountById( accountId );
        AuthorizationView authView = new AuthorizationView( account.getUser(), App.instance().getMainView() );
        return authView.showAndGetResult();
      } );
    }



    /**
     * Shown through runAndWait2 with only an OK button; the finally block of run comes after this
     * call.
     */
    private void showErrorAndWait( final String msg )
    {
      XFXUtils.runAndWait2( () -> {
        OptionPaneView op = new OptionPaneView( OptionPaneView.OptionType.ERROR, App.instance().getMainView() );
        op.setTitle( Messages.SYNC_ERROR_TITLE );
        op.setMessage( Messages.SYNC_ERROR_MESSAGE, msg );
        op.setShowCancelButton( false );
        op.showAndWait();
      } );
    }
  }

  public interface CancelTaskCallback
  {
    public void canceled();
  }

  public interface ShutdownCallback
  {
    public void finished( boolean canShutdown );
  }
}
