/*
 * Tracks paging across a fixed number of data sources that are read one after another. Each source
 * has its own State (start position, end-reached flag, first post id), and currentDataSource
 * selects which State every "current" method reads or writes. Marking the current source as ended
 * moves the index to the next source, so a caller can keep asking for "current" values and move on
 * without further bookkeeping. Page size, visible threshold, hasData and notRealEndReached are
 * values held for callers and are not used by the paging logic here.
 */
package ee.valmero.model;

import java.util.ArrayList;
import java.util.List;

public class DataSourcePaging {

    /**
     * Default of 5; not used in any calculation in this class.
     */
    private long visibleThreshold = 5;
    private List<State> states;
    /**
     * Default of 25; returned to callers, with no limit enforced here.
     */
    private Long pageSize = 25L;
    private int currentDataSource = 0;
    private int dataSourceCount;
    private boolean notRealEndReached = false;
    private boolean hasData;

    /**
     * Builds one fresh State per source, so with a count of 0 the list is empty and any "current"
     * accessor throws IndexOutOfBoundsException.
     */
    public DataSourcePaging(int dataSourceCount) {
        this.dataSourceCount = dataSourceCount;
        states = new ArrayList<>(dataSourceCount);
        for (int i = 0; i < dataSourceCount; i++) {
            states.add(new State());
        }
    }

    public long getVisibleThreshold() {
        return visibleThreshold;
    }

    public void setVisibleThreshold(long visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }

    public Long getPageSize() {
        return pageSize;
    }

    public long getCurrentStartPos() {
        return states.get(currentDataSource).getStartPos();
    }

    /**
     * A reload always starts at 0 but leaves the stored start position unchanged; the caller must
     * reset it if needed.
     */
    public long getStartPos(boolean reload) {
        return reload ? 0 : getCurrentStartPos();
    }

    public void setCurrentStartPos(long startPos) {
        states.get(currentDataSource).setStartPos(startPos);
    }

    /**
     * Adds to the current source's position, for example 25 then 25 again moves it from 0 to 50.
     */
    public void increaseCurrentStartPos(long value) {
        states.get(currentDataSource).setStartPos(states.get(currentDataSource).getStartPos() + value);
    }

    public boolean isCurrentEndReached() {
        return states.get(currentDataSource).isEndReached();
    }

    /**
     * True only when the index sits on the last source and that source has ended; with two
     * sources, ending source 0 still gives false.
     */
    public boolean isTotalEndReached() {
        return currentDataSource == dataSourceCount - 1 && states.get(currentDataSource).isEndReached();
    }

    /**
     * Advances to the next source whatever value is passed, except on the last one; with two
     * sources, the first call marks source 0 and moves to 1, and the second marks source 1 and
     * stays there.
     */
    public void setCurrentEndReached(boolean currentEndReached) {
        states.get(currentDataSource).setEndReached(currentEndReached);
        if (currentDataSource < dataSourceCount - 1) {
            currentDataSource++;
        }
    }

    public Long getCurrentFirstPostId() {
        return states.get(currentDataSource).getFirstPostId();
    }

    public void setCurrentFirstPostId(Long currentFirstPostId) {
        states.get(currentDataSource).setFirstPostId(currentFirstPostId);
    }

    public int getDataSourceCount() {
        return dataSourceCount;
    }

    /**
     * Does not resize the states list, so the count must not exceed the number of States or index
     * lookups will fail.
     */
    public void setDataSourceCount(int dataSourceCount) {
        this.dataSourceCount = dataSourceCount;
    }

    public int getCurrentDataSource() {
        return currentDataSource;
    }

    /**
     * No range check; an index outside the states list makes the next "current" call throw.
     */
    public void setCurrentDataSource(int currentDataSource) {
        this.currentDataSource = currentDataSource;
    }

    public List<State> getStates() {
        return states;
    }

    /**
     * Replaces the whole list; it should hold at least dataSourceCount entries.
     */
    public void setStates(List<State> states) {
        this.states = states;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setNotRealEndReached(boolean notRealEndReached) {
        this.notRealEndReached = notRealEndReached;
    }

    public boolean isNotRealEndReached() {
        return notRealEndReached;
    }

    /**
     * An inner (non-static) class, so each State belongs to an enclosing DataSourcePaging
     * instance.
     */
    @SuppressWarnings("WeakerAccess")
    public class State {

        /**
         * Each source starts at position 0, not ended, with no first post id.
         */
        protected long startPos = 0;
        protected boolean endReached = false;
        protected Long firstPostId = null;

        public long getStartPos() {
            return startPos;
        }

        public void setStartPos(long startPos) {
            this.startPos = startPos;
        }

        public boolean isEndReached() {
            return endReached;
        }

        public void setEndReached(boolean endReached) {
            this.endReached = endReached;
        }

        public Long getFirstPostId() {
            return firstPostId;
        }

        public void setFirstPostId(Long firstPostId) {
            this.firstPostId = firstPostId;
        }
    }
}
