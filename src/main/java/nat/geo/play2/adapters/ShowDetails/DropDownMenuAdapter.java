/*
 * Supplies text rows for a drop-down menu of strings and marks one row as selected. setItemsList
 * loads the strings with a starting selection and setSelectedPosition moves it. Both refresh the
 * list, so getView restyles every row and gives the selected one its own text color.
 */
package nat.geo.play2.adapters.ShowDetails;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.widget.controls.TextViewCustom;

public class DropDownMenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> itemsList;
    /**
     * Index into itemsList of the highlighted row; it is not checked against the list size, so a
     * value outside the range leaves no row highlighted.
     */
    private int selectedPosition;

    public DropDownMenuAdapter(Context context) {
        this.context = context;
        itemsList = new ArrayList<String>();
    }

    public void setItemsList(ArrayList<String> itemsList, int defaultSelectedPosition) {
        // Null or empty input is ignored, keeping the previous items and selection.
        if (itemsList == null || itemsList.size() == 0) {
            return;
        }

        this.itemsList.clear();
        this.itemsList.addAll(itemsList);

        this.selectedPosition = defaultSelectedPosition;

        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public String getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewCustom view;

        // A recycled row is reused as is, so the styling below is reapplied on each call in case
        // the row was the selected one before.
        if (convertView == null) {
            view = (TextViewCustom) LayoutInflater.from(context).inflate(R.layout.widget_filter_bar_drop_down_menu_item, parent, false);
            convertView = view;
        } else {
            view = (TextViewCustom) convertView;
        }

        // Both branches apply the same background, font, uppercase and spacing; only the text
        // color sets the selected row apart.
        if (position == selectedPosition) {
            ((TextViewCustom) view).setBackground(null);
            ((TextViewCustom) view).setShouldUseUppercase(true);
            ((TextViewCustom) view).setFont(AppConstants.TextViewCustomFontStyle.VERLAG_BOOK.getValue());

            // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((TextViewCustom) view).setLetterSpacing(0.1f);
            }

            ((TextViewCustom) view).setTextColor(context.getResources().getColor(R.color.ngp_season_selected));
        } else {
            ((TextViewCustom) view).setBackground(null);
            ((TextViewCustom) view).setShouldUseUppercase(true);
            ((TextViewCustom) view).setFont(AppConstants.TextViewCustomFontStyle.VERLAG_BOOK.getValue());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((TextViewCustom) view).setLetterSpacing(0.1f);
            }

            ((TextViewCustom) view).setTextColor(context.getResources().getColor(R.color.ngp_expire_gray));
        }

        view.setTText(getItem(position));

        return convertView;
    }
}
