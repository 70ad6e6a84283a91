/*
 * Lays out nested LeLinearLayout rows by width mode and gives fragments access to their host
 * BaseFragmentActivity. setCurrentParams sums the children's min, preferred and max widths, picks
 * the mode whose total equals the given width (or else SCALE) and calls setViewParams.
 * setViewParams sizes each child through setParams, which recurses into child containers by
 * calling setViewParams and then setCurrentParams again. The other methods forward to the host
 * activity, its shared data Bundle or its launching Intent, so they need the fragment attached to
 * that activity.
 */
package com.lenovo.leos.appstore.activities.base;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.leos.appstore.activities.interfaces.ILeView;
import com.lenovo.leos.appstore.activities.view.BaseViewSize;
import com.lenovo.leos.appstore.activities.view.LeButton;
import com.lenovo.leos.appstore.activities.view.LeLinearLayout;
import com.lenovo.leos.appstore.common.activities.interfaces.IDoingBackground;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, IDoingBackground {

    /**
     * Width modes: MIN, PER and MAX make each child take that width from its BaseViewSize, while
     * SCALE shares the width by weight. The mode is also passed down into nested containers.
     */
    public final static int MIN = 1;
    public final static int PER = 2;
    public final static int MAX = 3;
    public final static int SCALE = 4;
    public static final String TAG = "BaseFragment";


    /**
     * Sizes the child at index to width × height. A child that is not an ILeView is logged and
     * skipped. Only CONTAINER and BUTTON children get new params; any other view type keeps its
     * own.
     */
    private void setParams(LeLinearLayout linear, int width, int height, int index, int type) {
        ILeView baseView;
        LinearLayout.LayoutParams params = null;
        try {//防止这个 View不是 ILeView类
            baseView = (ILeView) linear.getChildAt(index);
        } catch (Exception e) {
            LogHelper.w("AppStore", "This view can't be cast to LeView!");
            return;
        }
        // A nested container is first laid out with the parent's mode and its new width. Then
        // setCurrentParams picks a mode again from that container's own children.
        if (baseView.getViewType() == ILeView.BaseViewType.CONTAINER) {
            LeLinearLayout childLinear = (LeLinearLayout) baseView;
            params = new LinearLayout.LayoutParams(width, height);
            childLinear.setLayoutParams(params);
            setViewParams(childLinear, width, type);
            setCurrentParams(childLinear, width, height);
        } else if (baseView.getViewType() == ILeView.BaseViewType.BUTTON) {
            LeButton button = (LeButton) baseView;
            params = new LinearLayout.LayoutParams(width, height);
            button.setLayoutParams(params);
        }

        // The same params are also applied through the ILeView reference.
        if (params != null) {
            baseView.setLayoutParams(params);
        }
    }

    /**
     * Sizes every child of linear inside parentWidth by the given mode. If a child is not an
     * ILeView, a warning is logged and the remaining children are left as they are.
     */
    private void setViewParams(LeLinearLayout linear, int parentWidth, int type) {
        BaseViewSize multiSize;
        ILeView baseView;
        int childCount = linear.getChildCount();
        if (type == SCALE) {
            int totalWidth = 0;
            for (int i = 0; i < childCount; i++) {
                try {//防止这个 View不是 ILeView类
                    baseView = (ILeView) linear.getChildAt(i);
                } catch (Exception e) {
                    LogHelper.w("AppStore", "This view can't be cast to LeView!");
                    return;
                }
                multiSize = baseView.getBaseViewSize();
                // Children with weight below 0.001 count as fixed and reserve their preferred
                // width. The weighted children share whatever width is left.
                totalWidth = multiSize.getWeight() < 0.001f ? totalWidth + multiSize.getPerWidth() : totalWidth;
            }
            parentWidth = parentWidth - totalWidth;
            for (int i = 0; i < childCount; i++) {
                baseView = (ILeView) linear.getChildAt(i);
                int viewHeight = baseView.getBaseViewSize().getPerHeight();
                // Each width is weight × remaining width, truncated to int. With 300 in total and
                // one fixed child of preferred width 60, 240 remains, so weights 0.25 and 0.75
                // give 60 and 180.
                int paramsWidth = (int) (baseView.getBaseViewSize().getWeight() * parentWidth);
                setParams(linear, paramsWidth, viewHeight, i, type);
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                try {//防止这个 View不是 ILeView类
                    baseView = (ILeView) linear.getChildAt(i);
                } catch (Exception e) {
                    LogHelper.w("AppStore", "This view can't be cast to LeView!");
                    return;
                }
                // Height is the preferred height in every mode. A type other than MIN, PER or MAX
                // sizes nothing.
                int viewHeight = baseView.getBaseViewSize().getPerHeight();
                if (type == MIN) {
                    int viewWidth = baseView.getBaseViewSize().getMinWidth();
                    setParams(linear, viewWidth, viewHeight, i, type);
                } else if (type == PER) {
                    int viewWidth = baseView.getBaseViewSize().getPerWidth();
                    setParams(linear, viewWidth, viewHeight, i, type);
                } else if (type == MAX) {
                    int viewWidth = baseView.getBaseViewSize().getMaxWidth();
                    setParams(linear, viewWidth, viewHeight, i, type);
                }
            }
        }
    }

    /**
     * Returns false and changes nothing when the needed minimum width is larger than parentWidth.
     * Otherwise it lays out the children and returns true.
     */
    public boolean setCurrentParams(LeLinearLayout linear, int parentWidth, int parentHeight) {
        boolean isEnough = true;
        int totalMinWidth = 0;
        int totalPreWidth = 0;
        int totalMaxWidth = 0;
        int totalMinHeight = 0;
        int totalPreHeight = 0;
        int totalMaxHeight = 0;
        int childViewCount = linear.getChildCount();
        BaseViewSize multiSize;
        // 判断布局方式，若为LinearLayout.HORIZONTAL则累加子视图尺寸，否则取自身尺寸
        if (linear.getOrientation() == LinearLayout.HORIZONTAL) {
            ILeView baseView;
            for (int i = 0; i < childViewCount; i++) {
                baseView = (ILeView) linear.getChildAt(i);
                multiSize = baseView.getBaseViewSize();
                totalMinWidth += multiSize.getMinWidth();
                totalPreWidth += multiSize.getPerWidth();
                totalMaxWidth += multiSize.getMaxWidth();
                totalMinHeight += multiSize.getMinHeight();
                totalPreHeight += multiSize.getPerHeight();
                totalMaxHeight += multiSize.getMaxHeight();
            }
        } else {
            multiSize = linear.getBaseViewSize();
            totalMinWidth = multiSize.getMinWidth();
            totalPreWidth = multiSize.getPerWidth();
            totalMaxWidth = multiSize.getMaxWidth();
            totalMinHeight = multiSize.getMinHeight();
            totalPreHeight = multiSize.getPerHeight();
            totalMaxHeight = multiSize.getMaxHeight();
        }

        if (totalMinWidth > parentWidth) {
            return false;

        } else {
            // An exact match picks the mode, checked in the order min, preferred, max; any other
            // width uses SCALE. Example: two children with min 100, preferred 150 and max 200 each
            // give totals 200, 300 and 400. A width of 300 then picks PER, and 350 picks SCALE.
            if (totalMinWidth == parentWidth) {
                setViewParams(linear, parentWidth, MIN);
            } else if (totalPreWidth == parentWidth) {
                setViewParams(linear, parentWidth, PER);
            } else if (totalMaxWidth == parentWidth) {
                setViewParams(linear, parentWidth, MAX);
            } else {
                setViewParams(linear, parentWidth, SCALE);
            }
        }
        return isEnough;
    }

    protected String getCurPageName() {
        return getBaseFragmentActivity().getCurPageName();
    }

    /**
     * Casts the host, which is null while the fragment is detached and throws ClassCastException
     * under any other activity type. The delegating methods here therefore need an attached
     * BaseFragmentActivity.
     */
    public BaseFragmentActivity getBaseFragmentActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * These read the host's shared data Bundle, which the activity fills with putData. A missing
     * key gives null, or 0 for getIntData.
     */
    public String getStringData(String key) {
        return getBaseFragmentActivity().getString(key);
    }

    public int getIntData(String key) {
        return getBaseFragmentActivity().getInteger(key);
    }

    public Parcelable getParcelable(String key) {
        return getBaseFragmentActivity().getParcelable(key);
    }

    public Serializable getSerializable(String key) {
        return getBaseFragmentActivity().getSerializable(key);
    }

    public String getReferer() {
        return getBaseFragmentActivity().getReferer();
    }

    /**
     * Looks up a fragment in the host's support FragmentManager. Returns null when no fragment has
     * the tag; a match that is not a BaseFragment throws ClassCastException.
     */
    public BaseFragment findOtherFragmentByTag(String tag) {
        return (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void runAsyncTask() {
    }

    /**
     * Returns the host activity itself, so it is null while the fragment is detached.
     */
    public Context getContext() {
        return getActivity();
    }

    /**
     * 填充（显示）某个加载页面或者某个内容页面的
     * true：填充（显示）加载页面或错误页面
     * false：填充（显示）内容页面
     */
    public final void showContent(boolean needShowLoading, LinearLayout contentLayout) {
        checkContent(needShowLoading, contentLayout);
    }


    /**
     * 显示某个加载页面或者加载出错页面是为了更好的用户体验（尤其是在网络加载数据的时候）
     * 取第一个View为加载页面或错误页面
     */
    public void checkContent(boolean needShowError, LinearLayout contentLayout) {
        // contentLayout must have at least one child. Child 0 is the loading or error view and
        // every later child is content; the two groups are always set to opposite visibility.
        // showContent passes its flag straight to this method.
        if (needShowError) { // 显示加载（或者错误）页面，隐藏其它页面。
            contentLayout.getChildAt(0).setVisibility(View.VISIBLE);
            for (int i = 1; i < contentLayout.getChildCount(); i++) {
                View view = contentLayout.getChildAt(i);
                view.setVisibility(View.GONE);
            }
        } else { // 显示内容页面，隐藏加载（或者错误）页面。
            contentLayout.getChildAt(0).setVisibility(View.GONE);
            for (int i = 1; i < contentLayout.getChildCount(); i++) {
                View view = contentLayout.getChildAt(i);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean getIntentBooleanExtra(String name, boolean defaultValue) {
        // These read the host's launching Intent. The string and serializable forms return null
        // for a missing name.
        return getActivity().getIntent().getBooleanExtra(name, defaultValue);
    }

    public int getIntentIntExtra(String name, int defaultValue) {
        return getActivity().getIntent().getIntExtra(name, defaultValue);
    }

    public String getIntentStringExtra(String name) {
        return getActivity().getIntent().getStringExtra(name);
    }

    public Serializable getIntentSerializableExtra(String name) {
        return getActivity().getIntent().getSerializableExtra(name);
    }

}
