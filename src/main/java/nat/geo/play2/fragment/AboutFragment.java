/*
 * Shows one page of an introductory sequence selected by an integer type passed through
 * newInstance: pages 0 to 2 show a title, a remote image and a description, while page 3 also
 * shows terms and privacy texts with checkboxes and two buttons. onCreate reads the type and the
 * tablet flag, then onCreateView binds the views and calls setDetails, which first sets visibility
 * through setFields and then fills text and images from the about item at the same index as the
 * type. Link taps in the terms and privacy texts return through onTermsClick and onPrivacyClick,
 * and either button leaves the screen only once both boxes are checked.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import nat.geo.play2.AuthenticationActivity;
import nat.geo.play2.MainActivity;
import nat.geo.play2.R;
import nat.geo.play2._BaseActivity;
import nat.geo.play2.interfaces.OnLinkClickInterface;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.LocalLinkMovementMethod;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.TextViewCustom;

public class AboutFragment extends _BaseFragment implements View.OnClickListener, OnLinkClickInterface {

    /**
     * Bundle key shared by newInstance, which writes the page type, and onCreate, which reads it
     * back.
     */
    private static final String TYPE_KEY = "type";

    private TextViewCustom titleTextView, descriptionTextView, termsTextView, privacyTextView;
    private AspectRatioImageView imageView;
    private ButtonCustom activateButton, laterButton;
    private LinearLayout termsContainer, buttonsLayout, privacyContainer;
    private CheckBox termsCheckBox, privacyCheckBox;
    private boolean isTablet;
    /**
     * Stays -1 when no arguments were supplied, and onCreateView then skips setDetails, leaving
     * the layout's default content.
     */
    private int type = -1;
    private ProgressBar progressBar;

    /**
     * Storing the type in the arguments bundle rather than a field lets the framework restore it
     * when it recreates the fragment.
     */
    public static AboutFragment newInstance(int currentType) {
        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, currentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Retaining the instance keeps type and isTablet across configuration changes;
        // onCreateView still runs again and rebinds every view field.
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE_KEY);
        }

        // Read from a resource so the layout choice follows the device's resource qualifiers; only
        // used to orient the button row.
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view is looked up before setDetails runs, because setFields and setDetails write
        // to these fields directly.
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        titleTextView = (TextViewCustom) v.findViewById(R.id.titleTextView);
        imageView = (AspectRatioImageView) v.findViewById(R.id.imageView);
        descriptionTextView = (TextViewCustom) v.findViewById(R.id.descriptionTextView);
        termsContainer = (LinearLayout) v.findViewById(R.id.termsContainer);
        privacyContainer = (LinearLayout) v.findViewById(R.id.privacyContainer);
        buttonsLayout = (LinearLayout) v.findViewById(R.id.buttonsLayout);
        termsCheckBox = (CheckBox) v.findViewById(R.id.termsCheckBox);
        privacyCheckBox = (CheckBox) v.findViewById(R.id.privacyCheckBox);
        termsTextView = (TextViewCustom) v.findViewById(R.id.termsTextView);
        privacyTextView = (TextViewCustom) v.findViewById(R.id.privacyTextView);
        activateButton = (ButtonCustom) v.findViewById(R.id.activateButton);
        laterButton = (ButtonCustom) v.findViewById(R.id.laterButton);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        activateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        // Tablets place the two buttons side by side, phones stack them.
        if (isTablet) {
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            buttonsLayout.setOrientation(LinearLayout.VERTICAL);
        }

        if (type != -1) {
            setDetails(type);
        }

        return v;
    }

    /**
     * Type 3 hides the image and shows the terms and privacy rows and both buttons, filling their
     * texts from about item 3; every other value hides those rows and buttons and shows the image.
     * AppData.getAboutItems() must therefore hold at least four entries whenever type 3 is used.
     */
    private void setFields(int type) {
        if (type == 3) {
            imageView.setVisibility(View.GONE);
            termsContainer.setVisibility(View.VISIBLE);
            privacyContainer.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.VISIBLE);
            activateButton.setTText(AppData.getAboutItems().get(type).activate);
            laterButton.setVisibility(View.VISIBLE);
            laterButton.setTText(AppData.getAboutItems().get(type).later);
            // Html.fromHtml turns the terms markup into styled text so its links become spans the
            // movement method can handle.
            termsTextView.setTText(Html.fromHtml(AppData.getAboutItems().get(type).terms));
            // Each text gets its own movement method tagged with its content type and with this
            // fragment as listener, so link taps come back to onTermsClick or onPrivacyClick.
            LocalLinkMovementMethod termsMovementMethod = new LocalLinkMovementMethod();
            termsMovementMethod.setType(AppConstants.ContentType.WEBVIEW_TERMS);
            termsMovementMethod.setListener(this);
            termsTextView.setMovementMethod(termsMovementMethod);
            privacyTextView.setTText(Html.fromHtml(AppData.getAboutItems().get(type).privacy));
            LocalLinkMovementMethod privacyMovementMethod = new LocalLinkMovementMethod();
            privacyMovementMethod.setType(AppConstants.ContentType.WEBVIEW_PRIVACY);
            privacyMovementMethod.setListener(this);
            privacyTextView.setMovementMethod(privacyMovementMethod);
        } else {
            // Covers pages 0 to 2 and any unknown value, so those pages never show the checkboxes
            // or buttons.
            imageView.setVisibility(View.VISIBLE);
            termsContainer.setVisibility(View.GONE);
            privacyContainer.setVisibility(View.GONE);
            activateButton.setVisibility(View.GONE);
            laterButton.setVisibility(View.GONE);

        }
    }

    /*
       0 - slide 1;
       1 - slide 2;
       2 - slide 3;
       3 - TC;
   */
    private void setDetails(int type) {
        // Visibility is set first so that the content filled below lands in views already shown or
        // hidden. Each case reads the about item whose index equals the type, so the list needs at
        // least type + 1 entries; a value above 3 only gets the setFields layout with no text.
        setFields(type);
        switch (type) {
            case 0:
                titleTextView.setTText(AppData.getAboutItems().get(0).title);
                // The progress bar is shown before the load starts, and both callbacks hide it, so
                // it disappears whether the image arrives or fails.
                progressBar.setVisibility(View.VISIBLE);
                Picasso.with(AppManager.getContext())
                        .load(AppData.getAboutItems().get(0).imageUrl)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                descriptionTextView.setTText(AppData.getAboutItems().get(0).description);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                titleTextView.setTText(AppData.getAboutItems().get(1).title);
                Picasso.with(AppManager.getContext())
                        .load(AppData.getAboutItems().get(1).imageUrl)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                descriptionTextView.setTText(AppData.getAboutItems().get(1).description);
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                titleTextView.setTText(AppData.getAboutItems().get(2).title);
                Picasso.with(AppManager.getContext())
                        .load(AppData.getAboutItems().get(2).imageUrl)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                descriptionTextView.setTText(AppData.getAboutItems().get(2).description);
                break;
            case 3:
                titleTextView.setTText(AppData.getAboutItems().get(3).title);
                // Only page 3 tolerates a missing image: with a null or empty URL no load starts
                // and the progress bar is not shown.
                if (!TextUtils.isEmpty(AppData.getAboutItems().get(3).imageUrl)) {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(AppManager.getContext())
                            .load(AppData.getAboutItems().get(3).imageUrl)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                }
                descriptionTextView.setTText(AppData.getAboutItems().get(3).description);
                break;
            default:
        }
    }

    /**
     * Returns true only when both boxes are checked; otherwise it shows one toast naming what is
     * missing. For example, terms checked and privacy unchecked fails the first test, matches the
     * second and shows the privacy message, returning false.
     */
    private boolean checkBoxesChecked() {
        boolean flag = false;
        if (!privacyCheckBox.isChecked() && !termsCheckBox.isChecked()) {
            Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.about_terms_privacy_unchecked), Toast.LENGTH_SHORT).show();
        } else if (!privacyCheckBox.isChecked()) {
            Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.about_privacy_unchecked), Toast.LENGTH_SHORT).show();
        } else if (!termsCheckBox.isChecked()) {
            Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.about_terms_unchecked), Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Both buttons need the two boxes checked. Activate opens the authentication screen, and
        // later opens the main screen with openTutorial set to true. Each then finishes the host
        // activity so Back does not return here.
        switch (v.getId()) {
            case R.id.activateButton:
                if (checkBoxesChecked()) {
                    startActivity(new Intent(getActivity(), AuthenticationActivity.class));
                    getActivity().finish();
                }
                break;
            case R.id.laterButton:
                if (checkBoxesChecked()) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("openTutorial", true);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrivacyClick() {
        // getActivity() is null once the fragment is detached, so the privacy dialog opens only
        // while attached; the host must be a _BaseActivity for the cast to succeed.
        if ((_BaseActivity) getActivity() != null) {
            ((_BaseActivity) getActivity()).loadDialogFragment(AppConstants.ContentType.WEBVIEW_PRIVACY);
        }
    }

    @Override
    public void onTermsClick() {
        // Same attachment check as onPrivacyClick, opening the terms content instead.
        if ((_BaseActivity) getActivity() != null) {
            ((_BaseActivity) getActivity()).loadDialogFragment(AppConstants.ContentType.WEBVIEW_TERMS);
        }
    }
}
