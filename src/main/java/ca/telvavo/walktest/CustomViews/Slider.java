package ca.telvavo.walktest.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The slider on the main screen. It works as a two-state switch: MainActivity settles it at 0
 * (stopped) or at its max (running), and TimeRunnable sets it back to 0 when the walk time is up.
 */
public class Slider extends SeekBar
{
    /**
     * Views inflated from a layout are built through this two-argument constructor.
     */
    public Slider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
