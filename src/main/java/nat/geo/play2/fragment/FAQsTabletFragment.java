/*
 * Shows the FAQ as an expandable list of groups beside a detail pane that holds the selected
 * entry's title and HTML description. Data arrives over the Otto bus. onStart registers this
 * fragment and onStop unregisters it, and onResume shows the progress bar and starts FAQLoader.
 * onFAQsLoaded fills the adapter, expands the first group and selects its first child. Because
 * onStart comes before onResume, the fragment is already registered when the loader runs.
 */
package nat.geo.play2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.adapters.navigation.FAQsAdapter;
import nat.geo.play2.event.EventFAQLoad;
import nat.geo.play2.loader.FAQLoader;
import nat.geo.play2.model.FAQItem;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.widget.controls.RefreshProgressBar;
import nat.geo.play2.widget.controls.TextViewCustom;

public class FAQsTabletFragment extends _BaseFragment {
    private ExpandableListView faqsListView;
    private FAQsAdapter faqsAdapter;
    private TextViewCustom titleTextView;
    private TextViewCustom descriptionTextView;

    private RefreshProgressBar refreshBar;
    private ArrayList<FAQItem> faqsList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faqs, container, false);
        refreshBar = (RefreshProgressBar) rootView.findViewById(R.id.refreshBar);

        faqsListView = (ExpandableListView) rootView.findViewById(R.id.faqListView);
        titleTextView = (TextViewCustom) rootView.findViewById(R.id.titleTextView);
        descriptionTextView = (TextViewCustom) rootView.findViewById(R.id.descriptionTextView);

        setupListView();

        return rootView;
    }

    private void setupListView() {
        faqsAdapter = new FAQsAdapter(getActivity().getApplicationContext());
        faqsListView.setAdapter(faqsAdapter);

        // Groups with no children do nothing when clicked. Returning true consumes the click, so
        // the list's default toggle does not also run on top of the manual expand or collapse.
        faqsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (faqsAdapter.getChildrenCount(groupPosition) > 0) {
                    if (faqsListView.isGroupExpanded(groupPosition)) {
                        faqsListView.collapseGroup(groupPosition);
                    } else {
                        faqsListView.expandGroup(groupPosition, true);
                    }
                }
                return true;
            }
        });

        faqsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onFAQSubItemSelected(groupPosition, childPosition);
                // Returning false leaves the child click unconsumed after the pane has been
                // updated.
                return false;
            }
        });
    }

    /**
     * Marks the child as selected in the adapter, then copies its title and its description,
     * parsed from HTML, into the detail pane.
     */
    private void onFAQSubItemSelected(int groupPosition, int childPosition) {
        faqsAdapter.selectPosition(groupPosition, childPosition);

        titleTextView.setTText(faqsAdapter.getChild(groupPosition, childPosition).title);
        descriptionTextView.setTText(Html.fromHtml(faqsAdapter.getChild(groupPosition, childPosition).description));
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBar.show();
        // Runs on every resume, so coming back to the fragment reloads the FAQs and resets the
        // selection to the first entry.
        FAQLoader.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once unregistered, bus events posted while the fragment is stopped are not delivered to
        // onFAQsLoaded.
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onFAQsLoaded(EventFAQLoad event) {
        refreshBar.hide();

        faqsList = event.faqs;

        faqsAdapter.setFaqs(faqsList);
        // Expects the loaded list to have a first group with a first child, whose details then
        // fill the pane.
        faqsListView.expandGroup(0);
        onFAQSubItemSelected(0, 0);
    }
}
