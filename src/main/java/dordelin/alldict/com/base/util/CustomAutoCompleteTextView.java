/*
 * An AppCompat auto-complete text field that has only the two-argument constructor, so it can be
 * inflated from layout XML but cannot be built in code from a context alone.
 */
package dordelin.alldict.com.base.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** The search field of the main screen. */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
