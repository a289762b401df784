package nat.geo.play2.fragment.User;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import nat.geo.play2.R;
import nat.geo.play2.UserProfileActivity;
import nat.geo.play2.UserProfileDetailsActivity;
import nat.geo.play2.event.FICUser.EventRefreshProfileActivitySuccess;
import nat.geo.play2.event.FICUser.EventSendVerificationEmailFailed;
import nat.geo.play2.event.FICUser.EventSendVerificationEmailSuccess;
import nat.geo.play2.fragment._BaseFragment;
import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.TextViewCustom;

/**
 * Stands in for a profile section while the current profile's email is unverified. The button
 * resends the verification email. The host activity re-checks the verification on every resume;
 * once the check finds the email verified, the section's own fragment is loaded in place of this
 * one.
 */
public class UserProfileNotVerifiedFragment extends _BaseFragment {

    private static final String ARG_TYPE_KEY = "type";

    private ButtonCustom resendButton;
    private TextViewCustom resultTextView;
    private FrameLayout progressHolder;

    /**
     * The section this fragment stands in for. Used when no arguments are present.
     */
    private AppConstants.UserProfileMenu type = AppConstants.UserProfileMenu.RECENT_ACTIVITY;

    public static UserProfileNotVerifiedFragment newInstance(AppConstants.UserProfileMenu type) {
        UserProfileNotVerifiedFragment fragment = new UserProfileNotVerifiedFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_TYPE_KEY, type.getIndex());

        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileNotVerifiedFragment() {
        // empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            type = AppConstants.UserProfileMenu.getByIndex(getArguments().getInt(ARG_TYPE_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_not_verified, container, false);

        resendButton = (ButtonCustom) rootView.findViewById(R.id.resendButton);
        resultTextView = (TextViewCustom) rootView.findViewById(R.id.resultTextView);
        progressHolder = (FrameLayout) rootView.findViewById(R.id.progressBarHolder);

        // The layout is shared with UserProfileNotVerifiedDialog; embedded in a screen there is
        // nothing to close.
        rootView.findViewById(R.id.closeButton).setVisibility(View.GONE);

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the success or failure event hides this overlay again.
                progressHolder.setVisibility(View.VISIBLE);
                ProfileLoader.requestEmailVerification(AppManager.getCurrentProfile().id);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onVerificationEmailSent(EventSendVerificationEmailSuccess event) {
        progressHolder.setVisibility(View.GONE);
        resultTextView.setTText(TranslationManager.getTString(R.string.profile_activity_verify_sent));
    }

    @Subscribe
    public void onVerificationEmailFailed(EventSendVerificationEmailFailed event) {
        progressHolder.setVisibility(View.GONE);
        resultTextView.setTText(event.message);
    }

    /**
     * Posted after the verification check that the host runs on resume.
     */
    @Subscribe
    public void onRefreshProfileActivitySuccess(EventRefreshProfileActivitySuccess event) {
        if (AppManager.getCurrentProfile() == null || !Boolean.TRUE.equals(AppManager.getCurrentProfile().isEmailVerified)) {
            return;
        }

        if (getActivity() instanceof UserProfileActivity) {
            ((UserProfileActivity) getActivity()).loadContentInFragment(type);
        } else if (getActivity() instanceof UserProfileDetailsActivity) {
            ((UserProfileDetailsActivity) getActivity()).loadContentInFragment(type);
        }
    }
}
