/*
 * Runs queued Runnables one at a time on a background thread that lives between onResume and
 * onPause. add enqueues work and wakes the thread. The thread drains the queue, then waits on
 * syncToken. The volatile paused flag and mThread decide whether a thread may keep running. The
 * singleton starts paused, so queued work waits for onResume.
 */
package com.lansatia;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

class SXDispatcher
{
    private ConcurrentLinkedQueue<Runnable> runnables;
    private volatile Thread mThread;
    private volatile boolean paused;
    private Object syncToken;

    /**
     * Creates the instance lazily, checking again under the class lock so that concurrent first
     * callers build it once.
     */
    public static SXDispatcher getInstance() {
        if (instance == null) {
            synchronized (SXDispatcher.class) {
                if (instance == null) {
                    instance = new SXDispatcher();
                }
            }
        }
        return instance;
    }

    SXDispatcher() {
        mThread = null;
        runnables = new ConcurrentLinkedQueue<Runnable>();
        syncToken = new Object();
        paused = true;
    }

    /**
     * Each call starts a new thread, and the thread it replaces ends at its next check. An
     * interrupt during the delay or while waiting ends that thread.
     */
    void onResume()
    {
        paused = false;
        mThread = new Thread("SXDispatcher")
        {
            @Override
            public void run() {
                try { // brief delay before dispatching starts
                    sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                // Leaves the loop when paused or when a newer onResume has replaced this thread; a
                // runnable that throws also ends the thread, since nothing here catches it.
                while (!paused && mThread == this) {
                    final Runnable runnable = runnables.poll();
                    if (runnable == null) {
                        synchronized (syncToken) {
                            try {
                                final long time = System.currentTimeMillis();
                                if (Consts.DEBUG) Log.i(TAG, "Waiting");
                                // Checking the queue and the flag while holding syncToken means an
                                // add or onPause that lands after the poll cannot notify before
                                // this wait begins and be missed.
                                if (runnables.isEmpty() && !paused) syncToken.wait();
                                if (Consts.DEBUG) Log.i(TAG, "Continue after " + (System.currentTimeMillis() - time) + "ms");
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    } else {
                        if (Consts.DEBUG) Log.i(TAG, "Calling");
                        runnable.run();
                        if (Consts.DEBUG) Log.i(TAG, "Returned");
                    }
                }
            }
        };
        mThread.start();
    }

    void onPause()
    {
        // The flag is set before the notify so that the woken thread sees it and exits; a runnable
        // already running finishes first.
        paused = true;
        synchronized (syncToken) {
            syncToken.notify();
        }
    }

    /**
     * Wakes the dispatch threads that wait on an empty queue.
     */
    synchronized void add(Runnable runnable)
    {
        runnables.add(runnable);
        synchronized (syncToken) {
            syncToken.notifyAll();
        }
    }

    private static SXDispatcher instance;
    private final String TAG = SXDispatcher.class.getSimpleName();
}
