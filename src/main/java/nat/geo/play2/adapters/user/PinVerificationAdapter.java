/*
 * Supplies the keys of a numeric PIN pad to an AdapterView as TextViewCustom views inflated from
 * widget_numeric_key. There are twelve labels in keypad order: digits 1 to 9, a blank slot, 0,
 * then a translated clear label.
 */
package nat.geo.play2.adapters.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import nat.geo.play2.R;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.TextViewCustom;

public class PinVerificationAdapter extends BaseAdapter {

    private Context context;

    private int selectedPosition;

    /**
     * The clear label is fetched once, when the adapter instance is created.
     */
    private String[] keysArray = new String[]{
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "", "0", TranslationManager.getTString(R.string.profile_pin_clear)
    };

    public PinVerificationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return keysArray.length;
    }

    @Override
    public String getItem(int position) {
        return keysArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is never reused, so no visibility
        // or styling from another position carries over.
        TextViewCustom textView = (TextViewCustom) LayoutInflater.from(context)
                .inflate(R.layout.widget_numeric_key, parent, false);
        final String val = getItem(position);

        textView.setTText(val);

        if (TextUtils.isEmpty(val)) {
            // INVISIBLE rather than GONE keeps the blank slot's space, so the keys after it do not
            // shift into it.
            textView.setVisibility(View.INVISIBLE);
        }

        // The last key, the clear label, is styled as text: no key background, the small font size
        // and a width that wraps its content.
        if (position == keysArray.length - 1) {
            textView.setBackground(null);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ngp_font_size_s));

            textView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        return textView;
    }

}
