/*
 * Builds the shared screen frame for drawer-based activities: a toolbar, a sliding-up panel and a
 * left navigation drawer holding an expandable menu with a user header. onCreate inflates
 * activity_drawer through the base class and wires up the toolbar. onPostCreate then calls
 * setupNavigationDrawer, which attaches the menu adapter, the click and expand listeners and the
 * drawer toggle. A tap on a group either opens or closes that group, or sends the item by content
 * type to a dialog, a static activity, the feedback screen or the overridable
 * onDrawerItemSelected. The listeners share lastExpandedGroupPosition so that only one group stays
 * open, and subclasses fill the content area with loadLayout.
 */
package nat.geo.play2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import nat.geo.play2.adapters.navigation.MenuAdapter;
import nat.geo.play2.event.Dialogs.EventCreateProfileDialogLoad;
import nat.geo.play2.interfaces.UserMenuSectionInterface;
import nat.geo.play2.model.Feedback;
import nat.geo.play2.model.MenuBaseItem;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.widget.controls.TextViewCustom;
import nat.geo.play2.widget.user.ActionBarSection;
import nat.geo.play2.widget.user.MenuSection;

public class _DrawerActivity extends _BaseActivity implements UserMenuSectionInterface {

	/**
	 * Intent extra keys that subclasses put on the intent back to MainActivity, naming the chosen
	 * group and child positions.
	 */
	protected static final String NAVDRAWER_ITEM_EXTRA_KEY = "navdrawerItem";
	protected static final String NAVDRAWER_ITEM_CHILD_EXTRA_KEY = "navdrawerItemChild";
	protected static final int NAVDRAWER_ITEM_INVALID = -1;
	private DrawerLayout drawerLayout;
	private ExpandableListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Created in setupNavigationDrawer, so it stays null until onPostCreate has run and the layout
	 * has a drawer list.
	 */
	public MenuAdapter menuAdapter;

	private Toolbar toolbar;
	private RelativeLayout mainContent;
	private RelativeLayout userActivityContent;
	private SlidingUpPanelLayout slidingUpPanelLayout;
	private TextViewCustom toolbarTitle;
	private ImageView toolbarLogo;
	private ActionBarSection userToolbarActions;
	/**
	 * Position of the group that is open now, or -1 when none is. onGroupExpand sets it and a tap
	 * on a group with no children clears it.
	 */
	private int lastExpandedGroupPosition = -1;
	/**
	 * Header view of the drawer list. reloadUserSection replaces it each time it runs.
	 */
	private MenuSection menuSection;

	// feedback - pentru a trimite variabile intre activitati
	public Feedback feedback;
	/**
	 * Set to FROM_OTHER in onCreate and sent to FeedbackActivity together with feedback.
	 */
	public String feedbackType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every findViewById below looks up views from activity_drawer, so the layout must be
		// loaded first.
		super.loadBaseLayout(R.layout.activity_drawer);

		toolbar = (Toolbar) findViewById(R.id.userActivityToolbar);

		slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		userActivityContent = (RelativeLayout) findViewById(R.id.userActivityContent);
		mainContent = (RelativeLayout) findViewById(R.id.mainContent);
		toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
		toolbarLogo = (ImageView) findViewById(R.id.menuLogo);
		userToolbarActions = (ActionBarSection) findViewById(R.id.userActionBar);

		lastExpandedGroupPosition = -1;

		// The getSupportActionBar calls below use the bar set here, so this call must come first.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// An empty title leaves the toolbar text to the custom toolbarTitle and toolbarLogo views.
		getSupportActionBar().setTitle("");

		AppManager.forceLocale();

		// feedback - pentru a trimite variabile intre activitati
		feedback = new Feedback();
		feedbackType = AppConstants.FeedbackType.FROM_OTHER.getValue();

		requestInterstitialAd();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs after the subclass onCreate, including any loadLayout call, so the drawer is wired
		// only once the content exists.
		setupNavigationDrawer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		// With no drawer the home button closes the screen; otherwise it opens or closes the
		// drawer. In both cases control then falls through to super.
		case android.R.id.home:
			if (item.getItemId() == android.R.id.home) {
				if (drawerLayout == null) {
					finish();
					break;
				}

				if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
					drawerLayout.closeDrawers();
				} else {
					drawerLayout.openDrawer(GravityCompat.START);
				}
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setupNavigationDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ExpandableListView) findViewById(R.id.left_drawer);

		// Everything below, drawerToggle included, is set only when the layout has the drawer
		// list.
		if (drawerList != null) {
			slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
				@Override
				public void onPanelSlide(View panel, float slideOffset) {
					// Pushes the main content down as the panel rises, e.g. content height 1000,
					// toolbar 100, offset 0.5 gives 450 px.
					float moveFactor = (userActivityContent.getHeight() - toolbar.getHeight()) * slideOffset;
					mainContent.setTranslationY(moveFactor);
				}

				@Override
				public void onPanelCollapsed(View panel) {

				}

				@Override
				public void onPanelExpanded(View panel) {

				}

				@Override
				public void onPanelAnchored(View panel) {

				}

				@Override
				public void onPanelHidden(View panel) {

				}
			});

			menuAdapter = new MenuAdapter(getApplicationContext());

			// At this point the list has no adapter yet, so reloadUserSection adds the header
			// directly. The adapter is attached on the next line.
			reloadUserSection();

			drawerList.setAdapter(menuAdapter);
			drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					nat.geo.play2.model.MenuItem menuItem = menuAdapter.getGroup(groupPosition);

					// Taps on version items do nothing, but the tap is still consumed by the
					// return true below.
					if (!AppConstants.ContentType.isVersion(menuItem.baseItem.contentType)) {

						if (menuAdapter.getChildrenCount(groupPosition) > 0) {
							if (drawerList.isGroupExpanded(groupPosition)) {
								drawerList.collapseGroup(groupPosition);
							} else {
								drawerList.expandGroup(groupPosition, true);
							}

						} else {

							// A tap on a group with no children closes whichever group was open
							// and resets the tracker.
							if (drawerList.isGroupExpanded(lastExpandedGroupPosition) && lastExpandedGroupPosition != -1) {
								drawerList.collapseGroup(lastExpandedGroupPosition);
								lastExpandedGroupPosition = -1;
							}

							selectDrawerMenuItem(groupPosition, -1);

							if (AppConstants.ContentType.isWebView(menuItem.baseItem.contentType)) {
								loadDialogFragment(menuItem.baseItem.contentType);

							} else if (AppConstants.ContentType.isStatic(menuItem.baseItem.contentType)) {
								loadSecondaryActivity(menuItem.baseItem.contentType);

							} else if (AppConstants.ContentType.isFeedback(menuItem.baseItem.contentType)) {

								Intent i = new Intent(_DrawerActivity.this, FeedbackActivity.class);
								i.putExtra("feedback", feedback);
								i.putExtra("feedbackType", feedbackType);
								startActivity(i);
							} else {
								// Any other content type goes to onDrawerItemSelected, which
								// subclasses override to navigate.
								onDrawerItemSelected(groupPosition);
							}

							drawerLayout.closeDrawers();
						}
					}

					// Returning true stops the list's own expand and collapse, so groups change
					// only through the calls above.
					return true;
				}
			});

			drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					MenuBaseItem menuSubItem = menuAdapter.getChild(groupPosition, childPosition);

					// A disabled child returns false, which leaves the click to the list's default
					// handling and keeps the drawer open.
					if (menuSubItem.disabled) {
						return false;
					} else {
						onDrawerSubItemSelected(groupPosition, childPosition);
						drawerLayout.closeDrawers();
					}

					return true;
				}
			});

			drawerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					// Closes the group that was open before, e.g. group 2 open and group 4
					// expanded: 2 closes and the tracker becomes 4.
					if (lastExpandedGroupPosition != -1 && groupPosition != lastExpandedGroupPosition) {
						drawerList.collapseGroup(lastExpandedGroupPosition);
					}

					lastExpandedGroupPosition = groupPosition;
				}
			});

			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					// Moves the panel sideways along with the drawer, e.g. a width of 300 at
					// offset 0.5 shifts it 150 px.
					float moveFactor = drawerList.getWidth() * slideOffset;
					slidingUpPanelLayout.setTranslationX(moveFactor);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
				}
			};

			// Once useBackIcon has turned off the drawer indicator, the toolbar navigation button
			// acts as back.
			drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!drawerToggle.isDrawerIndicatorEnabled()) {
						onBackPressed();
					}
				}
			});

			drawerLayout.setDrawerListener(drawerToggle);

			// Matches the toolbar icon to the drawer's current open or closed state.
			drawerToggle.syncState();
		}
	}

	protected void onDrawerItemSelected(int itemPosition) {
		selectDrawerMenuItem(itemPosition, -1);
	}

	protected void onDrawerSubItemSelected(int groupPosition, int childPosition) {
		selectDrawerMenuItem(groupPosition, childPosition);
	}

	/**
	 * Opens the group if it is closed, then marks the selection. A childPosition of -1 selects the
	 * group row itself.
	 */
	protected void selectDrawerMenuItem(int groupPosition, int childPosition) {
		if (!drawerList.isGroupExpanded(groupPosition)) {
			drawerList.expandGroup(groupPosition);
		}

		menuAdapter.selectPosition(groupPosition, childPosition);
	}

	/**
	 * drawerToggle is assigned in setupNavigationDrawer, so this may be called only after
	 * onPostCreate.
	 */
	protected void useBackIcon() {
		drawerToggle.setDrawerIndicatorEnabled(false);
	}

	@Override
	public void loadCreateProfileDialog() {
		super.onLoadCreateProfileDialog(new EventCreateProfileDialogLoad());
	}

	@Override
	public void closeDrawers() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers();
		}
	}

	@Override
	public void reloadUserSection() {
		Log.e("DEBUG", "_DrawerActivity reloadUserSection");

		// The adapter is taken off while the header is swapped, because older ListView versions
		// throw if addHeaderView is called after setAdapter. It is put back afterward.
		boolean adapterSet = drawerList.getExpandableListAdapter() != null;
		if (adapterSet) {
			drawerList.setAdapter((ExpandableListAdapter) null);
		}

		// Removes the previous header so the list never shows two user sections.
		if (drawerList.getHeaderViewsCount() > 0 && menuSection != null) {
			drawerList.removeHeaderView(menuSection);
		}

		menuSection = new MenuSection(getApplicationContext(), this);

		drawerList.addHeaderView(menuSection);

		if (adapterSet) {
			drawerList.setAdapter(menuAdapter);
		}
	}

	/**
	 * A ViewStub inflates only once and then leaves the view tree, so each activity should call
	 * this a single time.
	 */
	public void loadLayout(int layoutToInflate) {
		ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);

		stub.setLayoutResource(layoutToInflate);
		stub.inflate();
	}

	public void loadSecondaryActivity(AppConstants.ContentType contentType) {
		switch (contentType) {
		case STATIC_FAQ:
			// Skips the launch when this screen is already that activity. Other content types open
			// the regions dialog.
			if (!(_DrawerActivity.this instanceof FAQsActivity)) {
				startActivity(new Intent(_DrawerActivity.this, FAQsActivity.class));
			}
			break;
		case STATIC_WHATIS:
			if (!(_DrawerActivity.this instanceof AboutActivity)) {
				startActivity(new Intent(_DrawerActivity.this, AboutActivity.class));
			}
			break;
		default:
			showRegionsDialog(false);
			break;
		}
	}

	public void setTitleForToolbar(String title) {
		if (toolbarTitle == null) {
			toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
		}
		toolbarTitle.setTText(title);
		// The title and the logo take turns: showing one hides the other.
		toolbarLogo.setVisibility(View.GONE);
		toolbarTitle.setVisibility(View.VISIBLE);
	}

	public void setLogoForToolbar(int logoForToolbar) {
		getSupportActionBar().setTitle("");

		if (toolbarLogo == null) {
			toolbarLogo = (ImageView) findViewById(R.id.menuLogo);
		}
		toolbarLogo.setVisibility(View.VISIBLE);
		toolbarTitle.setVisibility(View.GONE);
		// Picasso loads the drawable resource into the logo view asynchronously.
		Picasso.with(getApplicationContext()).load(logoForToolbar).into(toolbarLogo);
	}

	public void setLogoForToolbar(String logoUrl) {
		getSupportActionBar().setTitle("");

		if (toolbarLogo == null) {
			toolbarLogo = (ImageView) findViewById(R.id.menuLogo);
		}
		toolbarLogo.setVisibility(View.VISIBLE);
		toolbarTitle.setVisibility(View.GONE);
		Picasso.with(getApplicationContext()).load(logoUrl).into(toolbarLogo);
	}

	public void hideUserToolbarActions() {
		if (userToolbarActions != null) {
			userToolbarActions.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAccountLoaded() {
		super.onAccountLoaded();
		Log.e("_DEBUG", "_DrawerActivity onAccountLoaded");
		// Rebuilds the drawer header so it shows the account that was just loaded.
		reloadUserSection();
	}

	private void requestInterstitialAd() {
		// Only these four screens ask for an interstitial, all under the SECTION_OTHER ad section.
		if (this instanceof FAQDetailsActivity || this instanceof FAQsActivity || this instanceof SearchActivity || this instanceof AboutActivity) {
			loadInterstitial(null, null, null, null, null, null, AppConstants.AdSections.SECTION_OTHER.getValue());
		}
	}
}
