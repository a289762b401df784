/*
 * A bar of three drop-down menus for sort order, channel and genre. setup(), which the constructor
 * calls, inflates the layout and fills each menu. Sort options are every SortBy value. Channels
 * are an "all channels" entry followed by only the channels the user can access. Genres are an
 * "all genres" entry followed by every genre. One listener is shared by all three menus. Selection
 * and filter getters forward to the matching menu, so callers receive the menu's item or null.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.FilterBarContentSelected;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Genre;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.TranslationManager;

/************************************************************************************************************
 *
 * This class is used for filtering the programs by sort, channels and genres
 *
 **********************************************************************************************************/
public class FilterBar extends LinearLayout {

    /**
     * UI
     */
    private DropDownMenu sortByDropDown;
    private DropDownMenu channelsDropDown;
    private DropDownMenu genresDropDown;

    private Context context;
    /**
     * Read from resources but not used anywhere else in this class.
     */
    private boolean isTablet;

    public FilterBar(Context context) {
        this(context, null);
    }

    public FilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        this.context = context;
        setup();
    }

    /**
     * Interaction with the parent
     */
    private FilterBarContentSelected listener;

    /**
     * Every menu gets the same listener, which tells the three apart by the method it calls (sort,
     * channel or genre).
     */
    public void setListener(FilterBarContentSelected listener) {
        this.listener = listener;
        sortByDropDown.setListener(this.listener);
        channelsDropDown.setListener(this.listener);
        genresDropDown.setListener(this.listener);
    }

    /**
     * Routes to the menu for the given type. Any other type value is ignored.
     */
    public void setDropDownSelectedPosition(int selectedPosition, int type) {
        switch (type) {
            case DropDownMenu.TYPE_SORT_BY:
                sortByDropDown.setSelectedPosition(selectedPosition, type);
                break;

            case DropDownMenu.TYPE_CHANNELS:
                channelsDropDown.setSelectedPosition(selectedPosition, type);
                break;

            case DropDownMenu.TYPE_GENRES:
                genresDropDown.setSelectedPosition(selectedPosition, type);
                break;
        }
    }

    /**
     * Setup
     */
    public void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_filter_bar, this);

        sortByDropDown = (DropDownMenu) findViewById(R.id.sortByDropDown);

        ArrayList<AppConstants.SortBy> sortByList =new ArrayList<>();
        // Arrays.asList keeps the order of values(), so position i in the menu is the SortBy with
        // ordinal i.
        sortByList.addAll(Arrays.asList(AppConstants.SortBy.values()));

        // Only the first argument is non-null, so the menu takes the sort type.
        sortByDropDown.setDetails(sortByList, null, null);

        channelsDropDown = (DropDownMenu) findViewById(R.id.channelsDropDown);

        ArrayList<Channel> channelsList = new ArrayList<>();

        Channel allChannels = new Channel();
        // The extra entry sits at index 0 with id -5, so real channels start at index 1.
        allChannels.id = -5;
        allChannels.name = TranslationManager.getTString(R.string.all_channels);

        channelsList.add(allChannels);

        /**
         * Only add the channels the user can watch
         */
        for (Channel channel : AppData.getChannels()) {
            // Channels whose check gives any result other than YES are left out, so a channel's
            // index here need not match its place in AppData.
            if (AppSettings.canAccessChannel(channel) == AppConstants.ShowVerification.YES)
                channelsList.add(channel);
        }

        channelsDropDown.setDetails(null, channelsList, null);

        genresDropDown = (DropDownMenu) findViewById(R.id.genresDropDown);

        ArrayList<Genre> genresList = new ArrayList<>();

        Genre allGenres = new Genre();
        // Set up the same way as the channel entry: id -5 at index 0, with real genres from index
        // 1.
        allGenres.id = -5;
        allGenres.name = TranslationManager.getTString(R.string.all_genres);

        genresList.add(allGenres);
        // Genres are added without any access check.
        genresList.addAll(AppData.getGenres());

        genresDropDown.setDetails(null, null, genresList);
    }

    /**
     * Returns sort by filter
     */
    public AppConstants.SortBy getSortByFilter() {
        return sortByDropDown.getSortByFilter();
    }

    /**
     * Returns channel filter
     */
    public Channel getChannelFilter() {
        // Returns the selected Channel, which is the entry with id -5 when "all channels" is
        // chosen.
        return channelsDropDown.getChannelFilter();
    }

    /**
     * Returns genre filter
     */
    public Genre getGenreFilter() {
        return genresDropDown.getGenreFilter();
    }

    /**
     * Returns sort by drop down menu
     */
    public DropDownMenu getSortByDropDown() {
        return sortByDropDown;
    }

    /**
     * Returns channels drop down menu
     */
    public DropDownMenu getChannelsDropDown() {
        return channelsDropDown;
    }

    /**
     * Returns genres drop down menu
     */
    public DropDownMenu getGenresDropDown() {
        return genresDropDown;
    }
}
