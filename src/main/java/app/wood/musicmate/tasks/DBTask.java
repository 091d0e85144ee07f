package app.wood.musicmate.tasks;

import android.os.AsyncTask;

/**
 * Runs the background step on the thread pool, so one slow request holds up no other.
 */
public class DBTask extends AsyncTask<Void, Void, Void> {

    private final IDBTaskListener mListener;

    public DBTask(IDBTaskListener mListener) {
        this.mListener = mListener;
    }

    public void execute() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        mListener.onPreExcute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        mListener.onDoInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mListener.onPostExcute();
    }
}
