package nat.geo.play2;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nat.geo.play2.widget.cards.ShowCard;

/** Browsing from home, as a first run that leaves the welcome pages with "Later". */
public abstract class ContentTestBase extends AppTestBase {

    /** Home, on a first run: the welcome pages' "Later" with the terms accepted, then the tutorial's "Got it". */
    protected MainActivity home() {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);
        driver.back();
        for (int i = 0; i < 3; i++) {
            driver.act("swipe");
        }
        driver.act("tap @id/termsCheckBox");
        driver.act("tap @id/privacyCheckBox");
        driver.act("tap Later");
        MainActivity main = reach(MainActivity.class);
        if (driver.dialog() != null) {
            driver.back();
        }
        driver.act("tap Got it");
        return main;
    }

    /** Swipes from the page on screen to the nth next one. */
    protected void swipe(int pages) {
        for (int i = 0; i < pages; i++) {
            driver.act("swipe");
        }
    }

    /** The texts on screen, in order (views laid out off it, as a pager's neighbouring pages, left out). */
    protected List<String> shown() {
        List<View> views = new ArrayList<>();
        collect(driver.popup() != null ? driver.popup() : driver.dialog() != null
                ? driver.dialog().getWindow().getDecorView() : driver.current().getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString().trim());
            }
        }
        return texts;
    }

    /** The view on screen with the id that shows the text (or holds a view that does). */
    protected View shown(int id, String text) {
        List<View> views = new ArrayList<>();
        collect(driver.current().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v.getId() == id && (v instanceof TextView ? ((TextView) v).getText().toString().trim().equals(text)
                    : v.findViewById(R.id.titleTextView) != null
                    && ((TextView) v.findViewById(R.id.titleTextView)).getText().toString().equals(text))) {
                return v;
            }
        }
        return null;
    }

    /** The titles of the show cards in the list on screen with the id, in order. */
    protected List<String> cards(int listId) {
        List<String> titles = new ArrayList<>();
        List<View> views = new ArrayList<>();
        collect(driver.current().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v.getId() == listId && v instanceof RecyclerView) {
                for (int i = 0; i < ((RecyclerView) v).getChildCount(); i++) {
                    View card = ((RecyclerView) v).getChildAt(i);
                    if (card instanceof ShowCard) {
                        titles.add(((TextView) card.findViewById(R.id.titleTextView)).getText().toString());
                    }
                }
            }
        }
        return titles;
    }

    private static void collect(View v, List<View> views) {
        if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            views.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), views);
                }
            }
        }
    }
}
