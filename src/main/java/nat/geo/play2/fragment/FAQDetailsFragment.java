package nat.geo.play2.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nat.geo.play2.R;

/**
 * One FAQ answer: the question as title and the answer's HTML text below it.
 */
public class FAQDetailsFragment extends _BaseFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";

    public static FAQDetailsFragment newInstance(String title, String description) {
        FAQDetailsFragment fragment = new FAQDetailsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq_details, container, false);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);

        titleTextView.setText(getArguments().getString(KEY_TITLE));
        // FAQDetailsActivity passes null when the extra is absent; getString then gives "" and
        // nothing is shown.
        descriptionTextView.setText(Html.fromHtml(getArguments().getString(KEY_DESCRIPTION, "")));

        return rootView;
    }
}
