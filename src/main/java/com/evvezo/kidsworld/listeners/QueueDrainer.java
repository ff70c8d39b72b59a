/*
 * Runs on the worker handler's thread and takes one job from the front of
 * NetworkWorker.pendingJobs; one drainer is posted for each queued job.
 */
package com.evvezo.kidsworld.listeners;

/**
 * Executes the oldest job submitted to the queue.
 */
final class QueueDrainer implements Runnable {

    final NetworkWorker owner;

    QueueDrainer(NetworkWorker owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.pendingJobs.size() > 0) {

            Runnable topJob = (Runnable) owner.pendingJobs.remove(0);
            topJob.run();
        }
    }
}
