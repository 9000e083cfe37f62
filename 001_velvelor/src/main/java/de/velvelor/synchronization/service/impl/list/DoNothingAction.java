/*
 * Placeholder action the factory returns when a pair needs no change, for example equal timestamps
 * and equal names.
 */
package de.velvelor.synchronization.service.impl.list;

import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.io.IOException;

public class DoNothingAction extends AbstractSynchAction<LocalTaskList, GoogleTaskList,
        TaskListSynchronizer.SynchContext> {

    public DoNothingAction(final LocalTaskList localEntity, final GoogleTaskList googleEntity) {
        super(localEntity, googleEntity);
    }

    /**
     * Reports success without touching either side or the context.
     */
    @Override
    public boolean apply(final TaskListSynchronizer.SynchContext ctx) throws IOException {
        return true;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }
}
