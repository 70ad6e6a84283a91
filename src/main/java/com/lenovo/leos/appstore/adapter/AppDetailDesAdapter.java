package com.lenovo.leos.appstore.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.LeHandler;

/**
 * Shows an app description collapsed to five lines, with a toggle row that expands it to at most
 * 100 lines and collapses it back.
 */
public class AppDetailDesAdapter{
    LinearLayout mLayout;
    TextView textView;
    TextView mMoreButton,mMoreLable;
    LinearLayout moreLine;
    boolean mMore = false;
    private String mDescription;
    public AppDetailDesAdapter(LinearLayout l,String description){
        mLayout = l;
        textView = mLayout.findViewById(R.id.application_description);
        mMoreButton = mLayout.findViewById(R.id.zippy_button);
        mMoreLable = mLayout.findViewById(R.id.zippy_label);
        moreLine = mLayout.findViewById(R.id.more_line);
        mDescription = description;
        textView.setText(mDescription);
        textView.setLines(5);
        setListener();
        // getLineCount is only meaningful after layout, so the check repeats every 300 ms until
        // the layout is shown. The toggle then appears only when the text needs more than five
        // lines. The polling runs on the layout's own queue, so it stops once the layout is detached.
        LeHandler.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(mLayout.isShown())
                {
                    if(textView.getLineCount()>5)
                        moreLine.setVisibility(View.VISIBLE);
                }else{
                    mLayout.postDelayed(this, 300);
                }
            }
        }, 300);

    }
    private void setListener(){
        moreLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mMore holds the expanded state; each click flips it together with the icon and
                // the label.
                if(!mMore){
                    textView.setMaxLines(100);
                    mMoreButton.setBackgroundResource(R.drawable.app_detail_description_more_up);
                    mMoreLable.setText(R.string.btn_name_unexpand);
                    mMore = true;
                }else{
                    textView.setMaxLines(5);
                    mMoreButton.setBackgroundResource(R.drawable.app_detail_description_more_down);
                    mMoreLable.setText(R.string.btn_name_expand);

                    mMore = false;
                }
            }
        });
    }
}
