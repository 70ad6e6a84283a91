/*
 * Feeds a category screen from a list of VisitedCategory groups. initData flattens each group's
 * children into rows that hold up to two children, and puts a title row before each group whose
 * type is not "ctgry". getView picks one of three layouts per row and fills each half through a
 * view holder kept in the view's tags. Each half gets a SpecialTypeClickListener that carries a
 * running index for that half. A click opens the category's target URL or a list activity, reports
 * the click through Tracer, passes the referer from setRefer to LeApp, and may queue a visit
 * record in CategoryDataProvidor5.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.GroupSingleListActivity;
import com.lenovo.leos.appstore.activities.SpecialTopicListAcitivity;
import com.lenovo.leos.appstore.datacenter.db.entity.VisitedCategory;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

public class MainCategoryAdapter extends BaseAdapter {

    private static final String TAG = "MainCategory";
    
    /**
     * These are internal row kinds stored in ShowCategoryItem. getItemViewType maps them to 0, 1
     * and 2, because the adapter framework expects view types from 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_CATEGORY = 1;
    
    private static final int TYPE_TYPE = 2;
    
    private static final int TYPE_LABLE = 3;
    
    /**
     * Built once by initData in the constructor; nothing in this class changes it afterwards, so
     * getCount stays the same for the adapter's life.
     */
    private List<ShowCategoryItem> mCategoryItems;
    
    private LayoutInflater mInflater;

    Context mContext;
    
    /**
     * Handed to LeApp.setReferer on each click; it stays empty until setRefer is called.
     */
    private String referer = "";
    
    public MainCategoryAdapter(Context context, List<VisitedCategory> list) {
        
        this.mContext = context;
        
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The list and each group's sub-category list must be non-null, because initData calls
        // size() on both.
        initData(list);
        
    }
    
    /**
     * Fills one half of an app-type row with icon, name and up to four sub-category tags. The
     * holder is cached in the half's plain tag. The VisitedCategory objects that the listener
     * reads are stored on the inner panel and on the tag views, so the two uses of tags never
     * overlap. A null category hides the half with INVISIBLE, which keeps its space in the row.
     */
    private void buildAppTypeView(View view, VisitedCategory visitedCategory, int pos) {
        if(view != null) {
            if(visitedCategory == null) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                AppTypeViewHolder holder = null;
                if(view.getTag() != null) {
                    holder = (AppTypeViewHolder) view.getTag();
                } else {
                    holder = new AppTypeViewHolder();
                    holder.categoryPannel = (LinearLayout) view.findViewById(R.id.type_top);
                    holder.icon = (ImageView) view.findViewById(R.id.category_icon);
                    holder.category = (TextView) view.findViewById(R.id.category_name);
                    holder.firstTag = (TextView) view.findViewById(R.id.tag_first);
                    holder.secondTag = (TextView) view.findViewById(R.id.tag_second);
                    holder.thirdTag = (TextView) view.findViewById(R.id.tag_third);
                    holder.fourthTag = (TextView) view.findViewById(R.id.tag_fourth);
                    holder.initTagViews();
                    view.setTag(holder);
                }
                setIcon(holder.icon, visitedCategory.getIconPath());
                holder.category.setText(visitedCategory.getName());
                holder.categoryPannel.setTag(visitedCategory);
                // One listener serves the panel and all four tags. Each click reads the
                // VisitedCategory from the clicked view's own tag, so the panel opens the parent
                // and a tag opens that sub-category, and both report the same pos.
                SpecialTypeClickListener l = new SpecialTypeClickListener(mContext, pos);
                holder.categoryPannel.setOnClickListener(l);
                List<VisitedCategory> list = visitedCategory.getAllSubVisitedCategories();
                int tagCount = list != null ? list.size() : 0;
                // Only the first four sub-categories get a tag; any further ones are not shown.
                // Unused slots are hidden and lose their listener, since a recycled view may still
                // carry the previous row's tags.
                for(int i = 0; i < holder.tagViews.length; i++) {
                    if(i < tagCount) {
                        VisitedCategory subCategory = list.get(i);
                        holder.tagViews[i].setText(subCategory.getName());
                        holder.tagViews[i].setVisibility(View.VISIBLE);
                        holder.tagViews[i].setTag(subCategory);
                        holder.tagViews[i].setOnClickListener(l);
                    } else {
                        holder.tagViews[i].setVisibility(View.INVISIBLE);
                        holder.tagViews[i].setOnClickListener(null);
                    }
                }
            }
        }
    }
    
    /**
     * Fills one half of a category row. Here the whole half is the click target, so its plain tag
     * holds the VisitedCategory for the listener. The holder therefore goes under the keyed tag
     * R.id.main_category_holder_id instead.
     */
    private void buildCategoryView(View view, VisitedCategory visitedCategory, int pos) {
        if(view != null) {
            if(visitedCategory == null) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                CategoryViewHolder holder = null;
                if(view.getTag(R.id.main_category_holder_id) != null) {
                    holder = (CategoryViewHolder) view.getTag(R.id.main_category_holder_id);
                } else {
                    holder = new CategoryViewHolder();
                    holder.icon = (ImageView) view.findViewById(R.id.category_icon);
                    holder.category = (TextView) view.findViewById(R.id.category_name);
                    view.setTag(R.id.main_category_holder_id, holder);
                }
                holder.category.setText(visitedCategory.getName());
                setIcon(holder.icon, visitedCategory.getIconPath());
                view.setTag(visitedCategory);
                view.setOnClickListener(new SpecialTypeClickListener(mContext, pos));
            }
        }
    }
    
    /**
     * convertView is reused as it is, because the framework only passes a view of the same view
     * type, which already has this layout. The two halves get 2*pos-1 and 2*pos as click indexes,
     * so row 3 reports 5 and 6, and row 0 reports -1 and 0.
     */
    private View getAppTypeView(ShowCategoryItem item, View convertView, int pos) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.apptype_type_item, null);
        }
        // Clears any handler left on the row itself, so only the halves and their tags respond to
        // taps.
        view.setOnClickListener(null);
        buildAppTypeView(view.findViewById(R.id.type_left), item.getLeft(), pos * 2 - 1);
        buildAppTypeView(view.findViewById(R.id.type_right), item.getRight(), pos * 2);
        return view;
    }
    
    /**
     * Works like getAppTypeView but with the two-cell category layout, and gives the halves the
     * same 2*pos-1 and 2*pos indexes.
     */
    private View getCategoryView(ShowCategoryItem item, View convertView, int pos) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.apptype_category_item, null);
        }
        view.setOnClickListener(null);
        buildCategoryView(view.findViewById(R.id.category_left), item.getLeft(), pos * 2 - 1);
        buildCategoryView(view.findViewById(R.id.category_right), item.getRight(), pos * 2);
        return view;
    }
    
    /**
     * The label layout's root is a TextView, so a recycled label row is cast straight back to it.
     * Its listener is cleared so the title does not react to taps.
     */
    private View getLableView(ShowCategoryItem item, View convertView) {
        TextView textView = null;
        if(convertView != null) {
            textView = (TextView) convertView;
        } else {
            textView = (TextView)mInflater.inflate(R.layout.apptype_lable_item, null);
        }
        textView.setText(item.getLable());
        textView.setOnClickListener(null);
        return textView;
    }
    
    /**
     * Groups of type "ctgry" become category rows, and any other type becomes app-type rows headed
     * by a label row. Children are paired left and right by stepping j by two. Example: a
     * non-"ctgry" group named Games with five children gives the label "Games(5)", then the rows
     * (0,1), (2,3) and (4, no right).
     */
    private void initData(List<VisitedCategory> visitedCategories) {
        mCategoryItems = new ArrayList<ShowCategoryItem>();
        
        for(int i = 0, len = visitedCategories.size(); i < len; i++) {
            String type =  visitedCategories.get(i).getCategoryType();
            List<VisitedCategory> list = visitedCategories.get(i).getAllSubVisitedCategories();
            
            int itemType = "ctgry".equals(type) ? TYPE_CATEGORY : TYPE_TYPE;
            int totalItem = list.size();
            for(int j = 0; j < totalItem; j += 2) {
                if(itemType == TYPE_TYPE && j == 0) {
                    ShowCategoryItem lableItme = new ShowCategoryItem();
                    lableItme.setItemType(TYPE_LABLE);
                    // A group with exactly one child gets its bare name as the label. A group with
                    // no children never enters the loop, so it adds no rows and no label.
                    if(totalItem > 1) {
                        lableItme.setLable(visitedCategories.get(i).getName() + "(" + totalItem + ")");
                    } else {
                        lableItme.setLable(visitedCategories.get(i).getName());
                    }
                    mCategoryItems.add(lableItme);
                }
                if(j >= totalItem) {
                    break;
                }
                ShowCategoryItem item = new ShowCategoryItem();
                item.setItemType(itemType);
                item.setLeft(list.get(j));
                // With an odd child count the last row's right stays null, and the build methods
                // turn that into an invisible half.
                if(j + 1 < totalItem) {
                    item.setRight(list.get(j + 1));
                }
                mCategoryItems.add(item);
                
            }
        }
    }
    
    /**
     * When LeApp.isLoadImage() allows it and ImageUtil.getDrawable returns a drawable, that
     * drawable is shown. Otherwise the view is reset to the default icon and the path is handed to
     * ImageUtil.setAppIconDrawable.
     */
    private void setIcon(ImageView iconView, String iconPath) {
        Drawable drawable = null;
        if (LeApp.isLoadImage()) {
            drawable = ImageUtil.getDrawable(iconPath,false);
        }
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        } else {
            ImageUtil.setDefaultAppIcon(iconView);
            ImageUtil.setAppIconDrawable(iconView, iconPath,false);
        }
    }
    
    @Override
    public int getCount() {
        return mCategoryItems == null ? 0 : mCategoryItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategoryItems == null ? null : mCategoryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Label rows map to 0, app-type rows to 1, and category rows or any unknown kind to 2. getView
     * switches on these same numbers.
     */
    @Override
    public int getItemViewType(int position) {
        int result;
        switch (mCategoryItems.get(position).getItemType()) {
            case TYPE_LABLE:
                result = 0;
                break;
            case TYPE_TYPE:
                result = 1;
                break;
            case TYPE_CATEGORY:
            default:
                result = 2;
                break;
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowCategoryItem item = mCategoryItems.get(position);
        View view = null;
        int itemViewType = getItemViewType(position);
        LogHelper.i("tester", "itemViewType="+itemViewType);
        switch (itemViewType) {
            case 0:
                view = getLableView(item, convertView);
                break;
            case 1:
                view = getAppTypeView(item, convertView,position);
                break;
            case 2:
                view = getCategoryView(item, convertView,position);
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, so the framework keeps a separate
        // recycle pool for each layout.
        return 3;
    }

    /**
     * Takes effect for clicks made after this call, because each click reads the field at that
     * moment.
     */
    public void setRefer(String referer) {
        this.referer = referer;
    }

    /**
     * One adapter row: either a label with no children, or a pair of children in which right may
     * be null.
     */
    class ShowCategoryItem {
        
        int itemType;
        
        String lable;
        
        VisitedCategory left;
        
        VisitedCategory right;

        public int getItemType() {
            return itemType;
        }

        public String getLable() {
            return lable;
        }

        public VisitedCategory getLeft() {
            return left;
        }

        public VisitedCategory getRight() {
            return right;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setLable(String lable) {
            this.lable = lable;
        }
        
        public void setLeft(VisitedCategory left) {
            this.left = left;
        }
        
        public void setRight(VisitedCategory right) {
            this.right = right;
        }
        
    }
    
    /**
     * initTagViews must run after the four tag fields are assigned. It copies them into tagViews
     * so the bind loop can index them from 0 to 3.
     */
    static class AppTypeViewHolder {
        LinearLayout categoryPannel;

        ImageView icon;

        TextView category;

        TextView firstTag;

        TextView secondTag;

        TextView thirdTag;

        TextView fourthTag;
        
        TextView[] tagViews = new TextView[4];
        
        public void initTagViews() {
            this.tagViews[0] = this.firstTag;
            this.tagViews[1] = this.secondTag;
            this.tagViews[2] = this.thirdTag;
            this.tagViews[3] = this.fourthTag;
        }
    }

    static class CategoryViewHolder {
        ImageView icon;
        
        TextView category;
    }
    
    /**
     * Each bound half gets its own instance, which holds that half's click index. In the app-type
     * layout the panel and its tags share that instance.
     */
    class SpecialTypeClickListener implements View.OnClickListener {
     // 子分类点击链接统计
        private int position = -1;
        private Context context;
        public SpecialTypeClickListener(Context context, int position) {
            this.context = context;
            this.position = position;
        }
        /**
         * Queues a visit record only for categories with a target URL, and skips level-2 children
         * whose parent is a "ctgry" group. The insert is posted to LeApp.getBusiness0Handler()
         * instead of running inline, so onClick does not wait for CategoryDataProvidor5.
         */
        public void localCount(final VisitedCategory visitedCategory){
            if(TextUtils.isEmpty(visitedCategory.getTargetUrl())){
                LogHelper.w(TAG, "category:["+visitedCategory.getName()+"]"  + "Url is null。");
                return;
            }
            if(visitedCategory.getTypeLevel() == 2 && "ctgry".equals(visitedCategory.getParent().getCategoryType())){//二级分类
                return;
            }
            LeApp.getBusiness0Handler().post(new Runnable() {
                
                @Override
                public void run() {
                    new CategoryDataProvidor5().insertCategoryVisit(mContext, visitedCategory);
                }
            });
        
            
        }
        @Override
        public void onClick(View view) {
            // A view whose tag is missing or is not a VisitedCategory is logged and ignored, and
            // no navigation or tracking happens.
            if(view.getTag() ==null){
                LogHelper.w(TAG, "view 对象保存的对象为空!!!");
                return;
            }
            if(!(view.getTag() instanceof VisitedCategory)){
                LogHelper.w(TAG, "view 对象保存的不是VisitedCategory对象!!!");
                return;
            }
            final VisitedCategory visitedCategory = (VisitedCategory) view.getTag();
            LeApp.setReferer(referer);
            // A non-empty target URL takes priority and opens through an ACTION_VIEW intent. Any
            // exception, for example when no activity handles the URI, is logged instead of ending
            // the click.
            if(!TextUtils.isEmpty(visitedCategory.getTargetUrl())){
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);  
                    Uri URI = Uri.parse(visitedCategory.getTargetUrl());  
                    intent.setData(URI);
                    // 明细图片url
                    intent.putExtra("detail", visitedCategory.getDetail()); //NOSONAR
                    // H5 分类名称
                    intent.putExtra("h5", visitedCategory.getName()); //NOSONAR
                    context.startActivity(intent);
                } catch(Exception ex) {
                    LogHelper.w("", "", ex);
                }
            }else{
                // Without a URL the code must have a non-null code. "zjbb", in any letter case,
                // opens GroupSingleListActivity, and every other code opens
                // SpecialTopicListAcitivity with the name, code and detail.
                if(visitedCategory.getCode().equalsIgnoreCase("zjbb")) { 
                    Intent intent = new Intent(context, GroupSingleListActivity.class);
                    intent.putExtra("g5", visitedCategory.getCode()); // 分类code
                    intent.putExtra("zjbb5", 19);
                    context.startActivity(intent);
                } else {    
	                Intent intent = new Intent(context, SpecialTopicListAcitivity.class);
	                intent.putExtra("s5", 17);
	                intent.putExtra("h5", visitedCategory.getName()); // 分类名称
	                intent.putExtra("g5", visitedCategory.getCode()); // 分类code
	                intent.putExtra("detail", visitedCategory.getDetail()); // 分类图片url
	                context.startActivity(intent);
                }
            }
            
            // 点击统计
			String tgf = LeApp.getCurrPageName() + "#" + position;
            // tgf joins the current page name and this listener's index, so a page named P and
            // index 5 give "P#5". "ctgry" clicks are sent to Tracer.userAction as event "cC" with
            // url and pgn, and all others go to Tracer.clickAppType.
            if ("ctgry".equals(visitedCategory.getCategoryType())) {
                ContentValues cv = new ContentValues();
                cv.put("url", visitedCategory.getTargetUrl());//分类url
                cv.put("pgn", tgf);//页
                Tracer.userAction("cC", cv);
            } else {
                Tracer.clickAppType(visitedCategory.getTargetUrl(),tgf);
            }   
            
           // Runs after navigation and tracking; its own checks decide whether a visit is stored.
           localCount(visitedCategory);
        
        }
    }
}
