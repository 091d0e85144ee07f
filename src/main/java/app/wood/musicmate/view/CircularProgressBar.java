package app.wood.musicmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The round, indeterminate progress indicator of the splash and the genre page. */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
