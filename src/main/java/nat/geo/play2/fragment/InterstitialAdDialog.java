/*
 * Shows a full-screen interstitial ad through the FreeWheel SDK inside a DialogFragment that stays
 * hidden until an ad impression occurs. newInstance stores the targeting strings as arguments,
 * onCreate reads them back, and onCreateView returns an empty layout and calls start. start
 * configures an ad context, registers event listeners, adds targeting key-values and submits the
 * request. When the request completes, onRequestComplete takes the first display slot and plays it
 * only if its first creative is an app interstitial. On impression the dialog is shown and a close
 * button is placed over the activity's decor view. Slot end, errors and the close button all
 * dismiss the dialog, and onStop disposes the ad context, stops the slot and removes the button.
 */
package nat.geo.play2.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import nat.geo.play2.R;
import nat.geo.play2.SearchActivity;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppMethods;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ICreativeRendition;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class InterstitialAdDialog extends DialogFragment {

    private ImageView closeButton;
    private RelativeLayout buttonParent;
    private IAdContext adContext;
    private IConstants adConstants;

    /**
     * Set in onRequestComplete; the close button and onStop both stop it.
     */
    private ISlot currentSlot;

    /**
     * Empty container returned as the dialog content; it is also used to post the play call onto
     * the UI thread.
     */
    private RelativeLayout rootView;

    private String channel;
    private String seriesTitle;
    private String episodeTitle;
    private String episodeNumber;
    private String genre;
    private String pgRating;
    private String section;
    /**
     * The host activity's decor view, captured when the request completes; the close button
     * overlay is added to it and removed in onStop.
     */
    private ViewGroup group;


    /**
     * The values travel as fragment arguments so they survive recreation; the bundle keys must
     * match the ones read in onCreate.
     */
    public static InterstitialAdDialog newInstance(String channel, String seriesTitle, String episodeTitle, String episodeNumber, String genre, String pgRating, String section) {
        InterstitialAdDialog interstitialAdDialog = new InterstitialAdDialog();
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);
        bundle.putString("seriesTitle", seriesTitle);
        bundle.putString("episodeTitle", episodeTitle);
        bundle.putString("episodeNumber", episodeNumber);
        bundle.putString("genre", genre);
        bundle.putString("pgRating", pgRating);
        bundle.putString("section", section);
        interstitialAdDialog.setArguments(bundle);
        return interstitialAdDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            dismiss();
        }
        channel = getArguments().getString("channel");
        seriesTitle = getArguments().getString("seriesTitle");
        episodeTitle = getArguments().getString("episodeTitle");
        episodeNumber = getArguments().getString("episodeNumber");
        genre = getArguments().getString("genre");
        pgRating = getArguments().getString("pgRating");
        section = getArguments().getString("section");

        // setStyle has to run here, before the dialog is created, for the no-frame style and theme
        // to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.InterstitialDialog);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = new RelativeLayout(getActivity());
        // The ad request is submitted before the dialog window is configured and hidden below.
        start(getActivity());

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With FLAG_NOT_TOUCHABLE, touches pass through the dialog window to the activity window
        // beneath it, where the close button is added on the decor view.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The dialog stays hidden until the impression listener calls show(); if no ad plays, it
        // is only ever dismissed.
        getDialog().hide();
        return rootView;
    }

    public void start(Activity activity) {
        // Without an ad manager, no context is created and no request is sent, so the dialog stays
        // hidden.
        if (AppManager.getAdManager() != null) {

            AppManager.getAdManager().setServer("adserver.example");
            AppManager.getAdManager().setNetwork(0);

            adContext = AppManager.getAdManager().newContext();
            adConstants = adContext.getConstants();

            adContext.setProfile("NETWORK_ID:PROFILE_NAME", null, null, null);

            adContext.setParameter("renderer.image.allowsUpscaling", "false", adConstants.PARAMETER_LEVEL_GLOBAL());

            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            // The prefix is empty when the settings have no English name, and is otherwise that
            // name plus an underscore. For example, "Spain" on a tablet with section "home" gives
            // "natgeoplay_Spain_mobile_android_tablet_home", and an empty name on a phone gives
            // "natgeoplay_mobile_android_phone_home".
            String siteSectionArg = TextUtils.isEmpty(AppManager.getSettings().englishName) ? "" : AppManager.getSettings().englishName + "_";
            siteSectionId = "natgeoplay_" + siteSectionArg + "mobile" + "_" + (isTablet ? "android_tablet" : "android_phone") + "_" + section;
            adContext.setSiteSection(siteSectionId, 0, 0, 0, 0);

            // Tablets request a 1024x768 slot and phones a 320x480 slot, so the custom slot id
            // becomes "Display 1024x768" or "Display 320x480".
            int width = isTablet ? 1024 : 320;
            int height = isTablet ? 768 : 480;

            customId = "Display " + "" + width + "x" + height;
            adContext.addSiteSectionNonTemporalSlot(customId, null, width, height, null, false, null, null);

            // The listeners below rely on adContext.getActivity() for UI-thread work and for the
            // decor view.
            adContext.setActivity(activity);

            IEventListener onRequestComplete = new IEventListener() {
                @Override
                public void run(IEvent iEvent) {
                    onRequestComplete(iEvent);
                }
            };
            // A completed request is forwarded to onRequestComplete, which decides whether
            // anything plays.
            adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(), onRequestComplete);


            adContext.addEventListener(adConstants.EVENT_SLOT_ENDED(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {

                    // Dismissal is routed through the activity's UI thread because it touches the
                    // fragment manager.
                    adContext.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissInterstitial();
                        }
                    });
                }
            });
            // Shows the dialog, then builds a close button inside a full-size parent and attaches
            // both to the decor view on the UI thread. It depends on group having been set in
            // onRequestComplete before the impression fires.
            adContext.addEventListener(adConstants.EVENT_AD_IMPRESSION(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {

                    if (adContext.getActivity() != null) {
                        if (getDialog() != null) {
                            getDialog().show();
                        }
                        closeButton = new ImageView(adContext.getActivity());
                        closeButton.setImageResource(nat.geo.play2.R.drawable.ic_close_full_black_60);

                        buttonParent = new RelativeLayout(adContext.getActivity());

                        buttonParent.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The slot is stopped before the dialog is dismissed, so playback
                                // ends even though dismissal is posted.
                                currentSlot.stop();
                                adContext.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissInterstitial();
                                    }
                                });

                            }
                        });
                        adContext.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Aligning to the end and the top places the button in the
                                // top-right corner for left-to-right layouts, inset by
                                // ngp_margin_s; the same dimension is used as padding, which
                                // enlarges the tap area.
                                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                                int marginVal = (int) getResources().getDimension(R.dimen.ngp_margin_s);
                                buttonParams.setMargins(0, marginVal, marginVal, 0);
                                closeButton.setLayoutParams(buttonParams);
                                int padding = (int) getResources().getDimension(R.dimen.ngp_margin_s);
                                closeButton.setPadding(padding, padding, padding, padding);
                                buttonParent.addView(closeButton);
                                // The parent fills the decor view, and bringToFront keeps the
                                // button above the ad content.
                                group.addView(buttonParent);
                                closeButton.bringToFront();
                            }
                        });
                    }
                }
            });

            // Each error event registered from here on leads to dismissal.
            adContext.addEventListener(adConstants.EVENT_ERROR(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {
                    dismissInterstitial();
                }
            });

            adContext.addEventListener(adConstants.ERROR_ADINSTANCE_UNAVAILABLE(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {
                    dismissInterstitial();
                }
            });
            adContext.addEventListener(adConstants.ERROR_INVALID_SLOT(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {
                    dismissInterstitial();
                }
            });
            adContext.addEventListener(adConstants.ERROR_MISSING_PARAMETER(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {
                    dismissInterstitial();
                }
            });
            adContext.addEventListener(adConstants.ERROR_TIMEOUT(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {
                    dismissInterstitial();
                }
            });
            adContext.addEventListener(adConstants.ERROR_UNKNOWN(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {
                    dismissInterstitial();
                }
            });
            adContext.addEventListener(adConstants.EVENT_ERROR(), new IEventListener() {
                @Override
                public void run(IEvent iEvent) {
                    dismissInterstitial();
                }
            });
            // Targeting key-values are added after the listeners and before the request is
            // submitted, so they go out with it.
            handleCustomParams();
            adContext.submitRequest(10.0);
        }

    }

    /**
     * Each key is added only when its value is non-empty. "ag" and "gd" are added only when a
     * current profile exists, with the age computed from its birthdate, and "dv" is always sent as
     * "f".
     */
    private void handleCustomParams() {
        if (!TextUtils.isEmpty(channel)) {
            adContext.addKeyValue("ch", channel);
        }

        if (!TextUtils.isEmpty(seriesTitle)) {
            adContext.addKeyValue("st", seriesTitle);
        }


        if (!TextUtils.isEmpty(episodeTitle)) {
            adContext.addKeyValue("et", episodeTitle);
        }

        if (!TextUtils.isEmpty(episodeNumber)) {
            adContext.addKeyValue("en", episodeNumber);
        }

        if (!TextUtils.isEmpty(genre)) {
            adContext.addKeyValue("gn", genre);
        }

        if (AppManager.getCurrentProfile() != null) {
            adContext.addKeyValue("ag", "" + AppMethods.getAge(AppManager.getCurrentProfile().birthdate));
            adContext.addKeyValue("gd", AppManager.getCurrentProfile().getGenderCustomDimen());
        }

        if (!TextUtils.isEmpty(pgRating)) {
            adContext.addKeyValue("pg", pgRating);
        }

        // The operator starts out empty, so "op" is left out unless a stored authorization
        // supplies a non-empty provider name.
        String operator = "";
        if (AppManager.getAkamaiManager() != null && AppManager.getAkamaiManager().hasAuthorizationStored()) {
            operator = AppManager.getAkamaiManager().storedAuthorization.idpsName;
        }

        if (!TextUtils.isEmpty(operator)) {
            adContext.addKeyValue("op", operator);
        }

        adContext.addKeyValue("dv", "f");

    }

    /**
     * Built in start from the device type, settings and section, then passed to the ad context.
     */
    private String siteSectionId;
    private String customId;

    /**
     * Dismisses unless every check passes: there is a display slot, and its first ad instance and
     * first rendition exist with a base unit equal to "app-interstitial", ignoring case. On
     * success it paints the slot base black, records the decor view and posts the play call.
     */
    public void onRequestComplete(IEvent iEvent) {


        if (adContext.getSlotsByTimePositionClass(adConstants.TIME_POSITION_CLASS_DISPLAY()) != null && adContext.getSlotsByTimePositionClass(adConstants.TIME_POSITION_CLASS_DISPLAY()).size() != 0) {
            currentSlot = (ISlot) adContext.getSlotsByTimePositionClass(adConstants.TIME_POSITION_CLASS_DISPLAY()).get(0);
            if (currentSlot == null || currentSlot.getAdInstances().isEmpty() || currentSlot.getAdInstances().get(0) == null || ((IAdInstance) currentSlot.getAdInstances().get(0)).getAllCreativeRenditions().isEmpty() || ((IAdInstance) currentSlot.getAdInstances().get(0)).getAllCreativeRenditions().get(0) == null || !((ICreativeRendition) ((IAdInstance) currentSlot.getAdInstances().get(0)).getAllCreativeRenditions().get(0)).getBaseUnit().equalsIgnoreCase("app-interstitial")) {
                dismissInterstitial();
                return;
            } else {
                currentSlot.getBase().setBackgroundColor(Color.BLACK);

                group = (ViewGroup) adContext.getActivity().getWindow().getDecorView();
                // Posting to rootView runs play on the UI thread, and the guard skips play if the
                // view or the dialog is gone by then.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rootView != null && getDialog() != null) {
                            currentSlot.play();
                        }
                    }
                });

            }
        } else {
            dismissInterstitial();
            return;
        }

    }

    /**
     * Tears down in order: it marks the context stopped and disposes it, stops the slot,
     * re-expands the search view when the host is SearchActivity, and removes the overlay. The
     * context is built only in start, from onCreateView.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adContext != null) {
            adContext.setActivityState(adConstants.ACTIVITY_STATE_STOP());
            adContext.dispose();
        }
        if (currentSlot != null) {
            currentSlot.stop();
        }
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).expandSearchView();
        }
        if (group != null) {
            group.removeView(buttonParent);
        }
    }

    /**
     * Acts only while a dialog exists. Any exception from dismiss, such as one thrown after the
     * host's state has been saved, is ignored.
     */
    private void dismissInterstitial() {
        if (getDialog() != null) {
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
