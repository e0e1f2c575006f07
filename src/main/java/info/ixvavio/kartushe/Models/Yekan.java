package info.ixvavio.kartushe.Models;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, Yekan.ttf.
 */
public class Yekan extends TextView {

    public Yekan(Context context) {
        super(context);
        init();
    }

    public Yekan(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Yekan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Yekan.ttf"));
    }
}
