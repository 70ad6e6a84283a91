/*
 * Feeds a grid or list of Category5 topic entries to an Android AdapterView, collapsing it to
 * eight cells until toggled open, and picks each cell's background from its row and column.
 * getView binds the name, the optional detail and the icon, and gives each named entry its own
 * SpecialTypeClickListener. A click opens the entry's target URL or an in-app topic screen. It
 * then records a per-URL click count, name, icon path and last click time in a private
 * SharedPreferences file, under keys made of a prefix plus the URL. The referer and local flag are
 * read at click time, so changing them affects later clicks.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.GroupSingleListActivity;
import com.lenovo.leos.appstore.activities.SpecialTopicListAcitivity;
import com.lenovo.leos.appstore.datacenter.db.entity.Category5;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

public class SpecialListAdapter extends BaseAdapter {
    private List<Category5> categories;
    private Context mContext;
    private String referer = "";
    private LayoutInflater mInflater;
    /**
     * When true the vertical layout is used; it has no detail text, so the description view is
     * never looked up or set.
     */
    boolean vertical;
    private String cateName;
    /**
     * Set through setLocal; when true, each click is also reported through Tracer.
     */
    private boolean isLocal;

    /**
     * Always expandable, because it chains with flag true; the column count drives the background
     * rules and vertical picks the layout.
     */
    public SpecialListAdapter(Context context, List<Category5> categories, int columnCount, boolean vertical) {
        this(context, categories, true);
        this.mColumnCount = columnCount;
        this.vertical = vertical;
    }

    /**
     * Default used by the three-argument constructor, which also leaves vertical false.
     */
    private int mColumnCount = 2;

    /**
     * flag decides whether getCount may cap the visible entries at eight.
     */
    public SpecialListAdapter(Context context, List<Category5> categories, boolean flag) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.categories = categories;
        if (flag) {
            expandAble = true;
        } else {
            expandAble = false;
        }
    }

    /**
     * Returns the full size when the list is not expandable, is already expanded or holds at most
     * eight entries; otherwise 8, so 12 collapsed entries show 8 cells. A null list counts as
     * empty.
     */
    public int getCount() {
        int j;
        if (categories == null) {
            j = 0;
        } else {
            if (!expandAble || expaned || categories.size() <= 8) {
                j = categories.size();
                return j;
            }
            j = 8;
        }
        return j;
    }

    /**
     * Unlike getCount, this is always the full list size, so callers can tell whether the collapse
     * is hiding entries.
     */
    public int getDataCount() {
        int i;
        if (categories == null) {
            i = 0;

        } else {
            i = categories.size();
        }
        return i;
    }

    /**
     * Returns null only when the list itself is null; an out-of-range position throws from
     * List.get.
     */
    public Object getItem(int position) {
        Object tmp = null;
        if (categories != null) {
            tmp = categories.get(position);
        }
        return tmp;
    }

    public long getItemId(int position) {
        return position;
    }

    boolean expaned = false;
    boolean expandAble = true;

    /**
     * Flips only the flag and does not refresh the view; the new count shows once the AdapterView
     * asks for getCount again.
     */
    public void expaned() {
        expaned = !expaned;
    }

    public boolean isExpaned() {
        return expaned;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Reads the list directly, so categories must be non-null whenever a cell is requested.
        Category5 category = categories.get(position);
        ViewHolder holder;
        View ret = null;
        // A recycled view without a ViewHolder tag is not reused; a fresh row is inflated and
        // tagged instead.
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            if (vertical) {
                ret = mInflater.inflate(R.layout.category_group_vertical, null);
            } else {
                ret = mInflater.inflate(R.layout.category_group, null);
            }

            holder.icon = (ImageView) ret.findViewById(R.id.category_icon);
            holder.category = (TextView) ret.findViewById(R.id.category_name);
            if (!vertical) {
                holder.description = (TextView) ret.findViewById(R.id.category_detail);
            }
            ret.setTag(holder);
        } else {
            ret = view;
            holder = (ViewHolder) view.getTag();
        }
        if (!vertical) {
            holder.description.setText(category.getDetail());
        }
        // An entry without a name is shown blank with the default icon, and its listener is
        // cleared so a recycled view does not keep the previous entry's click action.
        if (!TextUtils.isEmpty(category.getName())) {
            holder.category.setText(category.getName());
            Drawable drawable = null;
            String iconPath = null;
            iconPath = category.getIconPath();
            // A drawable is fetched directly only when image loading is enabled; if none results,
            // the default icon is shown first and ImageUtil.setAppIconDrawable is then given the
            // view and path.
            if (LeApp.isLoadImage()) {
                drawable = ImageUtil.getDrawable(iconPath, false);
            }
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable);
            } else {
                ImageUtil.setDefaultAppIcon(holder.icon);
                ImageUtil.setAppIconDrawable(holder.icon, category.getIconPath(), false);
            }
            ret.setOnClickListener(new SpecialTypeClickListener(mContext, category));
        } else {
            holder.category.setText("");
            ImageUtil.setDefaultAppIcon(holder.icon);
            ret.setOnClickListener(null);
        }
        // Row-based backgrounds apply only when the visible cells fill more than one row.
        if (getCount() > mColumnCount) {
            setBackground(ret, position);
        }
        return ret;
    }

    /**
     * Positions map onto a grid of mColumnCount columns: style_1 for the first row, style_3 for
     * the last column of every row but the final one, style_4 and style_5 for the final row's
     * ordinary and last-column cells, and style_2 elsewhere. With 2 columns and 5 cells, positions
     * 0 to 4 get styles 1, 3, 2, 3 and 4.
     */
    private void setBackground(View ret, int position) {

        if (position == mColumnCount - 1) {
            ret.setBackgroundResource(R.drawable.main_category_item_click_style_3);
        } else if (position < mColumnCount) {
            ret.setBackgroundResource(R.drawable.main_category_item_click_style_1);
        } else {
            int total = getCount();
            // max is the row count rounded up, and the left side of the test below is this
            // position's 1-based row; for 6 cells in 2 columns, position 5 gives n 0 and row 3,
            // which equals max, so style_5.
            int max = total / mColumnCount + (total % mColumnCount == 0 ? 0 : 1);
            int n = (position + 1) % mColumnCount;
            if ((position + 1) / mColumnCount + (n != 0 ? 1 : 0) == max) {
                if (n == 0) {
                    ret.setBackgroundResource(R.drawable.main_category_item_click_style_5);
                } else {
                    ret.setBackgroundResource(R.drawable.main_category_item_click_style_4);
                }
            } else {
                if (n == 0) {
                    ret.setBackgroundResource(R.drawable.main_category_item_click_style_3);
                } else {
                    ret.setBackgroundResource(R.drawable.main_category_item_click_style_2);
                }
            }
        }
    }

    /**
     * Each key in this preferences file is one of the prefixes below followed by the entry's
     * target URL.
     */
    public final static String PREFERECES_MAINCATEGORY = "prefereces_maincategory";
    public final static String PREFIX_CLICKED = "c_";
    public final static String PREFIX_CLCICK_TIME = "ctime_";
    public final static String PREFIX_TARGET = "target_";
    public final static String PREFIX_CATENAME = "n_";

    static class ViewHolder {
        ImageView icon;
        TextView category;
        TextView description;
    }

    class SpecialTypeClickListener implements View.OnClickListener {
        private Context context;
        private Category5 cat;

        public SpecialTypeClickListener(Context context, Category5 cat) {
            this.context = context;
            this.cat = cat;
        }

        /**
         * Records only entries that have a target URL. The first click stores the icon path, the
         * name and a count of 1. Later clicks are detected by the target key; they add one to the
         * count (1 becomes 2) and fill in the icon path if the stored one is empty. The click time
         * is updated on every click, and commit writes synchronously.
         */
        public void localCount() {
            String url = cat.getTargetUrl();
            if (!TextUtils.isEmpty(url)) {
                SharedPreferences pref = mContext.getSharedPreferences(PREFERECES_MAINCATEGORY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                String prefix_clicked = SpecialListAdapter.PREFIX_CLICKED + url;
                String prefix_target = SpecialListAdapter.PREFIX_TARGET + url;
                long num = 1;
                if (pref.contains(prefix_target)) {
                    num = pref.getLong(prefix_clicked, num);
                    editor.putLong(prefix_clicked, num + 1);// 计数
                    String exist = pref.getString(prefix_target, "");
                    if (TextUtils.isEmpty(exist) && !TextUtils.isEmpty(cat.getIconPath())) {
                        editor.putString(prefix_target, cat.getIconPath());
                    }
                } else {
                    editor.putString(prefix_target, cat.getIconPath());
                    editor.putString(PREFIX_CATENAME + url, cat.getName());
                    editor.putLong(prefix_clicked, num);
                }
                editor.putLong(PREFIX_CLCICK_TIME + url, System.currentTimeMillis());
                editor.commit();
            }
        }

        @Override
        public void onClick(View v) {
            // The adapter's current referer is published globally before any screen is started.
            LeApp.setReferer(referer);
            if (isLocal) {
                ContentValues values = new ContentValues();
                values.put("nam", cat.getName());
                values.put("url", cat.getTargetUrl());
                Tracer.userAction("localCateClicked", values);
            }
            // A target URL takes priority over the category code; a failed start of the view
            // intent, such as no matching activity, is logged and ignored so the click is still
            // counted.
            if (!TextUtils.isEmpty(cat.getTargetUrl())) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(cat.getTargetUrl()));
                    i.putExtra("detail", cat.getDetail());
                    i.putExtra("h5", cat.getName());
                    context.startActivity(i);
                } catch (Exception e) {
                    LogHelper.w("", "", e);
                }
            } else {
                // The code must be non-null here, since equalsIgnoreCase is called on it; zjbb
                // entries open the group list and all others the topic list, each with a fixed
                // integer extra.
                if (cat.getCode().equalsIgnoreCase("zjbb")) {
                    Intent intent = new Intent(context, GroupSingleListActivity.class);
                    intent.putExtra("g5", cat.getCode());
                    intent.putExtra("zjbb5", 19);

                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, SpecialTopicListAcitivity.class);
                    intent.putExtra("s5", 17);
                    intent.putExtra("h5", cat.getName());
                    intent.putExtra("g5", cat.getCode());
                    intent.putExtra("detail", cat.getDetail());
                    context.startActivity(intent);
                }
            }
            // Runs after navigation in every branch, including a failed URL launch.
            localCount();
        }
    }

    public void setRefer(String refer) {
        this.referer = refer;
    }

    /**
     * cateName is only stored and returned; nothing in this class reads it.
     */
    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getCateName() {
        return cateName;
    }

    public void setLocal(boolean local) {
        this.isLocal = local;
    }
}
