/*
 * A lazily created, process-wide queue of IDBCallback actions, run in submission order by one
 * worker thread.
 */
package app.wood.musicmate.utils;

import app.wood.musicmate.tasks.IDBCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued actions one after another on a single thread off the UI thread.
 */
public class DBListExcuteAction {

    private static DBListExcuteAction instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so two threads calling at once cannot create two instances with two worker
     * threads.
     */
    public static synchronized DBListExcuteAction getInstance() {
        if (instance == null) {
            instance = new DBListExcuteAction();
        }
        return instance;
    }

    public void queueAction(final IDBCallback mCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An action's exception is printed and swallowed, and the queue moves on to the
                // next action.
                try {
                    mCallback.onAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
