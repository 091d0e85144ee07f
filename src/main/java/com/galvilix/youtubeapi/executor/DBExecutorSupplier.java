/*
 * A lazily created, process-wide holder of one fixed pool of two threads for short background
 * jobs. getInstance is synchronized, so concurrent first calls still create a single instance, and
 * every caller shares the same executor and its two threads.
 */
package com.galvilix.youtubeapi.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DBExecutorSupplier {

    private static DBExecutorSupplier instance;
    private final Executor lightWeightExecutor = Executors.newFixedThreadPool(2);

    public static synchronized DBExecutorSupplier getInstance() {
        if (instance == null) {
            instance = new DBExecutorSupplier();
        }
        return instance;
    }

    public Executor forLightWeightBackgroundTasks() {
        return lightWeightExecutor;
    }
}
