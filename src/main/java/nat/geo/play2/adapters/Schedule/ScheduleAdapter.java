/*
 * Shows a day's episodes as schedule rows: at most one row at a time uses the expanded layout, and
 * the row currently airing is marked as now. setItemsList loads the episodes and clears both
 * markers. getRunningPosition then finds the airing episode by comparing airing times with the
 * current time, and makes that row the expanded one. Tapping a row reports the change to the
 * listener, updates expandedPosition, and once a 250 ms animator ends, rebinds the affected rows;
 * getItemViewType then maps each row to the normal or expanded layout. A map of ScheduleRow
 * objects keyed by position is filled lazily as rows bind.
 */
package nat.geo.play2.adapters.Schedule;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.ScheduleContentSelectedInterface;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Schedule.ScheduleRow;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TimeUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_EXPANDED = 1;
    private Context context;
    private ArrayList<Episode> itemsList;
    /**
     * Created lazily on the first setScheduleRow and set back to null by clearExpandedPositions. A
     * missing map and a missing key both read as null through getScheduleRow.
     */
    private HashMap<Integer, ScheduleRow> scheduleRows;
    private SimpleDateFormat hourFormatter;
    /**
     * -1 means no episode is airing. The value is recomputed on each getRunningPosition call.
     */
    private int runningPosition;
    /**
     * The single position drawn with the expanded layout. -2 means none, and since positions are
     * never negative, getItemViewType then returns the normal type for every row.
     */
    private int expandedPosition;
    /**
     * The expanded position before the latest tap on a normal row. It is rebound once the
     * animation ends, so the old row goes back to the normal layout.
     */
    private int previousExpandedPosition;
    private ScheduleContentSelectedInterface listener;
    private boolean isTablet;
    /**
     * Holds the image view of the most recently bound expanded row that has a thumbnail.
     */
    private ImageView currentExpandedImage;

    public ScheduleRow getScheduleRow(int position) {
        // Returns null when the map has not been created yet or holds no entry for the position.
        if (scheduleRows != null && scheduleRows.get(position) != null) {
            return scheduleRows.get(position);
        } else {
            return null;
        }
    }

    public void setScheduleRow(int position, ScheduleRow scheduleRow) {
        if (scheduleRows == null) {
            scheduleRows = new HashMap<>();
        }
        scheduleRows.put(position, scheduleRow);
    }

    /**
     * Drops every stored row at once. The next bind of each position creates a fresh ScheduleRow.
     */
    public void clearExpandedPositions() {
        scheduleRows = null;
    }

    public ScheduleAdapter(Context context) {
        this.context = context;
        itemsList = new ArrayList<>();
        hourFormatter = TimeUtils.getHourFormatter();
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    public void setItemsList(ArrayList<Episode> itemsList) {
        // A null list is ignored and leaves the current items and markers as they were. Otherwise
        // both markers are reset before the full rebind, so no row is drawn expanded or as now
        // until getRunningPosition runs.
        if (itemsList != null) {
            runningPosition = -1;
            expandedPosition = -2;
            this.itemsList.clear();
            this.itemsList.addAll(itemsList);
            notifyDataSetChanged();
        }
    }

    public void setListener(ScheduleContentSelectedInterface listener) {
        this.listener = listener;
    }

    /**
     * Recomputes the airing episode and returns its index or -1, and also makes that row the
     * expanded one. It notifies the previous and new running rows so their now markers update.
     * Because it changes state, calling it again replaces any row the user has expanded with the
     * running row.
     */
    public int getRunningPosition() {
        int lastRunningPosition = runningPosition;
        runningPosition = -1;
        if (itemsList != null && itemsList.size() != 0) {
            Calendar current = TimeUtils.getCurrentTime();
            Date currentTime = current.getTime();
            Episode item;
            Episode itemNext;
            Calendar morningTime;
            // Episode i is running when it aired strictly before now and the next one airs
            // strictly after. For example, with airings at 20:00, 21:00 and 22:00 and the time at
            // 21:30, i = 1. At exactly 21:00 no pair matches because both comparisons are strict.
            for (int i = 0; i < itemsList.size() - 1; i++) {
                item = itemsList.get(i);
                itemNext = itemsList.get(i + 1);

                if (item.getAiringDate().before(currentTime) && itemNext.getAiringDate().after(currentTime)) {
                    notifyItemChanged(lastRunningPosition);
                    runningPosition = i;
                    notifyItemChanged(runningPosition);
                    break;
                }
            }

            // Fallback for the last episode, which has no successor: it counts as running when
            // nothing else matched, it aired before now, and now is earlier than the first airing
            // plus one day. For example, with a first airing at 06:00 and a last at 23:00, a time
            // of 01:00 the next day marks the last row. This is also the only way a one-item list
            // gets a running row.
            morningTime = Calendar.getInstance();
            morningTime.setTime(itemsList.get(0).getAiringDate());
            morningTime.add(Calendar.DATE, 1);
            if (runningPosition == -1 && currentTime.before(morningTime.getTime()) && itemsList.get(itemsList.size() - 1).getAiringDate().before(currentTime)) {
                notifyItemChanged(lastRunningPosition);
                runningPosition = itemsList.size() - 1;
                notifyItemChanged(runningPosition);
            }

            // A fresh ScheduleRow replaces any stored one for the running position. When nothing
            // is running, it is stored under key -1.
            ScheduleRow scheduleRow = new ScheduleRow();
            setScheduleRow(runningPosition, scheduleRow);

            if (runningPosition != -1) {
                expandedPosition = runningPosition;
            } else {
                expandedPosition = -2;
            }

            return runningPosition;
        } else {
            return runningPosition;
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public Episode getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The holder was created with this same type in onCreateViewHolder, so the casts in the
        // two setup methods match as long as expandedPosition does not change between creation and
        // binding.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                setupNormalRow(holder, position);
                break;
            case VIEW_TYPE_EXPANDED:
                setupExpandedRow(holder, position);
                break;
            default:
                break;
        }

    }

    private void setupExpandedRow(RecyclerView.ViewHolder holder, final int position) {
        final Episode item = getItem(position);
        final ExpandedViewHolder expandedHolder = (ExpandedViewHolder) holder;

        final ScheduleRow scheduleRow;
        // Guarantees the position has a ScheduleRow; the click handler captures it and stores it
        // again.
        if (getScheduleRow(position) == null) {
            scheduleRow = new ScheduleRow();
            setScheduleRow(position, scheduleRow);
        } else {
            scheduleRow = getScheduleRow(position);
        }

        // The first row hides its separator with INVISIBLE rather than GONE, so its layout keeps
        // the same height as the other rows.
        expandedHolder.separatorView.setVisibility((position == 0)? View.INVISIBLE : View.VISIBLE);

        expandedHolder.hourTextView.setTText(hourFormatter.format(item.getAiringDate()));

        if (position == runningPosition) {
            expandedHolder.nowTextView.setVisibility(View.VISIBLE);
            expandedHolder.nowTextView.setTText(TranslationManager.getTString(R.string.now));
            expandedHolder.nowImageView.setVisibility(View.VISIBLE);
        } else {
            expandedHolder.nowTextView.setVisibility(View.INVISIBLE);
            expandedHolder.nowImageView.setVisibility(View.INVISIBLE);
        }

        // The image is skipped both when the episode has no thumbnail URL and when the expanded
        // layout has no imageView. On tablets the details container then gets top and bottom
        // margins in place of the image.
        if (item.thumbnail == null || TextUtils.isEmpty(item.thumbnail.url) || expandedHolder.imageView == null) {
            if (expandedHolder.imageView != null) {
                expandedHolder.imageView.setVisibility(View.INVISIBLE);
                if (isTablet) {
                    RelativeLayout.LayoutParams detailsLayoutParams = (RelativeLayout.LayoutParams)expandedHolder.expandedDetailsContainer.getLayoutParams();
                    detailsLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.ngp_schedule_top_margin);
                    detailsLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.ngp_margin_m);
                    expandedHolder.expandedDetailsContainer.setLayoutParams(detailsLayoutParams);
                }
            }
        } else {
            expandedHolder.imageView.setVisibility(View.VISIBLE);

            currentExpandedImage = expandedHolder.imageView;

            if (isTablet) {
                // With an image present, the tablet margins are set back to zero, because a
                // recycled holder may still carry the margins from an earlier bind without an
                // image.
                RelativeLayout.LayoutParams detailsLayoutParams = (RelativeLayout.LayoutParams)expandedHolder.expandedDetailsContainer.getLayoutParams();
                detailsLayoutParams.topMargin = 0;
                detailsLayoutParams.bottomMargin = 0;
                expandedHolder.expandedDetailsContainer.setLayoutParams(detailsLayoutParams);
            }

            // Loading waits until the view is measured, so the resized-image URL is built from the
            // real pixel size.
            ViewTreeObserver vto = expandedHolder.imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so it fires only once per bind. Returning
                    // true lets the pending frame draw.
                    expandedHolder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = expandedHolder.imageView.getMeasuredWidth();
                    int height = expandedHolder.imageView.getMeasuredHeight();

                    Picasso.with(context)
                            .load(ImageUtils.GetResizedImageUrl(item.thumbnail, width, height))
                            .centerCrop()
                            .fit()
                            .into(expandedHolder.imageView);
                    return true;
                }
            });
        }

        // The show title is preferred; the episode title is used only when the show title is
        // empty.
        expandedHolder.titleTextView.setTText((TextUtils.isEmpty(item.showTitle))?
                item.title
                : item.showTitle);

        // The result reads as "|  <season>  |  <episode>  |", with the season and episode parts
        // taken from translated format strings.
        expandedHolder.seasonTextView.setTText(
                "|  " +
                TranslationManager.getTString(R.string.season_number, item.seasonNumber)
                + "  |  " +
                TranslationManager.getTString(R.string.episode_number, item.number)
                + "  |");

        // Some layouts may have no description view; it is also hidden when the description is
        // empty. Otherwise the text is parsed as HTML before display.
        if (expandedHolder.descriptionTextView == null || TextUtils.isEmpty(item.description)) {
            if (expandedHolder.descriptionTextView != null) {
                expandedHolder.descriptionTextView.setVisibility(View.GONE);
            }
        } else {
            expandedHolder.descriptionTextView.setVisibility(View.VISIBLE);
            expandedHolder.descriptionTextView.setTText(
                    Html.fromHtml(item.description)
            );
        }

        if (AppSettings.canDisplayPlayButton(item)) {
            expandedHolder.playTextView.setVisibility(View.VISIBLE);
            // The height is set back to wrap_content because a recycled holder may have been given
            // a height of 0 by an earlier bind.
            expandedHolder.playTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            expandedHolder.playTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlaySelected(item, position);
                }
            });
        } else {
            expandedHolder.playTextView.setVisibility(View.INVISIBLE);
            // INVISIBLE together with a height of 0 keeps the view in the layout but takes up no
            // vertical space.
            expandedHolder.playTextView.getLayoutParams().height = 0;
        }

        // A reminder is offered only when settings allow one for this episode's available date and
        // the episode is not yet available.
        if (AppSettings.canSetReminder(item.id, AppConstants.ProfileItemType.EPISODE, item.getAvailableDate()) && !item.isAvailable()) {
            expandedHolder.reminderTextView.setVisibility(View.VISIBLE);
            expandedHolder.reminderTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            expandedHolder.reminderTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReminderSelected(item, position);
                }
            });
        } else {
            expandedHolder.reminderTextView.setVisibility(View.INVISIBLE);
            expandedHolder.reminderTextView.getLayoutParams().height = 0;
        }

        // The show link is hidden for showId values -2 and 0. Every other id wires a tap that
        // passes the id to the listener.
        if (item.showId == -2 ||
                item.showId == 0) {
            expandedHolder.goToShowTextView.setVisibility(View.GONE);
        } else {
            expandedHolder.goToShowTextView.setVisibility(View.VISIBLE);
            expandedHolder.goToShowTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowLinkSelected(item.showId);
                }
            });
        }

        // Tapping the expanded row collapses it: the listener is told (false), no row remains
        // expanded, and after the animator ends this position rebinds with the normal layout. The
        // position used is the one captured at bind time.
        expandedHolder.expandedRowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScheduleRow(position, scheduleRow);
                listener.onRowStateChanged(position, false);
                expandedPosition = -2;
                animateAlpha(false, position);
            }
        });

    }

    private void setupNormalRow(RecyclerView.ViewHolder holder, final int position) {
        final Episode item = getItem(position);
        final SimpleViewHolder normalHolder = (SimpleViewHolder) holder;

        final ScheduleRow scheduleRow;
        if (getScheduleRow(position) == null) {
            scheduleRow = new ScheduleRow();
            setScheduleRow(position, scheduleRow);
        } else {
            scheduleRow = getScheduleRow(position);
        }

        // The background is reset to black on every bind, whatever an earlier use of this holder
        // left behind.
        normalHolder.rowContainer.setBackgroundColor(context.getResources().getColor(R.color.ngp_black));
        normalHolder.separatorView.setVisibility((position == 0)? View.INVISIBLE : View.VISIBLE);

        normalHolder.hourTextView.setTText(hourFormatter.format(item.getAiringDate()));

        if (position == runningPosition) {
            normalHolder.nowTextView.setVisibility(View.VISIBLE);
            normalHolder.nowTextView.setTText(TranslationManager.getTString(R.string.now));
            normalHolder.nowImageView.setVisibility(View.VISIBLE);
        } else {
            normalHolder.nowTextView.setVisibility(View.INVISIBLE);
            normalHolder.nowImageView.setVisibility(View.INVISIBLE);
        }


        normalHolder.titleTextView.setTText((TextUtils.isEmpty(item.showTitle))?
                item.title
                : item.showTitle);

        normalHolder.seasonTextView.setTText(
                "|  " +
                TranslationManager.getTString(R.string.season_number, item.seasonNumber)
                + "  |  " +
                TranslationManager.getTString(R.string.episode_number, item.number)
                + "  |");

        if (AppSettings.canDisplayPlayButton(item)) {
            normalHolder.playImageView.setVisibility(View.VISIBLE);
            // As in the expanded row, a recycled view may still have height 0, so wrap_content is
            // restored whenever the button is shown.
            normalHolder.playImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            normalHolder.playImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlaySelected(item, position);
                }
            });
        } else {
            normalHolder.playImageView.setVisibility(View.INVISIBLE);
            normalHolder.playImageView.getLayoutParams().height = 0;
        }

        if (item.thumbnail == null || TextUtils.isEmpty(item.thumbnail.url) || normalHolder.imageView == null) {
            if (normalHolder.imageView != null) {
                normalHolder.imageView.setVisibility(View.INVISIBLE);

                if (isTablet) {
                    // Without an image, tablets add a top margin to the details container. The
                    // branch below sets it back to zero when an image is present.
                    RelativeLayout.LayoutParams detailsLayoutParams = (RelativeLayout.LayoutParams)normalHolder.detailsContainer.getLayoutParams();
                    detailsLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.ngp_schedule_top_margin);
                    normalHolder.detailsContainer.setLayoutParams(detailsLayoutParams);
                }
            }
        } else {
            normalHolder.imageView.setVisibility(View.VISIBLE);

            if (isTablet) {
                RelativeLayout.LayoutParams detailsLayoutParams = (RelativeLayout.LayoutParams)normalHolder.detailsContainer.getLayoutParams();
                detailsLayoutParams.topMargin = 0;
                normalHolder.detailsContainer.setLayoutParams(detailsLayoutParams);
            }

            ViewTreeObserver vto = normalHolder.imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    normalHolder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = normalHolder.imageView.getMeasuredWidth();
                    int height = normalHolder.imageView.getMeasuredHeight();
                    Picasso.with(context).load(ImageUtils.GetResizedImageUrl(item.thumbnail, width, height)).centerCrop().fit().into(normalHolder.imageView);
                    return true;
                }
            });
        }

        if (AppSettings.canSetReminder(item.id, AppConstants.ProfileItemType.EPISODE, item.getAvailableDate()) && !item.isAvailable()) {
            normalHolder.reminderImageView.setVisibility(View.VISIBLE);
            normalHolder.reminderImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            normalHolder.reminderImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReminderSelected(item, position);
                }
            });
        } else {
            // Unlike the expanded row, the hidden reminder here uses GONE, so it is removed from
            // the layout as well.
            normalHolder.reminderImageView.setVisibility(View.GONE);
            normalHolder.reminderImageView.getLayoutParams().height = 0;
        }

        // Tapping a normal row expands it: the listener is told (true), the old expanded position
        // is kept for the later rebind, and getItemViewType returns the expanded type for this
        // position from then on.
        normalHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScheduleRow(position, scheduleRow);
                listener.onRowStateChanged(position, true);

                previousExpandedPosition = expandedPosition;
                expandedPosition = position;
                animateAlpha(true, position);
            }
        });
    }

    /**
     * The animator gets only an end listener and no update listener, so the visible effect of a
     * tap is that the rebind happens 250 ms later. Expanding runs from yellow to white, and
     * collapsing runs the other way.
     */
    private void animateAlpha(final boolean isExpanding, final int position) {
        int colorFrom, colorTo;

        if (isExpanding) {
            colorFrom = context.getResources().getColor(R.color.ngp_schedule_yellow);
        } else {
            colorFrom = context.getResources().getColor(R.color.ngp_white);
        }

        if (isExpanding) {
            colorTo = context.getResources().getColor(R.color.ngp_white);
        } else {
            colorTo = context.getResources().getColor(R.color.ngp_schedule_yellow);
        }

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250);

        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When expanding, the previously expanded row is rebound first so it drops back to
                // the normal layout. The tapped row is then rebound under its new view type.
                if (isExpanding) {
                    notifyItemChanged(previousExpandedPosition);
                }
                notifyItemChanged(position);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        colorAnimation.start();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one int tracks expansion, so at most one position returns the expanded type.
        if (expandedPosition == position) {
            return VIEW_TYPE_EXPANDED;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type decides the layout, and with it which holder class the setup methods later
        // cast to.
        if (viewType == VIEW_TYPE_NORMAL) {
            final View v = (isTablet) ?
                    LayoutInflater.from(context).inflate(R.layout.schedule_item, parent, false)
                    : LayoutInflater.from(context).inflate(R.layout.schedule_item, parent, false);
            return new SimpleViewHolder(v, context);
        } else {
            final View v = (isTablet) ?
                    LayoutInflater.from(context).inflate(R.layout.schedule_expanded_item, parent, false)
                    : LayoutInflater.from(context).inflate(R.layout.schedule_expanded_item, parent, false);
            return new ExpandedViewHolder(v, context);
        }
    }

    /**
     * Caches the normal row's child views. imageView may be null when the inflated layout has no
     * matching id, and the setup code checks for that.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public AspectRatioImageView imageView;
        public ImageView nowImageView;
        public TextViewCustom titleTextView;
        public TextViewCustom seasonTextView;
        public RelativeLayout rowContainer;
        public RelativeLayout detailsContainer;
        public TextViewCustom nowTextView;
        public TextViewCustom reminderImageView;
        public TextViewCustom playImageView;
        public TextViewCustom hourTextView;
        public View separatorView;

        public SimpleViewHolder(View view, Context context) {
            super(view);
            rowContainer = (RelativeLayout) view.findViewById(R.id.rowContainer);
            detailsContainer = (RelativeLayout) view.findViewById(R.id.detailsContainer);
            separatorView = view.findViewById(R.id.separatorView);
            hourTextView = (TextViewCustom) view.findViewById(R.id.hourTextView);
            nowImageView = (ImageView) view.findViewById(R.id.nowImageView);
            imageView = (AspectRatioImageView) view.findViewById(R.id.imageView);
            titleTextView = (TextViewCustom) view.findViewById(R.id.titleTextView);
            seasonTextView = (TextViewCustom) view.findViewById(R.id.seasonTextView);
            nowTextView = (TextViewCustom) view.findViewById(R.id.nowTextView);
            reminderImageView = (TextViewCustom) view.findViewById(R.id.reminderImageView);
            playImageView = (TextViewCustom) view.findViewById(R.id.playImageView);
        }
    }

    public static class ExpandedViewHolder extends RecyclerView.ViewHolder {
        public AspectRatioImageView imageView;
        public ImageView nowImageView;
        public TextViewCustom titleTextView;
        public TextViewCustom seasonTextView;
        public TextViewCustom descriptionTextView;
        public TextViewCustom nowTextView;
        public TextViewCustom reminderTextView;
        public TextViewCustom playTextView;
        public TextViewCustom hourTextView;
        public TextViewCustom closeIcon;
        public TextViewCustom goToShowTextView;
        public RelativeLayout expandedRowContainer;
        public RelativeLayout expandedDetailsContainer;
        public View separatorView;

        public ExpandedViewHolder(View view, Context context) {
            super(view);
            expandedRowContainer = (RelativeLayout) view.findViewById(R.id.expandedRowContainer);
            // The expanded layout reuses several ids from the normal row: detailsContainer,
            // reminderImageView and playImageView are stored here under different field names.
            expandedDetailsContainer = (RelativeLayout) view.findViewById(R.id.detailsContainer);
            separatorView = view.findViewById(R.id.separatorView);
            hourTextView = (TextViewCustom) view.findViewById(R.id.hourTextView);
            nowImageView = (ImageView) view.findViewById(R.id.nowImageView);
            titleTextView = (TextViewCustom) view.findViewById(R.id.titleTextView);
            seasonTextView = (TextViewCustom) view.findViewById(R.id.seasonTextView);
            nowTextView = (TextViewCustom) view.findViewById(R.id.nowTextView);
            descriptionTextView = (TextViewCustom) view.findViewById(R.id.descriptionTextView);
            goToShowTextView = (TextViewCustom) view.findViewById(R.id.gotoShowTextView);
            imageView = (AspectRatioImageView) view.findViewById(R.id.imageView);
            reminderTextView = (TextViewCustom) view.findViewById(R.id.reminderImageView);
            playTextView = (TextViewCustom) view.findViewById(R.id.playImageView);
            closeIcon = (TextViewCustom) view.findViewById(R.id.closeTextView);
        }
    }
}
