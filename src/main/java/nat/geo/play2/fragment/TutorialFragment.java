/*
 * Fills the tutorial overlay's message and close button with translated text. The root view and
 * the button share one listener, which removes this fragment through the fragment manager.
 */
package nat.geo.play2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nat.geo.play2.R;
import nat.geo.play2.util.TranslationManager;

/**
 * First-run hint laid over the home screen: how to move between sections. A tap anywhere removes
 * it.
 */
public class TutorialFragment extends _BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        TextView messageTextView = (TextView) rootView.findViewById(R.id.messageTextView);
        Button closeButton = (Button) rootView.findViewById(R.id.closeButton);

        messageTextView.setText(TranslationManager.getTString(R.string.tutorial_message));
        closeButton.setText(TranslationManager.getTString(R.string.tutorial_close));

        // One listener serves both views, so a tap on the background and a tap on the button close
        // the overlay the same way.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() queues the removal instead of running it at once, so the overlay goes
                // away on a later pass of the main thread.
                getFragmentManager().beginTransaction().remove(TutorialFragment.this).commit();
            }
        };
        rootView.setOnClickListener(closeListener);
        closeButton.setOnClickListener(closeListener);

        return rootView;
    }
}
