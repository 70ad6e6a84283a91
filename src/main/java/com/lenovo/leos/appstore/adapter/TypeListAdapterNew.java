/*
 * Feeds AppType5 app categories to an AdapterView as a grid or list, with the same eight-cell
 * collapse and row-based backgrounds as SpecialListAdapter. Each cell shows the name, an optional
 * remark and an icon, and cells whose category has a code get a CategoryType listener. A click
 * publishes the referer and opens SecondContainer for the yx code or ThirdContainer for any other
 * code. It passes the full category in the first case, and a reduced MiniAppType5 plus the request
 * id in the second.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.SecondContainer;
import com.lenovo.leos.appstore.ThirdContainer;
import com.lenovo.leos.appstore.datacenter.db.entity.AppType5;
import com.lenovo.leos.appstore.datacenter.db.entity.MiniAppType5;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.List;

public class TypeListAdapterNew extends BaseAdapter {
    private List<AppType5> categories;
    private Context mContext;
    private LayoutInflater mInflater;
    private String referer = "";
    /**
     * Sent as the categoryId extra on non-yx clicks; it stays empty unless the constructor taking
     * rId is used.
     */
    private String requestId = "";

    public TypeListAdapterNew(Context context, List<AppType5> categories) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.categories = categories;
    }

    public TypeListAdapterNew(Context context, List<AppType5> categories, String rId) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.categories = categories;
        this.requestId = rId;
    }

    /**
     * Chains to the two-argument constructor, so requestId stays empty; total is kept only as the
     * value getDataCount reports.
     */
    public TypeListAdapterNew(Context context, List<AppType5> categories, int total, boolean vertical, int columnCount) {
        this(context, categories);
        this.vertical = vertical;
        this.mColumnCount = columnCount;
        this.mDataCount = total;
    }

    private int mColumnCount = 2;
    /**
     * Caller-supplied total, independent of the list size; it is 0 unless the five-argument
     * constructor set it.
     */
    private int mDataCount = 0;
    boolean vertical = false;
    boolean expaned = false;

    @Override
    public int getCount() {
        int i;

        int j;
        if (categories == null) {
            i = 0;
        } else {
            if (expaned || categories.size() <= 8) {
                j = categories.size();
            } else {
                j = 8;
            }
            return j;
        }

        return i;
    }

    /**
     * Unlike SpecialListAdapter's version, this does not count the list.
     */
    public int getDataCount() {
        return mDataCount;
    }

    @Override
    public Object getItem(int position) {
        Object tmp = null;
        if (categories != null) {
            tmp = categories.get(position);
        }
        return tmp;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Toggles only the flag; the list shows the new count when the AdapterView next queries it.
     */
    public void expaned() {
        expaned = !expaned;
    }

    public boolean isExpaned() {
        return expaned;
    }

    public View getView(int position, View view, ViewGroup parent) {
        AppType5 category = categories.get(position);
        ViewHolder holder;
        View ret = null;
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            if (vertical) {
                ret = mInflater.inflate(R.layout.category_group_vertical, null);
            } else {
                ret = mInflater.inflate(R.layout.category_group, null);
            }

            // The description view exists only in the non-vertical layout, so it is looked up and
            // set only in that case.
            holder.icon = (ImageView) ret.findViewById(R.id.category_icon);
            holder.category = (TextView) ret.findViewById(R.id.category_name);
            if (!vertical) {
                holder.description = (TextView) ret.findViewById(R.id.category_detail);
            }

        } else {
            ret = view;
            holder = (ViewHolder) view.getTag();
        }
        holder.category.setText(category.getName());
        if (!vertical) {
            holder.description.setText(category.getRemark());
        }
        // Icon and click handling depend on a non-empty code, which also keeps getCode non-null
        // when CategoryType calls equalsIgnoreCase on it.
        if (!TextUtils.isEmpty(category.getCode())) {
            ImageUtil.setAppIconDrawable(holder.icon, category.getIconPath());
            ret.setOnClickListener(new CategoryType(mContext, category));
        }
        // Uses the same rules as SpecialListAdapter: style_1 for the first row, style_3 for the
        // last column of non-final rows, style_4 and style_5 in the final row, and style_2
        // otherwise.
        if (getCount() > mColumnCount) {
            setBackground(ret, position);
        }
        return ret;
    }

    private void setBackground(View ret, int position) {

        if (position == mColumnCount - 1) {
            ret.setBackgroundResource(R.drawable.main_category_item_click_style_3);
        } else if (position < mColumnCount) {
            ret.setBackgroundResource(R.drawable.main_category_item_click_style_1);
        } else {
            int total = getCount();
            // Rows are rounded up, so 7 cells in 3 columns give max 3; position 6 has n 1 and row
            // 7 / 3 + 1 = 3, so it gets style_4.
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

    static class ViewHolder {
        ImageView icon;
        TextView category;
        TextView description;
    }

    class CategoryType implements View.OnClickListener {
        private Context context;
        private AppType5 cat;

        public CategoryType(Context context, AppType5 cat) {
            this.context = context;
            this.cat = cat;
        }

        @Override
        public void onClick(View v) {
            LeApp.setReferer(referer);
            // yx in any letter case opens SecondContainer with the whole serialized category under
            // tp5.
            if (cat.getCode().equalsIgnoreCase("yx")) {
                LogHelper.i("TypeListAdapterNew", "yx = TypeListAdapterNew");
                Intent iIntent = new Intent(context, SecondContainer.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tp5", cat);
                iIntent.putExtras(bundle);
                context.startActivity(iIntent);
            } else {
                LogHelper.i("TypeListAdapterNew", "x = AppTypeContainer");
                // Other codes send only the id, code and name as a MiniAppType5, plus the request
                // id.
                Intent iIntent = new Intent(context, ThirdContainer.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tp5", new MiniAppType5(cat.getId(), cat.getCode(), cat.getName()));
                iIntent.putExtras(bundle);
                iIntent.putExtra("categoryId", requestId);
                context.startActivity(iIntent);
            }
        }

    }

    public void setRefer(String refer) {
        this.referer = refer;
    }
}
