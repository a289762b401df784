/*
 * Shows a logout button only when AppManager has a current account, checked once at construction.
 * Clicking it logs the account out, logs out the manager that AppManager holds, and posts
 * EventResetApp on the shared bus for subscribers to reset the app.
 */
package nat.geo.play2.widget.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import nat.geo.play2.R;
import nat.geo.play2.event.EventResetApp;
import nat.geo.play2.model.User.Account;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.widget.controls.ButtonCustom;

public class LogoutButton extends RelativeLayout {
    private String currentSection;

    public LogoutButton(Context context) {
        this(context, null);
    }

    public LogoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    /**
     * setup runs inside the delegated constructor before currentSection is assigned here, so setup
     * always sees it as null.
     */
    public LogoutButton(Context context, AttributeSet attrs, String currentSection) {
        this(context, attrs);

        this.currentSection = currentSection;
    }

    private void setup(Context context) {
        if (TextUtils.isEmpty(currentSection)) {
            this.currentSection = null;
        }

        View logoutSection = LayoutInflater.from(context).inflate(R.layout.widget_logout_button, this);

        ButtonCustom logoutBtn = (ButtonCustom) logoutSection.findViewById(R.id.logoutBtn);

        if (AppManager.getCurrentAccount() != null) {
            logoutBtn.setVisibility(View.VISIBLE);

            logoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both logouts run before the reset event is posted, so subscribers handle the
                    // event after them.
                    Account.logout();
                    AppManager.getAkamaiManager().logout();
                    BusProvider.getInstance().post(new EventResetApp());
                }
            });
        } else {
            logoutBtn.setVisibility(View.GONE);
        }
    }
}
