/*
 * Shows a list of strings as styled text rows in a drop-down and marks one row as selected by its
 * colour. setItemsList copies new items in and sets the selection, while setSelectedPosition only
 * moves the highlight; both redraw the list. Every row is restyled on each bind, so recycled rows
 * never keep the highlight of their previous position.
 */
package nat.geo.play2.adapters.widget.controls;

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

public class DropDownMenuAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<String> itemsList;
    /**
     * An index into itemsList. As an int field it starts at 0, so the first row is highlighted
     * until a selection is set. The value is not range-checked; a value outside the list
     * highlights no row.
     */
    private int selectedPosition;

    public DropDownMenuAdapter(Context context){
        this.context=context;
        itemsList=new ArrayList<String>();
    }

    public void setItemsList(ArrayList<String> itemsList, int selectedPosition){
        // Null or empty input is ignored completely: the old items and selection stay, and the
        // view is not notified.
        if(itemsList!=null && itemsList.size()!=0) {
            // The items are copied into this adapter's own list, so later changes to the caller's
            // list do not reach the adapter.
            this.itemsList.clear();
            this.itemsList.addAll(itemsList);
            this.selectedPosition=selectedPosition;
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition=selectedPosition;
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
        TextViewCustom textView;

        if(convertView==null){
            // The layout's root view is the text view itself, so the inflated view serves as both
            // the row and its text.
            textView=(TextViewCustom) LayoutInflater.from(context).inflate(R.layout.widget_filter_bar_drop_down_menu_item,parent,false);
            convertView=textView;
        }else{
            textView=(TextViewCustom) convertView;
        }

        // Both branches apply the same background, uppercase flag, font and spacing. Only the
        // colour differs: white for the selected row and gray for the others.
        if(position==selectedPosition) {
            textView.setBackground(null);
            textView.setShouldUseUppercase(true);
            textView.setFont(AppConstants.TextViewCustomFontStyle.VERLAG_BOOK.getValue());

            // setLetterSpacing exists only from API 21 (Lollipop); older devices keep the default
            // spacing.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setLetterSpacing(0.1f);
            }

            textView.setTextColor(context.getResources().getColor(R.color.ngp_white));
        }else{
            textView.setBackground(null);
            textView.setShouldUseUppercase(true);
            textView.setFont(AppConstants.TextViewCustomFontStyle.VERLAG_BOOK.getValue());


            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setLetterSpacing(0.1f);
            }

            textView.setTextColor(context.getResources().getColor(R.color.ngp_expire_gray));
        }

        // The text is set after the uppercase flag, so the new text is shown in that style.
        textView.setTText(getItem(position));

        return convertView;
    }
}
