/*
 * Shows a list of strings in an alert dialog and reports the user's choice. Tapping an item passes
 * its position and text to the OnItemSelectedListener and dismisses the dialog, while the Cancel
 * button calls onCancel and cancels it. The list contents are written to the saved state bundle
 * and read back on restore, which rebuilds the adapter so the list survives recreation.
 */
package nat.geo.play2.widget.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.util.TranslationManager;

public class SpinnerDialog extends AlertDialog implements DialogInterface.OnClickListener  {

	/**
	 * A resid of 0 is replaced by the alertDialogTheme of the context's theme. The constructor
	 * always passes 0, so the dialog takes the app's alert dialog theme.
	 */
	static int resolveDialogTheme(Context context, int resid) {
        if (resid == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
            resid = outValue.resourceId;
        }
        return resid;
    }
    
    private String title;
    
    private ListView mList;
    private OnItemSelectedListener mListener;
    private ArrayAdapter<String> adapter;
    private Context mContext;
    
    public SpinnerDialog(Context context, String title, ArrayList<String> selectionList, OnItemSelectedListener listener) {
        super(context, resolveDialogTheme(context, 0));
        mContext = context;
        
        mListener = listener;
        Context themeContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(themeContext);
        View view = inflater.inflate(R.layout.widget_spinner_dialog, null);
        setView(view);
        
        setTitle(title);
        // The dialog itself is the button's click listener and handles the click in onClick below.
        setButton(AlertDialog.BUTTON_NEGATIVE, TranslationManager.getTString(R.string.cancel), this); 
        
        mList = (ListView)view.findViewById(R.id.spinner);
        
        setupSelection(selectionList);
    }

    private void setupSelection(ArrayList<String> selectionList) {
    	adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, selectionList);
        mList.setAdapter(adapter);
        // The handler reads the adapter field at click time, so it uses the adapter that a restore
        // put in place. A null listener still lets the tap dismiss the dialog.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemSelected(position, adapter.getItem(position));
                }
                dismiss();
            }
        });
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
		if (mListener !=null) 
			mListener.onCancel();
		cancel();
	}
    
    @Override
    public Bundle onSaveInstanceState() {
    	Bundle state = super.onSaveInstanceState();
    	state.putString("SPINNER_TITLE", title);
    	// Items are stored under one key per index: three items give SPINNER_COUNT 3 and the keys
    	// SPINNER_0 to SPINNER_2.
    	state.putInt("SPINNER_COUNT", adapter.getCount());
    	for (int i=0; i<adapter.getCount(); i++) {
    		state.putString("SPINNER_" + i, adapter.getItem(i));
    	}
    	return state;
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// A missing count reads as 0 and restores an empty list.
    	int count = savedInstanceState.getInt("SPINNER_COUNT");
    	ArrayList<String> selectionList = new ArrayList<String>();
    	for (int i=0; i<count; i++) {
    		selectionList.add(savedInstanceState.getString("SPINNER_" + i));
    	}
    	setupSelection(selectionList);
    }

	public interface OnItemSelectedListener {
        void onItemSelected(int position, String item);
        void onCancel();
    }
}
