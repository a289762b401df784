/*
 * Backs a filter list that shows one of three kinds of entry at a time: sort orders, channels or
 * genres, chosen by the type field. setDetails sets the type and adds the matching list. getCount,
 * getItem and getView all switch on that same type, so all three read the same list. A row is
 * drawn as selected when its name matches the string given to setSelectedFilter, ignoring case.
 */
package nat.geo.play2.adapters.Shows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Genre;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.widget.controls.TextViewCustom;

public class FiltersAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Channel> channels;
    private ArrayList<Genre> genres;
    private ArrayList<AppConstants.SortBy> sortBies;

    /**
     * Name of the active filter, compared with each row's name in getView; it must be set before
     * rows are drawn because getView calls equalsIgnoreCase on it, and setSelectedFilter does not
     * refresh the list, so a change shows on the next redraw.
     */
    private String selectedFilter;

    // 0 = sort by, 1 = channel, 2 = genre
    private int type = 0;

    public FiltersAdapter(Context context) {
        this.context = context;

        sortBies = new ArrayList<AppConstants.SortBy>();

        channels = new ArrayList<Channel>();
        genres = new ArrayList<Genre>();
    }

    /**
     * Only the list matching type is read, so the other two arguments are not touched; the items
     * are appended to those already held for that type, and type 2 with four genres gives getCount
     * 4.
     */
    public void setDetails(ArrayList<AppConstants.SortBy> sortBies, ArrayList<Channel> channels, ArrayList<Genre> genres, int type) {

        this.type = type;

        switch (this.type) {
            case 0:
                this.sortBies.addAll(sortBies);
                break;
            case 1:
                this.channels.addAll(channels);
                break;
            case 2:
                this.genres.addAll(genres);
                break;
            default:
                break;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Any type other than 0, 1 or 2 yields a count of zero, and getItem then returns null.
        int count = 0;
        switch (type) {
            case 0:
                count = sortBies.size();
                break;
            case 1:
                count = channels.size();
                break;
            case 2:
                count = genres.size();
                break;
            default:
                break;
        }
        return count;
    }

    public void setSelectedFilter(String content) {
        selectedFilter = content;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;

        switch (type) {
            case 0:
                item = sortBies.get(position);
                break;
            case 1:
                item = channels.get(position);
                break;
            case 2:
                item = genres.get(position);
                break;
            default:
                break;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.filter_row,parent, false);

            viewHolder.filterTextView = (TextViewCustom) convertView.findViewById(R.id.filterTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cleared first because a recycled row may still carry the selected state from another
        // position.
        viewHolder.filterTextView.setSelected(false);

        switch (type) {
            case 0:
                // Sort orders are matched on getName, channels and genres on their name field.
                if (selectedFilter.equalsIgnoreCase(((AppConstants.SortBy) getItem(position)).getName())) {
                    viewHolder.filterTextView.setSelected(true);
                }

                viewHolder.filterTextView.setTText(((AppConstants.SortBy) getItem(position)).getName());

                break;
            case 1:
                if (selectedFilter.equalsIgnoreCase(((Channel) getItem(position)).name)) {
                    viewHolder.filterTextView.setSelected(true);
                }

                viewHolder.filterTextView.setTText(((Channel) getItem(position)).name);

                break;
            case 2:
                if (selectedFilter.equalsIgnoreCase(((Genre) getItem(position)).name)) {
                    viewHolder.filterTextView.setSelected(true);
                }

                viewHolder.filterTextView.setTText(((Genre) getItem(position)).name);

                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Kept in the row's tag so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        public TextViewCustom filterTextView;
    }
}
