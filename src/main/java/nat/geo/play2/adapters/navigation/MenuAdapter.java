/*
 * Backs the navigation menu's expandable list with AppData's menu items, fetched once in the
 * constructor; the groups are MenuItems and the children are their subitems. selectPosition stores
 * a group and child pair only for content types that can be selected, and it redraws in every
 * case. getGroupView and getChildView compare their positions with that pair to mark the selected
 * rows. Each call builds a new MenuRow or MenuSubRow, and the view passed in is ignored.
 */
package nat.geo.play2.adapters.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import nat.geo.play2.model.MenuBaseItem;
import nat.geo.play2.model.MenuItem;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.widget.controls.MenuRow;
import nat.geo.play2.widget.controls.MenuSubRow;

public class MenuAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<MenuItem> menuItems;
	/**
	 * Starts with group 0 selected and no child, since no child index is -1.
	 */
	private int selectedChild = -1;
	private int selectedGroup = 0;

	public MenuAdapter(Context context) {
		this.context = context;
		this.menuItems = AppData.getMenuItems();
	}

	public void selectPosition(int groupPosition, int childPosition) {

		// Region, static, feedback and web view entries never become the selected group
		if(getGroup(groupPosition).baseItem.contentType != AppConstants.ContentType.STATIC_REGION && !AppConstants.ContentType.isStatic(getGroup(groupPosition).baseItem.contentType) &&
                !AppConstants.ContentType.isFeedback(getGroup(groupPosition).baseItem.contentType) && !AppConstants.ContentType.isWebView(getGroup(groupPosition).baseItem.contentType)) {
			selectedGroup = groupPosition;

			// The child index is stored only together with its group, so the selected group keeps its own child.
			selectedChild = childPosition;
		}

		// Redraws even when the selection was left unchanged.
		notifyDataSetChanged();
	}

	@Override
	public MenuBaseItem getChild(int groupPosition, int childPosition) {
		MenuBaseItem subItem = null;
		try {
			// A null subitems list or an out-of-range index gives an empty MenuBaseItem, so a
			// blank row is drawn instead of an exception.
			subItem = menuItems.get(groupPosition).subitems.get(childPosition);
		} catch (Exception e) {
			subItem = new MenuBaseItem();
		}
		return subItem;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Null groups and groups without subitems report zero children.
		return menuItems.get(groupPosition) != null && menuItems.get(groupPosition).subitems != null ? menuItems.get(groupPosition).subitems.size() : 0;
	}

	@Override
	public MenuItem getGroup(int groupPosition) {
		return menuItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return menuItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
        return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		final MenuBaseItem currentSubItem = getChild(groupPosition, childPosition);
		MenuSubRow row = new MenuSubRow(context);

		// Children of a version group never get a selected state, so they are drawn the same
		// whatever the selection.
		if(!AppConstants.ContentType.isVersion(getGroup(groupPosition).baseItem.contentType)) {
			row.setSelected(selectedGroup == groupPosition && selectedChild == childPosition , currentSubItem.colour);
		}

		// A non-empty logo URL shows an icon in place of the title text.
		if (!TextUtils.isEmpty(currentSubItem.logoUrl)) {
			row.setIcon(currentSubItem.logoUrl);
		} else {
			row.setTitle(currentSubItem.title, currentSubItem.colour);
		}
		
		// Disabled subitems are still drawn and still selectable, but faded to 20 percent opacity.
		if(currentSubItem.disabled) {
			row.setAlpha(0.2f);
		}

		return row;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		final MenuItem currentItem = getGroup(groupPosition);
		MenuRow row = new MenuRow(context);

		if (currentItem.baseItem != null && !TextUtils.isEmpty(currentItem.baseItem.title)) {
			row.setTitle(currentItem.baseItem.title, currentItem.baseItem.colour);
		}

		// Group selection depends only on the group index, so a group stays marked while any of
		// its children is the selected one.
		row.setSelected(selectedGroup == groupPosition , currentItem.baseItem.colour, currentItem.baseItem.contentType);

		if (currentItem.subitems != null && currentItem.subitems.size() > 0) {
			row.setSubmenuIcon(isExpanded);
		}

		// A non-zero item count wins over help text; the help text is shown only when the count is
		// 0 and the text is non-empty.
		if(currentItem.baseItem != null && currentItem.baseItem.itemCount != 0) {
			row.setCount(currentItem.baseItem.itemCount);
		}else if(currentItem.baseItem != null && currentItem.baseItem.helpText != null && !currentItem.baseItem.helpText.isEmpty()) {
			row.setHelp(currentItem.baseItem.helpText);
		}

		// Region entries get their own row styling and, per selectPosition, never become the
		// selected group.
		if(currentItem.baseItem != null && currentItem.baseItem.contentType == AppConstants.ContentType.STATIC_REGION) {
			row.setRegionRow();
		}
		return row;
	}
}
