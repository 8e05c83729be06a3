// Stand-in for the customised Volley used by the client: the worker threads and the disk cache behind them.
package com.android.volley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private static final int THREADS = 4;

    private final Cache cache;
    private ExecutorService workers;

    public RequestQueue(Cache cache) {
        this.cache = cache;
    }

    public synchronized void start() {
        if (workers == null) {
            workers = Executors.newFixedThreadPool(THREADS, r -> {
                Thread t = new Thread(r, "volley-worker");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public Cache getCache() {
        return cache;
    }

    /** Runs a request on a worker thread; the queue must have been started. */
    public synchronized void execute(Runnable request) {
        if (workers == null) {
            throw new IllegalStateException("RequestQueue not started");
        }
        workers.execute(request);
    }
}
