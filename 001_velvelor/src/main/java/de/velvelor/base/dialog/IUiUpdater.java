/*
 * Declares a single callback for forcing a user-interface update, taking one boolean flag.
 */
package de.velvelor.base.dialog;

public interface IUiUpdater {
    
    void forceUiUpdate(boolean alwaysUserDecision);

}
