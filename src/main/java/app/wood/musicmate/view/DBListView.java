/*
 * A ListView subclass that adds no behaviour and can only be created from layout XML.
 */
package app.wood.musicmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DBListView extends ListView {

    public DBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
