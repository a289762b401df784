/*
 * Shows one kind of profile activity as a list of cards: continue watching, favourites, reminders
 * or recommendations, chosen by the type field. getItemViewType returns the same type for every
 * row. That type decides both the card created in onCreateViewHolder and the bind method used in
 * onBindViewHolder, so the items loaded must match it. Taps go to a
 * ProfileItemContentSelectedInterface listener. In delete mode, favourite, continue-watching and
 * reminder cards get a delete action: it removes the item from the current profile, removes it
 * from this list and reports when the list becomes empty.
 */
package nat.geo.play2.adapters.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.ProfileItemContentSelectedInterface;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.widget.cards.EpisodeCard;
import nat.geo.play2.widget.cards.ProfileItemCard;
import nat.geo.play2.widget.cards.ReminderCard;

public class ProfileActivityItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Read at bind time. enableDelete and disableDelete flip it and rebind every row, so cards
     * show or hide their delete control.
     */
    private boolean isInDeleteMode = false;
    /**
     * isUserActivity selects the continue-watching layout and is passed on to reminder cards.
     */
    private boolean isTablet, isUserActivity;

    /**
     * Single view type for the whole list; see getItemViewType.
     */
    private AppConstants.ProfileActivityType type;

    /**
     * Holds any _BaseItem subclass. The continue-watching and reminder bind methods cast items to
     * their own subclass, so the list must hold that subclass whenever the type is set to it.
     */
    private ArrayList<ProfileActivity._BaseItem> itemsList;

    private ProfileItemContentSelectedInterface listener;

    /**
     * No notification is sent here, so rows switch to the new type only when they are next created
     * or rebound.
     */
    public void setType(AppConstants.ProfileActivityType type) {
        this.type = type;
    }

    public ProfileActivityItemAdapter(Context context, AppConstants.ProfileActivityType type, boolean isUserActivity) {
        this.context = context;
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        itemsList = new ArrayList<>();

        this.type = type;
        this.isUserActivity = isUserActivity;
    }

    public ProfileActivityItemAdapter(Context context, AppConstants.ProfileActivityType type) {
        this(context, type, false);
    }

    /**
     * All four setters behave alike. A null or empty list clears the current items instead of
     * being ignored, leaving an empty list.
     */
    public void setItemsListFavourites(ArrayList<ProfileActivity.Favorite> itemsList) {

        if (this.itemsList == null) {
            this.itemsList = new ArrayList<>();
        }
        this.itemsList.clear();

        if (itemsList != null && itemsList.size() > 0) {
            this.itemsList.addAll(itemsList);
        }
        notifyDataSetChanged();
    }

    public void setItemsListRecommendations(ArrayList<ProfileActivity.Recommendation> itemsList) {

        if (this.itemsList == null) {
            this.itemsList = new ArrayList<>();
        }
        this.itemsList.clear();

        if (itemsList != null && itemsList.size() > 0) {
            this.itemsList.addAll(itemsList);
        }
        notifyDataSetChanged();
    }


    public void setItemsListContinueWatching(ArrayList<ProfileActivity.ContinueWatching> itemsList) {

        if (this.itemsList == null) {
            this.itemsList = new ArrayList<>();
        }
        this.itemsList.clear();

        if (itemsList != null && itemsList.size() > 0) {
            this.itemsList.addAll(itemsList);
        }
        notifyDataSetChanged();
    }

    public void setItemsListReminders(ArrayList<ProfileActivity.Reminder> itemsList) {

        if (this.itemsList == null) {
            this.itemsList = new ArrayList<>();
        }
        this.itemsList.clear();

        if (itemsList != null && itemsList.size() > 0) {
            this.itemsList.addAll(itemsList);
        }
        notifyDataSetChanged();
    }

    public void setListener(ProfileItemContentSelectedInterface listener) {
        this.listener = listener;
    }

    public void enableDelete() {
        isInDeleteMode = true;
        notifyDataSetChanged();
    }

    public void disableDelete() {
        isInDeleteMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: every row gets the adapter's type value, which fromInteger turns
        // back into the enum in create and bind.
        return type.getValue();
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public ProfileActivity._BaseItem getItem(int position) {
        return itemsList.get(position);
    }

    /**
     * Matches by reference, not equals, and returns -1 when the item is no longer in the list.
     * Handlers look positions up here because removals shift later items. For example, with [A, B,
     * C], deleting B moves C from index 2 to index 1.
     */
    public int getItemPosition(ProfileActivity._BaseItem item) {
        int result = -1;
        for (int i = 0; i < itemsList.size(); i++) {
            if (itemsList.get(i) == item) {
                result = i;
                return result;
            }
        }

        return result;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // This local copy of the type shadows the field and is rebuilt from viewType.
        AppConstants.ProfileActivityType type = AppConstants.ProfileActivityType.fromInteger(viewType);

        switch (type) {
            case CONTINUE_WATCHING:
                View itemView = null;

                if (!isUserActivity) {
                    // The root of either layout must itself be an EpisodeCard, since
                    // CWCardViewHolder casts the view directly.
                    itemView = LayoutInflater.from(context).inflate(R.layout.cell_episode_continue_watching_card_horizontal_list, viewGroup, false);
                } else {
                    itemView = LayoutInflater.from(context).inflate(R.layout.cell_episode_continue_watching_user_activity_card_horizontal_list, viewGroup, false);
                }
                viewHolder = new CWCardViewHolder(itemView);
                break;

            case REMINDERS:

                // Reminder cards are built in code rather than inflated from a layout.
                View view = new ReminderCard(context);

                viewHolder = new ReminderViewHolder(view);
                break;

            // Favourites, recommendations and any other type share the profile item card, whose
            // root must be a ProfileItemCard.
            default:
                itemView = LayoutInflater.from(context).inflate(R.layout.cell_profile_item_card_horizontal_list, viewGroup, false);

                viewHolder = new ProfileActivityItemCardViewHolder(itemView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, int position) {

        AppConstants.ProfileActivityType type = AppConstants.ProfileActivityType.fromInteger(getItemViewType(position));

        switch (type) {
            case CONTINUE_WATCHING:

                bindContinueWatching(tempHolder, position);

                break;
            case FAVOURITES:

                bindFavourites(tempHolder, position);

                break;

            case REMINDERS:

                bindReminders(tempHolder, position);

                break;

            // Every type other than the three above is bound as a recommendation.
            default:
                bindRecommendation(tempHolder, position);

                break;

        }

    }

    public void bindFavourites(RecyclerView.ViewHolder tempHolder, final int position) {
        final ProfileActivity._BaseItem item = getItem(position);
        ProfileActivityItemCardViewHolder holder = (ProfileActivityItemCardViewHolder) tempHolder;

        holder.itemView.setDetails(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(item, getItemPosition(item));
                }
            }
        });

        if (isInDeleteMode) {
            holder.itemView.enableDelete(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile is updated before the local list, so the item is removed from
                    // the profile even if the local lookup then fails.
                    AppManager.getCurrentProfile().removeFavorite(item.id, item.type);

                    try {
                        // If the item is already gone, realPosition is -1 and remove throws. The
                        // catch then logs the error and leaves the list and notifications
                        // untouched.
                        int realPosition = getItemPosition(item);
                        itemsList.remove(realPosition);
                        // notifyItemRemoved updates only this row. The rows after it keep their
                        // bind-time positions, which is why the handlers look positions up again.
                        notifyItemRemoved(realPosition);
                        if (itemsList.size() == 0 && listener != null) {
                            listener.onListEmpty();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("_DEBUG", ex.getMessage() + " " + position);
                    }

                }
            });
        } else {
            // Rebinding outside delete mode removes any delete control a recycled card may still
            // show.
            holder.itemView.disableDelete();
        }

    }

    public void bindRecommendation(RecyclerView.ViewHolder tempHolder, final int position) {
        final ProfileActivity._BaseItem item = getItem(position);
        ProfileActivityItemCardViewHolder holder = (ProfileActivityItemCardViewHolder) tempHolder;

        holder.itemView.setDetails(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Unlike the other bind methods, this passes the position captured at bind
                    // time rather than looking it up again.
                    listener.onItemSelected(item, position);
                }
            }
        });
    }

    public void bindContinueWatching(RecyclerView.ViewHolder tempHolder, final int position) {
        // The cast requires the list to hold ContinueWatching items whenever the type is
        // CONTINUE_WATCHING. The card is given the item's episode, not the item itself.
        final ProfileActivity.ContinueWatching item = (ProfileActivity.ContinueWatching) getItem(position);
        CWCardViewHolder holder = (CWCardViewHolder) tempHolder;

        holder.itemView.setDetails(item.getEpisode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(item, getItemPosition(item));
                }
            }
        });

        if (isInDeleteMode) {
            holder.itemView.enableDelete(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removed from the profile by item id. Failures of the local removal,
                    // including a -1 position, are swallowed without logging.
                    AppManager.getCurrentProfile().removeContinueWatching(item.id);
                    try {
                        int realPosition = getItemPosition(item);
                        itemsList.remove(realPosition);
                        notifyItemRemoved(realPosition);
                        if (itemsList.size() == 0 && listener != null) {
                            listener.onListEmpty();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        } else {
            holder.itemView.disableDelete();
        }
    }

    public void bindReminders(RecyclerView.ViewHolder tempHolder, final int position) {
        final ProfileActivity.Reminder item = (ProfileActivity.Reminder) getItem(position);
        ReminderViewHolder holder = (ReminderViewHolder) tempHolder;

        // The card receives isUserActivity both here and when delete is enabled.
        holder.itemView.setDetails(item, isUserActivity);

        // Unavailable reminders get no click listener in this bind, and lose any a recycled card had.
        holder.itemView.setOnClickListener(null);
        if (item.isAvailable()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(item, getItemPosition(item));
                    }
                }
            });
        }

        if (isInDeleteMode) {
            holder.itemView.enableDelete(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reminders are removed from the profile by alertId rather than by id.
                    AppManager.getCurrentProfile().removeReminder(item.alertId);

                    try {
                        int realPosition = getItemPosition(item);
                        itemsList.remove(realPosition);
                        notifyItemRemoved(realPosition);
                        if (itemsList.size() == 0 && listener != null) {
                            listener.onListEmpty();
                        }
                    } catch (Exception ex) {
                    }
                }
            }, isUserActivity);
        } else {
            holder.itemView.disableDelete();
        }

    }

    /**
     * The view passed in must be a ReminderCard, as created in onCreateViewHolder.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {
        public ReminderCard itemView;

        public ReminderViewHolder(View view) {
            super(view);
            itemView = (ReminderCard) view;
        }
    }

    public static class CWCardViewHolder extends RecyclerView.ViewHolder {
        public EpisodeCard itemView;

        public CWCardViewHolder(View view) {
            super(view);
            itemView = (EpisodeCard) view;
        }
    }

    public static class ProfileActivityItemCardViewHolder extends RecyclerView.ViewHolder {
        public ProfileItemCard itemView;

        public ProfileActivityItemCardViewHolder(View view) {
            super(view);
            itemView = (ProfileItemCard) view;
        }
    }

}
