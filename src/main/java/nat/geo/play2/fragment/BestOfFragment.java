/*
 * Shows the curated list of shows: onCreateView builds a header view and an adapter around it,
 * hides the list behind a refresh bar and starts BestOfNatgeoLoader with this fragment as
 * callback. onBestOfNatgeoLoaded stores the result and setDetails fills the header and the adapter
 * before revealing the list, while onBestOfNatgeoFailed only hides the bar and shows the error
 * text. The adapter reports taps back through onEpisodeSelected, onShowShared and
 * onShowAddToFavourite. setUserVisibleHint records a screen view once per visible period.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2.adapters.BestOfNatgeo.BestOfAdapter;
import nat.geo.play2.interfaces.BestOfNatgeoContentSelected;
import nat.geo.play2.interfaces.BestOfNatgeoLoaderInterface;
import nat.geo.play2.loader.BestOfNatgeoLoader;
import nat.geo.play2.model.BestOfNatgeo.BestOf;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.RefreshProgressBar;
import nat.geo.play2.widget.controls.TextViewCustom;

public class BestOfFragment extends _BaseFragment implements BestOfNatgeoLoaderInterface, BestOfNatgeoContentSelected {
    /**
     * Null until the loader calls back; setDetails, setHeader and setHeaderImage dereference it,
     * so they run only from onBestOfNatgeoLoaded.
     */
    private BestOf bestOfNatgeo;
    private RefreshProgressBar refreshBar;
    private RecyclerViewList listView;
    private BestOfAdapter adapter;
    /**
     * Inflated once and handed to the adapter; setHeader later fills its children with the loaded
     * data.
     */
    private View header;
    private View rootView;
    /**
     * True while the page is visible and reset when hidden, so the tracker runs once per time the
     * page becomes visible.
     */
    boolean isVisited = false;


    public BestOfFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_best_of, container, false);
        refreshBar = (RefreshProgressBar) rootView.findViewById(R.id.refreshBar);
        listView = (RecyclerViewList) rootView.findViewById(R.id.listView);

        // Inflated against the list for layout parameters but not attached, leaving its placement
        // to the adapter.
        header = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.best_of_natgeo_header, listView, false);
        adapter = new BestOfAdapter(getActivity(), header);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // The list stays hidden, with the refresh bar shown, until setDetails receives data.
        listView.setVisibility(View.GONE);

        refreshBar.show();

        // The loader reports back through onBestOfNatgeoLoaded or onBestOfNatgeoFailed.
        BestOfNatgeoLoader.start(this);

        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Repeated true calls track nothing more until a false call clears isVisited. For example,
        // true, true, false, true sends two screen views.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            if (!isVisited) {
                isVisited = true;
                GoogleTracker.trackScreens(GoogleTracker.ScreenNames.BEST_OF.getName(), GoogleCustomDimen.buildCustomDimensions());
            }
        }else {
            isVisited = false;
        }
    }

    private void setDetails() {
        // Hides the refresh bar, fills the header, hands the shows to the adapter and only then
        // makes the list visible, so it never appears empty.
        refreshBar.hide();
        setHeader();
        adapter.setItemsList(bestOfNatgeo.shows);
        listView.setVisibility(View.VISIBLE);
    }

    private void setHeader() {
        // Looks the views up on the stored header, not on rootView, because the header belongs to
        // the adapter.
        TextViewCustom descriptionTextView = (TextViewCustom) header.findViewById(R.id.descriptionTextView);
        TextViewCustom exploreTextView = (TextViewCustom) header.findViewById(R.id.exploreTextView);

        descriptionTextView.setTText(bestOfNatgeo.descriptionSection);
        exploreTextView.setTText(TranslationManager.getTString(R.string.explore));

        setHeaderImage();
    }

    /**
     * The ratio is read from a dimension resource as a float via TypedValue. A promo image is used
     * only when images and its URL are both present; otherwise the drawable is cleared so no
     * earlier image remains.
     */
    private void setHeaderImage() {
        final AspectRatioImageView imageView = (AspectRatioImageView) header.findViewById(R.id.imageHolder);

        TypedValue outValue = new TypedValue();
        getActivity().getApplicationContext().getResources().getValue(R.dimen.ngp_image_ration_bestOf, outValue, true);
        imageView.setRatio(outValue.getFloat());

        final FICBaseImage promoImage;
        if (bestOfNatgeo.images != null) {
            promoImage = bestOfNatgeo.images.promo_default;
        } else{
            promoImage = null;
        }

        if (promoImage != null && !TextUtils.isEmpty(promoImage.url)) {
            // The image's size is known only after layout, so the load waits for the first
            // pre-draw pass to read the measured width and height.
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed first so the load runs once rather than on every
                    // draw; returning true lets the pending draw continue.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();


                    // The URL is resized to the measured size, then fit and centerCrop scale it to
                    // fill the view.
                    Picasso
                            .with(getActivity().getApplicationContext())
                            .load(ImageUtils.GetResizedImageUrl(promoImage, width, height))
                            .centerCrop()
                            .fit()
                            .into(imageView);
                    return true;
                }
            });
        } else {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void onBestOfNatgeoLoaded(BestOf bestOfNatgeo) {
        // Stores the result before setDetails, which reads this field.
        this.bestOfNatgeo = bestOfNatgeo;
        setDetails();
    }

    @Override
    public void onBestOfNatgeoFailed(String errorMessage) {
        // Only hides the refresh bar; the list stays hidden after a failure.
        refreshBar.hide();
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEpisodeSelected(Episode episode, int position, int showPosition) {
        // The show comes from the adapter at showPosition, so the adapter must still hold the
        // loaded list. The intent carries the episode id, the show's titles and year, and the
        // best-of section value.
        Show show = adapter.getItem(showPosition);

        Intent movieIntent = new Intent(getActivity(), VideoEpisodeActivity.class);
        movieIntent.putExtra("episodeId", episode.id);
        movieIntent.putExtra("showTitle", show.title);
        movieIntent.putExtra("showEnglishTitle", show.englishTitle);
        movieIntent.putExtra("section", AppConstants.AdSections.SECTION_BESTOF.getValue());
        movieIntent.putExtra("showYear", show.year);
        startActivity(movieIntent);
    }

    @Override
    public void onShowShared(Show show, int position) {
        // Share texts come from AppData for this show and are sent as plain text through a chooser
        // with a translated title.
        Share.ShareObj shareObj = AppData.getShareTexts().getShowShare(show);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
        share.putExtra(Intent.EXTRA_TEXT, shareObj.description);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, TranslationManager.getTString(R.string.share_with)));
    }

    @Override
    public void onShowAddToFavourite(Show show, int position) {
        // The favourite is added to the current profile only when AppSettings allows it; otherwise
        // a translated toast explains that it cannot be added.
        if (AppSettings.canAddToFavorites(show.id, AppConstants.ProfileItemType.SHOW)){
            AppManager.getCurrentProfile().addFavorite(show.id, AppConstants.ProfileItemType.SHOW);
        }else {
            Toast.makeText(getActivity().getApplicationContext(), TranslationManager.getTString(R.string.can_not_add_favourites), Toast.LENGTH_SHORT).show();
        }
    }
}
