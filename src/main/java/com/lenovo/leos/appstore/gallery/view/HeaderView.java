/*
 * A header bar that inflates gallery_header into itself and switches between browse mode and edit
 * mode. In browse mode, the left button starts the Main activity by class name and the right
 * button enters edit mode. In edit mode, the left button leaves edit mode and the right button
 * toggles select-all, which is reported to OnViewModelChangeListener. changeEditModel is the
 * single path for mode changes. setNoEditModel and resetNoEditModel hide or show the right button,
 * and disabling it first forces browse mode.
 */
package com.lenovo.leos.appstore.gallery.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.gallery.R;

public class HeaderView extends RelativeLayout implements View.OnClickListener
{
    // 分割图
    private ImageView mLeftSpliter;
    private ImageView mRightSpliter;
    // 标题
    private TextView mHeaderTitle;
    // 返回键
    private ImageButton mHomeOrExit;
    // 切换键
    private TextView mEditOrSelectAll;
    // 是否是编辑模式
    private boolean isEditModel = false;
    // 是否全部已经选择
    private boolean selectedAll = false;

    /**
     * May be null; every call checks for null first.
     */
    private OnViewModelChangeListener mViewModelChangeListener;

    private Context mContext;

    public HeaderView(Context context)
    {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this view and
     * findViewById can find them.
     */
    private void init()
    {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(inflater);
        li.inflate(R.layout.gallery_header, this, true);

        mLeftSpliter = (ImageView) findViewById(R.id.left_spliter);
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mHomeOrExit = (ImageButton) findViewById(R.id.btn_id_home_exit);
        mRightSpliter = (ImageView) findViewById(R.id.spliter_right);
        mEditOrSelectAll = (TextView) findViewById(R.id.btn_id_edit_select);

        mHomeOrExit.setOnClickListener(this);
        mEditOrSelectAll.setOnClickListener(this);
    }

    /**
     * Edit mode shows the left splitter, the exit icon and the "select all" text; browse mode
     * hides the splitter and restores the back icon and the "edit" text.
     */
    private void onModelChanged()
    {
        if (isEditModel)
        {
            mLeftSpliter.setVisibility(View.VISIBLE);
            mHomeOrExit.setImageResource(R.drawable.exit_edit);
            mEditOrSelectAll.setText(R.string.button_string_select_all);
        }
        else
        {
            mLeftSpliter.setVisibility(View.INVISIBLE);
            mHomeOrExit.setImageResource(R.drawable.header_back);
            mEditOrSelectAll.setText(R.string.button_string_edit);
        }
    }

    private void updateSelectedText()
    {
        if (selectedAll)
        {
            mEditOrSelectAll.setText(R.string.button_string_unselect_all);
        }
        else
        {

            mEditOrSelectAll.setText(R.string.button_string_select_all);
        }
    }

    /**
     * selectedAll is cleared before the UI update when leaving edit mode. The listener is notified
     * even when the mode does not change, for example when setChangeButtonEnable(false) is called
     * while already browsing.
     */
    public void changeEditModel(boolean model)
    {
        isEditModel = model;
        if (!model)
        {
            selectedAll = false;
        }
        onModelChanged();
        if(null != mViewModelChangeListener)
        {
            mViewModelChangeListener.onViewModelChanged(model);
        }
    }

    public boolean isEditViewModel()
    {
        return isEditModel;
    }

    @Override
    public void onClick(View v)
    {
        // The left button either leaves edit mode or, in browse mode, starts the Main activity in
        // the clicked view's context.
        if (v.equals(mHomeOrExit))
        {
            if (isEditModel)
            {
                changeEditModel(!isEditModel);
            }
            else
            {
                Intent intent = new Intent();
                Context context = v.getContext();
                intent.setClassName(context, "com.lenovo.leos.appstore.Main");
                context.startActivity(intent);
            }
        }
        else if (v.equals(mEditOrSelectAll))
        {
            if (!isEditModel)
            {
                changeEditModel(!isEditModel);
            }
            else
            {
                // The order is: toggle the flag, notify the listener with the new value, then
                // change the button text to the opposite action.
                selectedAll = !selectedAll;
                if(null != mViewModelChangeListener)
                {
                    mViewModelChangeListener.onSelectAll(selectedAll);
                }
                updateSelectedText();
            }
        }
    }

    /**
     * Passing true never changes the mode; it only re-enables and shows the right button and its
     * splitter.
     */
    public void resetNoEditModel()
    {
        setChangeButtonEnable(true);
        mRightSpliter.setVisibility(View.VISIBLE);
        mEditOrSelectAll.setVisibility(View.VISIBLE);
    }
    
    public void setAlbumTitle(String title)
    {
        mHeaderTitle.setText(title);
    }
    
    /**
     * Disabling first forces browse mode, which also notifies the listener; enabling leaves the
     * mode as it is.
     */
    public void setChangeButtonEnable(boolean enable)
    {
        if(!enable)
        {
            changeEditModel(false);
        }
        mEditOrSelectAll.setEnabled(enable);
    }

    public void setNoEditModel()
    {
        setChangeButtonEnable(false);
        mRightSpliter.setVisibility(View.INVISIBLE);
        mEditOrSelectAll.setVisibility(View.INVISIBLE);
    }

    public void setOnViewModelChangeListener(OnViewModelChangeListener listener)
    {
        this.mViewModelChangeListener = listener;
    }

    /**
     * Updates the flag and the button text but does not call the listener.
     */
    public void setSelectAll(boolean model)
    {
        selectedAll = model;
        updateSelectedText();
    }

    public void setTitle(CharSequence title)
    {
        mHeaderTitle.setText(title);
    }
}
