/*
 * Shows the current account's profiles in a grid and lets the user pick one or ask to create
 * another. Both actions are posted as events on the shared bus and are not handled here. setup
 * builds a new adapter each time it runs, and it runs again when the account finishes loading, so
 * the grid follows the reloaded profiles.
 */
package nat.geo.play2;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import nat.geo.play2.adapters.user.ProfileSelectAdapter;
import nat.geo.play2.event.Dialogs.EventCreateProfileDialogLoad;
import nat.geo.play2.event.FICUser.EventLoadAccountFailed;
import nat.geo.play2.event.FICUser.EventLoadAccountSuccess;
import nat.geo.play2.event.FICUser.EventProfileChanged;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.widget.controls.ButtonCustom;

public class ProfileSelectActivity extends _BaseActivity {

    private ButtonCustom buttonCreate;
    private GridView gridview;
    private LinearLayout bottomButtonHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getResources().getBoolean(R.bool.isTablet);
        super.onCreate(savedInstanceState);
        loadBaseLayout(R.layout.activity_select_profile);
        bottomButtonHolder= (LinearLayout) findViewById(R.id.bottomButtonHolder);
        gridview = (GridView) findViewById(R.id.gridView);
        buttonCreate = (ButtonCustom) findViewById(R.id.createNewButton);
        setup();
    }

    /**
     * Needs a non-null current account. On tablets the grid is made one requested column wide per
     * profile: for example, 3 profiles with a 200 px column give a grid 600 px wide. The button
     * row is made visible first and hidden only when the account cannot add a profile, so a
     * repeated call restores the right state.
     */
    public void setup(){
        final ProfileSelectAdapter adapter=new ProfileSelectAdapter(this);
        gridview.setAdapter(adapter);
        int numOfElements=AppManager.getCurrentAccount().profiles.size();
        int columnWidth=gridview.getRequestedColumnWidth();
        if(isTablet){
            ViewGroup.LayoutParams layoutParams=gridview.getLayoutParams();
            layoutParams.width=numOfElements*columnWidth;
            gridview.setLayoutParams(layoutParams);
        }
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.e("_DEBUG", "Profile Changed selected");
                // The adapter item at the tapped position is passed on the event; whoever receives
                // it performs the switch.
                BusProvider.getInstance().post(new EventProfileChanged(adapter.getItem(position)));
            }
        });
        bottomButtonHolder.setVisibility(View.VISIBLE);
        if(!AppManager.getCurrentAccount().canAddProfile()) bottomButtonHolder.setVisibility(View.GONE);
        else buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("_DEBUG", "Button click");
                BusProvider.getInstance().post(new EventCreateProfileDialogLoad());
            }
        });
    }

    @Subscribe
    public void onLoadedFICAccountSuccess(EventLoadAccountSuccess event) {
        setup();
    }

    @Subscribe
    public void onLoadedFICAccountFailed(EventLoadAccountFailed event) {
    }

}
