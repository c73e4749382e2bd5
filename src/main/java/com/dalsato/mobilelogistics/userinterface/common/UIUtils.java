package com.dalsato.mobilelogistics.userinterface.common;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Fonts of the screens, loaded from the two fonts in the assets.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static Typeface getBookTypeface(Context context) {
        // Each call reads the font asset again and returns a new Typeface.
        return Typeface.createFromAsset(context.getAssets(), "avenirltstd_book.otf");
    }

    public static Typeface getBlackTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "avenirltstd_black.otf");
    }

    public static void setTypefaceToTextViews(Context context, List<TextView> textViews, Typeface typeface) {
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * Sets the typeface on the text of every tab the layout holds now.
     */
    public static void updateTabsFont(Context context, TabLayout tabLayout, Typeface typeface) {
        // Relies on TabLayout's own view tree: child 0 is the tab strip and each tab is a
        // ViewGroup. Any other shape fails the casts.
        ViewGroup tabsStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int tab = 0; tab < tabsStrip.getChildCount(); tab++) {
            ViewGroup tabView = (ViewGroup) tabsStrip.getChildAt(tab);
            for (int child = 0; child < tabView.getChildCount(); child++) {
                View tabChild = tabView.getChildAt(child);
                // Only text children change; tab icons are left alone.
                if (tabChild instanceof TextView) {
                    ((TextView) tabChild).setTypeface(typeface);
                }
            }
        }
    }
}
