/*
 * Shows one reminder as a card: the constructor reads the tablet flag and runs setup, which
 * inflates the layout and hides both buttons, so the child views exist before any other call.
 * setDetails casts the item to a reminder, fills the text, and colors text and icons white or
 * black by isUserActivity. It then chooses between a playable state (full opacity, play button,
 * days until expiry) and a not-yet-available state (half opacity, availability date). enableDelete
 * and disableDelete show or hide the delete button together with its click listener.
 */
package nat.geo.play2.widget.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;

import nat.geo.play2.R;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.TimeUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ReminderCard extends RelativeLayout {

    private ImageView deleteButton;
    private ImageView playBtn;
    private TextViewCustom titleTextView;
    private TextViewCustom legendTextView;
    private TextViewCustom expiresTextView;
    /**
     * Holds the last reminder passed to setDetails.
     */
    private ProfileActivity.Reminder reminder;
    /**
     * Read once from a boolean resource; it decides whether setDetails fills the legend line.
     */
    private boolean isTablet;

    public ReminderCard(Context context) {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        setup();
    }

    /**
     * Inflating with this as parent attaches the layout's views to the card. The lookups below
     * need that, and setDetails and enableDelete need the fields they set. INVISIBLE keeps the
     * buttons' space in the layout, unlike GONE.
     */
    public void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.cards_user_profile_reminder, this);

        deleteButton = (ImageView)findViewById(R.id.deleteButton);
        playBtn = (ImageView)findViewById(R.id.playBtn);
        titleTextView = (TextViewCustom)findViewById(R.id.titleTextView);
        legendTextView = (TextViewCustom)findViewById(R.id.legendTextView);
        expiresTextView = (TextViewCustom)findViewById(R.id.expireTextView);

        deleteButton.setVisibility(INVISIBLE);
        playBtn.setVisibility(INVISIBLE);
    }

    public void setDetails(ProfileActivity._BaseItem baseItem, boolean isUserActivity) {
        // baseItem must really be a Reminder, or this cast throws ClassCastException.
        this.reminder = (ProfileActivity.Reminder)baseItem;

        titleTextView.setTText(reminder.episodeTitle);
        if (isUserActivity) {
            titleTextView.setTextColor(getResources().getColor(R.color.ngp_white));
        } else {
            titleTextView.setTextColor(getResources().getColor(R.color.ngp_black));
        }

        // Only tablets get the legend. With show title "Oceans", the text reads "|  Oceans  |  "
        // plus the formatted season and episode string, then "  |".
        if (isTablet) {
            legendTextView.setTText(
                    "|  " + reminder.showTitle +
                            "  |  " + TranslationManager.getTString(R.string.episode_season_number_string, reminder.seasonNumber, reminder.episodeNumber) +
                            "  |");
            if (isUserActivity) {
                legendTextView.setTextColor(getResources().getColor(R.color.ngp_white));
            } else {
                legendTextView.setTextColor(getResources().getColor(R.color.ngp_black));
            }
        }

        // The formatter is used only by the not-available branch below.
        SimpleDateFormat sdf = TimeUtils.getAvailableOnFormatter();
        if (reminder.isAvailable()) {
            playBtn.setVisibility(VISIBLE);
            if (isUserActivity) {
                playBtn.setImageResource(R.drawable.ic_play_white);
            } else {
                playBtn.setImageResource(R.drawable.ic_play_black);
            }
            titleTextView.setAlpha(1f);
            expiresTextView.setAlpha(1f);

            // Counts the days from now to expiresDate; the count picks the singular or plural
            // expiry string.
            int expiresInDays = TimeUtils.getDaysFromNow(reminder.expiresDate);
            String expiresIn = TranslationManager.getTQuantityString(
                    R.string.episode_expire_count_one,
                    R.string.episode_expire_count_multiple,
                    expiresInDays);
            if (isUserActivity) {
                expiresTextView.setTextColor(getResources().getColor(R.color.ngp_white));
            } else {
                expiresTextView.setTextColor(getResources().getColor(R.color.ngp_black));
            }
            expiresTextView.setTText(expiresIn);
        } else {
            playBtn.setVisibility(INVISIBLE);
            titleTextView.setAlpha(0.5f);
            expiresTextView.setAlpha(0.5f);
            if (isUserActivity) {
                expiresTextView.setTextColor(getResources().getColor(R.color.ngp_white));
            } else {
                expiresTextView.setTextColor(getResources().getColor(R.color.ngp_black));
            }
            // The availability date is formatted and upper-cased, with an empty string as the
            // second format argument.
            expiresTextView.setTText(TranslationManager.getTString(R.string.available_on, sdf.format(reminder.availabilityDate).toUpperCase(), ""));
        }
    }

    /**
     * The close icon color follows the same white or black choice as the card text.
     */
    public void enableDelete(View.OnClickListener mListener, boolean isUserActivity) {
        if (isUserActivity) {
            deleteButton.setImageResource(R.drawable.ic_close_white);
        } else {
            deleteButton.setImageResource(R.drawable.ic_close_black);
        }

        deleteButton.setVisibility(VISIBLE);
        deleteButton.setOnClickListener(mListener);
    }

    /**
     * Clears the listener as well as hiding the button, so the card keeps no reference to the
     * caller's listener.
     */
    public void disableDelete() {
        deleteButton.setVisibility(INVISIBLE);
        deleteButton.setOnClickListener(null);
    }
}
