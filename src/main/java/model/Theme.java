package model;

import android.graphics.Color;

import dordelin.alldict.cspl.R;

/** The colours a list can have; each is a theme style with an action bar. */
public enum Theme {
    BLUE("#1976D2", R.style.ThemeBlue),
    GREEN("#388E3C", R.style.ThemeGreen),
    RED("#D32F2F", R.style.ThemeRed);

    private final String color;
    private final int style;

    Theme(String color, int style) {
        this.color = color;
        this.style = style;
    }

    /** The theme of a list colour; an unknown colour gives BLUE. */
    public static Theme fromColor(String color) {
        for (Theme theme : values()) {
            // Case is ignored, so "#1976d2" gives BLUE. A null colour matches nothing and falls
            // through to BLUE.
            if (theme.color.equalsIgnoreCase(color)) return theme;
        }
        return BLUE;
    }

    public int getStyle() {
        return style;
    }

    public int getMainColor() {
        // Parses one of the fixed hex strings above into an ARGB int.
        return Color.parseColor(color);
    }
}
