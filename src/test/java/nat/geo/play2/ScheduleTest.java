/*
 * Exercises the schedule tab reached by swiping from home. The tests open the show airing now,
 * expand another row to play its episode, jump to the last day and switch channels. They read the
 * adapters and the main looper's message queue directly, since these outcomes do not all show as
 * text.
 */
package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import nat.geo.play2.adapters.Schedule.ScheduleAdapter;
import nat.geo.play2.fragment.ScheduleFragment;
import nat.geo.play2.model.Episode;
import nat.geo.play2.util.TranslationManager;

/** The schedule. */
public class ScheduleTest extends ContentTestBase {

    private RecyclerView rows() {
        return (RecyclerView) driver.current().findViewById(R.id.scheduleListView);
    }

    @Test
    public void theAiringNowOpensItsShowAndAnotherRowExpandsToPlay() {
        home();
        swipe(4);
        assertEquals(14, ((RecyclerView) driver.current().findViewById(R.id.daysListView)).getAdapter().getItemCount());
        assertTrue(shown().toString(), shown().contains(TranslationManager.getTString(R.string.now)));
        ScheduleAdapter adapter = (ScheduleAdapter) rows().getAdapter();
        // The row airing now; the tap below expects the first go-to-show view it finds to belong
        // to this row.
        int now = adapter.getRunningPosition();
        driver.act("tap @id/gotoShowTextView");
        assertEquals(adapter.getItem(now).showId, reach(ShowDetailsActivity.class).getIntent().getIntExtra("showId", 0));
        driver.act("back");

        // Takes the row after the airing one, or the one before if the airing row is last; for
        // example now 5 with 6 items gives 4.
        int other = now + 1 < adapter.getItemCount() ? now + 1 : now - 1;
        Episode episode = adapter.getItem(other);
        // Tapping the row's hour text expands it, which must make its go-to-show and play views
        // visible.
        driver.act("tap " + ((android.widget.TextView) rows().findViewHolderForAdapterPosition(other).itemView
                .findViewById(R.id.hourTextView)).getText());
        View row = rows().findViewHolderForAdapterPosition(other).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.gotoShowTextView).getVisibility());
        row.findViewById(R.id.playImageView).performClick();
        assertEquals(episode.id, reach(VideoEpisodeActivity.class).getIntent().getIntExtra("episodeId", 0));
    }

    @Test
    public void theLastDayLoadsAndOneRefreshLoopRunsAtATime() {
        home();
        swipe(4);
        // Counted before the arrow tap so that the check below catches any toast raised while the
        // last day loads.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        driver.act("tap @id/right_arrow_imageView");
        // The right arrow must select the last day, at getItemCount() - 1.
        assertEquals(adapterOfDays().getItemCount() - 1, ((nat.geo.play2.adapters.Schedule.DaysAdapter) adapterOfDays()).getSelectedDayPosition());
        assertTrue(shown().toString(), shown().contains("00:00"));
        // no error from a load that failed as it was shown
        assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());

        // Back one day, then two channel taps in a row; each can start a refresh, and after 500 ms
        // only one should be queued.
        driver.act("tap @id/left_arrow_imageView");
        ViewGroup channels = (ViewGroup) driver.current().findViewById(R.id.channelsList);
        channels.getChildAt(1).performClick();
        channels.getChildAt(0).performClick();
        driver.settle(500);
        assertEquals(1, pendingRefreshes());
    }

    private RecyclerView.Adapter<?> adapterOfDays() {
        return ((RecyclerView) driver.current().findViewById(R.id.daysListView)).getAdapter();
    }

    /** The schedule's refresh loops waiting on the main thread. */
    private int pendingRefreshes() {
        // Reads the private runnable field; if several ScheduleFragments are found, the last one
        // wins.
        Runnable refresh = null;
        for (Fragment f : ((MainActivity) driver.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ScheduleFragment) {
                refresh = ReflectionHelpers.getField(f, "runnable");
            }
        }
        int count = 0;
        // Walks the queue's private linked list from mMessages through next, counting messages
        // whose callback is that same runnable instance.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            count += m.getCallback() == refresh ? 1 : 0;
        }
        return count;
    }
}
