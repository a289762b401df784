/*
 * The toolbar's search field drives SearchLoader, and results come back through the
 * SearchLoaderInterface callbacks, which fill the list adapter. Typing searches once the text has
 * two or more characters, and submitting searches regardless of length. Each run hides the
 * no-results text, shows the progress bar and URL-encodes the key. Taps in the list come back
 * through SearchContentSelected and open detail or player screens, share text or add favourites.
 * Collapsing the search field closes the whole screen.
 */
package nat.geo.play2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nat.geo.play2.adapters.Search.SearchAdapter;
import nat.geo.play2.interfaces.SearchContentSelected;
import nat.geo.play2.interfaces.SearchLoaderInterface;
import nat.geo.play2.loader.SearchLoader;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Search;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.SpecialDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.RefreshProgressBar;
import nat.geo.play2.widget.controls.TextViewCustom;

public class SearchActivity extends _SecondaryActivity implements SearchLoaderInterface,SearchContentSelected {

    private MenuItem searchItem;
    private SearchView searchView;
    private RefreshProgressBar refreshBar;
    private RecyclerViewList listView;
    private TextViewCustom noResultsTextView;
    private SearchAdapter adapter;
    /**
     * The last raw key passed to search, not URL-encoded. It starts empty so hideKeyboard can read
     * its length before any search.
     */
    private String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideUserToolbarActions();
        loadLayout(R.layout.activity_search);
        refreshBar = (RefreshProgressBar) findViewById(R.id.refreshBar);
        noResultsTextView=(TextViewCustom)findViewById(R.id.noResultsTextView);
        listView = (RecyclerViewList) findViewById (R.id.listView);
        adapter = new SearchAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // Any touch on the list hides the keyboard; returning false lets the list still scroll and
        // take taps.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracked on each resume, not only on create, so returning to this screen counts as
        // another view.
        GoogleTracker.trackScreens(
                GoogleTracker.ScreenNames.SEARCH.getName(),
                GoogleCustomDimen.buildCustomDimensions());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(final String query) {
                // A single character does not search, and clearing the field runs nothing either,
                // so the previous results stay shown.
                if (query.length() >= 2) search(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                hideKeyboard();
                search(query);
                return false;
            }

        });
        // Collapsing the search field finishes the activity, so leaving search mode leaves the
        // screen.
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(final MenuItem item) {
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(final MenuItem item) {
                        // Returning true allows the field to expand.
                        return true;
                    }
                });
        // The field opens with the screen; an interstitial's close opens it again.
        expandSearchView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Taps on the search item itself are consumed; its action view handles the input.
            case R.id.action_search:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing before the options menu exists, because searchItem is set only in
     * onCreateOptionsMenu.
     */
    public void expandSearchView() {
        if(searchItem!=null) MenuItemCompat.expandActionView(searchItem);
    }

    /**
     * The field keeps the raw key for tracking, while the local copy is URL-encoded as UTF-8 for
     * the loader. For example, "big cats" is stored as typed and sent as "big+cats". An empty key
     * only hides the no-results text. Java always supports UTF-8, so the catch is not expected to
     * run.
     */
    public void search(String searchKey) {
        noResultsTextView.setVisibility(View.GONE);
        this.searchKey=searchKey;
        if (!TextUtils.isEmpty(searchKey)) {
            refreshBar.show();
            try { searchKey = URLEncoder.encode(searchKey, "UTF-8"); }
            catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            SearchLoader.start(searchKey,this);
        }
    }

    private void hideKeyboard() {
        // Tracks only keys of two or more characters. The event is labelled Success when the
        // adapter holds at least one item and Error otherwise, and the key and outcome are also
        // sent as custom dimensions.
        if(searchKey.length()>1) {
            GoogleTracker.trackEvents(
                    GoogleTracker.EventCategories.SEARCH.getName(),
                    (adapter!=null&&adapter.getItemCount()>0)?"Success":"Error", searchKey,
                    GoogleCustomDimen.buildCustomDimensions(new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngCustomInfo, searchKey), new GoogleCustomDimen(GoogleCustomDimen.cdHit.fngSearchType, (adapter!=null&&adapter.getItemCount()>0)?"Success":"Error"))
            );
        }
        // Uses the focused view's window token; with nothing focused, the keyboard is left as it
        // is.
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if(view != null)
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The adapter is filled before the empty check. The no-results text appears only when
     * specials, shows and episodes are each null or empty.
     */
    @Override
    public void onSearchLoaded(Search search) {
        refreshBar.hide();
        adapter.setItemsList(search);
        if((search.specials==null||search.specials.size()==0)&&(search.shows==null||search.shows.size()==0)&&(search.episodes==null||search.episodes.size()==0))
            noResultsTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar and shows the loader's message as a toast; the list keeps its earlier
     * results.
     */
    @Override
    public void onSearchFailed(String errorMessage) {
        refreshBar.hide();
        Toast.makeText(SearchActivity.this,errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Episodes opened from search use the other ad section.
     */
    @Override
    public void onEpisodeSelected(Episode episode, int position) {
        Intent intent = new Intent(this, VideoEpisodeActivity.class);
        intent.putExtra("episodeId", episode.id);
        intent.putExtra("section", AppConstants.AdSections.SECTION_OTHER.getValue());
        startActivity(intent);
    }

    /**
     * Subject and body come from the share texts built for this special; the system chooser lets
     * the user pick the target app.
     */
    @Override
    public void onSpecialShare(SpecialDetails special, int position) {
        Share.ShareObj shareObj = AppData.getShareTexts().getSpecialShare(special);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
    }

    /**
     * Adds the favourite only when AppSettings allows it for this id and type; otherwise it shows
     * a toast.
     */
    @Override
    public void onSpecialFavourites(SpecialDetails special,int position) {
        if(AppSettings.canAddToFavorites(special.id, AppConstants.ProfileItemType.SPECIAL)) AppManager.getCurrentProfile().addFavorite(special.id, AppConstants.ProfileItemType.SPECIAL);
        else Toast.makeText(this,TranslationManager.getTString(R.string.can_not_add_favourites),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSpecialSelected(SpecialDetails special,int position) {
        Intent intent = new Intent(this, SpecialDetailsActivity.class);
        intent.putExtra("specialId", special.id);
        startActivity(intent);
    }

    @Override
    public void onShowShare(Show show, int position) {
        // Same plain-text share as for specials, with texts built for the show.
        Share.ShareObj shareObj = AppData.getShareTexts().getShowShare(show);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
    }

    @Override
    public void onShowFavourites(Show show, int position) {
        // Same favourite check as for specials, using the show type.
        if(AppSettings.canAddToFavorites(show.id, AppConstants.ProfileItemType.SHOW)) AppManager.getCurrentProfile().addFavorite(show.id, AppConstants.ProfileItemType.SHOW);
        else Toast.makeText(this,TranslationManager.getTString(R.string.can_not_add_favourites),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowSelected(Show show, int position) {
        Intent intent = new Intent(this, ShowDetailsActivity.class);
        intent.putExtra("showId", show.id);
        startActivity(intent);
    }

}
