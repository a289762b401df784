/*
 * A dialog for creating a new profile under the current account or editing an existing one. It
 * collects name, gender, birthdate, email, a kids flag, a notifications checkbox and an avatar,
 * which can come from the device gallery or from a Facebook login. Save validates the form and
 * calls ProfileLoader with this dialog as the listener. The create, edit and remove callbacks then
 * upload an avatar if one is pending, and otherwise reload the account. The account-loaded bus
 * event ends every successful path by hiding the progress overlay and dismissing the dialog; after
 * a create it first opens the verify dialog. The shared state across these steps is
 * currentProfile, selectedImageBmp, fbUser and currentProfileId.
 */
package nat.geo.play2.fragment.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nat.geo.play2.R;
import nat.geo.play2._BaseActivity;
import nat.geo.play2.event.FICUser.EventLoadAccountSuccess;
import nat.geo.play2.interfaces.UserProfileActionsListener;
import nat.geo.play2.loader.AccountLoader;
import nat.geo.play2.loader.GenericParser;
import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.User.FacebookUser;
import nat.geo.play2.model.User.Profile;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.util.PicassoCircleTransform;
import nat.geo.play2.util.TimeUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.DatePickerDialogCustom;
import nat.geo.play2.widget.controls.EditTextCustom;
import nat.geo.play2.widget.controls.SpinnerDialog;
import nat.geo.play2.widget.controls.TextViewCustom;

import org.json.JSONObject;

public class UserProfileCreateDialog extends DialogFragment implements UserProfileActionsListener {

    /**
     * Argument key for the profile id. When it is set and the current account has that profile,
     * the dialog runs in edit mode.
     */
    private static final String ARG_PROFILE_ID = "profile_id";
    /**
     * Request code for the image chooser. onActivityResult handles only this code itself and
     * forwards every result to the Facebook callback manager.
     */
    private static final int RESULT_LOAD_IMAGE = 200;
    /**
     * Read in onCreate; populateWithData uses it to re-anchor the save button when the delete
     * button becomes visible.
     */
    private boolean isTablet;
    private TextViewCustom closeButton;
    private ButtonCustom setPictureButton;
    private AspectRatioImageView userAvatar;
    private EditTextCustom profileNameTxt;
    private EditTextCustom genderTxt;
    private EditTextCustom birthdateTxt;
    private EditTextCustom emailTxt;
    private CheckBox termsCheckBox;
    private TextViewCustom termsTextView;
    private View termsHolder;
    private Switch kidsToggle;
    private ButtonCustom saveButton;
    private ButtonCustom deleteButton;
    private FrameLayout progressHolder;
    private ButtonCustom facebookButton;
    /**
     * The default backgrounds captured in onCreateView. validateForm puts them back before it
     * marks fields again, so a field fixed since the last attempt loses its red border.
     */
    private Drawable profileNameBg;
    private Drawable genderBg;
    private Drawable birthdateBg;
    private Drawable emailBg;

    /**
     * The pending avatar to upload after a create or edit succeeds. It is set either by decoding a
     * gallery pick or by the Picasso target that loads the Facebook picture.
     */
    private Bitmap selectedImageBmp;
    /**
     * Holds the id returned by a successful create, which onLoadedFICAccountSuccess passes to the
     * verify dialog; it stays -2 until then.
     */
    private int currentProfileId = -2;
    /**
     * Both pickers are built in setupFragment; populateWithData and populateWithFBData move the
     * birthday picker to the prefilled date.
     */
    private DatePickerDialogCustom birthdayPickerDialog;
    private SpinnerDialog genderSpinnerDialog;

    private Context context;

    /**
     * When null the dialog creates a profile, and when set by onCreate it edits that profile.
     * Several branches in the save and callback chain test it.
     */
    private Profile currentProfile;
    /**
     * Set once the Graph response parses; when it is non-null, onItemCreateSuccess also uploads
     * the avatar image currently shown.
     */
    private FacebookUser fbUser;
    private AccessToken accessToken;

    public UserProfileCreateDialog() {
    }

    /**
     * Has no arguments, so currentProfile stays null and the dialog opens in create mode.
     */
    public static UserProfileCreateDialog newInstance() {
        UserProfileCreateDialog fragment = new UserProfileCreateDialog();
        return fragment;
    }

    /**
     * If the id is not found in the current account, getProfileById leaves currentProfile as
     * returned and the dialog behaves as create mode when that is null.
     */
    public static UserProfileCreateDialog newInstance(int profileId) {
        UserProfileCreateDialog fragment = new UserProfileCreateDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_PROFILE_ID, profileId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the lookup is swallowed, so a failed lookup leaves currentProfile
        // null and the form opens empty.
        if (getArguments() != null) {
            try {
                int profileId = getArguments().getInt(ARG_PROFILE_ID);
                if (AppManager.getCurrentAccount() != null) {
                    currentProfile = AppManager.getCurrentAccount().getProfileById(profileId);
                }
            } catch (Exception ex) {
            }
        }

        // The device-class flag from resources decides whether the save button layout is adjusted
        // in edit mode.
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is kept as the context for the spinner, date picker, alert dialog and
        // Picasso loads. onAttach runs before onCreateView, so it is set when setupFragment needs
        // it.
        context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is added, which is why
        // this is done here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog window do not cancel it; it closes through the close button,
        // the callbacks or back.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null) {
            // A transparent window background lets the inflated layout's own background define the
            // visible shape of the dialog.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user_profile_create, container, false);

        closeButton = (TextViewCustom) rootView.findViewById(R.id.closeButton);
        setPictureButton = (ButtonCustom) rootView.findViewById(R.id.setPictureButton);
        userAvatar = (AspectRatioImageView) rootView.findViewById(R.id.userAvatar);
        profileNameTxt = (EditTextCustom) rootView.findViewById(R.id.profileNameTxt);
        genderTxt = (EditTextCustom) rootView.findViewById(R.id.genderTxt);
        birthdateTxt = (EditTextCustom) rootView.findViewById(R.id.birthdateTxt);
        emailTxt = (EditTextCustom) rootView.findViewById(R.id.emailTxt);
        // Captured right after inflation, before validateForm can replace any background with the
        // red input drawable.
        profileNameBg = profileNameTxt.getBackground();
        genderBg = genderTxt.getBackground();
        birthdateBg = birthdateTxt.getBackground();
        emailBg = emailTxt.getBackground();

        kidsToggle = (Switch) rootView.findViewById(R.id.kidsToggle);
        kidsToggle.setText(TranslationManager.getTString(R.string.create_profile_kids));

        termsCheckBox = (CheckBox) rootView.findViewById(R.id.termsCheckBox);
        termsTextView = (TextViewCustom) rootView.findViewById(R.id.termsTextView);
        termsHolder = rootView.findViewById(R.id.termsHolder);

        saveButton = (ButtonCustom) rootView.findViewById(R.id.saveButton);
        deleteButton = (ButtonCustom) rootView.findViewById(R.id.deleteButton);
        // Hidden by default; populateWithData shows it only when editing a profile that is not the
        // main one.
        deleteButton.setVisibility(View.GONE);

        progressHolder = (FrameLayout) rootView.findViewById(R.id.progressBarHolder);
        facebookButton = (ButtonCustom) rootView.findViewById(R.id.facebookButton);

        // Must run after every view above is bound, because it attaches listeners and, in edit
        // mode, fills the fields.
        setupFragment();

        // A tap on empty space in the layout closes the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(EditTextCustom.class.getSimpleName(), "Outside click: hide keyboard");
                hideKeyboard();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus subscription lives between onStart and onStop, so the account-loaded event
        // reaches this dialog only while it is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden before the superclass tears the dialog down, while a focused view
        // and its window token still exist.
        hideKeyboard();
        super.onDismiss(dialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    private void setupFragment() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonClick();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButtonClick();
            }
        });

        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        kidsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Gender names come from AppData. The chosen text is written into the field, and
        // validateForm later maps it back with getGenderByName. In create mode focus then moves to
        // the next field down.
        genderSpinnerDialog = new SpinnerDialog(context, TranslationManager.getTString(R.string.create_profile_gender), AppData.getGendersStringList(), new SpinnerDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position, String value) {
                genderTxt.setTText(value);
                if (currentProfile == null) {
                    genderTxt.focusSearch(View.FOCUS_DOWN).requestFocus();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, so this field is filled only through the
        // spinner dialog.
        genderTxt.setInputType(InputType.TYPE_NULL);

        genderTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                genderSpinnerDialog.show();
            }
        });


        // The picker opens on today's date until a profile or Facebook birthday is loaded into it.
        Calendar newCalendar = Calendar.getInstance();
        birthdayPickerDialog = new DatePickerDialogCustom(context, TranslationManager.getTString(R.string.create_profile_birthdate), newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), new DatePickerDialogCustom.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar months are zero-based, and the picker was seeded with Calendar.MONTH,
                // so the picker's values go straight back into set.
                newDate.set(year, monthOfYear, dayOfMonth);
                // This formatted string is what gets sent to the loader, and validateForm parses
                // it back with TimeUtils.getDateFromString, so the formatter and the parser must
                // agree.
                birthdateTxt.setTText(TimeUtils.getSimpleFormatter().format(newDate.getTime()));

                if (currentProfile == null) {
                    emailTxt.requestFocus();
                    showKeyboard();
                }
            }
        });

        birthdateTxt.setInputType(InputType.TYPE_NULL);

        birthdateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                birthdayPickerDialog.show();
            }
        });

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openImagePicker();
            }
        });

        setPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openImagePicker();
            }
        });

        // Prefilling runs after the pickers exist, because populateWithData updates
        // birthdayPickerDialog.
        if (currentProfile != null) {
            populateWithData();
        }

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectWithFB();
            }
        });

    }

    private void connectWithFB() {

        Log.e("_DEBUG", "connectWithFB()");

        // Without a configured Facebook app id, an error toast is shown and no login is attempted.
        if (TextUtils.isEmpty(AppManager.getSettings().facebookAppId)) {
            ((_BaseActivity) getActivity()).showToastError(TranslationManager.getTString(R.string.connection_error));
        } else {

            // The SDK is configured with the app id from settings each time the button is pressed,
            // then initialized with the application context.
            FacebookSdk.setApplicationId(AppManager.getSettings().facebookAppId);
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

            List<String> permissions = new ArrayList<String>();
            permissions.add("public_profile");
            permissions.add("email");
            // Read permissions for the profile, email and birthday are requested; they match the
            // fields asked of the Graph API below.
            permissions.add("user_birthday");

            // The login UI returns through this fragment's onActivityResult, which passes the
            // result to the shared callback manager; that manager calls the callback registered
            // below.
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);

            LoginManager.getInstance().registerCallback(AppManager.getFacebookCallbackManager(),
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            Log.e("_facebookToken", AccessToken.getCurrentAccessToken().toString());
                            // After login, a "me" request fetches the user, GenericParser turns
                            // the JSON into a FacebookUser, and the form is filled from it. A
                            // parse failure only prints the stack trace.
                            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            try {
                                                fbUser = GenericParser.parseFacebookUser(object);
                                                if (fbUser != null) {
                                                    populateWithFBData(fbUser);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                            );
                            Bundle parameters = new Bundle();
                            // Limits the Graph response to the fields that populateWithFBData
                            // uses.
                            parameters.putString("fields", "id,name,birthday,email,gender");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }


                        @Override
                        public void onCancel() {
                        }


                        @Override
                        public void onError(FacebookException exception) {
                            // The activity may be gone or may not be a _BaseActivity; any failure
                            // while showing the toast is ignored.
                            try {
                                ((_BaseActivity) getActivity()).showToastError(TranslationManager.getTString(R.string.connection_error));
                            } catch (Exception ex) {
                            }
                        }
                    }
            );
        }

    }

    private void populateWithFBData(FacebookUser fbUser) {

        // Facebook values overwrite whatever the user has already typed into the form.
        emailTxt.setTText(fbUser.email);
        profileNameTxt.setTText(fbUser.name);

        // Missing or unformattable birthday or gender data leaves that field as it was, instead of
        // aborting the rest of the fill.
        try {
            birthdateTxt.setTText(TimeUtils.getSimpleFormatter().format(fbUser.getBirthday()));
        } catch (Exception ex) {
        }

        try {
            genderTxt.setTText(fbUser.getGender().title);
        } catch (Exception ex) {
        }

        // Picasso loads this picture into the target field, which stores the bitmap in
        // selectedImageBmp for the avatar upload after save.
        Picasso.with(context).load(fbUser.getImageUrl()).into(target);

        // Clears the current avatar before the circular Facebook picture loads into the view.
        userAvatar.setImageResource(R.color.ngp_transparent);

        Picasso.with(context).
                load(fbUser.getImageUrl()).
                placeholder(R.drawable.ic_placeholder_profile_gray).
                transform(new PicassoCircleTransform()).
                fit().
                centerInside().
                into(userAvatar);

        // Moves the birthday picker to the Facebook birthday, so reopening the picker starts from
        // that date.
        Calendar birthdayCalendar = Calendar.getInstance();
        birthdayCalendar.setTime(fbUser.getBirthday());
        birthdayPickerDialog.updateDate(birthdayCalendar.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH));

    }

    private void populateWithData() {

        if (currentProfile != null) {

            // The button label changes to the edit wording; the field contents come straight from
            // the stored profile.
            saveButton.setTText(R.string.edit_profile_button);
            emailTxt.setTText(currentProfile.email);
            profileNameTxt.setTText(currentProfile.name);
            birthdateTxt.setTText(TimeUtils.getSimpleFormatter().format(currentProfile.birthdate));
            genderTxt.setTText(currentProfile.gender.title);

            // The remote avatar is loaded only when the profile has an avatar with a non-empty
            // URL; otherwise the layout's default image stays.
            if (currentProfile.avatar != null && !TextUtils.isEmpty(currentProfile.avatar.url)) {
                Picasso.with(context).
                        load(currentProfile.avatar.url).
                        placeholder(R.drawable.ic_placeholder_profile_gray).
                        transform(new PicassoCircleTransform()).fit().
                        centerInside().
                        into(userAvatar);
            }

            kidsToggle.setChecked(currentProfile.isKid);

            // Only profiles that are not the main profile can be deleted. On tablets the save
            // button is aligned to the parent's start edge, so the two buttons share the row.
            if (!currentProfile.isMainProfile) {
                deleteButton.setVisibility(View.VISIBLE);

                if (isTablet) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_START);
                    saveButton.setLayoutParams(params);
                }
            }

            // Seeds the picker with the stored birthdate so editing starts from the current value.
            Calendar birthdayCalendar = Calendar.getInstance();
            birthdayCalendar.setTime(currentProfile.birthdate);
            birthdayPickerDialog.updateDate(birthdayCalendar.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Every check runs with no early return, so each bad field gets the red background in a single
     * pass; the result is true only if none fails. For example, a name of "  " trims to empty and
     * is marked.
     */
    private boolean validateForm() {

        boolean isValid = true;

        String name = profileNameTxt.getText().toString();
        String gender = genderTxt.getText().toString();
        String birthdate = birthdateTxt.getText().toString();
        String email = emailTxt.getText().toString();

        profileNameTxt.setBackground(profileNameBg);
        genderTxt.setBackground(genderBg);
        birthdateTxt.setBackground(birthdateBg);
        emailTxt.setBackground(emailBg);

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            isValid = false;
            profileNameTxt.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }

        if (TextUtils.isEmpty(gender) || TextUtils.isEmpty(gender.trim())) {
            isValid = false;
            genderTxt.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }

        if (TextUtils.isEmpty(birthdate) || TextUtils.isEmpty(birthdate.trim())) {
            isValid = false;
            birthdateTxt.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
            isValid = false;
            emailTxt.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }

        // The gender text must match a known gender, because saveButtonClick reads the id of that
        // lookup result.
        if (AppData.getGenderByName(gender) == null) {
            isValid = false;
            genderTxt.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }

        // An unparsable date, including an empty field, throws and is marked invalid. A parsed
        // date later than the current moment is also rejected, while today and earlier dates pass.
        try {
            Date birthdateAsDate = TimeUtils.getDateFromString(birthdate);
            if (birthdateAsDate.after(Calendar.getInstance().getTime())) {
                isValid = false;
                birthdateTxt.setBackground(getResources().getDrawable(R.drawable.d_red_input));
            }
        } catch (Exception ex) {
            isValid = false;
            birthdateTxt.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }

        // The whole email string must match the platform's email address pattern, not just a part
        // of it.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValid = false;
            emailTxt.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }

        return isValid;
    }

    private void hideKeyboard() {
        try {
            // Failures, such as a detached fragment with no activity, are ignored.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                // The keyboard is hidden only when some view in the activity currently has focus.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
        }
    }

    private void showKeyboard() {
        try {
            // Asks the dialog window to show the soft keyboard; it is called after focus moves to
            // the email field in create mode.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception ex) {
        }
    }

    public void showProgressBar() {
        if (progressHolder != null) {
            progressHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        // Only JPEG content is requested; the system chooser is titled with the translated picture
        // label.
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, TranslationManager.getTString(R.string.create_profile_picture)), RESULT_LOAD_IMAGE);
    }

    public void saveButtonClick() {

        // validateForm has already marked the bad fields; a single generic toast is added on top.
        if (!validateForm()) {
            try {
                ((_BaseActivity) getActivity()).showToastError(TranslationManager.getTString(R.string.create_profile_invalid));
            } catch (Exception ex) {
            }
        } else {

            String name = profileNameTxt.getText().toString();
            String gender = genderTxt.getText().toString();
            // validateForm rejected any gender text with no match, so this lookup returns a gender
            // on this path.
            int genderId = AppData.getGenderByName(gender).id;
            String birthdate = birthdateTxt.getText().toString();
            String email = emailTxt.getText().toString();
            // The terms checkbox state is sent as the notifications flag.
            boolean notifications = termsCheckBox.isChecked();
            boolean kids = kidsToggle.isChecked();

            // The overlay stays visible until the account-loaded event or one of the failure
            // callbacks hides it.
            showProgressBar();

            // A create goes under the current account's id and an edit goes under the profile's
            // own id; each reports back through this dialog's listener methods.
            if (currentProfile == null) {
                ProfileLoader.profileCreate(this, AppManager.getCurrentAccount().id, name, genderId, birthdate, email, notifications, kids);
            } else {
                ProfileLoader.profileEdit(this, currentProfile.id, name, genderId, birthdate, email, notifications, kids);
            }
        }

    }

    public void deleteButtonClick() {

        if (currentProfile != null) {
            // Removal starts only from the confirm button; cancel just closes the alert.
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(TranslationManager.getTString(R.string.delete_profile_confirm)).setPositiveButton(TranslationManager.getTString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showProgressBar();
                    ProfileLoader.profileRemove(UserProfileCreateDialog.this, currentProfile.id);
                }
            }).setNegativeButton(TranslationManager.getTString(R.string.cancel), null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("FB_TEST", "onActivityResult " + requestCode + " " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // Only the image chooser's result is handled here; all other request codes fall through to
        // the Facebook forwarding below.
        switch (requestCode) {
            case RESULT_LOAD_IMAGE: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();

                    try {
                        InputStream input = getActivity().getContentResolver().openInputStream(selectedImage);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 8 decodes at one eighth of the width and height; a
                        // 4000x3000 photo becomes a 500x375 bitmap, 1/64 of the pixels, for the
                        // upload.
                        options.inSampleSize = 8;
                        options.inDither = true;
                        selectedImageBmp = BitmapFactory.decodeStream(input, null, options);
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The avatar view is filled by a separate Picasso load of the same Uri; the
                    // decoded bitmap above is kept only for the upload.
                    Picasso.with(context).
                            load(selectedImage).
                            placeholder(R.drawable.ic_placeholder_profile_gray).
                            transform(new PicassoCircleTransform()).
                            fit().
                            centerInside().
                            into(userAvatar);
                }
                break;
            }
            default:
                break;
        }

        // Every result is forwarded so a Facebook login result reaches the callback registered in
        // connectWithFB.
        AppManager.getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picasso keeps only a weak reference to a Target, so this target is held in a field to stay
     * alive until the Facebook picture arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            selectedImageBmp = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public void onItemCreateSuccess(int profileId) {

        // Logs a profile success event with the new id before the follow-up work starts.
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PROFILE.getName(), "Success", "" + profileId, GoogleCustomDimen.buildCustomDimensions());

        Log.e("_DEBUG", "ProfileId: " + profileId);
        currentProfileId = profileId;

        // user selected image
        if (selectedImageBmp != null) {
            // A pending avatar is uploaded for the new profile, and onAvatarSuccess or
            // onAvatarFailed then reloads the account.
            ProfileLoader.profileAvatar(this, profileId, selectedImageBmp);
        }

        // facebook
        if (fbUser != null) {

            // The avatar view is hidden while the drawable it currently shows is drawn into a
            // 500x500 bitmap for upload.
            userAvatar.setVisibility(View.INVISIBLE);

            Drawable userAvatarDrawable = userAvatar.getDrawable();
            Bitmap fbBitmapImage = ImageUtils.getBitmap(userAvatarDrawable, 500, 500);

            if (fbBitmapImage != null) {
                ProfileLoader.profileAvatar(this, profileId, fbBitmapImage);
            }

        } else if (selectedImageBmp == null) {
            AccountLoader.loadAccount(AppManager.getCurrentAccount().id);
        }
    }

    @Override
    public void onItemCreateFailed(String error) {
        try {
            ((_BaseActivity) getActivity()).showToastError(error);
        } catch (Exception ex) {
        }

        // Every failure path shows the loader's error text, hides the overlay and closes the
        // dialog.
        hideProgressBar();
        dismiss();
    }

    @Override
    public void onItemEditSuccess() {

        Log.e("_DEBUG", "Edit Success: ");

        // user selected image
        if (selectedImageBmp != null) {
            // In edit mode the avatar goes to the existing profile's id. Only a gallery pick or
            // the Facebook target sets selectedImageBmp here.
            ProfileLoader.profileAvatar(this, currentProfile.id, selectedImageBmp);
        } else {
            AccountLoader.loadAccount(AppManager.getCurrentAccount().id);
        }
    }

    @Override
    public void onItemEditFailed(String error) {
        try {
            ((_BaseActivity) getActivity()).showToastError(error);
        } catch (Exception ex) {
        }

        hideProgressBar();
        dismiss();
    }

    @Override
    public void onItemRemovedSuccess() {
        // After removal the account is reloaded; because currentProfile is non-null, the bus event
        // only dismisses the dialog.
        AccountLoader.loadAccount(AppManager.getCurrentAccount().id);
    }

    @Override
    public void onItemRemovedFailed(String error) {
        try {
            ((_BaseActivity) getActivity()).showToastError(error);
        } catch (Exception ex) {
        }

        hideProgressBar();
        dismiss();
    }

    @Override
    public void onAvatarSuccess(FICBaseImage image) {

        // In edit mode the cached profile gets the new avatar right away, before the reloaded
        // account arrives.
        if (currentProfile != null) {
            currentProfile.avatar = image;
        }

        AccountLoader.loadAccount(AppManager.getCurrentAccount().id);
    }

    @Override
    public void onAvatarFailed(String error) {
        // A failed upload still reloads the account, so the dialog closes with the profile saved
        // without the new picture.
        AccountLoader.loadAccount(AppManager.getCurrentAccount().id);
    }

    @Subscribe
    public void onLoadedFICAccountSuccess(EventLoadAccountSuccess event) {

        Log.e("DEBUG", "UserProfileCreateDialog EventLoadAccountSuccess");
        hideProgressBar();
        hideKeyboard();

        // A null currentProfile means this was a create, so the verify dialog opens for the id
        // stored in onItemCreateSuccess.
        if (this.currentProfile == null) {
            ((_BaseActivity) getActivity()).openProfileVerifyDialog(currentProfileId);
        }

        dismiss();
    }
}
