/*
 * Sets up two language toggles for an exercise type. Button i shows the name of language i and
 * reads its on state from Settings under that type. When on, it is drawn in the theme colour with
 * white text; otherwise it uses the off colours.
 */
package util;

import android.content.Context;
import android.widget.TextView;

import dordelin.alldict.cspl.R;

import model.Theme;

/** Draws the two language toggles of an exercise: on in the theme colour, off in grey. */
public final class OnOffButtons {

    private OnOffButtons() {
    }

    public static void update(TextView first, TextView second, String type, Theme theme, Context context) {
        TextView[] buttons = {first, second};
        for (int i = 0; i < buttons.length; i++) {
            // The index i doubles as the language id, so the first button is Czech (0) and the
            // second Polish (1).
            boolean on = Settings.getInstance(context).getOnOff(i, type);
            buttons[i].setText(TtsPlayer.getLangName(context, i));
            buttons[i].setBackgroundColor(on ? theme.getMainColor() : ColorUtils.getColor(context, R.color.theme_off));
            buttons[i].setTextColor(ColorUtils.getColor(context, on ? R.color.theme_white : R.color.theme_off_text));
        }
    }
}
