package app.wood.musicmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view that shows one icon glyph (a plain Unicode character) as a tappable icon. */
public class MaterialDesignIconView extends TextView {

    public MaterialDesignIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
