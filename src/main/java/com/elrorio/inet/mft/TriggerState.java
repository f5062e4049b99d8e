/*
 * Tracks one trigger run through its lifecycle. It starts QUEUED; running() stamps the start time
 * and sets RUNNING; completed(), failed() and cancel() record the end time and runtime through
 * adjustTime before switching to their final status. Progress is kept as a counter and the class
 * name of the current action, advanced by nextAction. Several fields are volatile so other threads
 * can read progress while the run proceeds. Equality and hash code depend on id alone.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

public class TriggerState {

    /**
     * setStatus accepts any int; these constants are what the lifecycle methods themselves assign.
     */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_CANCELLED = 4;
    public static final int STATUS_QUEUED = 5;

    private long id;
    private String triggerName;
    private String eventClassName;
    private long startTime;
    /**
     * Volatile, like runtime, currentAction, currentActionClassName and status, so a thread
     * polling progress sees the latest written value.
     */
    private volatile long endTime;
    private volatile long runtime;
    private int totalActions;
    private volatile int currentAction;
    private volatile String currentActionClassName;
    private volatile int status;

    public TriggerState(long id, String triggerName, String eventClassName, int totalActions) {
        // Times and the progress counter start at 0, the current action class name is empty, and
        // status is QUEUED.
        this(id, triggerName, eventClassName, 0, 0, 0, totalActions, 0, "", STATUS_QUEUED);
    }

    public TriggerState() {
        this(0, "", "", 0, 0, 0, 0, 0, "", STATUS_QUEUED);
    }

    /**
     * All constructors funnel here; the three string fields are rejected if null, so getters never
     * return null for them.
     */
    private TriggerState(long id, String triggerName, String eventClassName, long startTime, long endTime,
                         long runtime, int totalActions, int currentAction, String currentActionClassName, int status) {
        this.id = id;
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
        Assert.notNull(eventClassName);
        this.eventClassName = eventClassName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.runtime = runtime;
        this.totalActions = totalActions;
        this.currentAction = currentAction;
        Assert.notNull(currentActionClassName);
        this.currentActionClassName = currentActionClassName;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
    }

    public String getEventClassName() {
        return eventClassName;
    }

    public void setEventClassName(String eventClassName) {
        Assert.notNull(eventClassName);
        this.eventClassName = eventClassName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getRuntime() {
        return runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }

    public void updateRuntime() {
        // Measures from startTime, which running() sets. For example, a start of 1000 and now at
        // 4500 store 3500. endTime is not touched.
        runtime = System.currentTimeMillis() - startTime;
    }

    public int getTotalActions() {
        return totalActions;
    }

    public void setTotalActions(int totalActions) {
        this.totalActions = totalActions;
    }

    public int getCurrentAction() {
        return currentAction;
    }

    public void setCurrentAction(int currentAction) {
        this.currentAction = currentAction;
    }

    /**
     * The counter is incremented before the null check on the name, so a null argument still
     * advances currentAction before Assert.notNull rejects it.
     */
    public void nextAction(String currentActionClassName) {
        currentAction++;
        setCurrentActionClassName(currentActionClassName);
    }

    public String getCurrentActionClassName() {
        return currentActionClassName;
    }

    public void setCurrentActionClassName(String currentActionClassName) {
        Assert.notNull(currentActionClassName);
        this.currentActionClassName = currentActionClassName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCancelable() {
        // Only RUNNING counts as cancelable; cancel() itself does not check this and works from
        // any state.
        return status == STATUS_RUNNING;
    }

    public void cancel() {
        // endTime and runtime are written before the volatile write to status, so a thread that
        // reads CANCELLED also sees those times.
        adjustTime();
        status = STATUS_CANCELLED;
    }

    public boolean isCancelled() {
        return status == STATUS_CANCELLED;
    }

    public void running() {
        startTime = System.currentTimeMillis();
        status = STATUS_RUNNING;
    }

    public void completed() {
        adjustTime();
        // Clearing the class name marks that no action is in progress; failed() keeps it, so the
        // last action's name stays visible.
        currentActionClassName = "";
        status = STATUS_COMPLETED;
    }

    public void failed() {
        adjustTime();
        status = STATUS_FAILED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TriggerState that = (TriggerState) o;
        // Only id is compared, so two states for the same id with different names or progress are
        // equal; hashCode follows the same rule.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits into the lower 32 bits. For example, id (1L << 32) | 5 gives 5 ^
        // 1 = 4 after the cast drops the upper half.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Ten labels alternate with the fields, and quote characters close the three string
        // values.
        return stateLabels[9] + id + stateLabels[3] + triggerName + '\'' + stateLabels[2] + eventClassName + '\'' + stateLabels[7] + startTime + stateLabels[6] + endTime + stateLabels[0] + runtime + stateLabels[1] + totalActions + stateLabels[8] + currentAction + stateLabels[4] + currentActionClassName + '\'' + stateLabels[5] + status + '}';
    }

    private void adjustTime() {
        endTime = System.currentTimeMillis();
        // A state that never ran (startTime 0) gets runtime 0 instead of the whole epoch time. For
        // example, a start of 2000 and an end of 2750 give 750.
        runtime = startTime > 0 ? endTime - startTime : 0;
    }

    /**
     * Built once at class initialisation; toString uses all ten entries, in a different order from
     * their positions here.
     */
    private static final String[] stateLabels = new String[]{
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars("")),
            stateXorToString(toStateChars(""))
    };

    private static char[] toStateChars(String chars) {
        char[] xorChars = chars.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] ^= 'J';
        }

        return xorChars;
    }

    /**
     * Each element is XORed with stateXorMask(index % 5), the input array is modified, and the
     * interned result is returned.
     */
    private static String stateXorToString(char[] magic) {
        for (int index = 0; index < magic.length; index++) {
            magic[index] ^= stateXorMask(index % 5);
        }

        return new String(magic).intern();
    }

    private static char stateXorMask(int tag) {
        switch (tag) {
            case 0:
                return 46;
            case 1:
                return 126;
            case 2:
                return 125;
            case 3:
                return 95;
            default:
                return 74;
        }
    }

}
