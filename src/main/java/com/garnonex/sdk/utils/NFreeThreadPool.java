/*
 * Process-wide holder of a ThreadPoolExecutor and a separate Runnable queue, created lazily on
 * first GetInstance. GetThreadPool replaces a terminated executor with a new one sharing the same
 * bounded work queue.
 */
package com.garnonex.sdk.utils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NFreeThreadPool
{
    private ThreadPoolExecutor mThreadPool = null;
    private ArrayBlockingQueue<Runnable> mBlockingQueue = null;
    /**
     * A plain LinkedList, separate from the executor's work queue; GetQueue hands it out without
     * synchronization.
     */
    volatile private Queue<Runnable> mQueue = null;

    private NFreeThreadPool()
    {
        mQueue = new LinkedList<Runnable>();

        mBlockingQueue = new ArrayBlockingQueue<Runnable>(128);

        // Up to 8 tasks start core threads, then up to 128 wait in the queue. Only when the queue
        // is full are extra threads added, up to 32; each extra thread ends after 20 idle seconds.
        // Beyond that, submissions are rejected.
        mThreadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, mBlockingQueue);
    }

    public static NFreeThreadPool GetInstance()
    {
        return NFreeThreadPoolHolder.Instance;
    }

    /**
     * The JVM builds Instance when this class is first loaded, on the first GetInstance call.
     * Class initialization is thread-safe, so only one instance is ever made.
     */
    private static class NFreeThreadPoolHolder
    {
        static final NFreeThreadPool Instance = new NFreeThreadPool();
    }

    public Queue<Runnable> GetQueue()
    {
        return this.mQueue;
    }

    public ThreadPoolExecutor GetThreadPool()
    {
        // A terminated executor cannot accept tasks, so it is replaced with the same settings; the
        // 128-slot queue object is reused.
        if (mThreadPool.isTerminated())
        {
            mThreadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, mBlockingQueue);
        }

        return mThreadPool;
    }
}
