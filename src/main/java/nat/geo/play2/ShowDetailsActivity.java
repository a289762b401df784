/*
 * Displays one show's details. onCreate reads the show id from the launching intent, builds hidden
 * header, episodes and clips views, shows a progress bar and starts the loader. The loader answers
 * through onShowDetailsLoaded or onShowDetailsFailed. Success stores the ShowDetails, records the
 * view, tracks the screen and fills the three views through setDetails; failure shows a toast and
 * closes. The views call back through the ShowDetailsContentSelected methods to share, favourite,
 * set reminders, open an info panel or start video screens, and most of these read the stored
 * showDetails. A profile refresh event re-applies the stored details to the views.
 */
package nat.geo.play2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nat.geo.play2.event.FICUser.EventRefreshProfileActivitySuccess;
import nat.geo.play2.fragment.ShowDetailsInfoDialogFragment;
import nat.geo.play2.interfaces.ShowDetailsContentSelected;
import nat.geo.play2.interfaces.ShowDetailsLoaderInterface;
import nat.geo.play2.loader.ShowDetailsLoader;
import nat.geo.play2.model.Clip;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Genre;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.ShowDetails.ShowDetailsClips;
import nat.geo.play2.widget.ShowDetails.ShowDetailsEpisodes;
import nat.geo.play2.widget.ShowDetails.ShowDetailsHeader;
import nat.geo.play2.widget.controls.RefreshProgressBar;

public class ShowDetailsActivity extends _SecondaryActivity implements ShowDetailsLoaderInterface, ShowDetailsContentSelected {

    // ---------------------------------------------------------------------------------------------
    // MEMBERS
    // ---------------------------------------------------------------------------------------------

    private static final String DIALOG_TAG_INFO = "info_dialog";
    /**
     * Taken from the "showId" intent extra through getExtras(), so the launching intent must carry
     * extras.
     */
    private int showId;
    /**
     * Read from the isTablet boolean resource; in onShowInfo it chooses a dialog over a
     * full-screen slide-up panel.
     */
    private boolean isTablet;
    private LinearLayout detailsContainer;
    private ShowDetailsHeader headerView;
    private ShowDetailsEpisodes episodesView;
    private ShowDetailsClips clipsView;
    /**
     * Stays null until onShowDetailsLoaded runs; setDetails, onResume and the refresh handler do
     * nothing while it is null.
     */
    private ShowDetails showDetails;
    private RefreshProgressBar refreshBar;

    // ---------------------------------------------------------------------------------------------
    // METHODS
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        super.setTitleForToolbar(TranslationManager.getTString(R.string.shows));

        showId = getIntent().getExtras().getInt("showId");

        // setup looks up refreshBar and detailsContainer in this layout, so the layout must be
        // loaded before setup runs.
        this.loadLayout(R.layout.activity_show_details);
        setup();
        // Shown before the loader starts and hidden by whichever loader callback runs.
        refreshBar.show();

        ShowDetailsLoader.start(showId, this);

    }

	@Override
	public void onResume() {
		super.onResume();
		// Nothing is tracked here before the details arrive; onShowDetailsLoaded tracks the first
		// view, and later resumes track it again here.
		if (showDetails!=null)
			GoogleTracker.trackScreens(GoogleTracker.ScreenNames.SHOW.getName()+showDetails.englishTitle , GoogleCustomDimen.buildCustomDimensions());
	}

    /**
     * Creates the three section views with this activity as their listener and GONE visibility, so
     * nothing shows until setDetails makes them visible.
     */
    private void setup() {
        refreshBar = (RefreshProgressBar) findViewById(R.id.refreshBar);
        detailsContainer = (LinearLayout) findViewById(R.id.detailsContainer);

        headerView = new ShowDetailsHeader(this);
        headerView.setListener(this);
        headerView.setVisibility(View.GONE);

        clipsView = new ShowDetailsClips(this);
        clipsView.setListener(this);
        clipsView.setVisibility(View.GONE);

        episodesView = new ShowDetailsEpisodes(this);
        episodesView.setListener(this);
        episodesView.setVisibility(View.GONE);

        detailsContainer.addView(headerView);
        // Section order depends on sign-in: with no current account, clips come before episodes;
        // otherwise episodes come first. setDetails never reorders them.
        if(AppManager.getCurrentAccount() == null) {
            detailsContainer.addView(clipsView);
            detailsContainer.addView(episodesView);
        } else {
            detailsContainer.addView(episodesView);
            detailsContainer.addView(clipsView);
        }

    }

    /**
     * Makes the sections visible, hands each the same ShowDetails, then fills the inherited
     * feedback fields for this show.
     */
    public void setDetails() {
        if(showDetails != null) {
            headerView.setVisibility(View.VISIBLE);
            episodesView.setVisibility(View.VISIBLE);
            clipsView.setVisibility(View.VISIBLE);

            headerView.setDetails(showDetails);
            episodesView.setDetails(showDetails);
            clipsView.setDetails(showDetails);

            feedback.contentShow = showDetails.title;
            // Uses the number of the season at the index episodesView reports as current, or an
            // empty string when the show has no seasons; for example, current index 1 with seasons
            // numbered 1 and 2 gives "2".
            feedback.contentSeason = (showDetails.seasons.size() == 0) ? "" : showDetails.seasons.get(episodesView.getCurrentSeason()).number + "";
            feedbackType = AppConstants.FeedbackType.FROM_SHOW.getValue();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // MESSAGING
    // ---------------------------------------------------------------------------------------------

    @Subscribe
    public void onRefreshProfileActivitySuccess(EventRefreshProfileActivitySuccess event) {
        // Otto delivers this after a profile refresh. Running setDetails again pushes the stored
        // show data back into the views so they are set afresh against the updated profile.
        if(this.showDetails != null) {
            this.setDetails();
        }
    }

	/**
	 * Joins genre names with ", " between them and nothing after the last, so [Nature, History]
	 * gives "Nature, History". A null or empty list gives an empty string, which
	 * onShowDetailsLoaded turns into null for the ad call.
	 */
	private String getGenreCustomDimen(ArrayList<Genre> genres) {
		String result = "";
		if (genres == null || genres.size()==0)
			return result;
		for (int i = 0; i<genres.size() ; i++) {
			if (i!=genres.size()-1)
				result += genres.get(i).name+ ", ";
			else
				result += genres.get(i).name;
		}
		return result;
	}

    // ---------------------------------------------------------------------------------------------
    // LOADER CALLBACKS
    // ---------------------------------------------------------------------------------------------

	@Override
	public void onShowDetailsLoaded(ShowDetails showDetails) {
		refreshBar.hide();
		// Ad targeting uses the channel name when a channel exists, the title, the joined genres
		// or null when they are empty, the rating and the shows ad section.
		loadInterstitial(showDetails.channel == null ? null : showDetails.channel.name, showDetails.title, null, null, !TextUtils.isEmpty(getGenreCustomDimen(showDetails.genres)) ? getGenreCustomDimen(showDetails.genres) : null, showDetails.pgRating, AppConstants.AdSections.SECTION_SHOWS.getValue());

		// The id is marked viewed and the field is stored before tracking and setDetails, because
		// setDetails reads the field rather than the parameter.
		AppSettings.showViewed(showDetails.id);
		this.showDetails = showDetails;
		GoogleTracker.trackScreens(GoogleTracker.ScreenNames.SHOW.getName()+showDetails.englishTitle , GoogleCustomDimen.buildCustomDimensions());
		setDetails();
	}

    @Override
    public void onShowDetailsFailed(String errorMessage) {
        refreshBar.hide();

        // Shows the loader's message and then closes, since the screen has no content without
        // details.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		finish();
    }

    // ---------------------------------------------------------------------------------------------
    // MESSAGES
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onShowShare() {
        // Analytics carries the series id, English title, joined genres and channel name as custom
        // dimensions.
        if(showDetails != null)
			GoogleTracker.trackEvents(GoogleTracker.EventCategories.SOCIAL.getName(), "Share", ""+showDetails.englishTitle,
					GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, ""+showDetails.id),
							new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, ""+showDetails.englishTitle),
							new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngGenre, ""+getGenreCustomDimen(showDetails.genres)),
							new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, ""+showDetails.getChannelName())));
        // The subject and body of a plain-text send intent come from the ShareObj, and
        // createChooser lets the user pick the receiving app under a translated title.
        Share.ShareObj shareObj = AppData.getShareTexts().getShowShare(showDetails);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
    }

    @Override
    public void onShowFavourites() {
		if(showDetails != null) {
			GoogleTracker.trackEvents(GoogleTracker.EventCategories.FAVORITES.getName(), showDetails.englishTitle, "" + showDetails.id,
					GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, ""+showDetails.id),
							new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, "" + showDetails.englishTitle),
							new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngGenre, "" + getGenreCustomDimen(showDetails.genres)),
							new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, "" + showDetails.getChannelName())));
		}
        // AppSettings decides whether the show can be added. When it can, the favourite goes to
        // the current profile; otherwise a translated toast says it could not be added.
        if(AppSettings.canAddToFavorites(showDetails.id, AppConstants.ProfileItemType.SHOW)) {
            AppManager.getCurrentProfile().addFavorite(showDetails.id, AppConstants.ProfileItemType.SHOW);
        } else {
            Toast.makeText(this, TranslationManager.getTString(R.string.can_not_add_favourites), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShowInfo() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any info fragment already attached under the tag is removed, and that removal is
        // committed on ft, before the new fragment is built.
        ShowDetailsInfoDialogFragment dialogFragment = (ShowDetailsInfoDialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_INFO);
        if (dialogFragment != null) {
            ft.remove(dialogFragment);
            ft.commit();
        }

        dialogFragment = ShowDetailsInfoDialogFragment.newInstance(this.showDetails);

        // Tablets show the fragment as a dialog, which uses its own transaction.
        if(isTablet) {
            dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG_INFO);
        } else {
            // On phones the fragment is added over android.R.id.content with a slide-up enter
            // animation, but only while ft is still empty, that is, when no earlier fragment was
            // removed through it above. This keeps an already committed transaction from being
            // committed a second time.
            if(ft.isEmpty()) {
                ft.setCustomAnimations(R.anim.slide_up, 0);
                ft.add(android.R.id.content, dialogFragment, DIALOG_TAG_INFO).commit();
            }
        }
    }

    @Override
    public void onEpisodeShare(Episode episode, int position, int seasonPosition) {
		// Tracking adds the episode id, season number and "number title" to the show dimensions;
		// the share texts come from the episode alone.
		GoogleTracker.trackEvents(GoogleTracker.EventCategories.SOCIAL.getName(), "Share", showDetails.englishTitle,
				GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSerieID, "" + showDetails.id),
						new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisodeID, "" + episode.id),
						new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEnglishSeriesName, "" + showDetails.englishTitle),
						new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSeasonNumber, "" + episode.seasonNumber),
						new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngEpisode, episode.number + " " + episode.title),
						new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngGenre, "" + getGenreCustomDimen(showDetails.genres)),
						new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngChannel, "" + showDetails.getChannelName())));
        Share.ShareObj shareObj = AppData.getShareTexts().getEpisodeShare(episode);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
    }

    @Override
    public void onEpisodeReminder(Episode episode, int position, int seasonPosition) {
        // Eligibility is checked against getAvailableDate(), while the stored reminder uses the
        // availableDate field with the AVAILABILITY type.
        if(AppSettings.canSetReminder(episode.id, AppConstants.ProfileItemType.EPISODE, episode.getAvailableDate())) {
            AppManager.getCurrentProfile().addReminder(episode.id, episode.availableDate, AppConstants.ReminderType.AVAILABILITY);
        } else {
            Toast.makeText(this, TranslationManager.getTString(R.string.can_not_add_reminder), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEpisodeSelected(Episode episode, int position, int seasonPosition) {
        // Passes the episode id plus the show title, English title, genres, year and shows ad
        // section, so the video screen has the show context.
        Intent intent = new Intent(this, VideoEpisodeActivity.class);
        intent.putExtra("episodeId", episode.id);
        intent.putExtra("showTitle", showDetails.title);
        intent.putExtra("showEnglishTitle", showDetails.englishTitle);
        intent.putExtra("genres", showDetails.genres);
        intent.putExtra("showYear", showDetails.year);
        intent.putExtra("section", AppConstants.AdSections.SECTION_SHOWS.getValue());
        startActivity(intent);
    }

    @Override
    public void onClipSelected(Clip clip, int position) {
        // Carries the same show context as onEpisodeSelected, keyed by clip id, and opens
        // VideoClipActivity.
        Intent intent = new Intent(this, VideoClipActivity.class);
        intent.putExtra("clipId", clip.id);
        intent.putExtra("section", AppConstants.AdSections.SECTION_SHOWS.getValue());
        intent.putExtra("showTitle", showDetails.title);
        intent.putExtra("showEnglishTitle", showDetails.englishTitle);
        intent.putExtra("genres", showDetails.genres);
        intent.putExtra("showYear", showDetails.year);
        startActivity(intent);
    }
}
