package de.velvelor.taskandlist;

import de.velvelor.base.error.Emergency;
import de.velvelor.base.util.XCollectionUtils;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Calculate position of a task or a list.<br>
 * <br>
 * The calculation merges the predecessor calculation and the sibling set modification.
 * 
 */
public abstract class AbstractPositionCalculator<T extends AbstractTaskEntity> {

    private final static Log LOG = LogFactory.getLog(AbstractPositionCalculator.class.getName());

    /**
     * The block size/concentration of the tasks in the list.
     */
    private static final long BLOCK_SIZE = 10000000000000L;
    
    /**
     * Calculates the position of a values by given surrounding of values.
     * 
     * @param siblings values to calculate the new position in
     * @param priorSiblingId
     * @return the new position or throw an exception if no position could be found.
     */
    public long calculatePosition(List<T> siblings, Long priorSiblingId) {
        // The siblings list is expected in ascending position order. The predecessor is found by
        // id, and the successor is the next element in the list.
        PreAndSucsessor preSuc = getPredecessorAndSuccessor(siblings, priorSiblingId);
        T predecessor = preSuc.predecessor;
        T successor = preSuc.sucessor;
        
        long pos = calculate(predecessor, successor);
        
        // increase sucessors if calculated position equals the predecessor position - collision handling
        if (predecessor != null && pos == getPositionNullSave(predecessor)) {
            LOG.info("start collision handling - calculated position: '" + pos + "' predecessor: '" + predecessor + "', successor: '"+successor+"'");
            //FIXME: instead increase all sucessors -> increase/calculate only the next diff value
            increasePositionOfSucessors(predecessor, siblings);
            
            // take the next value instead of given we increased all positions before.
            // so it's possible that we have to few data ranges available to increase all successor - 
            // we have to solve this in the long term.  
            try {
                // addExact throws instead of wrapping to a negative value; Long.MAX_VALUE is kept
                // as the ceiling.
                pos = Math.addExact(pos, 1);
            }catch (ArithmeticException e) {
                // This is most properbly a bug - See comment at increasePositionOfSucessors(T, List<T>)
                pos = Long.MAX_VALUE;
                LOG.error("Unable to resolve position collision. End of data range! priorSiblingId: " + priorSiblingId + ". Siblings collection: " + siblings);
            }
        }
                
        // collision test and handling
        if (predecessor == null && successor != null && pos == getPositionNullSave(successor)) {
            LOG.info("start collision handling - calculated position: '" + pos + "' predecessor: '" + predecessor + "', successor: '"+successor+"'");
            increasePositionOfSucessors(null, siblings);
        }
                
        return pos;
    }

    /**
     * Update task in parent.
     * 
     * @param t
     */
    protected abstract void update(final T t);

    /**
     * Calculate position for next record by given predecessor and successor.
     * 
     * @param predecessor
     * @param successor
     * @return position
     */
    private long calculate(T predecessor, T successor) {
        // no predecessor and successor
        if (predecessor == null && successor == null) {
            // The first item of an empty list starts mid-range, leaving room both before and after
            // it.
            return Long.MAX_VALUE / 2;
        }

        // no predecessor but successor
        if (predecessor == null && successor != null) {
            // set new position to position of successor take the block size
            return Math.max(0, getPositionNullSave(successor) - BLOCK_SIZE);

        }

        // no successor but predecessor
        if (predecessor != null && successor == null) {
            // Appending places the item one block after the predecessor, e.g. 5 gives 5 +
            // 10000000000000. Near the top it clamps to Long.MAX_VALUE, which may equal the
            // predecessor and so trigger collision handling.
            try {
                return Math.addExact(getPositionNullSave(predecessor), BLOCK_SIZE);
            }catch (ArithmeticException e) {
                return Long.MAX_VALUE; // end of data range reached
            }
        }

        // predecessor and successor
        final long pre = getPositionNullSave(predecessor);
        final long suc = getPositionNullSave(successor);
        // Written as (suc-pre)/2+pre rather than (pre+suc)/2, so large positions cannot overflow
        // the sum. For example, pre 10, suc 15 gives 12.
        return ((suc - pre) / 2) + pre;
    }

    private long getPositionNullSave(AbstractTaskEntity e) {
        // A missing position counts as 0 throughout the calculation.
        return e.getPosition() != null ? e.getPosition() : 0L;
    }

    /**
     * Resolve the predecessor and sucessor of a sibling list and optional sibling Id.
     * 
     * @param siblings
     * @param priorSiblingId
     * @return predecessor and sucessor or no/both values as null
     */
    private PreAndSucsessor getPredecessorAndSuccessor(List<T> siblings, Long priorSiblingId) {
        T predecessor = null;
        T successor = null;
        if (priorSiblingId != null) {
            if (XCollectionUtils.isEmpty(siblings)) {
                Emergency.now("Given a prior sibling id '" + priorSiblingId + "' but have an empty siblings list!");
            }

            // find predecessor. O(n)
            int i = 0;
            for (T t : siblings) {
                // Every sibling needs a non-null id here.
                if (t.getId().equals(priorSiblingId)) {
                    predecessor = t;
                    break;
                }
                i++;
            }
            if (predecessor == null) { 
                Emergency.now("Predecessor " + priorSiblingId + " not found in sibling list '" + siblings + "'");
            }

            // determine successor
            if (siblings.size() > 1 && i + 1 < siblings.size()) {
                successor = siblings.get(i + 1);
            }
        } else { // no predecessor -> predecessor = null; successor = first entry
            predecessor = null;
            // With no prior sibling the item goes in front of the first sibling. An empty or null
            // list yields no neighbours.
            successor = XCollectionUtils.isNotEmpty(siblings) ? siblings.get(0) : null;
        }
        return new PreAndSucsessor(predecessor, successor);
    }

    /**
     * Increase the position till no collision happens. Nextposition gets updated, too. (till nextposition.position >=
     * predecessor.position +1)
     * 
     * @param predecessor
     * @param siblings increased elements
     */
    private void increasePositionOfSucessors(T predecessor, List<T> siblings) {
        // Shifting starts right after the predecessor (found via equals), or at index 0 when there
        // is none.
        final int idx = predecessor != null ? siblings.indexOf(predecessor) + 1 : 0;
        for (int i = idx; i < siblings.size(); i++) {
            T t = siblings.get(i);
            
            // Increase the position by 1. The add operation can create side effects because the position are stored in a DB with limited range data. (e.g. Long)
            // So we need an upper bound for the position!
            try {
                // Each shifted sibling is persisted via update, and shifting stops at the first
                // gap. For example, inserting after 7 into 7,8,9,20 moves 8 to 9 and 9 to 10, then
                // stops because 10 < 20.
                t.setPosition(Math.addExact(getPositionNullSave(t), 1));
                LOG.info("increased position of " + t);
            }catch(ArithmeticException e) {
                // Positions are capped at Long.MAX_VALUE, so siblings at the ceiling can end up
                // sharing a position.
                t.setPosition(Long.MAX_VALUE); // position is full - do NOT increase further!! -> upper position bound is reach!
                LOG.error("Unable to increase position of '" + t + "' to resolve position collision. End of data range! Predecessor: " + predecessor + ". Siblings collection: " + siblings);
            }
            update(t);

            // stop if next exists and has a greater position
            if (i + 1 < siblings.size() && getPositionNullSave(t) < getPositionNullSave(siblings.get(i + 1))) {
                break;
            }
        }
    }
    
    /**
     * The result type of {@link AbstractPositionCalculator#getPredecessorAndSuccessor(List, Long) }
     * 
     * 
     */
    private class PreAndSucsessor{
        /**
         * Either field may be null: no predecessor means insert at the front, no successor means
         * append.
         */
        T predecessor;
        T sucessor;
        
        public PreAndSucsessor(T predecessor, T sucessor) {
            super();
            this.predecessor = predecessor;
            this.sucessor = sucessor;
        }
    }
}
