/*
 * A dialog that cannot be cancelled collects a four-digit PIN twice from an on-screen keypad and
 * reports it once both entries match. keyEntered fills the next field on each key press and calls
 * checkPin after the fourth digit. The first full entry is stored in pinEntered and the fields are
 * cleared for the confirmation. A matching second entry goes to the listener's onPinOk before the
 * dialog closes. The listener comes from setListener, or else from the host activity when it
 * implements the interface.
 */
package nat.geo.play2.fragment.User;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import nat.geo.play2.R;
import nat.geo.play2.adapters.user.PinVerificationAdapter;
import nat.geo.play2.interfaces.UserPinCreateListener;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.widget.controls.TextViewCustom;

public class UserPinCreateFragment extends DialogFragment {

    // Variables
    // ----------------------------------------
    private boolean isTablet;
    private View rootView;
    /**
     * Index of the last filled field; -1 means none are filled, so the next key fills field 0.
     */
    private int currentIndex = -1;
    /**
     * Holds the first full entry; empty means the dialog is still waiting for that first entry.
     */
    private String pinEntered = "";

    // UI
    // ----------------------------------------
    private GridView keysGrid;
    private TextViewCustom cancelTextView;
    private TextViewCustom errorTextView;
    private TextViewCustom instructionTextView;
    /**
     * The array length sets both the PIN length and the point at which keyEntered calls checkPin.
     */
    private TextViewCustom pinFields[] = new TextViewCustom[4];

    // Interface
    // ----------------------------------------
    UserPinCreateListener mListener;

    // Public API
    // ----------------------------------------
    public static UserPinCreateFragment newInstance() {

        UserPinCreateFragment fragment = new UserPinCreateFragment();

        Bundle args = new Bundle();
        // Back presses and outside touches do not close the dialog; the cancel text and a matching
        // confirmation are the only ways out.
        fragment.setCancelable(false);
        fragment.setArguments(args);
        return fragment;
    }

    // Inherited methods
    // ----------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_pin_create, container, false);

        keysGrid = (GridView) rootView.findViewById(R.id.keysGrid);
        cancelTextView = (TextViewCustom) rootView.findViewById(R.id.cancelTextView);
        errorTextView = (TextViewCustom) rootView.findViewById(R.id.errorTextView);
        instructionTextView = (TextViewCustom) rootView.findViewById(R.id.instructionTextView);

        pinFields[0] = (TextViewCustom) rootView.findViewById(R.id.pinField1);
        pinFields[1] = (TextViewCustom) rootView.findViewById(R.id.pinField2);
        pinFields[2] = (TextViewCustom) rootView.findViewById(R.id.pinField3);
        pinFields[3] = (TextViewCustom) rootView.findViewById(R.id.pinField4);

        setupKeysGrid();

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }

                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null) {
            // Applies the dialog animation style and a transparent window background.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // Sizes the window from dimen resources. This runs in onStart, once the dialog's
            // window exists.
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_pin_dialog_width), getResources().getDimensionPixelSize(R.dimen.ngp_pin_dialog_height));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The activity becomes the listener if none was set and it implements the interface.
            // Otherwise mListener keeps any value from setListener, which may be null.
            if (mListener == null) mListener = (UserPinCreateListener) activity;
        } catch (ClassCastException e) {
        }
    }

    // PIN entry
    // ----------------------------------------
    public void setupKeysGrid() {

        final PinVerificationAdapter adapter = new PinVerificationAdapter(getActivity());
        keysGrid.setAdapter(adapter);
        keysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
                String valTxt = adapter.getItem(pos);
                if (!TextUtils.isEmpty(valTxt)) {
                    // The last grid cell is the clear key; empty cells do nothing.
                    if (pos == adapter.getCount() - 1) {
                        // clear was clicked
                        clear();
                    } else {
                        // otherwise key was pressed
                        keyEntered(Integer.parseInt(valTxt));
                    }
                }
            }
        });
    }

    public void checkPin() {

        String pin = pinFields[0].getText().toString() + pinFields[1].getText().toString() + pinFields[2].getText().toString() + pinFields[3].getText().toString();

        // An empty pinEntered means this is the first pass. The entry is stored and the fields are
        // cleared for re-entry.
        if (TextUtils.isEmpty(pinEntered)) {

            pinEntered = pin;
            instructionTextView.setTText(R.string.profile_pin_re_enter);
            clear();
        } else {

            // The fields hold digits only, so equalsIgnoreCase works as plain equality here.
            if (pin.equalsIgnoreCase(pinEntered)) {
                if (mListener != null) {
                    mListener.onPinOk(pinEntered);
                }
                dismiss();
            } else {
                // error message
                errorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clear() {

        for (TextViewCustom pinField : pinFields) {
            pinField.setTText("");
        }
        currentIndex = -1;
    }

    public void keyEntered(int val) {

        // Any key press hides the mismatch error.
        errorTextView.setVisibility(View.INVISIBLE);

        currentIndex++;
        if (currentIndex <= pinFields.length - 1) {
            pinFields[currentIndex].setTText("" + val);
        }

        // Example: on the fourth key, currentIndex reaches 3, pinFields[3] is filled, and 3 >= 3
        // runs checkPin. Later presses change no field but run checkPin again, so after a mismatch
        // the digits stay until clear is pressed.
        if (currentIndex >= pinFields.length - 1) {
            checkPin();
        }
    }

    // Public methods
    // ----------------------------------------
    public void setListener(UserPinCreateListener listener) {

        // A listener set before attachment is kept, because onAttach only fills a null listener.
        this.mListener = listener;
    }
}
