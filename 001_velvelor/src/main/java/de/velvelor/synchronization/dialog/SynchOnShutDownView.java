/*
 * Dialog at shutdown that synchronizes the given accounts and closes itself when that
 * synchronization ends. If a run is already in progress, it first waits for that run and then
 * starts an ad-hoc sync of these accounts. A waiting thread polls the synchronizer and closes the
 * dialog on the JavaFX thread. The cancel button only asks the running task to stop; the dialog
 * closes once the run has ended.
 */
package de.velvelor.synchronization.dialog;

import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XText;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XThreadUtils;
import de.velvelor.synchronization.Synchronizer;

import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;

public class SynchOnShutDownView extends AbstractStandardView<AbstractDialogPm.VoidPm>
{
  /**
   * Must not be empty, as the constructor asserts.
   */
  private Set<Long> dirtyAccounts;



  private final Synchronizer synchronizer;



  public SynchOnShutDownView( Set<Long> dirtyAccounts, AbstractView<?> owner )
  {
    super( null, owner );
    synchronizer = ServiceFactory.instance().getSynchronizer();
    assert XCollectionUtils.isNotEmpty( dirtyAccounts );
    this.dirtyAccounts = dirtyAccounts;

    setTitle( Messages.SYNC_IN_PROGRESS_TITLE );
    setIconStyleId( "synchronize-large" );
    getStage().setWidth( 480 );
  }



  /**
   * Starts the work before super.showAndWait, because that call does not return until the dialog
   * is closed.
   */
  @Override
  public void showAndWait()
  {
    if ( synchronizer.isRunning() )
    {
      // finish running synchronization, then synchronize dirty accounts
      new WaitUntilSynchronizerFinishedThread( () -> synchronize() ).start();
    }
    else
    {
      synchronize();
    }

    super.showAndWait();
  }

  @Override
  protected List<Button> createButtons()
  {
    Button cancel = new XButton( Labels.BUTTON_CANCEL );
    cancel.setOnAction( ( ActionEvent event ) -> onCancel() );
    return XCollectionUtils.createList( cancel );
  }



  @Override
  protected Node createContent()
  {
    return new XText( Messages.SYNC_IN_PROGRESS_MESSAGE );
  }



  @Override
  protected void onCancel()
  {
    // Does not close the dialog; the waiting thread started in synchronize closes it once the run
    // stops.
    synchronizer.cancelRunningTask();
  }



  private void synchronize()
  {
    assert !synchronizer.isRunning();
    // The boolean result, false if another run started in between, is not used here.
    synchronizer.synchronizeAccounts( dirtyAccounts );

    // wait until running synchronization is finished, then close dialog
    new WaitUntilSynchronizerFinishedThread( () ->
      Platform.runLater( () -> close() ) ).start();
  }

  /**
   * Waits until the synchronizer has started and then until it is not running anymore; afterwards the given runnable
   * is executed.
   */
  private class WaitUntilSynchronizerFinishedThread extends Thread
  {
    private static final int WAIT_FOR_FINISHED_SLEEP = 500;
    private static final int WAIT_FOR_STARTED_SLEEP = 10;

    private Runnable callback;

    /**
     * The timer task sets the running flag later than synchronizeAccounts returns, so when this is
     * false, run first waits for the start before waiting for the end.
     */
    private final boolean startedOnCreation;



    public WaitUntilSynchronizerFinishedThread( Runnable callback )
    {
      super( "WaitUntilSynchronizerFinished" );
      this.callback = callback;
      this.startedOnCreation = synchronizer.isRunning();
    }



    @Override
    public void run()
    {
      while ( !startedOnCreation && !synchronizer.isRunning() )
      {
        XThreadUtils.sleep( WAIT_FOR_STARTED_SLEEP );
      }

      while ( synchronizer.isRunning() )
      {
        XThreadUtils.sleep( WAIT_FOR_FINISHED_SLEEP );
      }

      // With no callback, the thread just ends after the wait.
      if ( callback != null )
      {
        callback.run();
      }
    }
  }
}
