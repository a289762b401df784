/*
 * Presents a feedback form in which the user picks a category and, for content feedback, can
 * narrow it to a show, season and episode before the filled Feedback is sent. onCreate takes the
 * Feedback and the feedbackType launch mode from the Intent. setupLayout then binds the views and
 * seeds each selector list with a placeholder at index 0, and setupInteractions wires the
 * listeners and picks the starting category. The pickers cascade: ShowsLoader fills the show list,
 * picking a show starts ShowDetailsLoader, whose callback fills the seasons, and picking a season
 * fills the episodes, with each pick writing into the shared feedback and clearing the levels
 * below it. Send validates the form and hands the Feedback to FeedbackLoader, whose outcome
 * arrives as Otto events that open the thanks screen or show an error toast.
 */
package nat.geo.play2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nat.geo.play2.event.EventFeedbackFailed;
import nat.geo.play2.event.EventFeedbackSuccess;
import nat.geo.play2.interfaces.ShowDetailsLoaderInterface;
import nat.geo.play2.interfaces.ShowsLoaderInterface;
import nat.geo.play2.loader.FeedbackLoader;
import nat.geo.play2.loader.ShowDetailsLoader;
import nat.geo.play2.loader.ShowsLoader;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.Feedback;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Provider;
import nat.geo.play2.model.Season;
import nat.geo.play2.model.Show;
import nat.geo.play2.model.ShowDetails;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.util.TypeFaceProvider;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.EditTextCustom;
import nat.geo.play2.widget.controls.TextViewCustom;

/*
*  This activity will display the Feedback form
* */
public class FeedbackActivity extends _SecondaryPlainActivity implements ShowsLoaderInterface, ShowDetailsLoaderInterface {
    /* Constants */
    private static final String TYPE_CONTENT = "content";
    /**
     * These keys, with TYPE_CONTENT above, are only passed to setupFeedbackTypeContainer, which
     * compares them case-insensitively; any key it does not match selects the other category.
     */
    private static final String TYPE_TECHNICAL_ISSUES = "technical";
    private static final String TYPE_LOGIN = "login";
    private static final String TYPE_OTHER = "other";
    /**
     * Codes for updatePlatformSelection; a value other than these two leaves both platform check
     * boxes as they are.
     */
    private static final int PLATFORM_WEB = 0;
    private static final int PLATFORM_ANDROID = 1;
    /**
     * Link targets compared case-insensitively with the URL of each link parsed from the
     * feedback_terms text; a matching link opens the matching web view dialog instead of following
     * the URL.
     */
    private static final String REF_TERMS = "/info/terms";
    private static final String REF_PRIVACY = "/info/privacy";
    /* Variables */
    private LinearLayout contentContainer;
    private LinearLayout technicalIssuesContainer;
    private LinearLayout loginContainer;
    private LinearLayout otherContainer;
    private CheckBox contentCheckBox;
    private CheckBox technicalIssuesCheckBox;
    private CheckBox loginCheckBox;
    private CheckBox otherCheckBox;
    private TextViewCustom contentInformationTextView;
    private LinearLayout yesContainer;
    private LinearLayout noContainer;
    private CheckBox yesCheckBox;
    private LinearLayout webContainer;
    private LinearLayout androidContainer;
    private CheckBox webCheckBox;
    private CheckBox androidCheckBox;
    private EditTextCustom commentsEditText;
    private CheckBox termsAndPrivacyCheckBox;
    private TextViewCustom termsAndPrivacyTextView;
    private ButtonCustom sendFeedbackButton;
    private ButtonCustom cancelButton;
    /**
     * Comes from the launching Intent or is created blank; the pickers write contentShow,
     * contentSeason and contentEpisode into it as the user chooses, and verifyFeedbackForm fills
     * in the remaining fields just before sending.
     */
    private Feedback feedback;
    /**
     * Launch mode read from the Intent and compared against AppConstants.FeedbackType values;
     * setupInteractions calls equalsIgnoreCase on it directly, so the launching Intent must supply
     * it. The No container later overwrites it with FROM_OTHER.
     */
    private String feedbackType;
    /**
     * Set by onShowsLoaded, also on the failure path, so the content and other containers only
     * request the show list while no load has finished yet.
     */
    private boolean showsLoaded = false;
    /**
     * While false, the next show pick keeps feedback.contentSeason instead of clearing it when it
     * picks the preselected show, so a preselected season survives. onShowsLoaded sets it false
     * for a FROM_SHOW match, and the first pick after that sets it back to true.
     */
    private boolean clearSeasonNeeded = true;
    /**
     * Each list keeps a placeholder label at index 0, so row n of a popup maps to item n - 1 of
     * the backing model list. The show, season and episode lists are cleared and refilled in
     * place, so adapters built from them later see the new contents.
     */
    private ArrayList<String> providersList;
    private ArrayList<String> showsList;
    private ArrayList<String> seasonList;
    private ArrayList<String> episodesList;
    private EditTextCustom emailEditText;
    /**
     * Category string set by setupFeedbackTypeContainer and copied into feedback.category when the
     * form is sent.
     */
    private String currentCategory;
    private RelativeLayout contentEpisodeContainer;
    private RelativeLayout contentSelectionContainer;
    private RelativeLayout providerContainer;
    /**
     * Zero-based index into showDetails.seasons of the picked season, or -1 after the season
     * placeholder row is chosen; popupEpisodes reads it to find the episode list.
     */
    private int currentSeasonSelected;
    private ButtonCustom providerButton;
    private ButtonCustom showButton;
    private ButtonCustom seasonButton;
    private ButtonCustom episodeButton;
    /**
     * Holds the most recently opened dropdown; each selector button's listener assigns it just
     * before showing the popup.
     */
    private PopupWindow popupWindow;
    /**
     * Guid of the picked episode, sent as feedback.contentReference; it is null until the first
     * show, season or episode pick and an empty string after any pick that clears the episode.
     */
    private String episodeGuid;
    /**
     * Name of the picked provider, or null when no provider is picked; verifyFeedbackForm copies
     * it only when it is non-empty.
     */
    private String currentProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideUserToolbarActions();
        super.setTitleForToolbar(TranslationManager.getTString(R.string.feedback_title));
        loadLayout(R.layout.activity_feedback);
        // A Feedback carried by the Intent can arrive with show, season and episode already set,
        // which setupInteractions and onShowsLoaded use; without one, a blank instance still gives
        // the pickers an object to write into.
        if (getIntent().getParcelableExtra("feedback") != null)
            feedback = getIntent().getParcelableExtra("feedback");
        else feedback = new Feedback();
        feedbackType = getIntent().getStringExtra("feedbackType");
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Must run after feedback and feedbackType are assigned, because setupInteractions reads
        // both.
        setupLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen view each time the activity returns to the foreground, not only on
        // creation.
        GoogleTracker.trackScreens(GoogleTracker.ScreenNames.FEEDBACK.getName(), GoogleCustomDimen.buildCustomDimensions());
    }

    /* This method will setup the layout appearance and default functionality */
    public void setupLayout() {
        // get views
        emailEditText = (EditTextCustom) findViewById(R.id.emailEditText);
        // The email is prefilled only when a current profile exists and holds a non-empty email;
        // otherwise the field keeps its layout content.
        if (AppManager.getCurrentProfile() != null && !TextUtils.isEmpty(AppManager.getCurrentProfile().email))
            emailEditText.setText(AppManager.getCurrentProfile().email);
        contentContainer = (LinearLayout) findViewById(R.id.contentContainer);
        technicalIssuesContainer = (LinearLayout) findViewById(R.id.technicalIssuesContainer);
        loginContainer = (LinearLayout) findViewById(R.id.loginContainer);
        otherContainer = (LinearLayout) findViewById(R.id.otherContainer);
        contentCheckBox = (CheckBox) findViewById(R.id.contentCheckBox);
        loginCheckBox = (CheckBox) findViewById(R.id.loginCheckBox);
        technicalIssuesCheckBox = (CheckBox) findViewById(R.id.technicalIssuesCheckBox);
        otherCheckBox = (CheckBox) findViewById(R.id.otherCheckBox);
        contentInformationTextView = (TextViewCustom) findViewById(R.id.contentInformationTextView);
        yesContainer = (LinearLayout) findViewById(R.id.yesContainer);
        noContainer = (LinearLayout) findViewById(R.id.noContainer);
        yesCheckBox = (CheckBox) findViewById(R.id.yesCheckBox);
        webContainer = (LinearLayout) findViewById(R.id.webContainer);
        androidContainer = (LinearLayout) findViewById(R.id.androidContainer);
        webCheckBox = (CheckBox) findViewById(R.id.webCheckBox);
        androidCheckBox = (CheckBox) findViewById(R.id.androidCheckBox);
        commentsEditText = (EditTextCustom) findViewById(R.id.commentsEditText);
        termsAndPrivacyCheckBox = (CheckBox) findViewById(R.id.termsAndPrivacyCheckBox);
        termsAndPrivacyTextView = (TextViewCustom) findViewById(R.id.termsAndPrivacyTextView);
        sendFeedbackButton = (ButtonCustom) findViewById(R.id.sendFeedbackButton);
        cancelButton = (ButtonCustom) findViewById(R.id.cancelButton);
        contentEpisodeContainer = (RelativeLayout) findViewById(R.id.contentEpisodeOptionContainer);
        contentSelectionContainer = (RelativeLayout) findViewById(R.id.contentOptionContainer);
        providerContainer = (RelativeLayout) findViewById(R.id.providerOptionContainer);
        showButton = (ButtonCustom) findViewById(R.id.showSpinner);
        seasonButton = (ButtonCustom) findViewById(R.id.seasonSpinner);
        episodeButton = (ButtonCustom) findViewById(R.id.episodeSpinner);
        providerButton = (ButtonCustom) findViewById(R.id.providerSpiner);

         /* -----------  NORMAL SPINNERS ------------- */
        //populate providers spinner
        providersList = new ArrayList<>();
        // Index 0 of every list is the placeholder label, and each button starts out showing it.
        providersList.add(TranslationManager.getTString(R.string.feedback_provider));
        providerButton.setTText(providersList.get(0));
        //populate showSelection spinner
        showsList = new ArrayList<>();
        // The show placeholder is padded with trailing spaces; onShowsLoaded rebuilds the same
        // padded label when it refills the list, so the two must stay in step.
        showsList.add(TranslationManager.getTString(R.string.feedback_show) + "                                                    ");
        showButton.setTText(showsList.get(0));
        //populate seasonSelection spinner
        seasonList = new ArrayList<>();
        seasonList.add(TranslationManager.getTString(R.string.feedback_season));
        seasonButton.setTText(seasonList.get(0));
        //populate episodeSelection spinner
        episodesList = new ArrayList<>();
        episodesList.add(TranslationManager.getTString(R.string.feedback_episode));
        episodeButton.setTText(episodesList.get(0));

        // When AppData returns null, the provider dropdown offers only the placeholder.
        if (AppData.getProviders() != null)
            for (Provider p : AppData.getProviders())
                providersList.add(p.name);

        // Each click builds a fresh popup from the current list and drops it 10 pixels higher than
        // the button's bottom edge.
        providerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow = popupProviders(providersList, providerButton);
                popupWindow.showAsDropDown(v, 0, -10);
            }
        });

        // Needs every view found above, since it attaches listeners to them and sets the starting
        // category.
        setupInteractions();
    }

    /**
     * Builds, but does not show, a dropdown listing contentList; picking a row writes its label
     * onto the button and records the provider, and the popup's own list click dismisses it.
     */
    public PopupWindow popupProviders(final ArrayList<String> contentList, final ButtonCustom button) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.feedback_spinner_dropdownitem, contentList);
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewProfiles = new ListView(this);

        listViewProfiles.setAdapter(adapter);

        // set the item click listener
        listViewProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                button.setTText(adapter.getItem(position));
                // Row 0 is the placeholder and stores no provider. verifyFeedbackForm copies the
                // provider into the feedback only when it is non-empty.
                currentProvider = position != 0 ? contentList.get(position) : null;
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // some other visual settings for popup window
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_drawable_row_light_side_and_bottom_strokes));
        // The width is read from the button when the popup is built, so the list lines up with the
        // button it drops from.
        popupWindow.setWidth(button.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.anim.slide_down);
        popupWindow.setContentView(listViewProfiles);

        return popupWindow;
    }

    /**
     * A show pick resets the season button and the episode list to their placeholders and empties
     * the episode fields. It then either loads the details for the picked show or, for the
     * placeholder row or a missing show list, empties the seasons through
     * onShowDetailsLoaded(null). Example: picking row 3 stores shows.get(2).title and starts
     * loading that show's details.
     */
    public PopupWindow popupShows(final ArrayList<String> contentList, final ButtonCustom button, final ArrayList<Show> shows) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.feedback_spinner_dropdownitem, contentList);
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewProfiles = new ListView(this);

        listViewProfiles.setAdapter(adapter);

        // set the item click listener
        listViewProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                button.setTText(adapter.getItem(position));
                seasonButton.setTText(seasonList.get(0));
                // Rebinding the episode button with null details leaves only the placeholder to
                // pick, so episodes of the previous season cannot be chosen while the new details
                // load.
                setupEpisodeSpinner(null, 0);
                episodeButton.setTText(episodesList.get(0));
                feedback.contentEpisode = "";
                episodeGuid = "";
                if (position != 0 && shows != null) {
                    // Row 0 is the placeholder, so row n maps to shows[n - 1]. This holds because
                    // showsList is built from the same shows list in the same order.
                    // The first pick after a FROM_SHOW preselection keeps the incoming season if
                    // it is the preselected show. Every other pick clears the season, because it
                    // belonged to another show.
                    if (clearSeasonNeeded || !shows.get(position - 1).title.equalsIgnoreCase(feedback.contentShow))
                        feedback.contentSeason = "";
                    clearSeasonNeeded = true;
                    // Stored before the details arrive, so onShowDetailsLoaded can match a kept
                    // contentSeason against the new show's seasons.
                    feedback.contentShow = shows.get(position - 1).title;
                    // Runs asynchronously; the result comes back to onShowDetailsLoaded or
                    // onShowDetailsFailed on this activity.
                    ShowDetailsLoader.start(shows.get(position - 1).id, FeedbackActivity.this);
                } else {
                    onShowDetailsLoaded(null);
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // some other visual settings for popup window
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_drawable_row_light_side_and_bottom_strokes));
        popupWindow.setWidth(button.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.anim.slide_down);
        popupWindow.setContentView(listViewProfiles);

        return popupWindow;
    }

    /**
     * Row n maps to showDetails.seasons.get(n - 1). Example: picking row 2 stores
     * seasons.get(1).number in contentSeason, sets currentSeasonSelected to 1 and fills the
     * episode list from that season; the placeholder row clears the season and leaves only the
     * episode placeholder.
     */
    public PopupWindow popupSeasons(final ArrayList<String> contentList, final ButtonCustom button, final ShowDetails showDetails) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.feedback_spinner_dropdownitem, contentList);
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewProfiles = new ListView(this);

        listViewProfiles.setAdapter(adapter);

        // set the item click listener
        listViewProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                button.setTText(adapter.getItem(position));
                // Set before the branch so popupEpisodes reads the index of this pick. With the
                // placeholder row the episode list holds only its own placeholder, so the -1 is
                // never used as an index.
                currentSeasonSelected = position - 1;
                if (position != 0 && showDetails != null) {
                    feedback.contentSeason = showDetails.seasons.get(position - 1).number;
                } else {
                    feedback.contentSeason = "";
                }
                if (position != 0)
                    setupEpisodeSpinner(showDetails, position - 1);
                else
                    setupEpisodeSpinner(null, 0);
                // Any season change invalidates the episode choice, so its label and both episode
                // fields are reset.
                episodeButton.setTText(episodesList.get(0));
                feedback.contentEpisode = "";
                episodeGuid = "";

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // some other visual settings for popup window
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_drawable_row_light_side_and_bottom_strokes));
        popupWindow.setWidth(button.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.anim.slide_down);
        popupWindow.setContentView(listViewProfiles);

        return popupWindow;
    }

    /**
     * Row n maps to episode n - 1 of season currentSeasonSelected; the episode number goes into
     * contentEpisode as a string and its guid into episodeGuid, which verifyFeedbackForm sends as
     * contentReference.
     */
    public PopupWindow popupEpisodes(final ArrayList<String> contentList, final ButtonCustom button, final ShowDetails showDetails) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.feedback_spinner_dropdownitem, contentList);
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewProfiles = new ListView(this);

        listViewProfiles.setAdapter(adapter);

        // set the item click listener
        listViewProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                button.setTText(adapter.getItem(position));
                if (position != 0 && showDetails != null) {
                    // Appending an empty string turns the episode number into its text form.
                    feedback.contentEpisode = showDetails.seasons.get(currentSeasonSelected).episodes.get(position - 1).number + "";
                    episodeGuid = showDetails.seasons.get(currentSeasonSelected).episodes.get(position - 1).guid;
                } else {
                    feedback.contentEpisode = "";
                    episodeGuid = "";
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // some other visual settings for popup window
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_drawable_row_light_side_and_bottom_strokes));
        popupWindow.setWidth(button.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.anim.slide_down);
        popupWindow.setContentView(listViewProfiles);

        return popupWindow;
    }
    /* When user clicks on different interactable features */

    private void setupInteractions() {
        // Requests the show list only if no load has finished yet, then switches to the content
        // category.
        contentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showsLoaded)
                    loadShows();
                setupFeedbackTypeContainer(TYPE_CONTENT);
            }
        });
        // The technical and login categories show the provider picker, so entering either first
        // drops any earlier provider pick.
        technicalIssuesContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetProviderSpinner();
                setupFeedbackTypeContainer(TYPE_TECHNICAL_ISSUES);
            }
        });
        // On each edit this restores the gray border that replaces the red validation border, and
        // switches typeface and color between the look for filled text (font value 1) and the look
        // for an empty field (value 2).
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (emailEditText.getBackground() != getResources().getDrawable(R.drawable.d_gray_rectangle_border)) {
                    emailEditText.setBackground(getResources().getDrawable(R.drawable.d_gray_rectangle_border));
                    if (emailEditText.getText().length() != 0) {
                        emailEditText.setTypeface(TypeFaceProvider.getTypeFace(FeedbackActivity.this, TypeFaceProvider.getFontNameForValue(FeedbackActivity.this, 1)));
                        emailEditText.setTextColor(getResources().getColor(R.color.ngp_light_gray));
                    } else {
                        emailEditText.setTypeface(TypeFaceProvider.getTypeFace(FeedbackActivity.this, TypeFaceProvider.getFontNameForValue(FeedbackActivity.this, 2)));
                        emailEditText.setTextColor(getResources().getColor(R.color.ngp_feedback_light_gray));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same as the technical container: clear the provider, then show the provider picker.
        loginContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetProviderSpinner();
                setupFeedbackTypeContainer(TYPE_LOGIN);
            }
        });
        // The other category shows the show picker, so like content it needs the show list.
        otherContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showsLoaded)
                    loadShows();
                setupFeedbackTypeContainer(TYPE_OTHER);
            }
        });

        // Builds a label of the form show - season N - episode M from the incoming feedback,
        // adding each part only when it is non-empty. Example: contentShow "Oceans", contentSeason
        // "2" and an empty episode give "Oceans - " plus the season label and " 2".
        if (feedback != null) {
            String contentInformation = (TextUtils.isEmpty(feedback.contentShow) ? "" : feedback.contentShow) +
                    (TextUtils.isEmpty(feedback.contentSeason) ? "" : " - " + TranslationManager.getTString(R.string.feedback_season) + " " + feedback.contentSeason) +
                    (TextUtils.isEmpty(feedback.contentEpisode) ? "" : " - " + TranslationManager.getTString(R.string.feedback_episode) + " " + feedback.contentEpisode);
            // Without a show the whole summary is dropped, even when a season or episode is set.
            if (TextUtils.isEmpty(feedback.contentShow)) contentInformation = "";
            if (!TextUtils.isEmpty(contentInformation)) {
                contentInformationTextView.setTText(contentInformation);
            }
        }
        // Only ticks the box; unlike the No container it leaves the category and feedbackType
        // unchanged.
        yesContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) findViewById(R.id.yesCheckBox);
                cb.setChecked(true);
            }
        });
        // feedbackType must become FROM_OTHER before the call below, so that
        // setupFeedbackTypeContainer hides the fixed episode summary and shows the show and season
        // pickers instead.
        noContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackType = AppConstants.FeedbackType.FROM_OTHER.getValue();
                setupFeedbackTypeContainer(TYPE_CONTENT);
                yesCheckBox.setChecked(false);
            }
        });
        // The two platform rows act as a pair: tapping either checks its box and unchecks the
        // other.
        webContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlatformSelection(PLATFORM_WEB);
            }
        });
        androidContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlatformSelection(PLATFORM_ANDROID);
            }
        });

        // Like the email watcher, but the typeface and color are updated on every edit, not only
        // when the border is replaced.
        commentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (commentsEditText.getBackground() != getResources().getDrawable(R.drawable.d_gray_rectangle_border))
                    commentsEditText.setBackground(getResources().getDrawable(R.drawable.d_gray_rectangle_border));
                if (commentsEditText.getText().length() != 0) {
                    commentsEditText.setTypeface(TypeFaceProvider.getTypeFace(FeedbackActivity.this, TypeFaceProvider.getFontNameForValue(FeedbackActivity.this, 1)));
                    commentsEditText.setTextColor(getResources().getColor(R.color.ngp_light_gray));
                } else {
                    commentsEditText.setTypeface(TypeFaceProvider.getTypeFace(FeedbackActivity.this, TypeFaceProvider.getFontNameForValue(FeedbackActivity.this, 2)));
                    commentsEditText.setTextColor(getResources().getColor(R.color.ngp_feedback_light_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The terms text is HTML from the translations; each URLSpan in it is replaced by a
        // ClickableSpan that opens an in-app dialog.
        Spanned sequence = Html.fromHtml(TranslationManager.getTString(R.string.feedback_terms));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        termsAndPrivacyTextView.setTText(strBuilder);
        // Without LinkMovementMethod the text view would not pass taps to the clickable spans.
        termsAndPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The feedback is sent only if validation passes; otherwise the failing controls are
        // marked.
        sendFeedbackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyFeedbackForm();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the form the same way the Back button does.
                onBackPressed();
            }
        });

        // Chooses the starting category from the launch mode: FROM_LOGIN opens login without
        // loading shows, FROM_SHOW and FROM_EPISODE open content, and any other value opens other.
        // Both non-login branches start the show load at once.
        if (feedbackType.equalsIgnoreCase(AppConstants.FeedbackType.FROM_LOGIN.getValue()))
            setupFeedbackTypeContainer(TYPE_LOGIN);
        else if (feedbackType.equalsIgnoreCase(AppConstants.FeedbackType.FROM_SHOW.getValue()) || feedbackType.equalsIgnoreCase(AppConstants.FeedbackType.FROM_EPISODE.getValue())) {
            setupFeedbackTypeContainer(TYPE_CONTENT);
            loadShows();
        } else {
            setupFeedbackTypeContainer(TYPE_OTHER);
            loadShows();
        }
        // Android is preselected as the platform.
        updatePlatformSelection(PLATFORM_ANDROID);
    }

    /**
     * The button shows the placeholder again, and the last pick is dropped with it.
     */
    private void resetProviderSpinner() {
        // The button shows the placeholder again, and the last pick is dropped with it.
        if (providerButton != null) providerButton.setTText(providersList.get(0));
        currentProvider = null;
    }

    /**
     * Checks three rules in turn: a non-blank comment, a non-blank email and the accepted terms.
     * Each failing control is marked red and takes focus, so when several fail the last one
     * checked keeps focus. The email's format is not checked. Only when all pass are the fields
     * copied into feedback and sent.
     */
    private void verifyFeedbackForm() {
        boolean isValid = true;
        String comment = commentsEditText.getText().toString();
        String email = emailEditText.getText().toString();
        // Whitespace-only text counts as empty: "   " trims to "" and fails, although a passing
        // message is sent untrimmed.
        if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.trim())) {
            isValid = false;
            commentsEditText.requestFocus();
            commentsEditText.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
            isValid = false;
            emailEditText.requestFocus();
            emailEditText.setBackground(getResources().getDrawable(R.drawable.d_red_input));
        }

        if (!termsAndPrivacyCheckBox.isChecked()) {
            isValid = false;
            termsAndPrivacyCheckBox.requestFocus();
            // The unchecked box is marked by swapping in a red check drawable.
            termsAndPrivacyCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.d_red_checkrectangle));
        }
        // Any exception thrown while showing the error toast is ignored, leaving the red markers
        // as the only sign of failure.
        if (!isValid)
            try{
                showToastError(TranslationManager.getTString(R.string.create_profile_invalid));
            }catch(Exception E){}
        else {
            feedback.email = emailEditText.getText().toString();
            feedback.category = currentCategory;
            feedback.message = commentsEditText.getText().toString();
            // Carries the guid of the episode picked on this screen; it is null or empty when no
            // episode was picked.
            feedback.contentReference = episodeGuid;
            // A provider already present in the incoming Feedback is kept unless one was picked
            // here.
            if (!TextUtils.isEmpty(currentProvider))
                feedback.provider = currentProvider;
            // The outcome arrives later through the events handled at the end of the class, not as
            // a return value.
            FeedbackLoader.sendFeedback(feedback);
        }
    }

    /**
     * Puts a ClickableSpan over the same range and with the same flags as the URLSpan, then
     * removes the URLSpan, so a tap opens the terms or privacy dialog instead of the URL; a URL
     * matching neither target does nothing when tapped.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (span.getURL().equalsIgnoreCase(REF_TERMS))
                    loadDialogFragment(AppConstants.ContentType.WEBVIEW_TERMS);
                else if (span.getURL().equalsIgnoreCase(REF_PRIVACY))
                    loadDialogFragment(AppConstants.ContentType.WEBVIEW_PRIVACY);
            }
        };
        // start, end and flags were read before the old span is removed, so the new span covers
        // exactly the old link text.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /* Types of feedback */
    private void setupFeedbackTypeContainer(String type) {
        // Each category switch puts the show placeholder back on the button; the fields stored in
        // feedback are not touched here.
        showButton.setTText(showsList.get(0));
        if (type.equalsIgnoreCase(TYPE_CONTENT)) {
            // The category strings sent match the values of the TYPE_* constants.
            currentCategory = "content";
            contentCheckBox.setChecked(true);
            technicalIssuesCheckBox.setChecked(false);
            loginCheckBox.setChecked(false);
            otherCheckBox.setChecked(false);
            // Content feedback opened from an episode shows the fixed episode summary and ticks
            // Yes instead of offering the pickers.
            if (feedbackType.equalsIgnoreCase(AppConstants.FeedbackType.FROM_EPISODE.getValue())) {
                contentEpisodeContainer.setVisibility(View.VISIBLE);
                contentSelectionContainer.setVisibility(View.GONE);
                providerContainer.setVisibility(View.GONE);
                yesCheckBox.setChecked(true);
            } else {
                contentEpisodeContainer.setVisibility(View.GONE);
                contentSelectionContainer.setVisibility(View.VISIBLE);
                providerContainer.setVisibility(View.GONE);
            }
        } else if (type.equalsIgnoreCase(TYPE_LOGIN)) {
            // Login and technical use the same layout: only the provider picker is visible.
            currentCategory = "login";
            contentCheckBox.setChecked(false);
            technicalIssuesCheckBox.setChecked(false);
            loginCheckBox.setChecked(true);
            otherCheckBox.setChecked(false);
            contentEpisodeContainer.setVisibility(View.GONE);
            contentSelectionContainer.setVisibility(View.GONE);
            providerContainer.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase(TYPE_TECHNICAL_ISSUES)) {
            currentCategory = "technical";
            contentCheckBox.setChecked(false);
            technicalIssuesCheckBox.setChecked(true);
            loginCheckBox.setChecked(false);
            otherCheckBox.setChecked(false);
            contentEpisodeContainer.setVisibility(View.GONE);
            contentSelectionContainer.setVisibility(View.GONE);
            providerContainer.setVisibility(View.VISIBLE);
        } else {
            // Fallback for any other key, including TYPE_OTHER.
            currentCategory = "other";
            contentCheckBox.setChecked(false);
            technicalIssuesCheckBox.setChecked(false);
            loginCheckBox.setChecked(false);
            otherCheckBox.setChecked(true);
            contentEpisodeContainer.setVisibility(View.GONE);
            contentSelectionContainer.setVisibility(View.VISIBLE);
            providerContainer.setVisibility(View.GONE);
        }
    }

    /* Platforms */
    private void updatePlatformSelection(int platform) {
        // Exactly one platform box ends up checked for the two known codes.
        if (platform == PLATFORM_WEB) {
            webCheckBox.setChecked(true);
            androidCheckBox.setChecked(false);
        } else if (platform == PLATFORM_ANDROID) {
            webCheckBox.setChecked(false);
            androidCheckBox.setChecked(true);
        }
    }

    /* Shows */
    private void loadShows() {
        // The progress bar shown here is hidden by onShowsLoaded or onShowsFailed.
        ShowsLoader.start(null, this, true);
        showProgressBar();
    }

    @Override
    public void onShowsLoaded(final ArrayList<Show> shows) {
        // Set even when shows is null on the failure path, so the containers stop re-requesting
        // the list.
        showsLoaded = true;
        showsList.clear();
        showsList.add(TranslationManager.getTString(R.string.feedback_show) + "                                                    ");
        hideProgressBar();
        if (shows != null)
            for (Show s : shows) {
                showsList.add(s.title);
            }
        // Rebinds the button so its popup maps rows to this shows list; a later load replaces this
        // binding.
        showButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow = popupShows(showsList, showButton, shows);
                popupWindow.showAsDropDown(v, 0, -10);
            }
        });
        // With FROM_SHOW, a title matching the incoming contentShow only relabels the button; no
        // details load until the user picks that show, and the season is then kept. If several
        // titles match, the last one labels the button.
        if (shows != null && feedbackType.equalsIgnoreCase(AppConstants.FeedbackType.FROM_SHOW.getValue()))
            for (int i = 0; i < shows.size(); i++) {
                if (shows.get(i).title.equalsIgnoreCase(feedback.contentShow)) {
                    showButton.setTText(shows.get(i).title);
                    clearSeasonNeeded = false;
                }
            }
    }

    @Override
    public void onShowsFailed(String errorMessage) {
         // A failure is treated as an empty list: only the placeholder remains and showsLoaded
         // becomes true.
         hideProgressBar();
        onShowsLoaded(null);
        showToastError(TranslationManager.getTString(R.string.connection_error));
    }

    /* Show Details */
    @Override
    public void onShowDetailsLoaded(final ShowDetails showDetails) {
        // Rebuilds the season list from the details. Example: contentSeason "2" with seasons "1",
        // "2", "3" gives a list of placeholder, "1", "2", "3", the match is found at i = 2, and
        // the button shows "2".
        hideProgressBar();
        seasonList.clear();
        seasonList.add(TranslationManager.getTString(R.string.feedback_season));
        if (showDetails != null)
            for (Season s : showDetails.seasons) {
                seasonList.add(s.number);
            }
        ArrayAdapter<String> seasonsAdapter = new ArrayAdapter<>(this, R.layout.feedback_spinner_item, seasonList);
        int currentSeason = 0;
        for (int i = 1; i < seasonList.size(); i++) {
            // Season numbers and a non-empty contentSeason must be integer strings, since each is
            // parsed with Integer.valueOf, which throws NumberFormatException on other text.
            if (!TextUtils.isEmpty(feedback.contentSeason) && Integer.valueOf(seasonList.get(i)) == Integer.valueOf(feedback.contentSeason))
                currentSeason = i;
        }
        // Only relabels the button; currentSeasonSelected and the episode list stay unchanged
        // until the user picks a season.
        if (showDetails != null && !TextUtils.isEmpty(feedback.contentSeason) && currentSeason > 0) {
            seasonButton.setTText(feedback.contentSeason);
        }

        // Rebinds the season button to these details; with null details any pick clears the
        // season.
        seasonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow = popupSeasons(seasonList, seasonButton, showDetails);
                popupWindow.showAsDropDown(v, 0, -10);
            }
        });
    }

    @Override
    public void onShowDetailsFailed(String errorMessage) {
        // A failed load is treated as a show without seasons.
        showToastError(TranslationManager.getTString(R.string.connection_error));
        onShowDetailsLoaded(null);
    }

    /* Episodes */
    private void setupEpisodeSpinner(final ShowDetails showDetails, int position) {
        // Refills the shared episodesList in place and rebinds the episode button to the given
        // details; with null details only the placeholder remains.
        episodesList.clear();
        episodesList.add(TranslationManager.getTString(R.string.feedback_episode));
        if (showDetails != null) {
            // position is already the zero-based season index
            for (Episode e : showDetails.seasons.get(position).episodes)
                episodesList.add(e.number + "");
        }
        episodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow = popupEpisodes(episodesList, episodeButton, showDetails);
                popupWindow.showAsDropDown(v, 0, -10);
            }
        });
    }

    /* EVENTS */
    @Subscribe
    public void onFeedbackSuccessEvent(EventFeedbackSuccess event) {
        // Success opens the thanks screen and finishes this activity, so Back does not return to
        // the sent form.
        Intent i = new Intent(this, FeedbackThanksActivity.class);
        startActivity(i);
        finish();
    }

    @Subscribe
    public void onFeedbackFailedEvent(EventFeedbackFailed event) {
        // Shows the loader's error text; the form stays filled so the user can send again.
        showToastError(event.error);
    }
}
