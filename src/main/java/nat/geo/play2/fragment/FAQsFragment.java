/*
 * Shows the FAQ question groups in an expandable list, loads them through FAQLoader and gets the
 * result back as an event on the bus. The fragment is registered on the bus only between onStart
 * and onStop, so it only receives results while it is started. onStart starts a load only while
 * the adapter holds no groups, and either bus event hides the refresh bar.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.squareup.otto.Subscribe;

import nat.geo.play2.FAQDetailsActivity;
import nat.geo.play2.R;
import nat.geo.play2.adapters.navigation.FAQsAdapter;
import nat.geo.play2.event.EventFAQLoad;
import nat.geo.play2.event.EventRequestFailed;
import nat.geo.play2.loader.FAQLoader;
import nat.geo.play2.model.FAQBaseItem;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.widget.controls.RefreshProgressBar;

/**
 * Phone FAQ screen: the expandable question groups alone. Tapping a question opens its answer in
 * FAQDetailsActivity.
 */
public class FAQsFragment extends _BaseFragment {
    private ExpandableListView faqsListView;
    private FAQsAdapter faqsAdapter;

    private RefreshProgressBar refreshBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faqs_list, container, false);
        refreshBar = (RefreshProgressBar) rootView.findViewById(R.id.refreshBar);
        faqsListView = (ExpandableListView) rootView.findViewById(R.id.faqListView);

        faqsAdapter = new FAQsAdapter(getActivity().getApplicationContext());
        faqsListView.setAdapter(faqsAdapter);

        faqsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition come from the tapped row and index the adapter's
                // current data.
                FAQBaseItem item = faqsAdapter.getChild(groupPosition, childPosition);

                // FAQDetailsActivity reads these two extras.
                Intent intent = new Intent(getActivity(), FAQDetailsActivity.class);
                intent.putExtra("faqTitle", item.title);
                intent.putExtra("faqDescription", item.description);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
        // Loaded once per start; the list keeps its expanded groups while the answer is open.
        if (faqsAdapter.getGroupCount() == 0) {
            refreshBar.show();
            FAQLoader.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, a load that finishes while the fragment is stopped is not delivered
        // here; the adapter then stays empty, so the next onStart starts the load again.
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onFAQsLoaded(EventFAQLoad event) {
        refreshBar.hide();
        // The adapter keeps these groups across later stops, so every following onStart skips the
        // load.
        faqsAdapter.setFaqs(event.faqs);
    }

    @Subscribe
    public void onFAQsFailed(EventRequestFailed event) {
        // The adapter keeps whatever it held, so if it is still empty the next onStart tries the
        // load again.
        refreshBar.hide();
    }
}
