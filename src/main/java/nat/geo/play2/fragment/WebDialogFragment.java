/*
 * Shows a frameless dialog with a title bar above a WebView that loads a URL. newInstance stores
 * the URL and title in the arguments bundle, and onCreate reads them back. onCreateView then sets
 * the title, makes the close icon dismiss the dialog and loads the page.
 */
package nat.geo.play2.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import nat.geo.play2.R;

/**
 * Shows one web page (terms of use, privacy policy) under a title bar with a close button.
 */
public class WebDialogFragment extends DialogFragment {

    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    private String url;
    private String title;

    /**
     * The values go into the arguments, not into fields, because the framework recreates a
     * fragment through its no-argument constructor and restores only the arguments.
     */
    public static WebDialogFragment newInstance(String url, String title) {
        WebDialogFragment f = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(KEY_URL);
        title = getArguments().getString(KEY_TITLE);

        // STYLE_NO_FRAME drops the dialog's own frame and title, so the layout's title bar is the
        // only one shown.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // getDialog() is null when the fragment is added over the content instead of shown as a
        // dialog.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // With a transparent window background, only the layout's own background is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_web_dialog, container, false);
        final TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        final ImageView closeIcon = (ImageView) rootView.findViewById(R.id.closeIcon);
        final WebView webView = (WebView) rootView.findViewById(R.id.webView);

        titleTextView.setText(title);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Links open inside this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // A null URL leaves the web view blank instead of passing null to loadUrl.
        if (url != null) {
            webView.loadUrl(url);
        }

        return rootView;
    }
}
