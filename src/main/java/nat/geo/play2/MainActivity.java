/*
 * Hosts the main pager of content pages and keeps it in step with the navigation drawer and the
 * toolbar. onCreate builds the pager and its adapter and requests the first interstitial. It then
 * opens a tutorial overlay if the launching intent asks for one, and acts on any stored deep link
 * once. Drawer picks, made directly or carried as intent extras, and bus events move the pager
 * through selectCurrentPage. When the page actually changes, the page listener sets the toolbar
 * logo or title, requests an interstitial for that page and highlights the matching drawer entry.
 */
package nat.geo.play2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import nat.geo.play2.adapters.navigation.MainPagerAdapter;
import nat.geo.play2.event.EventSwitchMainTabs;
import nat.geo.play2.fragment.TutorialFragment;
import nat.geo.play2.model.MenuBaseItem;
import nat.geo.play2.model.MenuItem;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TranslationManager;

public class MainActivity extends _DrawerActivity {

    private static final String CREATE_PROFILE_TAG = "create_profile_dialog";
    private ViewPager viewPager;
    private MainPagerAdapter adapter;
    /**
     * Time in milliseconds of the last back press; 0 means none yet, so the first press can only
     * warn.
     */
    private long backPressed=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Starts with the home logo; the page listener replaces it only when the page changes.
        super.setLogoForToolbar(R.drawable.img_logo_home);
		loadLayout(R.layout.activity_main);
		
        // Must follow loadLayout, since setup looks up the pager view inside that layout.
        setupPagerAndAdapter();



        // Diagnostic logging of the current account and whether a stored query token exists;
        // nothing here changes state.
        if(AppManager.getCurrentAccount() != null) {
            Log.e("home", "Current FIC User: " + AppManager.getCurrentAccount().id);
            Log.e("home", "Current FIC User Access NationalGeographic: " + AppManager.getCurrentAccount().isChannelAllowed("ngc"));
        } else Log.e("home", "Current FIC User: FAILED");
        Log.e("home", "Current Akamai User: "+(AppManager.getAkamaiManager().storedAuthorization.queryToken != null ? "present" : "none"));
        // The tutorial is added over the whole content view (android.R.id.content), above the
        // pager, only when the intent sets openTutorial to true.
        if(getIntent().getBooleanExtra("openTutorial", false)) getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TutorialFragment()).commit();

        // Runs after the pager is built, so any detail screen it starts opens above a fully set up
        // activity.
        handleDeepLink();
	}

    /**
     * A stored deep link opens a screen only when its country code matches the current region's
     * urlCode, compared without regard to case. A link for another region (or none) only shows a
     * warning. A link whose type was not recognised (SyncActivity stores one for any data) opens
     * nothing.
     */
    private void handleDeepLink(){
        if (AppManager.getDeepLink() != null && AppManager.getCurrentRegion().urlCode.equalsIgnoreCase(AppManager.getDeepLink().countryCode)) {
            if(AppConstants.DeepLinkTypes.TYPE_SHOW.getValue().equalsIgnoreCase(AppManager.getDeepLink().type)){
                Intent intent = new Intent(this, ShowDetailsActivity.class);
                intent.putExtra("showId", AppManager.getDeepLink().id);
                startActivity(intent);
            }else if(AppConstants.DeepLinkTypes.TYPE_CLIP.getValue().equalsIgnoreCase(AppManager.getDeepLink().type)){
                Intent intent = new Intent(this, VideoClipActivity.class);
                intent.putExtra("clipId", AppManager.getDeepLink().id);
                intent.putExtra("section", AppConstants.AdSections.SECTION_SHOWS.getValue());
                startActivity(intent);
            }else if(AppConstants.DeepLinkTypes.TYPE_EPISODE.getValue().equalsIgnoreCase(AppManager.getDeepLink().type)){
                Intent intent = new Intent(this, VideoEpisodeActivity.class);
                intent.putExtra("episodeId", AppManager.getDeepLink().id);
                intent.putExtra("section", AppConstants.AdSections.SECTION_HOMEPAGE.getValue());
                startActivity(intent);
            }

        } else if (AppManager.getDeepLink() != null){
            showDeepLinkAlert();
        }
        // Cleared in every branch, so a link acts at most once and a later creation of this
        // activity does not reopen it.
        AppManager.setDeepLink(null);
    }

    /**
     * Single-button alert whose OK only dismisses it; every text is looked up through
     * TranslationManager by resource id.
     */
    protected void showDeepLinkAlert(){
        new AlertDialog.Builder(MainActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(TranslationManager.getTString(R.string.deeplink_country_warning_title))
                .setMessage(TranslationManager.getTString(R.string.deeplink_country_warning_message))
                .setPositiveButton(TranslationManager.getTString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The drawer is ready only now; a drawer choice made where no MainActivity was in the task
		// comes with the intent that creates this one.
		if(savedInstanceState == null) onNewIntent(getIntent());
	}

	/**
	 * Reads the drawer extras, where -1 (the default when absent) means no choice. A child index
	 * together with a group index selects that sub-item; a group index alone selects the group.
	 * Example: navdrawerItem=2 and navdrawerItemChild=1 call onDrawerSubItemSelected(2, 1).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		int navdrawerItemPosition = intent.getIntExtra("navdrawerItem", -1);
		int navdrawerItemChildPosition = intent.getIntExtra("navdrawerItemChild", -1);
		
		if(navdrawerItemPosition != -1) {
			if(navdrawerItemChildPosition != -1)
				onDrawerSubItemSelected(navdrawerItemPosition, navdrawerItemChildPosition);
			else onDrawerItemSelected(navdrawerItemPosition);
		}
	}

    /**
     * Maps the page's content type to the arguments of loadInterstitial. A channel passes its
     * title in the first slot, a genre in the fifth, and specials in the second with the special
     * section. Home, shows and best-of pass only their own section, and any other type passes only
     * the other section.
     */
    private void requestNewInterstitial(int position){
        if(adapter.getMenuBaseItem(position).contentType== AppConstants.ContentType.CHANNEL) {
            loadInterstitial(adapter.getMenuBaseItem(position).title, null, null, null, null, null, AppConstants.AdSections.SECTION_OTHER.getValue());
        }else if(adapter.getMenuBaseItem(position).contentType==AppConstants.ContentType.GENRE) {
            loadInterstitial(null, null, null, null, adapter.getMenuBaseItem(position).title, null, AppConstants.AdSections.SECTION_OTHER.getValue());
        }else if(adapter.getMenuBaseItem(position).contentType==AppConstants.ContentType.SPECIALS) {
            loadInterstitial(null, adapter.getMenuBaseItem(position).title, null, null, null, null, AppConstants.AdSections.SECTION_SPECIAL.getValue());
        }else if(adapter.getMenuBaseItem(position).contentType==AppConstants.ContentType.HOME) {
            loadInterstitial(null, null, null, null, null, null, AppConstants.AdSections.SECTION_HOMEPAGE.getValue());
        }else if(adapter.getMenuBaseItem(position).contentType==AppConstants.ContentType.SHOWS) {
            loadInterstitial(null, null, null, null, null, null, AppConstants.AdSections.SECTION_SHOWS.getValue());
        }else if(adapter.getMenuBaseItem(position).contentType==AppConstants.ContentType.BEST_OF) {
            loadInterstitial(null, null, null, null, null, null, AppConstants.AdSections.SECTION_BESTOF.getValue());
        }else loadInterstitial(null, null, null, null, null, null, AppConstants.AdSections.SECTION_OTHER.getValue());
    }

    /**
     * The adapter gets the application context and this activity's support fragment manager, which
     * owns the page fragments.
     */
    private void setupPagerAndAdapter() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new MainPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        // Page 0 is shown first, and onPageSelected does not fire for the initial page, so its
        // interstitial is requested here. This must follow adapter creation because it reads the
        // adapter's items.
        requestNewInterstitial(0); //First Interstitial
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.e("_DEBUG", "viewPager onPageSelected " + position);
                MenuBaseItem menuBaseItem = adapter.getMenuBaseItem(position);

                // A remote logo URL wins; otherwise a home page gets the bundled home logo;
                // otherwise the adapter's title is shown as text. MainActivity.super reaches the
                // base versions from inside this listener.
                if(!TextUtils.isEmpty(menuBaseItem.logoUrl)) MainActivity.super.setLogoForToolbar(menuBaseItem.logoUrl);
                else if(menuBaseItem.contentType == AppConstants.ContentType.HOME) MainActivity.super.setLogoForToolbar(R.drawable.img_logo_home);
                else MainActivity.super.setTitleForToolbar(adapter.getTitle(position));
                requestNewInterstitial(position);
                // Keeps the drawer highlight in step with swipes, using the item's group and child
                // indices.
                selectDrawerMenuItem(menuBaseItem.groupIndex, menuBaseItem.childIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

	/**
	 * The group's base item holds expandedIndex, its position in the pager. The toolbar is set
	 * here directly because the pager fires no page change when it is already on that position.
	 */
	@Override
	protected void onDrawerItemSelected(int itemPosition) {
		super.onDrawerItemSelected(itemPosition);
		
		MenuItem menuItem = menuAdapter.getGroup(itemPosition);
		selectCurrentPage(menuItem.baseItem.expandedIndex);

        if(!TextUtils.isEmpty(menuItem.baseItem.logoUrl)) super.setLogoForToolbar(menuItem.baseItem.logoUrl);
        else if(menuItem.baseItem.contentType == AppConstants.ContentType.HOME) super.setLogoForToolbar(R.drawable.img_logo_home);
        else super.setTitleForToolbar(adapter.getTitle(menuItem.baseItem.expandedIndex));
	}

	/**
	 * Only a group with at least one sub-item is looked into, and then childPosition must be a
	 * valid index into subitems. Any other case is handled as a plain group choice.
	 */
	@Override
	protected void onDrawerSubItemSelected(int groupPosition, int childPosition) {
		MenuItem groupItem = menuAdapter.getGroup(groupPosition);
		
		if(groupItem != null && groupItem.subitems != null && groupItem.subitems.size() != 0) {
			MenuBaseItem childItem = groupItem.subitems.get(childPosition);

			selectCurrentPage(childItem.expandedIndex);

            if(!TextUtils.isEmpty(childItem.logoUrl)) super.setLogoForToolbar(childItem.logoUrl);
            else if(childItem.contentType == AppConstants.ContentType.HOME) super.setLogoForToolbar(R.drawable.img_logo_home);
            else super.setTitleForToolbar(adapter.getTitle(childItem.expandedIndex));
		} else onDrawerItemSelected(groupPosition);
	}

    /**
     * Moving the pager fires onPageSelected only when the position differs from the current one.
     */
    protected void selectCurrentPage(int position) {
    	MenuBaseItem menuBaseItem = adapter.getMenuBaseItem(position);

        viewPager.setCurrentItem(position);
    }
    
    /**
     * Lets other screens switch the pager through the event bus; event.position is a pager index.
     */
    @Subscribe
	public void onSwitchMainTabsEvent(EventSwitchMainTabs event) {
		selectCurrentPage(event.position);
	}

    /**
     * Exits only when the previous press came under 2000 ms ago; otherwise it shows a warning
     * toast. The time is stored on every press, so presses at 0 s and 1.5 s exit, while presses 3
     * s apart only warn again.
     */
    @Override
    public void onBackPressed() {
        if(backPressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
        else Toast.makeText(getBaseContext(), TranslationManager.getTString(R.string.exit_warning), Toast.LENGTH_SHORT).show();
        backPressed = System.currentTimeMillis();
    }

}
