/*
 * A progress bar built from layout XML that always spins indeterminately instead of showing a
 * progress value.
 */
package app.wood.musicmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
