/*
 * Shows one episode's details in a frameless dialog. newInstance packs the episode and its
 * position into the arguments bundle, and onCreate unpacks them. onCreateView then inflates the
 * layout, binds every view and calls setDetails, which fills in the text and fetches the thumbnail
 * once the image view has been measured. The play and reminder controls are shown only when
 * AppSettings allows them, and their click handlers either open the video screen or add a reminder
 * to the current profile.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2.model.Episode;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ScheduleInfoDialogFragment extends DialogFragment {

    /**
     * Keys shared by newInstance, which writes them, and onCreate, which reads them; renaming one
     * side alone makes onCreate read a missing value.
     */
    private static final String ARG_EPISODE = "episode";
    private static final String ARG_EPISODE_POSITION = "episode_position";
    private boolean isTablet;
    private Episode episode;
    private int position;
    private View rootView;

    private ImageView closeIcon;
    private AspectRatioImageView imageView;
    private TextViewCustom titleTextView;
    private TextViewCustom seasonTextView;
    private TextViewCustom descriptionTextView;
    private ImageView reminderImageView;
    private ImageView playImageView;

    /**
     * The framework re-creates fragments through this empty constructor, so the episode has to
     * travel in the arguments bundle rather than as constructor parameters.
     */
    public ScheduleInfoDialogFragment() {
    }

    public static ScheduleInfoDialogFragment newInstance(Episode episode, int position) {
        ScheduleInfoDialogFragment scheduleInfoDialogFragment = new ScheduleInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EPISODE, episode);
        args.putInt(ARG_EPISODE_POSITION, position);
        scheduleInfoDialogFragment.setArguments(args);

        return scheduleInfoDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            dismiss();
        }

        episode = (Episode) getArguments().getParcelable(ARG_EPISODE);
        position = getArguments().getInt(ARG_EPISODE_POSITION);

        // STYLE_NO_FRAME removes the dialog's own title and frame, so the inflated layout supplies
        // its own close icon.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog returns null when the fragment is not shown as a dialog, so the window
        // animation is set only when a dialog window exists.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);

        rootView = inflater.inflate(R.layout.fragment_schedule_info_dialog, container, false);

        closeIcon = (ImageView) rootView.findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView = (AspectRatioImageView) rootView.findViewById(R.id.imageView);
        titleTextView = (TextViewCustom) rootView.findViewById(R.id.titleTextView);
        seasonTextView = (TextViewCustom) rootView.findViewById(R.id.seasonTextView);
        descriptionTextView = (TextViewCustom) rootView.findViewById(R.id.descriptionTextView);
        reminderImageView = (ImageView) rootView.findViewById(R.id.reminderImageView);
        playImageView = (ImageView) rootView.findViewById(R.id.playImageView);

        // setDetails dereferences every view field, so it must run after all the findViewById
        // assignments above.
        setDetails();

        return rootView;
    }

    private void setDetails() {

        // A missing thumbnail or an empty url clears the image view instead of starting a load.
        if (episode.thumbnail != null && !TextUtils.isEmpty(episode.thumbnail.url)) {
            // The view has no size yet inside onCreateView; waiting for the pre-draw pass means
            // the measured width and height are real values.
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed first so that the load runs once; otherwise every
                    // later draw pass would start another Picasso request.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();

                    // The measured size is built into the url so the fetched image roughly matches
                    // the view; fit and centerCrop then fill the view and crop the overflow.
                    // Returning true lets this frame draw.
                    Picasso.with(getActivity())
                            .load(ImageUtils.GetResizedImageUrl(episode.thumbnail, width, height)).centerCrop().fit().into(imageView);

                    return true;
                }
            });
        } else {
            imageView.setImageDrawable(null);
        }

        titleTextView.setTText(episode.title);
        seasonTextView.setTText(TranslationManager.getTString(R.string.episode_season_number, episode.seasonNumber, episode.number));
        // The description carries HTML markup, and fromHtml turns it into styled text.
        descriptionTextView.setTText(Html.fromHtml(episode.description));

        // When allowed, a tap opens VideoEpisodeActivity with the episode id and the SECTION_OTHER
        // ad section value as extras; otherwise the button is removed from the layout.
        if (AppSettings.canDisplayPlayButton(episode)) {
            playImageView.setVisibility(View.VISIBLE);
            playImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VideoEpisodeActivity.class);
                    intent.putExtra("episodeId", episode.id);
                    intent.putExtra("section", AppConstants.AdSections.SECTION_OTHER.getValue());
                    startActivity(intent);
                }
            });
        } else {
            playImageView.setVisibility(View.GONE);
        }

        // The reminder control stays only for an episode that is not yet available and for which a
        // reminder is currently allowed; in every other case it is hidden.
        if (AppSettings.canSetReminder(episode.id, AppConstants.ProfileItemType.EPISODE, episode.getAvailableDate())
                && !episode.isAvailable()) {
            reminderImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission is checked again at tap time, so a tap after it stops holding
                    // shows a toast instead of adding a reminder.
                    if (AppSettings.canSetReminder(episode.id, AppConstants.ProfileItemType.EPISODE, episode.getAvailableDate())) {
                        // The reminder is stored on the current profile, keyed by episode id, with
                        // type AVAILABILITY at the episode's availableDate.
                        AppManager.getCurrentProfile().addReminder(episode.id, episode.availableDate, AppConstants.ReminderType.AVAILABILITY);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), TranslationManager.getTString(R.string.can_not_add_reminder), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            reminderImageView.setVisibility(View.GONE);
        }
    }
}
