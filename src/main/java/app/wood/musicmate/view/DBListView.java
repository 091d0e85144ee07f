package app.wood.musicmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the track pages. */
public class DBListView extends ListView {

    public DBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
