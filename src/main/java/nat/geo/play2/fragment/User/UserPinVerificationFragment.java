/*
 * Shows a four-digit PIN pad as a frameless, non-cancelable dialog and checks the entered digits
 * against the current profile. Taps on the key grid go to keyEntered, which fills the digit slots
 * in order using currentIndex. Filling the last slot runs checkPin, which either reports success
 * to the listener and dismisses, or shows the error text. The "forgot PIN" link asks ProfileLoader
 * to reset the PIN and shows a progress overlay. The two bus handlers hide that overlay again when
 * a success or failure event arrives, but they only receive events between onStart and onStop,
 * while the fragment is registered.
 */
package nat.geo.play2.fragment.User;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import nat.geo.play2.R;
import nat.geo.play2._BaseActivity;
import nat.geo.play2.adapters.user.PinVerificationAdapter;
import nat.geo.play2.event.FICUser.EventPINOperationFailed;
import nat.geo.play2.event.FICUser.EventPINOperationSuccess;
import nat.geo.play2.interfaces.UserPinVerificationListener;
import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppMethods;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.TextViewCustom;

public class UserPinVerificationFragment extends DialogFragment {

    /**
     * Set either through setListener or, in onAttach, from the host activity when it implements
     * the interface. If neither happens it stays null, and every callback site checks for that
     * before calling it.
     */
    UserPinVerificationListener mListener;

    private RelativeLayout pinContainer;
    private FrameLayout progressHolder;
    private GridView keysGrid;
    private TextViewCustom cancelTextView;
    private TextViewCustom errorTextView;
    private TextViewCustom forgotPinTextView;
    /**
     * One slot per PIN digit; the array length sets the PIN length that keyEntered and checkPin
     * work with.
     */
    private TextViewCustom pinFields[] = new TextViewCustom[4];
    /**
     * Index of the last filled slot; -1 means no digit has been entered, so the next key goes into
     * slot 0.
     */
    private int currentIndex = -1;

    private View rootView;

    public static UserPinVerificationFragment newInstance() {
        UserPinVerificationFragment fragment = new UserPinVerificationFragment();

        Bundle args = new Bundle();

        // Not cancelable, so back press and outside touches do not close it; only the cancel link
        // or a correct PIN dismiss the dialog.
        fragment.setCancelable(false);

        fragment.setArguments(args);
        return fragment;
    }

    public UserPinVerificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_pin_verification, container, false);
        keysGrid = (GridView) rootView.findViewById(R.id.keysGrid);
        cancelTextView = (TextViewCustom) rootView.findViewById(R.id.cancelTextView);
        errorTextView = (TextViewCustom) rootView.findViewById(R.id.errorTextView);
        forgotPinTextView = (TextViewCustom) rootView.findViewById(R.id.forgotPinTextView);
        progressHolder = (FrameLayout) rootView.findViewById(R.id.pinProgressBarHolder);
        pinContainer = (RelativeLayout) rootView.findViewById(R.id.pinContainer);
        if (progressHolder != null)
            progressHolder.setVisibility(View.GONE);

        // append navigation and status bar size if landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the end margin is set to the navigation bar width (the x of its size)
            // and the top margin to the status bar height. The cast assumes the container's parent
            // is a FrameLayout.
            if (pinContainer != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pinContainer.getLayoutParams();
                if (lp != null) {
                    lp.setMarginEnd(AppMethods.getNavigationBarSize(AppManager.getContext()).x);
                    lp.topMargin = AppMethods.getStatusBarHeight();
                    pinContainer.setLayoutParams(lp);
                }
            }
        }

        // The order of these lookups is the digit order of the PIN string built in checkPin.
        pinFields[0] = (TextViewCustom) rootView.findViewById(R.id.pinField1);
        pinFields[1] = (TextViewCustom) rootView.findViewById(R.id.pinField2);
        pinFields[2] = (TextViewCustom) rootView.findViewById(R.id.pinField3);
        pinFields[3] = (TextViewCustom) rootView.findViewById(R.id.pinField4);
        // Must run after the slots are found, since the grid's click handler writes into
        // pinFields.
        setupKeysGrid();

        forgotPinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPin();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears about the cancel before the dialog is dismissed.
                if (mListener != null)
                    mListener.onCancel();
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A listener already passed in through setListener is kept. A host that does not implement
        // the interface raises a ClassCastException, which is swallowed and leaves mListener null.
        if (mListener == null) {
            try {
                mListener = (UserPinVerificationListener) activity;
            } catch (ClassCastException e) {

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // A ColorDrawable with color 0 is fully transparent, so only the inflated layout is
            // visible, not a window background.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so reset events are only handled while the dialog is
        // started.
        BusProvider.getInstance().register(this);
        if (this.getDialog() != null) {
            Window window = this.getDialog().getWindow();
            // Forces the dialog window to a fixed pixel size taken from dimension resources,
            // overriding the theme's wrap sizing.
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_pin_dialog_width),
                    getResources().getDimensionPixelSize(R.dimen.ngp_pin_dialog_height));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    public void setupKeysGrid() {
        final PinVerificationAdapter adapter = new PinVerificationAdapter(getActivity());

        keysGrid.setAdapter(adapter);
        keysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with empty text are inert cells. The last adapter position acts as delete
                // and clears every digit rather than just one. Any other item's text is parsed as
                // an int, so it must be numeric or parseInt throws.
                String valTxt = adapter.getItem(position);
                if (!TextUtils.isEmpty(valTxt)) {
                    //delete
                    if (position == adapter.getCount() - 1) {
                        clear();
                    } else {
                        //valid number
                        keyEntered(Integer.parseInt(valTxt));
                    }
                }
            }
        });
    }

    public void checkPin() {
        // Joins the slots in order, e.g. digits 1, 2, 3, 4 give "1234".
        String pin = pinFields[0].getText().toString() + pinFields[1].getText().toString() + pinFields[2].getText().toString() + pinFields[3].getText().toString();
        // Unlike forgotPin, this does not check getCurrentProfile for null before calling isPinOk.
        if (AppManager.getCurrentProfile().isPinOk(pin)) {
            if (mListener != null)
                mListener.onPinOk();

            dismiss();
        } else {
            // After a wrong PIN, currentIndex stays at 3, so keyEntered moves it to 4, writes
            // nothing and skips the check. New digits are therefore ignored until the delete key
            // calls clear.
            errorTextView.setVisibility(View.VISIBLE);
        }

    }

    public void clear() {
        for (TextViewCustom pinField : pinFields)
            pinField.setTText("");

        // Back to -1 so the next digit lands in slot 0.
        currentIndex = -1;
    }

    public void keyEntered(int val) {
        // Any digit tap hides a previous error message.
        errorTextView.setVisibility(View.INVISIBLE);
        currentIndex = currentIndex + 1;
        // This bound keeps the index inside the array. A fifth tap moves currentIndex to 4, which
        // is neither written nor checked.
        if (currentIndex <= pinFields.length - 1)
            pinFields[currentIndex].setTText("" + val);
        // The check runs once, exactly when slot 3 has just been filled.
        if (currentIndex == pinFields.length - 1)
            checkPin();
    }

    public void forgotPin() {
        // With no current profile the tap does nothing and no progress overlay appears.
        if (AppManager.getCurrentProfile() != null) {
            if (progressHolder != null)
                progressHolder.setVisibility(View.VISIBLE);
            //reset PIN
            ProfileLoader.resetPIN(AppManager.getCurrentProfile().id);
        }
    }

    public void setListener(UserPinVerificationListener listener) {
        this.mListener = listener;
    }

    /*   Event receivers */

    @Subscribe
    public void onPINEventSuccess(EventPINOperationSuccess event) {
        // showToastError displays the success text. A host that is not a _BaseActivity, or a
        // detached fragment, throws, and the exception is ignored. The finally block still hides
        // the overlay.
        try {
            //show success message
            ((_BaseActivity) getActivity()).showToastError(TranslationManager.getTString(R.string.profile_pin_reset_success));
        } catch (Exception ignored) {
        } finally {
            if (progressHolder != null)
                progressHolder.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onPINEventFailed(EventPINOperationFailed event) {
        // Same pattern as the success handler: the message may fail silently, but the progress
        // overlay is always hidden.
        try {
            //show error message
            ((_BaseActivity) getActivity()).showToastError(TranslationManager.getTString(R.string.profile_pin_reset_failed));
        } catch (Exception ignored) {
        } finally {
            if (progressHolder != null)
                progressHolder.setVisibility(View.GONE);

        }
    }

}
