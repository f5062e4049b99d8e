package com.elrorio.inet.ssh;

/**
 * A chain of SshTasks run one after the other over an Ssh shell: each task waits for its start
 * prompt (or the end of the task before it), sends its command and collects the answer up to its
 * end prompt.
 */
public class SshScript {

    final Ssh ssh;
    /**
     * Changed under the lock; volatile so that readers without the lock see the latest task.
     */
    volatile SshTask currentTask;
    private SshTask lastTask;

    public SshScript(Ssh ssh) {
        this.ssh = ssh;
    }

    /** Appends a task; the first task listens at once and, when it has no start prompt, sends its command. */
    public synchronized void addTask(SshTask task) {
        task.setScript(this);
        // Only the first task is added as a listener here; later tasks are just linked into the
        // chain.
        if (lastTask == null) {
            currentTask = task;
            lastTask = task;
            ssh.addSshListener(task);
            if (task.getStartPrompt() == null) {
                task.execute();
            } else {
                task.setStatus(SshTask.ACTIVE);
            }
        } else {
            lastTask.nextTask = task;
            task.previousTask = lastTask;
            lastTask = task;
        }
    }

    /** Forgets all tasks and stops them listening. */
    public synchronized void clear() {
        // Removes every task from the current one to the end of the chain.
        for (SshTask task = currentTask; task != null; task = task.getNextTask()) {
            ssh.removeSshListener(task);
        }
        currentTask = null;
        lastTask = null;
    }

    void fireTaskStart(SshTask task) {
        ssh.debug("task started: " + task.getName());
    }

    synchronized void fireTaskEnd(SshTask task) {
        ssh.debug("task ended: " + task.getName());
        // The last task stays current after it ends, so currentTask is null only before any task
        // is added or after clear.
        if (task == currentTask && task.getNextTask() != null) {
            currentTask = task.getNextTask();
        }
    }

    void fireTaskFailed(SshTask task, Exception e) {
        ssh.debug("task failed: " + task.getName() + ": " + e);
        // A failed task is cancelled, and this does not advance to the next task.
        task.cancel();
    }

    void fireTaskTimeout(SshTask task) {
        ssh.debug("task timed out: " + task.getName());
    }
}
