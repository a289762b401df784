/*
 * Shows a show's clips in a list: the constructor inflates the layout and attaches a ClipsAdapter,
 * setListener passes the selection callback on to that adapter, and setDetails gives it the clip
 * list.
 */
package nat.geo.play2.widget.ShowDetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import nat.geo.play2.R;
import nat.geo.play2.adapters.ShowDetails.ClipsAdapter;
import nat.geo.play2.interfaces.ShowDetailsContentSelected;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.widget.controls.RecyclerViewList;

public class ShowDetailsClips extends RelativeLayout
{
    private Context context;
    private ShowDetailsContentSelected listener;
    private RecyclerViewList listView;
    private ClipsAdapter adapter;

    private ShowDetails show;

    private boolean isTablet;

    public ShowDetailsClips(Context context)
    {
        this(context, null);
    }

    public ShowDetailsClips(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        // In the layout editor setup is skipped, so listView and adapter stay null there.
        if (!isInEditMode())
        {
            setup();
        }
    }

    private void setup()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_show_details_clips, this);

        listView = (RecyclerViewList)findViewById(R.id.listView);

        adapter = new ClipsAdapter(context);
        listView.setAdapter(adapter);
    }

    public void setListener(ShowDetailsContentSelected listener)
    {
        this.listener = listener;
        // Taps on clips reach the listener through the adapter, so this must run after the
        // constructor has created it.
        adapter.setListener(listener);
    }

    public void setDetails(final ShowDetails show)
    {
        this.show = show;

        // A null or empty clip list collapses the widget with GONE so it takes no space; the
        // adapter keeps whatever items it held before.
        if (show.clips == null || show.clips.size() == 0)
        {
            setVisibility(GONE);
        }
        else
        {
            setVisibility(VISIBLE);
            adapter.setItemsList(show.clips);
        }
    }
}
