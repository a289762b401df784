package nat.geo.play2.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import nat.geo.play2.R;
import nat.geo.play2.adapters.navigation.RegionsAdapter;
import nat.geo.play2.event.EventResetApp;
import nat.geo.play2.model.Region;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.BusProvider;
import nat.geo.play2.util.TranslationManager;

/**
 * Country list. Picking a country stores it as the current region and resets the app, so the
 * sync runs again for that region. On the first start a country must be picked, so there is no
 * close button and the dialog cannot be cancelled.
 */
public class RegionsFragment extends DialogFragment {

    private static final String KEY_FIRST_START = "firstStart";

    private boolean firstStart;
    private RegionsAdapter adapter;

    public static RegionsFragment newInstance(boolean firstStart) {
        RegionsFragment f = new RegionsFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FIRST_START, firstStart);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstStart = getArguments().getBoolean(KEY_FIRST_START);

        setCancelable(!firstStart);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // getDialog() is null when the fragment is added over the content instead of shown as a
        // dialog.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_regions, container, false);
        final TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        final ImageView closeIcon = (ImageView) rootView.findViewById(R.id.closeIcon);
        final ListView listView = (ListView) rootView.findViewById(R.id.listView);

        titleTextView.setText(TranslationManager.getTString(R.string.selectTheCountry));

        if (firstStart) {
            closeIcon.setVisibility(View.GONE);
        } else {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        adapter = new RegionsAdapter(getActivity().getApplicationContext());
        // The list is the one the geolocation feed returned; it is null if that feed never loaded.
        if (AppData.getAllRegions() != null) {
            adapter.setRegions(AppData.getAllRegions());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Region region = adapter.getItem(position);
                AppManager.setCurrentRegion(region);
                dismiss();
                // The host activity answers the reset by starting SyncActivity again.
                BusProvider.getInstance().post(new EventResetApp());
            }
        });

        return rootView;
    }
}
