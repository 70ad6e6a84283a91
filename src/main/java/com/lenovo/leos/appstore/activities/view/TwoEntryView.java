/*
 * Builds a grid of at most two entry cells from the MenuItem5 passed under "m5" in the hosting
 * Activity's launch intent. Construction reads that intent and keeps the contents of the first
 * featured block of element type "2". It then adds one child per entry: an icon ImageView or a
 * name TextView, depending on image settings and network. Measure and layout split the width
 * evenly over numColumn columns and give each row a low or high pixel height chosen by the entry's
 * layout code, so they rely on child i matching list entry i. Clicks are throttled across all
 * cells.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.datacenter.db.entity.Featured5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.db.entity.PageContent5;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

/**
 * 最多两个入口的页面组件
 *
 */
public class TwoEntryView extends ViewGroup {
    /**
     * Entries in child order: rebindChildren adds exactly one child per entry, and onMeasure and
     * onLayout index this list with the child index.
     */
    private List<PageContent5> pcList;
    private int itemLowHeight = 0;
    private int itemHighHeight = 0;
    /**
     * Scratch value shared by two methods: measureChildren leaves the summed row height here, and
     * onLayout overwrites it with each child's own height.
     */
    private int itemHeight = 0;
    private int numColumn=1; // 列数目

    /**
     * Starts at construction time, so a click within the first second is ignored; every cell's
     * listener reads and updates this one field.
     */
    private long clickTime = System.currentTimeMillis();

    private long clickDuration = 1000;

    public TwoEntryView(Context context, int col) {
        super(context);
        // Only this constructor sets the column count; the others keep a single column.
        numColumn = col;
        initView();
    }

    public TwoEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TwoEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TwoEntryView(Context context) {
        super(context);
        initView();
    }

    private void bindContentView(ImageView contentView, PageContent5 pageContent,
                                 int position) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageUtil.setAppIconDrawable(contentView, pageContent.getIconPath(),
                1, false);
        ImageUtil.addUnCleanCachedDrawable(pageContent.getIconPath());
        // The position passed is the entry index, later reported in the referer and the click
        // trace.
        contentView.setOnClickListener(new FourCubeListener(getContext(),
                pageContent.getTargetUrl(), position));
		contentView.setOnTouchListener(onTouchListener);
    }

    private void bindContentView(TextView textView, PageContent5 pageContent,
                                 int position) {
        textView.setGravity(Gravity.CENTER);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the name is drawn at 16sp.
        textView.setTextSize(2, 16);
        textView.setText(pageContent.getName());
		textView.setBackgroundResource(R.drawable.best_app_item_background_1);
        textView.setOnClickListener(new FourCubeListener(getContext(),
                pageContent.getTargetUrl(), position));
        textView.setOnTouchListener(onTouchListener);
    }

    private void initView(){
        // 提取封装资源
        Intent intent =((Activity) getContext()).getIntent();
        pcList = readIntent(intent);
        rebindChildren();
        requestLayout();
    }

    /**
     * Measures each child at width/numColumn with an exact low or high height, then returns the
     * total height, where each row counts its first entry's height. For example, with two entries
     * in one column and layouts "1" then "2", the total is low + high; in two columns it is one
     * row sized by entry 0 alone.
     */
    private int measureChildren(int width) {
        int cnt = getChildCount();
        //按列数均分，每个的宽度相同
        int childWidth = width/numColumn;
        int spar = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        //每个item图片的高度不固定，通过itemheight传入，然后根据传入的高度去设置
        int itemLowSpar = MeasureSpec.makeMeasureSpec(itemLowHeight, MeasureSpec.EXACTLY);
        int itemHightSpar = MeasureSpec.makeMeasureSpec(itemHighHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < cnt; i++) {
            // 区分脚标的类型，高地
        	if(pcList.get(i).getLayout().equals("1")){
            	getChildAt(i).measure(spar, itemLowSpar);
            } else {
            	getChildAt(i).measure(spar, itemHightSpar);
            }
        }
        itemHeight = 0;
        for(int i=0; i + numColumn <= cnt; i+=numColumn){
        	if(pcList.get(i).getLayout().equals("1")){
        		itemHeight += itemLowHeight;
            } else {
            	itemHeight += itemHighHeight;
            }
        }
        //判断最后一行是否未排满
        int row = (cnt % numColumn > 0) ? 1 :0;
        if(row > 0){
        	if(pcList.get(cnt - cnt % numColumn).getLayout().equals("1")){
        		itemHeight += itemLowHeight;
            } else {
            	itemHeight += itemHighHeight;
            }
        }
        return itemHeight;
    }

    private void rebindChildren() {
        int size = pcList.size();

        // Both heights are resource pixel sizes; layout "1" selects the low one and every other
        // code selects the high one.
        itemLowHeight=getResources()
                .getDimensionPixelSize(R.dimen.two_cube_item_low_height);
        itemHighHeight=getResources()
                .getDimensionPixelSize(R.dimen.two_cube_item_high_height);

        int pos = 0;
        // params1 wraps both sides, while params2 fixes the image height to the high value; one
        // instance of each is shared by all children.
        LayoutParams params1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams params2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, itemHighHeight);
         //高地脚标的图片使用固定高度
        TextView textView;
        ImageView ibContent ;
        for (int i = 0; i < size; i++) {
            PageContent5 pageContext = pcList.get(i);
            textView = new TextView(getContext());
            ibContent = new ImageView(getContext());
        	if(pageContext.getLayout().equals("1")){
        		textView.setLayoutParams(params1);
        		ibContent.setLayoutParams(params1);
            } else {
                textView.setLayoutParams(params1);
                ibContent.setLayoutParams(params2);
            }
            boolean btnOnlyWlan = Setting.getBoolean("browsemode_onlywlan",
                    false);
            boolean btnNoImage = Setting.getBoolean("browsemode_noimage",
                    false);

            // With image loading off, a text cell is used; with it on and neither browse flag set,
            // an icon is used. If either flag is set, an icon is used only when its drawable is
            // already cached or the device is on Wi-Fi; otherwise a text cell is used.
            if (LeApp.isLoadImage()) {
                if (btnOnlyWlan || btnNoImage) {
                    String icon = pageContext.getIconPath();
                    int bt = ImageUtil.getDrawable(icon) != null ? 1 : 0;
                    if (bt == 1 || Tool.isWifi(getContext())) {
                        bindContentView(ibContent, pageContext, i);
                        // The last argument suppresses requestLayout; initView requests one layout
                        // after all children are added.
                        addViewInLayout(ibContent, pos, ibContent.getLayoutParams(), true);
                    } else {
                        bindContentView(textView, pageContext, i);
                        addViewInLayout(textView, pos, textView.getLayoutParams(), true);
                    }
                } else {
                    bindContentView(ibContent, pageContext, i);
                    addViewInLayout(ibContent, pos, ibContent.getLayoutParams(), true);
                }
            } else {
                bindContentView(textView, pageContext, i);
                addViewInLayout(textView, pos, textView.getLayoutParams(), true);
            }
            pos++;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int col = numColumn;
        int numChild = pcList.size();
        // Integer division leaves a remainder, which the last column of each row absorbs by
        // extending to the full width; for example, width 721 over 2 columns gives 0-360 and
        // 360-721.
        int childWidth = (r - l) / col;

        int left = l;
        int top = 0;
 
        for (int i = 0; i < numChild; i++) {
            View view = getChildAt(i);
            
            // 区分脚标的类型，高地
            if(pcList.get(i).getLayout().equals("1")){
            	itemHeight = itemLowHeight;
            } else {
            	itemHeight = itemHighHeight;
            }
            
            // First-column cells start at x 0; with one column, every cell takes this branch.
            if(i % col == 0){
                view.layout(0, top, childWidth, top + itemHeight);
            } else {
                left = childWidth * (i%col);
                view.layout(left, top, ((i + 1) % col == 0 ? (r - l) : (left + childWidth)), top
                        + itemHeight);
            }
            // top moves down only after a row's last column, by the height of that cell.
            top = (i + 1) % col == 0 ? (top + itemHeight) : top;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    	// Without children, the given size is accepted; otherwise the height comes from
    	// measureChildren and the height spec is ignored.
    	if(getChildCount() == 0){
    		setMeasuredDimension(widthSize, heightSize);
        }else{
        	setMeasuredDimension(widthSize, measureChildren(widthSize));
        }
    }

    public List<PageContent5> readIntent(Intent i) {
        List<PageContent5> pageContents = new ArrayList<>();
        Bundle extras = i.getExtras();
        // Missing extras or a missing "m5" item leave the list empty.
        MenuItem5 item = extras == null ? null : (MenuItem5) extras.getSerializable("m5");
        if (item != null) {
            List<Featured5> fuList = item.getFeaturdList();
            int fuCount = fuList.size();
            for(int f=0; f<fuCount; f++) {
                Featured5 fu = fuList.get(f);
                String eType = fu.getElementType();
                // Only the first block of element type "2" supplies entries, and trailing ones are
                // then removed until at most two remain; if no block matches, the list stays
                // empty.
                if(eType.equals("2")){
                    pageContents = fu.getContents();
                    break;
                }
            }
            while(pageContents.size()>2) {
                pageContents.remove(pageContents.size()-1);
            }
        }
        return pageContents;
    }

    // 推荐位上按钮的监听器
    class FourCubeListener implements View.OnClickListener {
        private Context context;
        private String targetUrl;

        private int position;

        public FourCubeListener(Context context, String targetUrl, int i) {
            this.context = context;
            this.targetUrl = targetUrl;
            this.position = i;
        }

        @Override
        public void onClick(View v) {
            // Clicks arriving less than clickDuration milliseconds after the last accepted one are
            // dropped; only accepted clicks move clickTime.
            if ((System.currentTimeMillis() - clickTime) >= clickDuration) {
                clickTime = System.currentTimeMillis();
                String pageName = LeApp.getCurrPageName();
                String refInfo = "magicplus://ptn/page.do?param=cell#"+position;
                LeApp.setReferer(refInfo);
                Tracer.clickCell(targetUrl, pageName, position);
                // Targets containing the magicplus prefix open through an ACTION_VIEW intent with
                // the URL as data; any other target is broadcast with the URL under "Url".
                if (targetUrl.contains("magicplus://ptn")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(targetUrl));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.lenovo.leos.appstore.Goto_Web_Page");
                    intent.putExtra("Url", targetUrl);
                    context.sendBroadcast(intent);
                }
            }
        }
    }

	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// On press, an ImageView is dimmed to alpha 143 of 255, and release or cancel restores
			// it; text cells are only invalidated.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (view instanceof ImageView) {
					((ImageView) view).setAlpha(143);
				}
				view.invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (view instanceof ImageView) {
					((ImageView) view).setAlpha(255);
				}
				view.invalidate();

			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};
}
