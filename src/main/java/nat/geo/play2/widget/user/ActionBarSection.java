/*
 * Builds the toolbar strip of search icon, provider logo, login text and user avatar, choosing
 * what to show from AppManager's current account and profile at construction time. setup inflates
 * the layout into this view and hides the optional parts. It then shows either the login text or
 * the avatar, plus the provider logo on tablets. Each click handler starts an activity through
 * AppManager's context. Because the account state is read only once, a login or logout is not
 * reflected until the view is created again.
 */
package nat.geo.play2.widget.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import nat.geo.play2.AuthenticationActivity;
import nat.geo.play2.R;
import nat.geo.play2.SearchActivity;
import nat.geo.play2.UserProfileActivity;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.PicassoCircleTransform;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ActionBarSection extends LinearLayout {
    private ImageView searchIcon;
    private ImageView providerLogo;
    private TextViewCustom loginTxt;
    private ImageView userAvatar;

    private Context activityContext;
    private boolean isTablet;

    public ActionBarSection(Context context) {
        this(context, null);
    }

    public ActionBarSection(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.activityContext = context;

        setup(context);
    }

    private void setup(Context context) {
        // The isTablet resource decides whether the provider logo may appear at all.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Inflating with this as root attaches the layout to this view, so section is this view
        // and the lookups below search its new children.
        View section = LayoutInflater.from(context).inflate(R.layout.widget_user_toolbar_section, this);

        this.searchIcon = (ImageView) section.findViewById(R.id.searchIcon);
        this.providerLogo = (ImageView) section.findViewById(R.id.providerLogo);
        this.loginTxt = (TextViewCustom) section.findViewById(R.id.loginTxt);
        this.userAvatar = (ImageView) section.findViewById(R.id.userAvatar);

        // hidden by default
        this.providerLogo.setVisibility(View.GONE);
        this.loginTxt.setVisibility(View.GONE);
        this.userAvatar.setVisibility(View.GONE);

        this.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppManager.getContext(), SearchActivity.class);
                // NEW_TASK lets startActivity work from a context that is not an Activity.
                // CLEAR_TOP closes activities above an existing instance of the target in the
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                AppManager.getContext().startActivity(intent);
            }
        });

        // With no account, only the login text is shown, and it leads to the authentication
        // screen.
        if (AppManager.getCurrentAccount() == null) {
            this.loginTxt.setVisibility(View.VISIBLE);
            this.loginTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppManager.getContext(), AuthenticationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppManager.getContext().startActivity(intent);
                }
            });
        } else {
            // The provider logo needs both a tablet and a non-empty logo URL; otherwise it stays
            // hidden.
            if (isTablet && !TextUtils.isEmpty(AppManager.getCurrentAccount().getProviderLogo())) {
                this.providerLogo.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(AppManager.getCurrentAccount().getProviderLogo()).into(this.providerLogo);
            }

            this.userAvatar.setVisibility(View.VISIBLE);

            // Without a profile or avatar, the placeholder drawable is loaded through the same
            // circle transform, so both cases look round.
            if (AppManager.getCurrentProfile() != null && AppManager.getCurrentProfile().avatar != null) {
                Picasso.with(context)
                        .load(AppManager.getCurrentProfile().avatar.url)
                        .placeholder(R.drawable.ic_placeholder_profile_gray)
                        .transform(new PicassoCircleTransform())
                        .fit()
                        .centerInside()
                        .into(this.userAvatar);
            } else {
                Picasso.with(context)
                        .load(R.drawable.ic_placeholder_profile_gray)
                        .transform(new PicassoCircleTransform())
                        .fit()
                        .centerInside()
                        .into(this.userAvatar);
            }

            this.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppManager.getContext(), UserProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppManager.getContext().startActivity(intent);
                }
            });
        }
    }
}
