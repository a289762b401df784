/*
 * Lists the current account's profiles for a menu, one row each with a circular avatar and a
 * title. The constructor reads the account's profile list once, and getCount, getItem and getView
 * all use that same list object. On first inflation each row's children are cached as tags keyed
 * by their ids and reused when the list view recycles the row.
 */
package nat.geo.play2.adapters.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.model.User.Profile;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.PicassoCircleTransform;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ProfileMenuListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Profile> profileList;
    private LayoutInflater inflater;

    public ProfileMenuListAdapter(Context c) {
        mContext = c;
        // This assignment shares the account's list object rather than copying it, so changes to
        // that list show up after the adapter is notified.
        profileList = AppManager.getCurrentAccount().profiles;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return profileList.size();
    }

    @Override
    public Profile getItem(int position) {
        return profileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the profile's own id, so ids follow the profile rather than its position.
        return profileList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_profile_menu_select, parent, false);
            convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
            convertView.setTag(R.id.title, convertView.findViewById(R.id.title));
            convertView.setTag(R.id.createNewButton, convertView.findViewById(R.id.createNewButton));
        }

        ImageView picture = (ImageView) convertView.getTag(R.id.picture);
        TextViewCustom title = (TextViewCustom) convertView.getTag(R.id.title);
        Profile currentProfile = getItem(position);

        // Visibility is forced on at every bind, so a recycled row always shows both views.
        picture.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        // A profile without an avatar gets the bundled placeholder. Otherwise its avatar URL is
        // loaded, with the placeholder shown until it arrives. Both images are circle-cropped and
        // fitted to the view's size.
        if ((currentProfile != null) && (currentProfile.avatar == null)) {
            Picasso.with(AppManager.getContext())
                    .load(R.drawable.ic_placeholder_profile_gray)
                    .transform(new PicassoCircleTransform())
                    .fit()
                    .centerInside()
                    .into(picture);
        } else {
            Picasso.with(AppManager.getContext())
                    .load(currentProfile.avatar.url)
                    .placeholder(R.drawable.ic_placeholder_profile_gray)
                    .transform(new PicassoCircleTransform())
                    .fit()
                    .centerInside()
                    .into(picture);
        }

        // isKid is a nullable flag, so a missing flag is treated as not a kid. The title is set on
        // every bind, and is empty when the name is empty, so a recycled row never keeps its old title.
        if ((currentProfile != null) && !TextUtils.isEmpty(currentProfile.name)) {
            title.setTText(currentProfile.name + (Boolean.TRUE.equals(currentProfile.isKid) ? (" " + (TranslationManager.getTString(R.string.select_profile_kids_denominator))) : ""));
        } else {
            title.setTText("");
        }

        return convertView;
    }
}
