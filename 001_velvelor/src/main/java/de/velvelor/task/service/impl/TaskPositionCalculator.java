/*
 * Task-specific position calculator: the position logic lives in AbstractPositionCalculator, and
 * each task it hands to update is written through LocalTaskDao.
 */
package de.velvelor.task.service.impl;

import de.velvelor.task.dao.LocalTaskDao;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.taskandlist.AbstractPositionCalculator;

public class TaskPositionCalculator extends AbstractPositionCalculator<LocalTask> {
    private final LocalTaskDao localTaskDao;
    
    public TaskPositionCalculator(LocalTaskDao localTaskDao) {
        assert localTaskDao != null;
        this.localTaskDao = localTaskDao;
    }

    @Override
    protected void update(LocalTask e) {
        localTaskDao.update(e);
    }
}
