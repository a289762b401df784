/*
 * Drives the user area of the drawer in one of three states, read from AppManager at construction.
 * With no account it shows a login button. If the account cannot select a profile, it shows a
 * complete-profile button and settings. Otherwise it shows the current profile's name with a
 * collapsible list of profiles. Drawer closing and the create-profile dialog go through the
 * UserMenuSectionInterface listener, while profile switching and creation are posted on the shared
 * bus. Bus subscribers here store a loaded profile activity and restart MainActivity so the drawer
 * is rebuilt.
 */
package nat.geo.play2.widget.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import nat.geo.play2.AuthenticationActivity;
import nat.geo.play2.MainActivity;
import nat.geo.play2.R;
import nat.geo.play2.UserProfileActivity;
import nat.geo.play2.adapters.user.ProfileMenuListAdapter;
import nat.geo.play2.event.Dialogs.EventCreateProfileDialogLoad;
import nat.geo.play2.event.FICUser.EventLoadProfileActivityFailed;
import nat.geo.play2.event.FICUser.EventLoadProfileActivitySuccess;
import nat.geo.play2.event.FICUser.EventProfileChanged;
import nat.geo.play2.interfaces.UserMenuSectionInterface;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.TextViewCustom;

public class MenuSection extends RelativeLayout {
    private UserMenuSectionInterface listener;
    private boolean isTablet;

    private ImageView providerLogo;
    private ButtonCustom loginTxt;
    private ButtonCustom completeProfileTxt;
    private TextViewCustom profileNameTxt;
    private ImageView expandButton;
    private ImageView settingsButton;

    private LinearLayout profileListHolder;
    private ProfileMenuListAdapter adapter;
    private ListView profileList;
    private RelativeLayout rowActions;

    private ButtonCustom createNewButton;

    public MenuSection(Context context, UserMenuSectionInterface listener) {
        this(context, listener, null);
    }

    public MenuSection(Context context, UserMenuSectionInterface listener, AttributeSet attrs) {
        super(context, attrs);

        this.listener = listener;

        setupSection(context);
    }

    /**
     * Every optional part is hidden first, and only the pieces of the matching state are shown. An
     * account that can select profiles but has no current profile matches no branch and keeps
     * everything hidden.
     */
    private void setupSection(Context context) {
        isTablet = getResources().getBoolean(R.bool.isTablet);

        View section = LayoutInflater.from(context).inflate(R.layout.widget_user_menu_section, this);

        providerLogo = (ImageView) section.findViewById(R.id.providerLogo);
        loginTxt = (ButtonCustom) section.findViewById(R.id.loginTxt);
        completeProfileTxt = (ButtonCustom) section.findViewById(R.id.completeProfileTxt);
        profileNameTxt = (TextViewCustom) section.findViewById(R.id.profileNameTxt);
        expandButton = (ImageView) section.findViewById(R.id.expandButton);
        settingsButton = (ImageView) section.findViewById(R.id.settingsButton);
        providerLogo = (ImageView) section.findViewById(R.id.providerLogo);

        createNewButton = (ButtonCustom) section.findViewById(R.id.createNewButton);


        profileList = (ListView) section.findViewById(R.id.profileList);
        profileListHolder = (LinearLayout) section.findViewById(R.id.profileListHolder);
        rowActions = (RelativeLayout) section.findViewById(R.id.rowActions);

        // hidden by default
        providerLogo.setVisibility(View.GONE);
        loginTxt.setVisibility(View.GONE);
        completeProfileTxt.setVisibility(View.GONE);
        profileNameTxt.setVisibility(View.GONE);
        expandButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        profileListHolder.setVisibility(View.GONE);
        // Clearing the row listener means tapping the row does nothing unless the profile state
        // sets it below.
        rowActions.setOnClickListener(null);

        if (AppManager.getCurrentAccount() == null) {
            loginTxt.setVisibility(View.VISIBLE);

            loginTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppManager.getContext(), AuthenticationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppManager.getContext().startActivity(intent);

                    listener.closeDrawers();
                }
            });
        } else if (AppManager.getCurrentAccount() != null && !AppManager.getCurrentAccount().canSelectProfile()) {
            if (!isTablet) {
                providerLogo.setVisibility(View.VISIBLE);
            }

            completeProfileTxt.setVisibility(View.VISIBLE);

            completeProfileTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawers are closed before the listener is asked to show the
                    // create-profile dialog.
                    listener.closeDrawers();
                    listener.loadCreateProfileDialog();
                }
            });

            settingsButton.setVisibility(View.VISIBLE);
        } else if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null) {
            profileNameTxt.setTText(AppManager.getCurrentProfile().name);
            profileNameTxt.setVisibility(View.VISIBLE);

            settingsButton.setVisibility(View.VISIBLE);

            if (!isTablet) {
                providerLogo.setVisibility(View.VISIBLE);
            }

            setupProfileList();

            // This allows at most five profiles: with four the create button shows, and with five
            // it is hidden.
            if (adapter.getCount() < 5) {
                createNewButton.setVisibility(VISIBLE);
                createNewButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusProvider.getInstance().post(new EventCreateProfileDialogLoad());
                    }
                });
            } else {
                createNewButton.setVisibility(GONE);
            }

            profileListHolder.setVisibility(View.VISIBLE);

            expandButton.setVisibility(View.VISIBLE);
            rowActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleProfileList();
                }
            });
        }

        // Only the two account states show settings, so the listener is attached only for them.
        if (settingsButton.getVisibility() == View.VISIBLE) {
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppManager.getContext(), UserProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppManager.getContext().startActivity(intent);

                    listener.closeDrawers();
                }
            });
        }

        // Visibility is checked first, so the account is dereferenced only when the logo was
        // shown. That happens only with an account on phones.
        if (providerLogo.getVisibility() == View.VISIBLE && !isTablet && !TextUtils.isEmpty(AppManager.getCurrentAccount().getProviderLogo())) {
            Picasso.with(getContext()).load(AppManager.getCurrentAccount().getProviderLogo()).fit().centerInside().into(providerLogo);
        }
    }

    /**
     * Fills the list from a fresh adapter and checks every row whose name matches the current
     * profile name, ignoring case. A tap posts EventProfileChanged. The list height is fixed to
     * the total of its rows, so the holder, not the list, controls how much is visible. This needs
     * a current profile, which only the third state guarantees.
     */
    private void setupProfileList() {
        this.adapter = new ProfileMenuListAdapter(AppManager.getContext());
        this.profileList.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).name.equalsIgnoreCase(AppManager.getCurrentProfile().name)) {
                profileList.setItemChecked(i, true);
            }
        }

        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.e("_DEBUG", "Profile Changed selected");
                BusProvider.getInstance().post(new EventProfileChanged(adapter.getItem(position)));
                // setSelection scrolls the list to the tapped row.
                profileList.setSelection(position);
            }
        });

        int listMaxHeight = getListViewHeight();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) profileList.getLayoutParams();
        params.height = listMaxHeight;

        profileList.setLayoutParams(params);
    }

    /**
     * Measures row 0 with unspecified width and height (0 as both MeasureSpecs) and multiplies by
     * the count, assuming every row is equally tall: 3 rows of 48px give 144px.
     */
    public int getListViewHeight() {
        int numberOfItems = adapter.getCount();

        View item = adapter.getView(0, null, profileList);
        item.measure(0, 0);
        int totalItemsHeight = item.getMeasuredHeight() * numberOfItems;

        return totalItemsHeight;
    }

    /**
     * The target height is the list, plus the create button with its top margin, plus the holder's
     * bottom padding. The holder expands whenever its measured height differs from that target, so
     * a collapsed holder at 0 expands and a fully open one collapses.
     */
    private void toggleProfileList() {
        int listViewHeight = getListViewHeight();
        int createNewHeight = createNewButton.getHeight() + ((LinearLayout.LayoutParams) createNewButton.getLayoutParams()).topMargin;
        final int maxHeight = listViewHeight + createNewHeight + profileListHolder.getPaddingBottom();
        final boolean expanding = profileListHolder.getMeasuredHeight() != maxHeight;

        this.expandButton.setSelected(expanding);
        // The yellow arrow marks the expanded state and the white arrow the collapsed one.
        this.expandButton.setImageResource(expanding ? R.drawable.ic_arrow_bottom_yellow_60 : R.drawable.ic_arrow_bottom_white_60);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the holder height to a fraction of the target. With maxHeight
                // 300 and time 0.25, expanding gives 75 and collapsing gives 225, ending at 300 or
                // 0.
                profileListHolder.getLayoutParams().height = expanding ? (int) (maxHeight * interpolatedTime) : maxHeight - (int) (maxHeight * interpolatedTime);
                profileListHolder.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that the animation resizes the view.
                return true;
            }
        };

        // 1dp/ms
        int duration = (int) (maxHeight / profileListHolder.getContext().getResources().getDisplayMetrics().density);

        animation.setDuration(duration);

        profileListHolder.startAnimation(animation);
    }

    /**
     * Restarts MainActivity with CLEAR_TOP and the "drawerUserSectionRefresh" extra set to the
     * string "true".
     */
    private void redirectToMain() {
        Intent intent = new Intent(AppManager.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("drawerUserSectionRefresh", "true");
        AppManager.getContext().startActivity(intent);
    }

    @Subscribe
    public void onProfileActivityLoaded(EventLoadProfileActivitySuccess event) {
        try {
            // Any exception here, including one from a missing current profile, is swallowed so
            // the redirect below still happens.
            AppManager.getCurrentProfile().setProfileActivity(event.profileActivity);
        } catch (Exception e) { }

        redirectToMain();
    }

    @Subscribe
    public void onProfileActivityFailed(EventLoadProfileActivityFailed event) {
        // Failure also redirects, so the drawer refreshes either way.
        redirectToMain();
    }
}
