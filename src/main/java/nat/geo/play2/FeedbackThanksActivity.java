/*
 * Thank-you screen shown after feedback is sent; it logs a feedback success event and its continue
 * button simply acts as back.
 */
package nat.geo.play2;

import android.os.Bundle;
import android.view.View;

import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.ButtonCustom;

public class FeedbackThanksActivity extends _SecondaryPlainActivity {

    private ButtonCustom continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideUserToolbarActions();
        super.setTitleForToolbar(TranslationManager.getTString(R.string.feedback_title));

        loadLayout(R.layout.activity_feedback_thanks);
        continueButton = (ButtonCustom) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue reuses the back behaviour, so this screen just closes.
                onBackPressed();
            }
        });

        // The event label is the current account's id, or "anonymous" when no account is set.
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.FEEDBACK.getName(), "Success Form", ((AppManager.getCurrentAccount() != null) ? ("" + AppManager.getCurrentAccount().id) : "anonymous"), GoogleCustomDimen.buildCustomDimensions());

    }

}
