/*
 * Shows a dialog saying the profile is not verified and lets the user request that the
 * verification email be sent again for the profile id given to newInstance. The resend button
 * shows a progress overlay and calls ProfileLoader.requestEmailVerification. The outcome comes
 * back as a success or failure event on the Otto bus. The dialog receives those events only
 * between onStart and onStop, because that is when it is registered, and each handler hides the
 * overlay and shows a result message. On tablets, onStart also fixes the window size from
 * dimension resources.
 */
package nat.geo.play2.fragment.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import nat.geo.play2.R;
import nat.geo.play2.event.FICUser.EventSendVerificationEmailFailed;
import nat.geo.play2.event.FICUser.EventSendVerificationEmailSuccess;
import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.TextViewCustom;

public class UserProfileNotVerifiedDialog extends DialogFragment {

    /**
     * Key under which newInstance(int) stores the profile id in the arguments bundle; onCreate
     * reads it back with the same key.
     */
    private static final String ARG_PROFILE_ID = "profile_id";

    /**
     * Set in onAttach to the hosting activity.
     */
    private Context context;
    
    /**
     * Read from a boolean resource in onCreate; onStart uses it to decide whether to force the
     * fixed tablet window size.
     */
    private boolean isTablet;

    private TextViewCustom closeButton;
    private ButtonCustom resendButton;
    private TextViewCustom resultTextView;
    /**
     * Overlay made visible when a resend starts and hidden again only by the two bus event
     * handlers.
     */
    private FrameLayout progressHolder;

    /**
     * Stays 0 when the dialog was built with the no-argument newInstance, and that 0 is what the
     * resend button then sends.
     */
    private int currentProfileId;

    /**
     * Sets no arguments, so getArguments() is null in onCreate and currentProfileId keeps its
     * default of 0.
     */
    public static UserProfileNotVerifiedDialog newInstance() {
        UserProfileNotVerifiedDialog fragment = new UserProfileNotVerifiedDialog();
        return fragment;
    }

    /**
     * Passing the id through the arguments bundle lets it survive the framework recreating the
     * fragment, unlike a constructor parameter.
     */
    public static UserProfileNotVerifiedDialog newInstance(int profileId) {
        UserProfileNotVerifiedDialog fragment = new UserProfileNotVerifiedDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_PROFILE_ID, profileId);
        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileNotVerifiedDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when the key is absent, so a bundle without the id also yields
        // profile id 0.
        if (getArguments() != null) {
            try {
                currentProfileId = getArguments().getInt(ARG_PROFILE_ID);
            } catch (Exception e) {

            }
        }
        
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed, and touches outside the window do not dismiss it, so the close
        // button is the in-dialog way out.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here, paired with unregister in onStop, means verification results posted
        // while the dialog is stopped are not delivered to it.
        BusProvider.getInstance().register(this);
        
        if (isTablet) {
            // getDialog() is available here because onCreateDialog has already run; setLayout
            // overrides the size the layout would otherwise get.
            Window window = getDialog().getWindow();
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_email_verify_dialog_width),
                             getResources().getDimensionPixelSize(R.dimen.ngp_email_verify_dialog_height));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment installs the returned view as the dialog
        // content itself.
        View rootView = inflater.inflate(R.layout.fragment_user_not_verified, container, false);

        closeButton = (TextViewCustom) rootView.findViewById(R.id.closeButton);
        resendButton = (ButtonCustom) rootView.findViewById(R.id.resendButton);
        resultTextView = (TextViewCustom) rootView.findViewById(R.id.resultTextView);
        progressHolder = (FrameLayout) rootView.findViewById(R.id.progressBarHolder);

        // Must come after the findViewById calls, since the listeners it installs use those
        // fields.
        setupFragment();

        return rootView;
    }

    public void setupFragment() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileNotVerifiedDialog.this.dismiss();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay stays up until one of the bus handlers below receives the result.
                progressHolder.setVisibility(View.VISIBLE);
                ProfileLoader.requestEmailVerification(currentProfileId);
            }
        });
    }

    @Subscribe
    public void onVerificationEmailSent(EventSendVerificationEmailSuccess event) {
        progressHolder.setVisibility(View.GONE);
        // On success the text comes from the translated resource string rather than from the
        // event.
        resultTextView.setTText(TranslationManager.getTString(R.string.profile_activity_verify_sent));
    }

    @Subscribe
    public void onVerificationEmailFailed(EventSendVerificationEmailFailed event) {
        progressHolder.setVisibility(View.GONE);
        // On failure the message carried by the event is shown as is.
        resultTextView.setTText(event.message);
    }
}
