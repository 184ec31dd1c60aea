package com.prilarix.calrevio.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.Backend;
import com.prilarix.calrevio.activity.SlidingHomeActivity;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** For the job tests: the screens as a person reaches them, and what they show. */
final class Screens {

    private Screens() {
    }

    /** The home screen with the public feed picked from the drawer (its second row). */
    static SlidingHomeActivity feed() throws Exception {
        SlidingHomeActivity home = Robolectric.buildActivity(SlidingHomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        drawer.performItemClick(null, 2, 0);
        Backend.waitFor(() -> list(home.findViewById(R.id.lv_feeds)) != null
                && list(home.findViewById(R.id.lv_feeds)).getChildCount() > 0);
        return home;
    }

    /** The activity that {@code from} asked for, started. */
    static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /** The list view inside a view (a SuperListview wraps one). */
    static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row of the list that has a text view reading {@code text}, or null. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
                && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The rows of the popup menu now shown (the app's appcompat PopupMenu shows a list in a popup
     * window), by title.
     */
    static java.util.Map<String, View> popupItems() throws Exception {
        android.widget.PopupWindow window = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = list(window.getContentView());
        items.measure(0, 0);
        items.layout(0, 0, 600, 1000);
        java.util.Map<String, View> rows = new java.util.LinkedHashMap<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            rows.put(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()), row);
        }
        return rows;
    }

    /** Taps the shown popup menu's item with that title. */
    static void pickPopupItem(String title) throws Exception {
        View row = popupItems().get(title);
        ListView items = (ListView) row.getParent();
        int position = items.getPositionForView(row);
        items.performItemClick(row, position, items.getItemIdAtPosition(position));
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
