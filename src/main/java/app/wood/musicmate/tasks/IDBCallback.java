/*
 * One action for DBListExcuteAction's queue to run off the UI thread.
 */
package app.wood.musicmate.tasks;

public interface IDBCallback {
    void onAction();
}
