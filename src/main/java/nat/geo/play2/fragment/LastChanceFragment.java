/*
 * Shows the last-chance content in a grid and turns the adapter's taps into actions. onCreateView
 * builds the grid and registers this fragment as the adapter's listener. It then starts
 * LastChanceLoader with the fragment as its callback, so the grid is ready before results arrive.
 * A loaded result replaces the adapter contents, and a failure shows a toast. Adapter callbacks
 * open a share chooser, add a favourite, or start a details or video activity, passing ids as
 * intent extras.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import nat.geo.play2.R;
import nat.geo.play2.ShowDetailsActivity;
import nat.geo.play2.SpecialDetailsActivity;
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2.adapters.LastChance.LastChanceAdapter;
import nat.geo.play2.interfaces.LastChanceContentSelected;
import nat.geo.play2.interfaces.LastChanceLoaderInterface;
import nat.geo.play2.loader.LastChanceLoader;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.LastChance;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.SpecialDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.RecyclerViewGrid;
import nat.geo.play2.widget.controls.RefreshProgressBar;

public class LastChanceFragment extends _BaseFragment implements LastChanceLoaderInterface, LastChanceContentSelected
{
	private boolean isTablet;

	private View rootView;

	private RefreshProgressBar refreshBar;
	private RecyclerViewGrid gridView;
	private LastChanceAdapter adapter;

	private GridLayoutManager manager;

    /**
     * Set on the first visible hint and cleared when the fragment is hidden, so the screen is
     * tracked once each time it becomes visible, not on every repeated hint.
     */
    boolean isVisited=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		isTablet = getResources().getBoolean(R.bool.isTablet);

		rootView = inflater.inflate(R.layout.fragment_last_chance, container, false);
		refreshBar = (RefreshProgressBar)rootView.findViewById(R.id.refreshBar);
		gridView = (RecyclerViewGrid)rootView.findViewById(R.id.gridView);
		adapter = new LastChanceAdapter(getActivity().getApplicationContext());
		adapter.setListener(this);
		gridView .setAdapter(adapter);
		// The cast assumes the grid view already carries a GridLayoutManager; any other manager
		// would throw ClassCastException here.
		manager = (GridLayoutManager) gridView .getLayoutManager();

		// Read once and captured by the lookup below. With 3 spans, a divider or today's item gets
		// 3 columns and every other item gets 1.
		final int spanCount = manager.getSpanCount();

		// Dividers and today's items take the full row width
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position) {
				if (adapter.isDivider(position) || adapter.isTodayItem(position))
					return spanCount;
				return 1;
			}
		});
		// Started after the adapter is attached so the loader callbacks always find an adapter and
		// refresh bar to update.
		LastChanceLoader.start(this);

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if(!isVisited) {
				isVisited=true;
				GoogleTracker.trackScreens(GoogleTracker.ScreenNames.LAST_CHANCE.getName(),GoogleCustomDimen.buildCustomDimensions());
			}
		}else{
			isVisited=false;
		}
	}

	@Override
	public void onLastChanceLoaded(LastChance lastChance)
	{
		refreshBar.hide();
		// Hands the whole LastChance result to the adapter, which decides the rows; the span
		// lookup then queries that same adapter per position.
		adapter.setItemsList(lastChance);

	}

	@Override
	public void onLastChanceFailed(String errorMessage)
	{
		refreshBar.hide();
		// Uses the app-wide context from AppManager, so the toast does not depend on the
		// fragment's activity.
		Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSpecialShare(SpecialDetails special, int position)
	{
		// Share text comes from AppData's share templates; the title becomes the subject and the
		// description the body of a plain-text send shown through a chooser.
		Share.ShareObj shareObj = AppData.getShareTexts().getSpecialShare(special);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
	}

	@Override
	public void onSpecialFavourites(SpecialDetails special, int position)
	{
		// Only adds when AppSettings permits it for this id and type; otherwise the user gets a
		// translated refusal toast and the profile is untouched.
		if(AppSettings.canAddToFavorites(special.id, AppConstants.ProfileItemType.SPECIAL))
		{
			AppManager.getCurrentProfile().addFavorite(special.id, AppConstants.ProfileItemType.SPECIAL);
		}
		else
		{
			Toast.makeText(getActivity(), TranslationManager.getTString(R.string.can_not_add_favourites), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSpecialSelected(SpecialDetails special, int position)
	{
		Intent intent = new Intent(getActivity(), SpecialDetailsActivity.class);
		// The details screen receives only the id under the "specialId" key.
		intent.putExtra("specialId", special.id);
		startActivity(intent);
	}

	@Override
	public void onShowShare(Show show, int position)
	{
		Share.ShareObj shareObj = AppData.getShareTexts().getShowShare(show);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
	}

	@Override
	public void onShowFavourites(Show show, int position)
	{
		if(AppSettings.canAddToFavorites(show.id, AppConstants.ProfileItemType.SHOW))
		{
			AppManager.getCurrentProfile().addFavorite(show.id, AppConstants.ProfileItemType.SHOW);
		}
		else
		{
			Toast.makeText(getActivity(), TranslationManager.getTString(R.string.can_not_add_favourites), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onShowSelected(Show show, int position)
	{
		Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
		intent.putExtra("showId", show.id);
		startActivity(intent);
	}

	@Override
	public void onEpisodeShare(Episode episode, int position, int showPosition)
	{
		// The item at showPosition is cast to Show, so that adapter position must hold a Show or a
		// ClassCastException is thrown.
		Show show = (Show)adapter.getItem(showPosition);
		Share.ShareObj shareObj = AppData.getShareTexts().getEpisodeShare(episode);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
	}

	@Override
	public void onEpisodePlay(Episode episode, int position, int showPosition)
	{
		// The parent show is looked up by showPosition so its title, English title and year can
		// travel with the episode id to the player.
		Show show = (Show)adapter.getItem(showPosition);
		Intent intent = new Intent(getActivity(), VideoEpisodeActivity.class);
		intent.putExtra("episodeId", episode.id);
		intent.putExtra("showTitle", show.title);
		intent.putExtra("showEnglishTitle", show.englishTitle);
		// Marks playback as coming from the generic ad section.
		intent.putExtra("section", AppConstants.AdSections.SECTION_OTHER.getValue());
		intent.putExtra("showYear", show.year);
		startActivity(intent);
	}
}
