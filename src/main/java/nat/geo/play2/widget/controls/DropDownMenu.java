/*
 * A button showing the current choice from one of three lists: sort options, channels or genres.
 * setDetails decides which list is active by storing it and setting the type. setSelectedPosition
 * and item clicks move selectedPosition and relabel the button. On tablets, sort labels are
 * wrapped in the translated order_by string. The getters return the selected item only for the
 * active type, and null otherwise. setDetails must run before setSelectedPosition or any getter,
 * since those index lists that start out null.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.adapters.widget.controls.DropDownMenuAdapter;
import nat.geo.play2.interfaces.FilterBarContentSelected;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Genre;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.TranslationManager;

/************************************************************************************************************
 *
 * This class is used to let the user filter the programs by sort, channels or genres
 *
 **********************************************************************************************************/
public class DropDownMenu extends LinearLayout {

    /**
     * Constants
     */
    public static final int TYPE_SORT_BY = 0;
    /**
     * These values pick the active list in setDetails and the label source in setSelectedPosition.
     */
    public static final int TYPE_CHANNELS = 1;
    public static final int TYPE_GENRES = 2;

    /**
     * UI
     */
    private ButtonCustom dropDownButton;

    /**
     * Data
     */
    private ArrayList<AppConstants.SortBy> sortByList;
    private ArrayList<Channel> channelsList;
    private ArrayList<Genre> genresList;
    /**
     * Created once in setup() and reused whenever setDetails builds a new item list.
     */
    private DropDownMenuAdapter adapter;
    /**
     * Until setDetails runs, this holds its default of 0, which equals TYPE_SORT_BY.
     */
    private int type;
    /**
     * An index into the active list. It starts at 0, so setDetails first labels the button with
     * the first item.
     */
    private int selectedPosition;
    private Context context;
    private boolean isTablet;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        this.context = context;
        this.selectedPosition = 0;
        setup();
    }

    /**
     * Interaction with the parent
     */
    private FilterBarContentSelected listener;

    public void setListener(FilterBarContentSelected listener) {
        this.listener = listener;
    }

    /**
     * The type argument, not the type field, chooses which list supplies the label. That list must
     * already be set, and the position must be within its bounds.
     */
    public void setSelectedPosition(int selectedPosition, int type) {
        this.selectedPosition = selectedPosition;

        // The adapter is told first so its own record of the selection stays in step with the
        // button label.
        adapter.setSelectedPosition(this.selectedPosition);

        switch (type) {
            case TYPE_SORT_BY:
                if (isTablet)
                    dropDownButton.setTText(TranslationManager.getTString(R.string.order_by, sortByList.get(selectedPosition).getName()));
                else
                    dropDownButton.setTText(sortByList.get(selectedPosition).getName());
                break;

            case TYPE_CHANNELS:
                dropDownButton.setTText(channelsList.get(selectedPosition).name);
                break;

            case TYPE_GENRES:
                dropDownButton.setTText(genresList.get(selectedPosition).name);
                break;
        }
    }

    public AppConstants.SortBy getSortByFilter() {
        // Returns null whenever this menu holds channels or genres.
        return type == TYPE_SORT_BY ? sortByList.get(selectedPosition) : null;
    }

    public Channel getChannelFilter() {
        return type == TYPE_CHANNELS ? channelsList.get(selectedPosition) : null;
    }

    public Genre getGenreFilter() {
        return type == TYPE_GENRES ? genresList.get(selectedPosition) : null;
    }

    /**
     * Setup
     */
    private void setup() {
        LayoutInflater.from(context).inflate(R.layout.widget_filter_bar_drop_down, this);

        dropDownButton = (ButtonCustom) findViewById(R.id.dropDownButton);

        adapter = new DropDownMenuAdapter(context);

        dropDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The first non-null argument wins: sort options, then channels, otherwise genres. The list is
     * stored as the same object, not copied. The button is labelled from the current
     * selectedPosition, so the chosen list must be non-empty.
     */
    public void setDetails(ArrayList<AppConstants.SortBy> sortBies, ArrayList<Channel> channels, ArrayList<Genre> genres) {
        final ArrayList<String> items = new ArrayList<String>();

        if(sortBies != null) {
            sortByList = sortBies;
            type = TYPE_SORT_BY;
            if (isTablet)
                dropDownButton.setTText(TranslationManager.getTString(R.string.order_by, sortByList.get(selectedPosition).getName()));
            else
                dropDownButton.setTText(sortByList.get(selectedPosition).getName());

            for (AppConstants.SortBy item : sortByList) {
                items.add(item.getName());
            }
        } else if (channels != null) {
            channelsList = channels;
            type = TYPE_CHANNELS;
            dropDownButton.setTText(channelsList.get(selectedPosition).name);

            for (Channel item : channelsList) {
                items.add(item.name);
            }
        } else {
            genresList = genres;
            type = TYPE_GENRES;
            dropDownButton.setTText(genresList.get(selectedPosition).name);

            for (Genre item : genresList) {
                items.add(item.name);
            }
        }

        // The labels are collected in list order, so a row index in the list view equals the index
        // into the stored list.
        setInteractions(items);
    }

    private void setInteractions(final ArrayList<String> items) {
        // A separate list layout is inflated here without a parent, and the shared adapter is
        // attached to its list.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_filter, null);

        ListView listView = (ListView) view.findViewById(R.id.listView);

        adapter.setItemsList(items, selectedPosition);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight to the active list because the items were built
                // in the same order.
                selectedPosition = position;
                // On tablets, the plain label set here is replaced just below by the translated
                // order_by form.
                dropDownButton.setTText(items.get(selectedPosition));
                switch (type) {
                    case TYPE_SORT_BY:
                        AppConstants.SortBy sortBy = sortByList.get(position);
                        if (isTablet)
                            dropDownButton.setTText(TranslationManager.getTString(R.string.order_by, items.get(selectedPosition)));
                        // The listener must be set before a row is clicked. It receives both the
                        // item and its index.
                        listener.onSortBySelected(sortBy, position);
                        break;

                    case TYPE_CHANNELS:
                        Channel channel = channelsList.get(position);
                        listener.onChannelSelected(channel, position);
                        break;

                    case TYPE_GENRES:
                        Genre genre = genresList.get(position);
                        listener.onGenreSelected(genre, position);
                        break;
                }
            }
        });
    }

    /**
     * Sets the label directly. selectedPosition and the adapter are not changed.
     */
    public void setButtonText(String text) {
        dropDownButton.setTText(text);
    }

    public ButtonCustom getDropDownButton() {
        return dropDownButton;
    }
}
