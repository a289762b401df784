/*
 * Shows a show's details in a frameless dialog. newInstance places the ShowDetails in the
 * arguments bundle, and onCreate reads it back. onCreateView binds the views and calls setDetails,
 * which fills in the poster, the legend, the title, the description and the rating. It also wires
 * a share action that is always shown and a favourites action that is shown only when AppSettings
 * allows it.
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
import android.widget.RatingBar;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.Share;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ShowDetailsInfoDialogFragment extends DialogFragment {

    /**
     * The only argument key, written by newInstance and read by onCreate.
     */
    private static final String ARG_SHOW = "showDetails";
    private boolean isTablet;
    private ShowDetails showDetails;
    private View rootView;

    private TextViewCustom closeIcon;
    private AspectRatioImageView imageView;
    private TextViewCustom titleTextView;
    private TextViewCustom legendTextView;
    private TextViewCustom descriptionTextView;
    public RatingBar ratingBar;
    private TextViewCustom favouritesImageView;
    private TextViewCustom shareImageView;

    /**
     * Needed so the framework can re-create the fragment; the show comes back through the
     * arguments bundle.
     */
    public ShowDetailsInfoDialogFragment() {
    }

    public static ShowDetailsInfoDialogFragment newInstance(ShowDetails showDetails) {
        ShowDetailsInfoDialogFragment showDetailsInfoDialogFragment = new ShowDetailsInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHOW, showDetails);
        showDetailsInfoDialogFragment.setArguments(args);

        return showDetailsInfoDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            dismiss();
        }

        showDetails = (ShowDetails) getArguments().getParcelable(ARG_SHOW);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window animation is applied only when the fragment is backed by a dialog window.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);

        rootView = inflater.inflate(R.layout.fragment_show_details_info_dialog, container, false);

        // Despite their names, closeIcon, favouritesImageView and shareImageView hold
        // TextViewCustom views, which matches the casts used here.
        closeIcon = (TextViewCustom) rootView.findViewById(R.id.closeTextView);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView = (AspectRatioImageView) rootView.findViewById(R.id.imageView);
        legendTextView = (TextViewCustom) rootView.findViewById(R.id.legendTextView);
        titleTextView = (TextViewCustom) rootView.findViewById(R.id.titleTextView);
        descriptionTextView = (TextViewCustom) rootView.findViewById(R.id.descriptionTextView);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        favouritesImageView = (TextViewCustom) rootView.findViewById(R.id.favouritesTextView);
        shareImageView = (TextViewCustom) rootView.findViewById(R.id.shareTextView);

        // setDetails relies on every view field being bound, so it must stay after the lookups.
        setDetails();

        return rootView;
    }

    private void setDetails() {

        // image stays null when the images object is missing, so a missing images object, a
        // missing poster_default and an empty url all end in the branch that clears the view.
        FICBaseImage image = null;
        if (showDetails.images != null) {
            image = showDetails.images.poster_default;
        }
        if (image != null && !TextUtils.isEmpty(image.url)) {
            // image is reassigned above, so it is copied into a final local that the anonymous
            // listener can capture.
            final FICBaseImage finalImage = image;
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is detached right away so that the sized request is made once,
                    // after the first layout.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();

                    // The url is resized to the measured view size, then fit and centerCrop scale
                    // the image to fill the view.
                    Picasso.with(getActivity())
                            .load(ImageUtils.GetResizedImageUrl(finalImage, width, height)).centerCrop().fit().into(imageView);

                    return true;
                }
            });
        } else {
            imageView.setImageDrawable(null);
        }

        // The legend uses pipe separators padded with two spaces; for example, year 2015 and
        // rating PG give "|  2015  |  PG  |".
        legendTextView.setTText("|" + "  " + String.valueOf(showDetails.year) + "  " + "|" + "  " + showDetails.pgRating + "  " + "|");
        titleTextView.setTText(showDetails.title);
        // The description is HTML, and it is converted to styled text before display.
        descriptionTextView.setTText(Html.fromHtml(showDetails.description));
        ratingBar.setRating(showDetails.rating);

        // Share is always available: it sends the show's share title as the subject and its
        // description as the body in a text/plain ACTION_SEND. createChooser always shows the
        // picker, under a translated heading.
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.ShareObj shareTexts = AppData.getShareTexts().getShowShare(showDetails);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTexts.title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTexts.description);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
            }
        });

        // When favourites are not allowed for this show, the control is hidden; otherwise a tap
        // adds the show to the current profile.
        if (AppSettings.canAddToFavorites(showDetails.id, AppConstants.ProfileItemType.SHOW)) {
            favouritesImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is repeated at tap time, so a tap after the permission no longer
                    // holds shows a toast instead of adding the show to favourites.
                    if (AppSettings.canAddToFavorites(showDetails.id, AppConstants.ProfileItemType.SHOW)) {
                        AppManager.getCurrentProfile().addFavorite(showDetails.id, AppConstants.ProfileItemType.SHOW);
                    } else {
                        Toast.makeText(getActivity(), TranslationManager.getTString(R.string.can_not_add_favourites), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            favouritesImageView.setVisibility(View.GONE);
        }
    }

}
