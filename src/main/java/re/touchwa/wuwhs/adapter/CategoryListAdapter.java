/*
 * Feeds a checkable list with one row per category, reusing row views the list hands back. Each
 * row shows the category's name, colours its text from the category's stored colour string, and is
 * checked from the category's selected flag.
 */
package re.touchwa.wuwhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Category;

/**
 * Rows of the category dialog: the name in the category's colour, checked when selected ("S").
 */
public class CategoryListAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes the caller makes to this list appear after the adapter is told
     * its data changed.
     */
    ArrayList<Category> categories;
    Context mContext;

    public CategoryListAdapter(Context ctx, ArrayList<Category> categories) {
        this.mContext = ctx;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order rather than the category.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_category_item, parent, false);
        }
        Category category = getItem(position);
        CheckedTextView name = (CheckedTextView) convertView.findViewById(R.id.categoryName);
        name.setText(category.getName());
        // The colour must be a decimal integer string, which setTextColor takes as a packed
        // colour. parseInt throws NumberFormatException for anything else, such as a "#" hex
        // value.
        name.setTextColor(Integer.parseInt(category.getColor()));
        // Only "S" or "s" checks the row. Any other value leaves it unchecked, which also clears
        // the check on a recycled row.
        name.setChecked(category.getSelected().equalsIgnoreCase("S"));
        return convertView;
    }
}
