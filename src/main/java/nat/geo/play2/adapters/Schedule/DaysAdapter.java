/*
 * Builds a fixed strip of fourteen consecutive days around the current day and binds each day to a
 * row that shows its formatted name and, for the selected day only, a marker. The range is built
 * once in the constructor, with today at index 6. Tapping any other row only reports its position
 * to the listener; the marker moves when selectDay is later called with that position. isToday and
 * isTodaySelected compare the stored dates against the day captured at construction.
 */
package nat.geo.play2.adapters.Schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.ScheduleContentSelectedInterface;
import nat.geo.play2.util.TimeUtils;
import nat.geo.play2.widget.controls.TextViewCustom;

public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.SimpleViewHolder> {

    private Context context;
    private int selectedPosition;
    /**
     * Captured once at construction; isToday compares it to list entries with Date.equals, so a
     * row counts as today only when this value and the one used in setupDates are the same instant
     * to the millisecond.
     */
    private Calendar today;
    private ScheduleContentSelectedInterface listener;
    private boolean isTablet;
    private SimpleDateFormat dayFormatter;
    private ArrayList<Date> datesList;

    public DaysAdapter(Context context) {
        this.context = context;
        today = TimeUtils.getCurrentDay();
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        dayFormatter = TimeUtils.getScheduleDayFormatter();
        datesList = new ArrayList<>();
        setupDates();
    }

    private void setupDates() {
        Calendar startDate = TimeUtils.getCurrentDay();
        startDate.add(Calendar.DAY_OF_WEEK, -7);
        // Runs fourteen times (i from -7 to 6). The day is added before each read, so starting
        // from today minus 7 the entries are today-6 through today+7, which puts today at index 6.
        for (int i = -7; i < 7; i++) {
            // nextDate is the same Calendar as startDate, so each add builds on the previous one.
            // getTime returns a fresh Date each pass, so the stored entries do not share state.
            Calendar nextDate = startDate;
            nextDate.add(Calendar.DAY_OF_WEEK, 1);
            datesList.add(nextDate.getTime());
        }
        // index of today within the generated range
        selectedPosition = 6;
        notifyDataSetChanged();
    }

    public ArrayList<Date> getDates() {
        return datesList;
    }

    public void setListener(ScheduleContentSelectedInterface listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return datesList.size();
    }

    /**
     * Both the old and the new position are notified: the old row loses its marker and gets a
     * click handler back, and the new row gains the marker and loses its handler. There is no
     * bounds check; a position outside 0..13 makes the next getSelectedDay call throw.
     */
    public void selectDay(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public int getSelectedDayPosition() {
        return selectedPosition;
    }

    public Date getSelectedDay() {
        return datesList.get(selectedPosition);
    }

    /**
     * Compares exact instants, not calendar days, so this matches only entries built from the same
     * day value as today.
     */
    public boolean isToday(int position) {
        return today.getTime().equals(datesList.get(position));
    }

    public boolean isTodaySelected(boolean hasEpisodesBefore) {
        // Reads as (hasEpisodesBefore && isToday(next)) || isToday(selected). The last day has no
        // next day.
        return hasEpisodesBefore && selectedPosition + 1 < datesList.size() && isToday(selectedPosition + 1) || isToday(selectedPosition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Date getItem(int position) {
        return datesList.get(position);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // This is a reference comparison, but every entry is a separate Date object, so it is true
        // only when position equals selectedPosition.
        holder.selectedDay.setVisibility(datesList.get(position) == getSelectedDay()? View.VISIBLE : View.GONE);
        // The formatted name is upper-cased and every period is removed, so an abbreviated name
        // that ends in a dot is shown without it.
        holder.dayTextView.setTText(dayFormatter.format(datesList.get(position)).toUpperCase().replace(".", ""));
        // The selected row gets a null listener, so tapping it does nothing. Every other row calls
        // listener, which must be set with setListener before the first tap.
        holder.dayTextView.setOnClickListener(
                (getSelectedDayPosition() == position)
                        ? null
                        : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDaySelected(position);
                    }
                });
    }

    @Override
    public DaysAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (isTablet) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            v = LayoutInflater.from(context)
                    .inflate(R.layout.schedule_day_item, parent, false);
        } else {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.schedule_day_item, parent, false);
        }
        SimpleViewHolder vh = new SimpleViewHolder(v);

        return vh;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustom dayTextView;
        public ImageView selectedDay;
        public View separator;

        /**
         * Child views are looked up once per holder, so each bind reuses them instead of searching
         * the row again.
         */
        public SimpleViewHolder(View view) {
            super(view);
            dayTextView = (TextViewCustom) view.findViewById(R.id.dayTextView);
            selectedDay = (ImageView) view.findViewById(R.id.selectedDay);
            separator = view.findViewById(R.id.separator);
        }
    }
}
