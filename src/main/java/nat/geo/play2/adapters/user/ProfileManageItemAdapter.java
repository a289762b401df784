/*
 * Feeds a list view with a mixed list of string section headers and profile rows, followed by an
 * optional create-profile button row. A header's position is recorded in a sorted set at the
 * moment it is appended, so headers and profiles must be added in display order. getView asks
 * getItemViewType for the row kind and hands off to one of three row builders; the list view
 * recycles rows separately for each kind. On first inflation each builder caches its child views
 * as tags. A click on the button row posts an event on the shared bus, while a click on a row's
 * edit button calls the supplied listener with that profile's id.
 */
package nat.geo.play2.adapters.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.TreeSet;

import nat.geo.play2.R;
import nat.geo.play2.event.Dialogs.EventCreateProfileDialogLoad;
import nat.geo.play2.interfaces.UserProfileEdit;
import nat.geo.play2.model.User.Profile;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.PicassoCircleTransform;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ProfileManageItemAdapter extends BaseAdapter {

    /**
     * Android requires view types to run from 0 to getViewTypeCount() - 1, because the list view
     * uses them as indexes into its recycling buckets.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;
    private final static int TYPE_BUTTON = 2;

    /**
     * Holds both String headers and Profile rows. The kind of an entry is decided by
     * sectionHeader, not by its runtime class.
     */
    private ArrayList<Object> profileList = new ArrayList<>();
    /**
     * Positions in profileList that hold headers. Positions beyond profileList.size() - 1 are
     * never stored here.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private LayoutInflater inflater;
    private Context mContext;
    private UserProfileEdit listener;

    public ProfileManageItemAdapter(Context c, UserProfileEdit listener) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    /**
     * Replaces the backing list without resetting sectionHeader and without notifying the view, so
     * header positions recorded earlier still apply to the new list.
     */
    public void setProfileList(ArrayList<Object> profileList) {
        this.profileList = profileList;
    }

    public void addSectionHeaderItem(String item) {
        profileList.add(item);
        // The header's position is the last index after the append. For example, a header added to
        // an empty list records 0, and after one more profile a second header records 2.
        sectionHeader.add(profileList.size() - 1);
        notifyDataSetChanged();
    }

    public void addItem(Profile item) {
        profileList.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // The slot one past the last data entry is the button: with 3 entries, position 3 is the
        // button.
        if(position == profileList.size()){
            return TYPE_BUTTON;
        }

        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
         // One type each for profile rows, headers and the button.
         return 3;
    }

    @Override
    public int getCount() {
        int buttonCount = 0;

        // The account's permission is checked on every call, so the button row appears or
        // disappears on the next refresh after that permission changes.
        if(AppManager.getCurrentAccount().canAddProfile()){
            buttonCount = 1;
        }

        // For example, 4 entries plus an allowed button give a count of 5.
        return profileList.size() + buttonCount;
    }

    @Override
    public Object getItem(int position) {
        // getView never reaches this for the button position, because getButtonView does not read
        // an item.
        return profileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when entries are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The view type picks the builder, and the list view only passes in a convertView from the
        // same type's bucket, so each builder can cast its recycled children.
        int rowType = getItemViewType(position);

        switch (rowType) {
            case TYPE_ITEM:
                view = getItemView(position, convertView, parent);
                break;
            case TYPE_SEPARATOR:
                view = getSeparatorView(position, convertView, parent);
                break;
            case TYPE_BUTTON:
                view = getButtonView(position, convertView, parent);
                break;
        }

        return view;
    }

    public View getButtonView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_user_profile_manage_button, null);
            convertView.setTag(R.id.createNewButton, convertView.findViewById(R.id.createNewButton));
        }

        ButtonCustom buttonCreate = (ButtonCustom) convertView.findViewById(R.id.createNewButton);
            // The listener is reassigned on every bind. It goes through the event bus rather than
            // through the edit listener.
            buttonCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("_DEBUG","Button click");
                    BusProvider.getInstance().post(new EventCreateProfileDialogLoad());
                }
            });
        return convertView;
    }

    public View getSeparatorView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_user_profile_manage_separator, null);
            convertView.setTag(R.id.textSeparator, convertView.findViewById(R.id.textSeparator));
        }

        TextViewCustom textSeparator = (TextViewCustom) convertView.getTag(R.id.textSeparator);

        // Only a header at position 0 gets the main-account text; a header at any other position
        // gets the other-profiles text.
        if(position == 0){
            textSeparator.setTText(R.string.profile_manage_main_account);
        }else{
            textSeparator.setTText(R.string.profile_manage_other_profiles);
        }

        return convertView;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        // The cast holds because getView routes only positions that are neither headers nor the
        // button here.
        final Profile currentProfile = (Profile) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_user_profile_manage, parent, false);
            // Caching the children as tags keyed by their own ids saves repeated findViewById
            // calls when a row is rebound.
            convertView.setTag(R.id.userAvatar, convertView.findViewById(R.id.userAvatar));
            convertView.setTag(R.id.usernameTextView, convertView.findViewById(R.id.usernameTextView));
            convertView.setTag(R.id.activeTextView, convertView.findViewById(R.id.activeTextView));
            convertView.setTag(R.id.editButton, convertView.findViewById(R.id.editButton));
        }

        AspectRatioImageView userAvatar = (AspectRatioImageView) convertView.getTag(R.id.userAvatar);
        TextViewCustom usernameTextView = (TextViewCustom) convertView.getTag(R.id.usernameTextView);
        TextViewCustom activeTextView = (TextViewCustom) convertView.getTag(R.id.activeTextView);
        ButtonCustom editButton = (ButtonCustom) convertView.getTag(R.id.editButton);

        // A profile without an avatar loads the bundled placeholder. Otherwise the avatar URL is
        // loaded, with the placeholder shown meanwhile. Both images are circle-cropped and fitted
        // to the view's size.
        if((currentProfile != null) && ((currentProfile.avatar == null))) {
            //load default image
            Picasso.with(AppManager.getContext())
                    .load(R.drawable.ic_placeholder_profile_gray)
                    .transform(new PicassoCircleTransform())
                    .fit()
                    .centerInside()
                    .into(userAvatar);
        }else{
            // A null profile makes no image request, so a recycled row keeps whatever picture it
            // showed before.
            if (currentProfile != null) {
                Picasso.with(AppManager.getContext())
                        .load(currentProfile.avatar.url)
                        .placeholder(R.drawable.ic_placeholder_profile_gray)
                        .transform(new PicassoCircleTransform())
                        .fit()
                        .centerInside()
                        .into(userAvatar);
            }
        }

        // An empty name clears whatever text a recycled row already shows.
        if((currentProfile != null) && (!TextUtils.isEmpty(currentProfile.name))) {
            // A profile named "Sam" with isKid set gets "Sam", a space, and the translated kids
            // label.
            usernameTextView.setTText(currentProfile.name + (currentProfile.isKid ? (" " + (TranslationManager.getTString(R.string.select_profile_kids_denominator))) : ""));
        }else{
            usernameTextView.setTText("");
        }

        // The "active" marker shows only on the row whose id matches the app's current profile.
        // Setting GONE otherwise clears it from recycled rows.
        if((AppManager.getCurrentProfile() != null) && (AppManager.getCurrentProfile().id == currentProfile.id)){
            activeTextView.setVisibility(View.VISIBLE);
        }else{
            activeTextView.setVisibility(View.GONE);
        }

        // A new listener is made on each bind and captures this row's profile, so a recycled row
        // reports its current profile's id. If no listener was given, the click does nothing.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemEdit(currentProfile.id);
                }
            }
        });

        return convertView;
    }
}
