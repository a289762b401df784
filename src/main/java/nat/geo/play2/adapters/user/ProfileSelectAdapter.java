/*
 * Binds the current account's profiles to selection rows, each showing a circular avatar and the
 * profile's name. The list is taken from the account in the constructor, and getView reads every
 * entry as a non-null profile with a name and a kid flag. Row children are cached as tags keyed by
 * their ids on first inflation.
 */
package nat.geo.play2.adapters.user;

import android.content.Context;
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

public class ProfileSelectAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Profile> profileList;
    private LayoutInflater inflater;

    public ProfileSelectAdapter(Context c) {
        mContext = c;
        // This shares the account's own list object rather than copying it.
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
        // The row id is the profile's id, not its position, so a row keeps its id when profiles
        // are reordered.
        return profileList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Profile currentProfile = profileList.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_profile_select, parent, false);
            convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
            convertView.setTag(R.id.title, convertView.findViewById(R.id.title));
        }

        ImageView picture = (ImageView) convertView.getTag(R.id.picture);

        // A profile without an avatar shows the bundled placeholder. Otherwise the avatar URL is
        // loaded, with the placeholder shown until it arrives. Both images are circle-cropped and
        // fitted to the view's size.
        if (currentProfile.avatar == null) {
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



        TextViewCustom title = (TextViewCustom) convertView.getTag(R.id.title);
        // isKid is read here as a plain condition. For example, the kid profile "Mia" shows "Mia",
        // a space, and the translated kids label, while any other profile shows only its name.
        title.setTText(currentProfile.name + (currentProfile.isKid ? (" " + (TranslationManager.getTString(R.string.select_profile_kids_denominator))) : ""));

        return convertView;
    }
}
