package app.wood.musicmate.tasks;

/**
 * Steps of a DBTask: onPreExcute and onPostExcute run on the UI thread, onDoInBackground off it.
 */
public interface IDBTaskListener {
    void onPreExcute();

    void onDoInBackground();

    void onPostExcute();
}
