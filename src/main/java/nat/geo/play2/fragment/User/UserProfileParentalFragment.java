/*
 * Manages parental control for the current profile: turning PIN protection on, turning it off, and
 * changing the profile's PG rating. setup() rebuilds button visibility and click listeners from
 * the profile state held by AppManager. It runs when the view is created, after each PIN dialog
 * confirms or cancels, and after each PIN result event from the bus. Turning protection on opens a
 * PIN-create screen whose listener calls createPIN or updatePIN and shows a progress bar. The
 * success and failure events then hide the bar and call setup again. Modify enters an edit mode
 * where a popup list picks a rating into ratingSet, and save asks for PIN verification before
 * updatePGRating sends it. PIN screens appear as dialogs on tablets and are added over the
 * activity content on phones.
 */
package nat.geo.play2.fragment.User;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2._BaseActivity;
import nat.geo.play2.event.FICUser.EventPINOperationFailed;
import nat.geo.play2.event.FICUser.EventPINOperationSuccess;
import nat.geo.play2.fragment._BaseFragment;
import nat.geo.play2.interfaces.UserPinCreateListener;
import nat.geo.play2.interfaces.UserPinVerificationListener;
import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.model.PGRating;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.widget.controls.ButtonCustom;

public class UserProfileParentalFragment extends _BaseFragment {

    /**
     * Used by the save button in edit mode. Once the PIN is verified, it sends the rating picked
     * in the popup along with the profile's stored PIN. It has to call updatePGRating before
     * setup(), because setup() resets ratingSet to null. If no row was picked, ratingSet is null
     * and nothing is sent.
     */
    private UserPinVerificationListener pgRatingVerificationListener = new UserPinVerificationListener() {
        @Override
        public void onPinOk() {
            Log.e("BLA", "Pin verification ok");

            if (ratingSet != null && AppManager.getCurrentProfile() != null) {
                ProfileLoader.updatePGRating(AppManager.getCurrentProfile().id, AppManager.getCurrentProfile().pinCode, ratingSet.id, true);
            }

            // Runs without waiting for any server result, so the screen reflects the profile as
            // AppManager currently holds it.
            setup();
        }

        @Override
        public void onCancel() {
            setup();
        }
    };

    /**
     * Turning protection off passes the stored PIN as both the old and the new value, with false
     * as the last argument where PIN creation passes true.
     */
    private UserPinVerificationListener deactivateVerificationListener = new UserPinVerificationListener() {
        @Override
        public void onPinOk() {
            Log.e("BLA", "Pin verification ok");

            if (AppManager.getCurrentProfile() != null) {
                ProfileLoader.updatePIN(AppManager.getCurrentProfile().id, AppManager.getCurrentProfile().pinCode, AppManager.getCurrentProfile().pinCode, false);
            }

            setup();
        }

        @Override
        public void onCancel() {
            setup();
        }
    };

    /**
     * Receives the PIN entered on the create screen. The progress bar shown here is hidden by
     * onPINEventSuccess or onPINEventFailed. If the activity is not a _BaseActivity, the cast
     * exception is swallowed and the request is still sent.
     */
    private UserPinCreateListener pinCreateListener = new UserPinCreateListener() {
        @Override
        public void onPinOk(String pinCode) {
            try {
                ((_BaseActivity) getActivity()).showProgressBar();
            } catch (Exception e) {
            }

            // Example: a profile whose stored pinCode is null or "" makes TextUtils.isEmpty true,
            // so createPIN runs; a profile with a stored PIN goes to updatePIN from that PIN to
            // the new one.
            if (AppManager.getCurrentProfile() != null && TextUtils.isEmpty(AppManager.getCurrentProfile().pinCode)) {
                ProfileLoader.createPIN(AppManager.getCurrentProfile().id, pinCode);
            } else if (AppManager.getCurrentProfile() != null) {
                ProfileLoader.updatePIN(AppManager.getCurrentProfile().id, AppManager.getCurrentProfile().pinCode, pinCode, true);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Shown whenever protection is considered active; controlEditHolder holds the save and cancel
     * buttons and is visible only in edit mode.
     */
    private View controlLevelHolder;
    private View controlEditHolder;
    private ButtonCustom activateButton;
    private ButtonCustom modifyButton;
    private ButtonCustom deactivateButton;
    private ButtonCustom saveControlEditButton;
    private ButtonCustom cancelControlEditButton;
    private ButtonCustom switchRatingBtn;

    /**
     * Rating picked in the popup, null until a row is tapped; both setup and setupControlEdit
     * clear it so a choice from an earlier edit session is not saved.
     */
    private PGRating ratingSet;
    /**
     * The most recently created popup, kept so onPause can dismiss it.
     */
    private PopupWindow popupWindowPGRatings;

    private static final String CREATE_PIN_TAG = "create_pin_tag";

    public UserProfileParentalFragment() {
    }

    public static UserProfileParentalFragment newInstance() {
        UserProfileParentalFragment fragment = new UserProfileParentalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile_parental, container, false);

        controlLevelHolder = rootView.findViewById(R.id.controlLevelHolder);
        controlEditHolder = rootView.findViewById(R.id.controlEditHolder);

        activateButton = (ButtonCustom) rootView.findViewById(R.id.activateButton);
        deactivateButton = (ButtonCustom) rootView.findViewById(R.id.deactivateButton);
        modifyButton = (ButtonCustom) rootView.findViewById(R.id.modifyButton);
        switchRatingBtn = (ButtonCustom) rootView.findViewById(R.id.switchRatingBtn);
        saveControlEditButton = (ButtonCustom) rootView.findViewById(R.id.saveControlEditButton);
        cancelControlEditButton = (ButtonCustom) rootView.findViewById(R.id.cancelControlEditButton);

        setup();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The popup is tied to the activity window, so it is closed when the fragment pauses
        // instead of staying on screen.
        if (popupWindowPGRatings != null) {
            popupWindowPGRatings.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Switches between two states: protection off, where only the activate button shows, and
     * protection on, where the rating and the modify and deactivate buttons show.
     */
    private void setup() {
        ratingSet = null;
        // The off state needs both an account and a profile; when either is null the else branch
        // runs and shows the active options.
        if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null
                && !AppManager.getCurrentProfile().isPinCodeEnabled) {
            activateButton.setVisibility(View.VISIBLE);
            controlLevelHolder.setVisibility(View.GONE);
            modifyButton.setVisibility(View.GONE);
            controlEditHolder.setVisibility(View.GONE);
            deactivateButton.setVisibility(View.GONE);
            switchRatingBtn.setVisibility(View.GONE);

            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPinCreate();
                }
            });
        } else {
            activateButton.setVisibility(View.GONE);
            controlEditHolder.setVisibility(View.GONE);
            controlLevelHolder.setVisibility(View.VISIBLE);

            //Show active options
            modifyButton.setVisibility(View.VISIBLE);
            deactivateButton.setVisibility(View.VISIBLE);
            switchRatingBtn.setVisibility(View.VISIBLE);
            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupControlEdit();
                }
            });
            deactivateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPinVerification(deactivateVerificationListener);
                }
            });

            // Removes the click listener and dropdown arrow that setupControlEdit installs, so
            // outside edit mode the rating button only shows the current rating.
            switchRatingBtn.setOnClickListener(null);
            switchRatingBtn.setCompoundDrawables(null, null, null, null);

            // Without a current rating, both the rating button and modify are hidden, leaving only
            // deactivate.
            if (AppManager.getCurrentProfile() != null && AppManager.getCurrentProfile().getPgRating() != null) {
                switchRatingBtn.setTText(AppManager.getCurrentProfile().getPgRating().getNameForDropdown());
            } else {
                switchRatingBtn.setVisibility(View.GONE);
                modifyButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Enters edit mode: it hides deactivate and modify, shows save and cancel, and turns the
     * rating button into a dropdown trigger. Cancel returns to the normal state through setup.
     */
    private void setupControlEdit() {
        ratingSet = null;

        deactivateButton.setVisibility(View.GONE);
        modifyButton.setVisibility(View.GONE);
        controlEditHolder.setVisibility(View.VISIBLE);

        // The arrow goes at the end edge of the button; setup removes it again on leaving edit
        // mode.
        switchRatingBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_arrow_black, 0);
        switchRatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click, and the field always points to the latest
                // one for onPause.
                popupWindowPGRatings = popupPGRatings();
                // The vertical offset of -10 pixels pulls the list up slightly so it overlaps the
                // button's bottom edge.
                popupWindowPGRatings.showAsDropDown(v, 0, -10);
            }
        });

        saveControlEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving requires PIN verification; the listener performs the update and then
                // calls setup.
                showPinVerification(pgRatingVerificationListener);
            }
        });
        cancelControlEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setup();
            }
        });

    }

    /**
     * Builds the dropdown of rating names in the order AppData.getPGRatings() returns them. The
     * click handler maps a row position back through a second call to getPGRatings(), so both
     * calls must return the same order.
     */
    public PopupWindow popupPGRatings() {
        ArrayList<String> pgRatings = new ArrayList<>();

        for (PGRating pgRating : AppData.getPGRatings()) {
            pgRatings.add(pgRating.getNameForDropdown());
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, pgRatings);
        final PopupWindow popupWindow = new PopupWindow(getActivity());

        ListView listViewProfiles = new ListView(getActivity());
        listViewProfiles.setAdapter(adapter);
        listViewProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchRatingBtn.setTText(adapter.getItem(position));
                // Example: tapping the third row (position 2) shows that rating's dropdown name on
                // the button and sets ratingSet to getPGRatings().get(2).
                ratingSet = AppData.getPGRatings().get(position);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Being focusable lets the popup take key and touch input, and with a background set a
        // touch outside closes it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.d_drawable_row_light_side_and_bottom_strokes));
        // The button has already been laid out when it is clicked, so its width is known and the
        // list matches it.
        popupWindow.setWidth(switchRatingBtn.getWidth());
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.anim.slide_down);
        popupWindow.setContentView(listViewProfiles);

        return popupWindow;
    }

    //show PIN verification
    private static final String VERIFY_PIN_TAG = "check_pin_tag";

    /**
     * Opens the PIN verification screen, which calls the given listener's onPinOk or onCancel. On
     * tablets it is shown as a dialog; on phones it is added over android.R.id.content with a
     * slide-up animation.
     */
    private void showPinVerification(UserPinVerificationListener listener) {
        boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        UserPinVerificationFragment newFragment = UserPinVerificationFragment.newInstance();
        newFragment.setListener(listener);

        if (isTablet) {
            newFragment.show(fragmentManager, VERIFY_PIN_TAG);
        } else {
            // A freshly begun transaction holds no operations yet, so the add goes ahead.
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                transaction.add(android.R.id.content, newFragment, VERIFY_PIN_TAG).commit();
            }
        }
    }

    //show PIN create
    private void showPinCreate() {
        boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        UserPinCreateFragment newFragment = UserPinCreateFragment.newInstance();
        newFragment.setListener(pinCreateListener);

        if (isTablet) {
            newFragment.show(fragmentManager, CREATE_PIN_TAG);
        } else {
            if (transaction.isEmpty()) {
                transaction.setCustomAnimations(R.anim.slide_up, 0);
                transaction.add(android.R.id.content, newFragment, CREATE_PIN_TAG).commit();
            }
        }
    }

    /**
     * Success and failure are handled the same way: hide the progress bar and rebuild the screen
     * from the profile state AppManager now holds.
     */
    @Subscribe
    public void onPINEventSuccess(EventPINOperationSuccess event) {
        try {
            ((_BaseActivity) getActivity()).hideProgressBar();
        } catch (Exception e) {
        }

        setup();
    }

    @Subscribe
    public void onPINEventFailed(EventPINOperationFailed event) {
        try {
            ((_BaseActivity) getActivity()).hideProgressBar();
        } catch (Exception e) {
        }

        setup();
    }
}
