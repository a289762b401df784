/*
 * Shows one special: a header with image, channel logo, title, description, favourite and share
 * actions, and below it a list of playlists whose episodes open a player. The special id and an
 * optional from-search flag come through newInstance arguments and are read in onCreate.
 * onCreateView hides the list, shows the progress bar and starts SpecialDetailsLoader.
 * onSpecialDetailsLoaded stores the special, tracks the screen and calls setDetails, which fills
 * the header and adapter and shows the list. setHeader, getImage, the share handler and
 * onEpisodeSelected all read the special field, so they depend on a load having succeeded first.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.SpecialDetailsActivity;
import nat.geo.play2.VideoPlaylistActivity;
import nat.geo.play2._BaseActivity;
import nat.geo.play2.adapters.specialDetails.SpecialDetailsAdapter;
import nat.geo.play2.interfaces.SpecialDetailsContentSelected;
import nat.geo.play2.interfaces.SpecialDetailsLoaderInterface;
import nat.geo.play2.loader.SpecialDetailsLoader;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.SpecialDetails;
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

public class SpecialFragment extends _BaseFragment implements SpecialDetailsLoaderInterface, SpecialDetailsContentSelected {

    /**
     * Argument keys; newInstance writes them and onCreate reads them back.
     */
    private static String ARG_SPECIAL_KEY = "special";
    private static String ARG_FROM_SEARCH = "fromSearch";
    private boolean isTablet;
    private int specialId;
    private boolean fromSearch;
    private View rootView;
    private RefreshProgressBar refreshBar;
    private RecyclerViewList listView;
    private SpecialDetailsAdapter adapter;
    private SpecialDetails special;
    private View header;
    boolean isVisited = false;

    /**
     * Without the flag, fromSearch stays false when onCreate reads the arguments.
     */
    public static SpecialFragment newInstance(int specialId) {
        SpecialFragment fragment = new SpecialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SPECIAL_KEY, specialId);
        fragment.setArguments(args);
        return fragment;
    }

    public static SpecialFragment newInstance(int specialId, boolean fromSearch) {
        SpecialFragment fragment = new SpecialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SPECIAL_KEY, specialId);
        args.putBoolean(ARG_FROM_SEARCH, fromSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            specialId = getArguments().getInt(ARG_SPECIAL_KEY);
            // The flag is copied only when true; otherwise the field keeps its default false.
            if (getArguments().getBoolean(ARG_FROM_SEARCH))
                fromSearch = getArguments().getBoolean(ARG_FROM_SEARCH);
        }
        isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_special, container, false);

        refreshBar = (RefreshProgressBar) rootView.findViewById(R.id.refreshBar);
        listView = ((RecyclerViewList) rootView.findViewById(R.id.listView));

        // Inflated against the list without attaching and given to the adapter, which shows it as
        // the first row. setHeader fills it after the load.
        header = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.special_details_header, listView, false);
        adapter = new SpecialDetailsAdapter(getActivity().getApplicationContext(), header);
        adapter.setListener(this);

        listView.setAdapter(adapter);
        // The list stays hidden until setDetails has a special to show.
        listView.setVisibility(View.GONE);

        refreshBar.show();
        // The result comes back through onSpecialDetailsLoaded or onSpecialDetailsFailed.
        SpecialDetailsLoader.start(specialId, this);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isVisited) {
                isVisited = true;
                // Details may not be loaded yet; onSpecialDetailsLoaded tracks the screen then
                if (special != null)
                    GoogleTracker.trackScreens(GoogleTracker.ScreenNames.SPECIAL.getName() + special.title, GoogleCustomDimen.buildCustomDimensions());
            }
        } else
            isVisited = false;

    }

    /**
     * The progress bar is hidden even when special is null, and in that case the list stays
     * hidden.
     */
    private void setDetails() {
        refreshBar.hide();
        if (special != null) {
            setHeader();

            adapter.setItemsList(special.playlists);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects special to be non-null; it fills the header views from it and wires the favourite
     * and share actions.
     */
    private void setHeader() {

        final AspectRatioImageView imageView = ((AspectRatioImageView) header.findViewById(R.id.imageView));
        final AspectRatioImageView imageOverlay = ((AspectRatioImageView) header.findViewById(R.id.imageOverlay));
        final ProgressBar progressBar = (ProgressBar) header.findViewById(R.id.progressBar);
        ImageView channelImageView = ((ImageView) header.findViewById(R.id.channelImageView));
        TextViewCustom favouritesImageView = ((TextViewCustom) header.findViewById(R.id.favouritesTextView));
        final TextViewCustom shareImageView = ((TextViewCustom) header.findViewById(R.id.shareTextView));
        TextViewCustom titleTextView = ((TextViewCustom) header.findViewById(R.id.titleTextView));
        TextViewCustom descriptionTextView = ((TextViewCustom) header.findViewById(R.id.descriptionTextView));

        final FICBaseImage image = getImage();
        if (image != null && !TextUtils.isEmpty(image.url)) {
            // The image size is not known until layout. The pre-draw listener waits for
            // measurement, removes itself so it runs only once, then asks for an image resized to
            // the measured width and height.
            final ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    final int width = imageView.getMeasuredWidth();
                    final int height = imageView.getMeasuredHeight();
                    progressBar.setVisibility(View.VISIBLE);
                    // The spinner is hidden whether the image loads or fails.
                    Picasso.with(getActivity().getApplicationContext()).load(ImageUtils.GetResizedImageUrl(image, width, height)).centerCrop().fit().into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    Picasso.with(getActivity().getApplicationContext()).load(R.drawable.img_promo_overlay).fit().into(imageOverlay);
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
        } else {
            // Without a usable image, the spinner is hidden and the image view is cleared.
            progressBar.setVisibility(View.GONE);
            imageView.setImageDrawable(null);
        }


        // The channel logo is shown only when the special has a channel with a non-empty bugURL.
        if (special.channel != null && !TextUtils.isEmpty(special.channel.bugURL)) {
            channelImageView.setVisibility(View.VISIBLE);
            Picasso.with(getActivity().getApplicationContext()).load(special.channel.bugURL).fit().centerInside().into(channelImageView);
        } else
            channelImageView.setVisibility(View.GONE);
        titleTextView.setTText(special.title);
        // The description holds HTML and is rendered through Html.fromHtml.
        descriptionTextView.setTText(Html.fromHtml(special.description));

        // The favourite action appears only if the special can be added now. The check runs again
        // on each click, so the result reflects the state at that time; a refusal shows a toast.
        if (AppSettings.canAddToFavorites(specialId, AppConstants.ProfileItemType.SPECIAL)) {
            favouritesImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppSettings.canAddToFavorites(specialId, AppConstants.ProfileItemType.SPECIAL))
                        AppManager.getCurrentProfile().addFavorite(specialId, AppConstants.ProfileItemType.SPECIAL);
                    else
                        Toast.makeText(getActivity(), TranslationManager.getTString(R.string.can_not_add_favourites), Toast.LENGTH_SHORT).show();
                }
            });
        } else
            favouritesImageView.setVisibility(View.GONE);

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share texts are built from the current special when the button is tapped and
                // sent as plain text through a chooser.
                Share.ShareObj shareObj = AppData.getShareTexts().getSpecialShare(special);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
            }
        });

    }

    /**
     * Tablets prefer slider_default and fall back to promo_default; phones do the reverse. The
     * fallback image is not checked, so it may be null or have an empty url, which setHeader
     * handles. The result is null when the special has no images.
     */
    public FICBaseImage getImage() {
        FICBaseImage image = null;
        if (isTablet) {
            if (special.images != null) {
                if (special.images.slider_default != null && !TextUtils.isEmpty(special.images.slider_default.url))
                    image = special.images.slider_default;
                else image = special.images.promo_default;
            }
        } else {
            if (special.images != null) {
                if (special.images.promo_default != null && !TextUtils.isEmpty(special.images.promo_default.url))
                    image = special.images.promo_default;
                else image = special.images.slider_default;
            }
        }
        return image;
    }

    //REQUESTS SUCCESS AND FAILED

    @Override
    public void onSpecialDetailsLoaded(SpecialDetails special) {

        // An interstitial loads only when the special was opened from search. The channel name is
        // null when the special has no channel.
        if (fromSearch)
            ((_BaseActivity) getActivity()).loadInterstitial(special.channel != null ? special.channel.name : null, special.title, null, null, null, null, AppConstants.AdSections.SECTION_SPECIAL.getValue());

        // Stored before setDetails, because setHeader and the click handlers read this field. The
        // screen is tracked on every load regardless of isVisited.
        this.special = special;
        GoogleTracker.trackScreens(GoogleTracker.ScreenNames.SPECIAL.getName() + special.title, GoogleCustomDimen.buildCustomDimensions());
        setDetails();
    }

    @Override
    public void onSpecialDetailsFailed(String errorMessage) {
        refreshBar.hide();
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        // The host activity is closed only when its class is exactly SpecialDetailsActivity;
        // subclasses and other hosts stay open.
        if (getActivity().getClass() == SpecialDetailsActivity.class)
            getActivity().finish();
    }

    //CONTENT SELECTED EVENTS AND METHODS

    @Override
    public void onEpisodeSelected(Episode episode, int position, int playlistPosition) {
        // The row's playlist plays from the episode tapped; playlistPosition counts the header row.
        Intent intent = new Intent(getActivity(), VideoPlaylistActivity.class);
        // playlistPosition 1 maps to playlists[0]. The player gets that playlist's whole episode
        // list and starts at the index given by position.
        intent.putParcelableArrayListExtra("episodeList", special.playlists.get(playlistPosition - 1).episodes);
        intent.putExtra("episodeListCurrent", position);
        intent.putExtra("showTitle", special.title);
        intent.putExtra("section", AppConstants.AdSections.SECTION_SPECIAL.getValue());
        startActivity(intent);
    }
}
