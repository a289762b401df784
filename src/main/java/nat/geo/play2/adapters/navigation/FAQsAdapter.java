/*
 * Feeds an expandable FAQ list in which each FAQItem is a group titled from its baseItem and its
 * subItems are the children. setFaqs replaces the whole list and selectPosition records one group
 * and child pair that getChildView paints with the selected background. Both call
 * notifyDataSetChanged so the list redraws. Group and child rows are inflated once and then reused
 * through holder objects kept in the view tag.
 */
package nat.geo.play2.adapters.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.model.FAQBaseItem;
import nat.geo.play2.model.FAQItem;
import nat.geo.play2.widget.controls.TextViewCustom;

public class FAQsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<FAQItem> faqItems;
    /**
     * Group 0 with child -1 means no child row matches at first, so nothing is highlighted until
     * selectPosition is called.
     */
    private int selectedGroup = 0;
    private int selectedChild = -1;

    public FAQsAdapter(Context context) {
        this.context = context;
        faqItems = new ArrayList<FAQItem>();
    }

    public void setFaqs(ArrayList<FAQItem> faqItems){
        // Keeps the caller's list reference itself; a null list would make getGroupCount throw.
        this.faqItems = faqItems;
        notifyDataSetChanged();
    }

    public void selectPosition(int groupPosition, int childPosition) {
        this.selectedGroup = groupPosition;
        this.selectedChild = childPosition;

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return faqItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or a null subItems list counts as zero children.
        return faqItems.get(groupPosition) != null && faqItems.get(groupPosition).subItems != null ? faqItems.get(groupPosition).subItems.size() : 0;
    }

    @Override
    public FAQItem getGroup(int groupPosition) {
        return faqItems.get(groupPosition);
    }

    @Override
    public FAQBaseItem getChild(int groupPosition, int childPosition) {
        FAQBaseItem subItem = null;
        // Any failure here, such as null subItems or an out-of-range index, yields an empty
        // FAQBaseItem, so getChildView still draws a row with its default title.
        try {
            subItem = faqItems.get(groupPosition).subItems.get(childPosition);
        } catch (Exception e) {
            subItem = new FAQBaseItem();
        }
        return subItem;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so child ids repeat across groups; hasStableIds returns false
        // to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final FAQItem currentItem = getGroup(groupPosition);
        ViewHolderRow viewHolderRow = null;

        // A null view means no recycled row is available, so a new one is inflated and its holder
        // is stored in the tag for later reuse.
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(context);
            view = li.inflate(R.layout.faq_row, viewGroup, false);

            viewHolderRow = new ViewHolderRow();
            viewHolderRow.titleTextView = (TextViewCustom) view.findViewById(R.id.titleTextView);
            viewHolderRow.iconSubmenu = (ImageView) view.findViewById(R.id.iconSubmenu);

            view.setTag(viewHolderRow);
        } else {
            viewHolderRow = (ViewHolderRow) view.getTag();
        }

        viewHolderRow.titleTextView.setTText(currentItem.baseItem.title);
        viewHolderRow.iconSubmenu.setVisibility(View.VISIBLE);

        // The arrow image is set on every bind so that a recycled row never keeps the arrow of its
        // previous expansion state.
        if (isExpanded) {
            viewHolderRow.iconSubmenu.setImageResource(R.drawable.ic_arrow_top_trimmed_green);
        } else {
            viewHolderRow.iconSubmenu.setImageResource(R.drawable.d_inverted_faq_dropdown_arrow);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final FAQBaseItem currentSubItem = getChild(groupPosition, childPosition);
        ViewHolderSubRow viewHolderRow = null;

        if (view == null) {
            LayoutInflater li = LayoutInflater.from(context);
            view = li.inflate(R.layout.faq_subrow, viewGroup, false);

            viewHolderRow = new ViewHolderSubRow();
            viewHolderRow.titleTextView = (TextViewCustom) view.findViewById(R.id.titleTextView);

            view.setTag(viewHolderRow);
        } else {
            viewHolderRow = (ViewHolderSubRow) view.getTag();
        }

        // Both indices must match, so selectPosition(2, 1) highlights only child 1 of group 2;
        // every other row gets the plain background, which also clears any highlight left on a
        // recycled row.
        if (groupPosition == selectedGroup && childPosition == selectedChild) {
            viewHolderRow.titleTextView.setBackground(context.getResources().getDrawable(R.drawable.d_faq_subrow_selected));
        } else {
            viewHolderRow.titleTextView.setBackground(context.getResources().getDrawable(R.drawable.d_faq_subrow));
        }

        viewHolderRow.titleTextView.setTText(currentSubItem.title);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's title and arrow views so that findViewById runs only when a row is
     * inflated.
     */
    private static class ViewHolderRow {
        TextViewCustom titleTextView;
        ImageView iconSubmenu;

        public ViewHolderRow() {

        }
    }

    private static class ViewHolderSubRow {
        TextViewCustom titleTextView;

        public ViewHolderSubRow() {

        }
    }
}
