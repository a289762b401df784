/*
 * Shows a placeholder for one profile section. The icon and message depend on the section type,
 * and a button posts EventCreateProfileDialogLoad on the bus. newInstance stores the type as an
 * int index in the arguments, and onCreate turns it back into an enum through getByIndex. When no
 * arguments exist, RECENT_ACTIVITY is used. The switch in onCreateView only runs when both the
 * icon and the message views are found in the layout.
 */
package nat.geo.play2.fragment.User;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nat.geo.play2.R;
import nat.geo.play2.event.Dialogs.EventCreateProfileDialogLoad;
import nat.geo.play2.fragment._BaseFragment;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.widget.controls.ButtonCustom;
import nat.geo.play2.widget.controls.TextViewCustom;

public class UserProfileNotCompletedFragment extends _BaseFragment {

    private static final String ARG_TYPE_KEY = "type";

    private ButtonCustom completeProfileBtn;
    private ImageView sectionIcon;
    private TextViewCustom sectionMessage;

    /**
     * Fallback section used when the fragment has no arguments.
     */
    private AppConstants.UserProfileMenu type = AppConstants.UserProfileMenu.RECENT_ACTIVITY;

    public static UserProfileNotCompletedFragment newInstance(AppConstants.UserProfileMenu type) {
        UserProfileNotCompletedFragment fragment = new UserProfileNotCompletedFragment();

        Bundle args = new Bundle();
        // Stored as an index rather than the enum, so getIndex and getByIndex must map the same
        // values to each other.
        args.putInt(ARG_TYPE_KEY, type.getIndex());

        fragment.setArguments(args);
        return fragment;
    }


    public UserProfileNotCompletedFragment() {
        // empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null)
            type = AppConstants.UserProfileMenu.getByIndex(getArguments().getInt(ARG_TYPE_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_profile_not_completed, container, false);
        completeProfileBtn = (ButtonCustom) rootView.findViewById(R.id.completeProfileBtn);
        sectionIcon = (ImageView) rootView.findViewById(R.id.sectionIcon);
        sectionMessage = (TextViewCustom) rootView.findViewById(R.id.sectionMessage);

        completeProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not open the profile dialog itself; it posts an event for
                // whatever subscriber is registered on the bus.
                BusProvider.getInstance().post(new EventCreateProfileDialogLoad());
            }
        });

        // If either view is missing from the layout, only the button is wired and the section
        // content is left as inflated.
        if (sectionIcon != null && sectionMessage != null) {
            switch (type) {
                // The default branch covers RECENT_ACTIVITY and any type not listed below, such as
                // a value that getByIndex resolves outside these cases.
                default:
                    sectionIcon.setImageResource(R.drawable.ic_thumbs_white_80);
                    sectionMessage.setTText(R.string.profile_complete_recent_tablet);
                    break;
                case RECOMMENDATIONS:
                    sectionIcon.setImageResource(R.drawable.ic_heart_white_80);
                    sectionMessage.setTText(R.string.profile_complete_recommendations_tablet);
                    break;
                case FAVOURITES:
                    sectionIcon.setImageResource(R.drawable.ic_plus_white_80);
                    sectionMessage.setTText(R.string.profile_complete_favourites_tablet);
                    break;
                case REMINDERS:
                    sectionIcon.setImageResource(R.drawable.ic_reminder_white_80);
                    sectionMessage.setTText(R.string.profile_complete_reminders_tablet);
                    break;
                case PARENTAL:
                    sectionIcon.setImageResource(R.drawable.ic_parental_control_white_80);
                    sectionMessage.setTText(R.string.profile_complete_parental_tablet);
                    break;
                // MANAGE reuses the parental control icon but shows its own profiles message.
                case MANAGE:
                    sectionIcon.setImageResource(R.drawable.ic_parental_control_white_80);
                    sectionMessage.setTText(R.string.profile_complete_profiles_tablet);
                    break;
            }
        }

        return rootView;
    }
}
