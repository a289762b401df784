/*
 * A dialog that lists one kind of filter, picked by the integer type argument: 0 for sort orders,
 * 1 for channels, 2 for genres. The channel and genre lists start with a made-up "all" entry. When
 * an item is tapped, it is passed to the listener given through setListener along with its list
 * position, and the dialog dismisses itself. The current filter string goes to the adapter so it
 * can mark the active choice.
 */
package nat.geo.play2.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import nat.geo.play2.R;
import nat.geo.play2.adapters.Shows.FiltersAdapter;
import nat.geo.play2.interfaces.FilterBarContentSelected;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Genre;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.TranslationManager;

public class FilterFragment extends DialogFragment {

    private static final String KEY_TYPE = "type";
    private static final String KEY_SELECTED = "selectedFilter";


    private FilterBarContentSelected listener;

    /**
     * Any value other than 0, 1 or 2 leaves the adapter without data, and clicks on it do nothing.
     */
    private int type = 0;
    private FiltersAdapter adapter;
    private String selectedFilter;

    public static FilterFragment newInstance(int type, String selectedFilter) {
        FilterFragment f = new FilterFragment();
        // Supply type input as an argument.
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_SELECTED, selectedFilter);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) this.dismiss();
        type = getArguments().getInt(KEY_TYPE);
        // getString with a default returns HIGHEST_RATED's name when the key is missing or holds
        // null, so newInstance(type, null) still has a selection to mark.
        selectedFilter = getArguments().getString(KEY_SELECTED, AppConstants.SortBy.HIGHEST_RATED.getName());

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        if (getDialog() != null) {
            // getDialog() is null when the fragment is not shown as a dialog, and then the
            // animation and transparent background are skipped.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        final ListView listView = (ListView) rootView.findViewById(R.id.listView);
        final TextView closeTextView = (TextView) rootView.findViewById(R.id.closeTextView);

        adapter = new FiltersAdapter(getActivity().getApplicationContext());
        adapter.setSelectedFilter(selectedFilter);

        if (type == 0) {
            ArrayList<AppConstants.SortBy> sortByList = new ArrayList<>();
            sortByList.addAll(Arrays.asList(AppConstants.SortBy.values()));
            // setDetails gets three lists and a type index, and only the list for the current type
            // is non-null.
            adapter.setDetails(sortByList, null, null, 0);
        } else if (type == 1) {
            ArrayList<Channel> channelsList = new ArrayList<>();
            Channel allChannels = new Channel();
            // This entry is added first with id -5, so tapping position 0 hands the listener a
            // Channel with that id and the translated "all channels" name.
            allChannels.id = -5;
            allChannels.name = TranslationManager.getTString(R.string.all_channels);
            channelsList.add(allChannels);

            for (Channel channel : AppData.getChannels()) {
                // Only channels whose access check returns exactly YES are listed, while genres
                // below are added without any check.
                if (AppSettings.canAccessChannel(channel) == AppConstants.ShowVerification.YES) {
                    channelsList.add(channel);
                }
            }

            adapter.setDetails(null, channelsList, null, 1);
        } else if (type == 2) {
            ArrayList<Genre> genresList = new ArrayList<>();

            Genre allGenres = new Genre();
            allGenres.id = -5;
            allGenres.name = TranslationManager.getTString(R.string.all_genres);

            genresList.add(allGenres);
            // The "all genres" entry is first, so real genres start at position 1.
            genresList.addAll(AppData.getGenres());

            adapter.setDetails(null, null, genresList, 2);
        }

        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch uses the same type that chose the list, so each cast matches the
                // adapter's items. The position passed on counts the "all" entry in the channel
                // and genre lists.
                switch (type) {
                    case 0: {
                        AppConstants.SortBy sortBy = (AppConstants.SortBy) adapter.getItem(position);
                        // setListener must be called before any item is tapped, because listener
                        // is used here without a null check.
                        listener.onSortBySelected(sortBy, position);
                        dismiss();
                        break;
                    }
                    case 1: {
                        Channel channel = (Channel) adapter.getItem(position);
                        listener.onChannelSelected(channel, position);
                        dismiss();
                        break;
                    }
                    case 2:
                        Genre genre = (Genre) adapter.getItem(position);
                        listener.onGenreSelected(genre, position);
                        dismiss();
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * The listener lives only in this field, and newInstance does not set it.
     */
    public void setListener(FilterBarContentSelected listener) {
        this.listener = listener;
    }
}
