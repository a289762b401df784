/*
 * Lists the account's profiles and opens an edit screen for one when the adapter reports an edit.
 * The list is built from the current account in AppManager when the view is created, and rebuilt
 * whenever an account-loaded event arrives on the bus while the fragment is started. Editing opens
 * UserProfileCreateDialog as a real dialog on tablets, or slides it over the activity content on
 * phones, under the same tag in both cases.
 */
package nat.geo.play2.fragment.User;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import nat.geo.play2.R;
import nat.geo.play2.adapters.user.ProfileManageItemAdapter;
import nat.geo.play2.event.FICUser.EventLoadAccountFailed;
import nat.geo.play2.event.FICUser.EventLoadAccountSuccess;
import nat.geo.play2.fragment._BaseFragment;
import nat.geo.play2.interfaces.UserProfileEdit;
import nat.geo.play2.model.User.Profile;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;

public class UserProfileManageFragment extends _BaseFragment implements UserProfileEdit {

    private ListView profilesList;
    private ProfileManageItemAdapter profilesAdapter;

    private static final String EDIT_PROFILE_TAG = "edit_profile_dialog";

    public static UserProfileManageFragment newInstance() {
        UserProfileManageFragment fragment = new UserProfileManageFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileManageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_profile_manage, container, false);

        // Without a current account nothing is set up yet.
        profilesList = (ListView) rootView.findViewById(R.id.profilesList);
        // Without an account the list has no adapter until an EventLoadAccountSuccess triggers
        // setup.
        if (AppManager.getCurrentAccount() != null) {

            setup();
        }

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

    @Override
    public void onItemEdit(int profileId) {
        // The tablet flag comes from the application context's resources, not the fragment's.
        boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        UserProfileCreateDialog newFragment = UserProfileCreateDialog.newInstance(profileId);

        if (isTablet) {
            // Create and show the dialog.
            newFragment.show(fragmentManager, EDIT_PROFILE_TAG);
        } else {
            // On phones the edit screen is added as an ordinary fragment over
            // android.R.id.content. It uses a slide-up enter animation and no exit animation, and
            // it is not added to the back stack.
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                transaction.add(android.R.id.content, newFragment, EDIT_PROFILE_TAG).commit();
            }

        }
    }

    public void setup() {
        // A new adapter on each call means a reload replaces the list instead of appending to it.
        profilesAdapter = new ProfileManageItemAdapter(getActivity(), this);

        profilesAdapter.addSectionHeaderItem("");

        // the main profile is followed by its own section header
        for (Profile p : AppManager.getCurrentAccount().profiles) {
            // Keeps the account's profile order. For example, profiles [main, A, B] give header,
            // main, header, A, B.
            profilesAdapter.addItem(p);
            if (p.isMainProfile)
                profilesAdapter.addSectionHeaderItem("");
        }

        profilesList.setAdapter(profilesAdapter);
    }

    /* Event Receivers */

    @Subscribe
    public void onLoadedFICAccountSuccess(EventLoadAccountSuccess event) {
        // Runs only while registered, and setup reads the current account's profiles without a
        // null check.
        setup();
    }

    /**
     * Failures are ignored, so the list keeps whatever it showed before.
     */
    @Subscribe
    public void onLoadedFICAccountFailed(EventLoadAccountFailed event) {

    }
}
