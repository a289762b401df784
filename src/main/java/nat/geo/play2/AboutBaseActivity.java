/*
 * Shows the same about pager with indicator dots as the secondary about screen, but in the base
 * layout, with no toolbar title or up button. Dots are created one per adapter page before the
 * adapter is attached, and the page listener keeps the dot matching the current page selected.
 * Each resume logs the WELCOME screen.
 */
package nat.geo.play2;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nat.geo.play2.adapters.navigation.AboutPagerAdapter;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.util.GoogleTracker;

public class AboutBaseActivity extends _BaseActivity {

    private ViewPager viewPager;
    private AboutPagerAdapter adapter;
    private LinearLayout indicatorContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBaseLayout(R.layout.activity_about);

        setupPagerAndAdapter();
    }

    @Override
    protected void onResume() { super.onResume();
        GoogleTracker.trackScreens(GoogleTracker.ScreenNames.WELCOME.getName(), GoogleCustomDimen.buildCustomDimensions());
    }

    private void setupPagerAndAdapter(){
        //INIT
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        indicatorContainer = (LinearLayout)findViewById(R.id.pageIndicatorContainer);

        //PAGER SETUP
        adapter = new AboutPagerAdapter(getApplicationContext(), getSupportFragmentManager());

        // The weight sum is the page count and each dot has weight 1, so 3 pages give each dot a
        // third of the row.
        indicatorContainer.setWeightSum(adapter.getCount());
        for (int i=0; i<adapter.getCount(); i++){
            ImageView item = new ImageView(this);
            item.setImageDrawable(getResources().getDrawable(R.drawable.d_about_indicator_selector));
            // Only dot 0 starts selected, matching the pager's first page.
            item.setSelected(i==0);

            // Width 0 plus weight 1 lets the weight set each dot's width; the height is the small
            // margin dimension.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) getResources().getDimension(R.dimen.ngp_margin_s), 1f);
            int margin  = (int)getResources().getDimension(R.dimen.ngp_margin_s);
            params.setMargins(margin, margin, margin, margin);
            indicatorContainer.addView(item, params);
        }

        // Set after the dots are added so every page index already has a dot.
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Children are added in page order, one per page, so index i is page i's dot.
                for (int i=0; i<indicatorContainer.getChildCount(); i++){
                    indicatorContainer.getChildAt(i).setSelected(i==position);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {  }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

    }
}
