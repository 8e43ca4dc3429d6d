package dordelin.alldict.com.base.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/** A ViewPager whose page scrolls last a given factor of the usual time. */
public class ViewPagerCustomDuration extends ViewPager {

    /**
     * 1.0 keeps ViewPager's own durations. It is read at every scroll, so a change applies from
     * the next scroll.
     */
    private double factor = 1.0;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager keeps its Scroller private; it is swapped for one that stretches each scroll.
        try {
            // ViewPager's own interpolator is reused, so only the duration changes and the easing
            // stays the same.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(context, (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // At factor 2.0 a 600 ms scroll takes 1200 ms; the cast drops any fraction.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
                }
            });
        } catch (ReflectiveOperationException e) {
            // Throws at construction if ViewPager lacks these private fields.
            throw new IllegalStateException(e);
        }
    }

    public void setScrollDurationFactor(double factor) {
        this.factor = factor;
    }
}
