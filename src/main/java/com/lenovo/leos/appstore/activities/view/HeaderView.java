/*
 * Builds the app header bar: it inflates the header layout into itself, finds its child views once
 * and routes their clicks through one onClick that opens local management, the search page or the
 * main screen. After initMainPageSearchView the header becomes an inline auto-complete search box.
 * Its suggestion words and hot labels are fetched once in the background into static lists that
 * every header shares. Tapping the box or its hint runs focusAction, which focuses the edit,
 * forces the keyboard and shows the grid from setGridView. Enter, the search button and suggestion
 * rows all end in beginSearch.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.SearchActivity;
import com.lenovo.leos.appstore.adapter.SearchAdapter;
import com.lenovo.leos.appstore.common.mode.HotLabel;
import com.lenovo.leos.appstore.datacenter.db.entity.KeyWord5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HeaderView extends RelativeLayout implements View.OnClickListener {
    
    /**
     * Title text of the header; initMainPageSearchView hides it when the inline search box takes
     * its place.
     */
    private TextView road;
    View manage;
    private View back;
    private View more;
    private View search;
    private TextView searchHint;
    /**
     * Used to start every activity here; the back button casts it to Activity, so that click needs
     * an Activity context.
     */
    Context context;
    /**
     * Set only when a search key from a menu item was shown as the hint;
     * refreshSearchViewText(false, ...) uses it to decide whether the hint comes back.
     */
    private SpannableString topTextHint = null;
    private InputMethodManager imm = null;

    View searchBtn;
    View searchCancel;
    /**
     * Stays null until setGridView is called; the touch listener and focusAction both skip it
     * while null.
     */
    View gridView;
    View manageLayout;
    private View searchViewLayout;
    AutoCompleteTextView searchEdit;
    private SearchAdapter hintAdapter;
    /**
     * Takes focus when the edit gives it up in doRemoveFocusAction, and gives it back in
     * doGetFocusAction.
     */
    private View searchFocusView;
    public final static String GET_FOCUS_ACTION = "GET_FOCUS_ACTION";
	public final static String REMOVE_FOCUS_ACTION = "REMOVE_FOCUS_ACTION";
	
	/**
	 * Passed into the no-underline click spans of the hint, so tapping the hint text starts
	 * editing.
	 */
	public interface IFocusAction {
		abstract void doFocusAction();
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getUi(context);
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getUi(context);
	}

	public HeaderView(Context context) {
		super(context);
		getUi(context);
	}
	
	/**
	 * The keyword is URI-encoded into the query; whatever activity handles this magicplus URI
	 * runs the search.
	 */
	private void beginSearch(String string) {
		final Uri uri = Uri.parse("magicplus://ptn/appsearch.do?keywords=" + Uri.encode(string) + "&mode=input");
        Intent intent = new Intent();
        intent.setData(uri);
        context.startActivity(intent);
	}
	
	/**
	 * Searches the edit's whole text as typed; the filtered copy made in checkSearch only decides
	 * whether a search happens.
	 */
	private void beginSearchByButton(View view) {
		Tracer.userAction("Search");
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        String string = searchEdit.getText().toString();
        beginSearch(string);
	}
	
	/**
	 * Whitespace-only or null text shows the search_null toast; text that still has content but is
	 * stripped to nothing by Tool.filterString shows search_special. Only otherwise is a search
	 * started, for example "   " gives search_null.
	 */
	final void checkSearch(Context context, View view, Editable string) {
		if (string != null && !string.toString().trim().equals("")) {
			String searchItemStr = string.toString();
			if (Tool.isStringFilter(string.toString())) {
				searchItemStr = Tool.filterString(string.toString())
						.trim();
			}
			if (TextUtils.isEmpty(searchItemStr)) {
				Toast.makeText(context,
						context.getString(R.string.search_special), Toast.LENGTH_SHORT).show();
			
			} else {
				beginSearchByButton(view);
			}
		} else {
            Toast.makeText(context, context.getString(R.string.search_null), Toast.LENGTH_SHORT).show();
        }
	}
	
	public void setHeaderText(int strId){
		road.setText(strId);
	}
	
	public void setHeaderText(String str){
		road.setText(str);
	}
	
	public void setBackVisible(boolean visible){
	    if (visible) {
	        back.setVisibility(View.VISIBLE);
        }else{
            back.setVisibility(View.GONE);
        }
	}
	
	public void setMoreVisible(boolean visible){
	    if (visible) {
	        more.setVisibility(View.VISIBLE);
        }else{
            more.setVisibility(View.GONE);
        }
	}

    /**
     * Every constructor calls this; the layout is attached to this view, so the findViewById
     * lookups below search the header's own children.
     */
    private void getUi(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.header_new, this, true);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        road = (TextView) findViewById(R.id.header_road);
        manageLayout = findViewById(R.id.header_manage_rlayout);
        manageLayout.setOnClickListener(this);
        manage = findViewById(R.id.header_manage);
        manage.setOnClickListener(this);
        search = findViewById(R.id.header_search);
        search.setOnClickListener(this);
        searchHint = (TextView) findViewById(R.id.search_hint);
        more = findViewById(R.id.header_manage_more);
        more.setOnClickListener(this);
        back = findViewById(R.id.header_back);
        back.setOnClickListener(this);
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_input);
        searchCancel = findViewById(R.id.search_cancel);
        searchCancel.setOnClickListener(this);
        searchViewLayout = findViewById(R.id.search_view);
        searchBtn = findViewById(R.id.search_view_btn);
        searchFocusView = findViewById(R.id.search_focus_view);
        searchBtn.setOnClickListener(this);
        searchEdit.setOnTouchListener(touchListener);
        searchEdit.setOnEditorActionListener(editorActionListener);
        
        // The hint and hot label lists are static, so only a header created while they are still
        // empty starts a fetch; the suggestion adapter is attached only when the keyword task
        // finishes.
        if (AbstractLocalManager.getHintList().isEmpty()) {
            new LoadKeyWordsTask(context).execute("");
        }
        if (HotLabel.getHotLabelList().isEmpty()){
            new LoadHotTagTask(context).execute("");
        }
    }
    
    /**
     * Returns false so the edit still handles the touch itself (cursor, focus); the focus action
     * runs only while a grid is set and not yet visible.
     */
    OnTouchListener touchListener = new OnTouchListener() {  
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(gridView != null){
                if(gridView.getVisibility() != VISIBLE){
                    focusAction.doFocusAction();
                }
            }
            return false;
        }
    };
    
    /**
     * Only an Enter key-down with a non-null event starts a search; an IME action that arrives
     * with a null event returns false and is left to the default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {              
                checkSearch(context, v, searchEdit.getText());
                return true;
            }
            return false;
        }
    };
    
    private List<KeyWord5> getKeyWordsFromServer(Context context) {
        CategoryDataProvidor5 prodiver = new CategoryDataProvidor5();
        return prodiver.getKeyWordList5(context).getmKeyWords();
    }
    
    private List<HotLabel> getHotTagFromServer(){
        CategoryDataProvidor5 prodiver = new CategoryDataProvidor5();
        return prodiver.queryHotKeyword5(context,"1", 0, 100).getItemList();
    }

    /**
     * The constructor ignores its argument; the fetch uses the header's own context field. Any
     * exception leaves HotLabel's list as it was, and the result is always true.
     */
    class LoadHotTagTask extends LeAsyncTask<String, Void, Boolean> {
        LoadHotTagTask (Context context){
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try{
                HotLabel.setHotLabelList(getHotTagFromServer());
            }catch(Exception e){
            }
            return true;
        }
        
    }
    
    // 如果没有联想字符，则加载联想字符
    class LoadKeyWordsTask extends LeAsyncTask<String, Void, Boolean> {
        private Context context;

        public LoadKeyWordsTask(Context context) {
            this.context = context;
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                if (AbstractLocalManager.getHintList().isEmpty()) {
                    List<String> listHint = new ArrayList<String>();
                    List<String> listHintLowcase = new ArrayList<String>();
                    List<KeyWord5> keyWords = getKeyWordsFromServer(context);
                    if (!keyWords.isEmpty()) {
                        // Builds two parallel lists with matching indexes, the word as sent and
                        // its lower-case form, so "QQ" becomes "QQ" and "qq" at the same position.
                        for (KeyWord5 keyWord : keyWords) {
                            String string = keyWord.getK();
                            listHint.add(string);
                            listHintLowcase.add(string.toLowerCase());
                        }
                    }
                    // An empty server result stores two empty lists.
                    AbstractLocalManager.setHintLowcaseList(listHintLowcase);
                    AbstractLocalManager.setHintList(listHint);
                }
            } catch (Exception e) {}
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                SearchItemOnClickListener searchItemOnClickListener = new SearchItemOnClickListener();
                hintAdapter = new SearchAdapter(context, R.layout.search_dropdown_item, 
                        R.id.hint, AbstractLocalManager.getHintList(),AbstractLocalManager.getHintLowcaseList(), searchItemOnClickListener);
                searchEdit.setAdapter(hintAdapter);
            } catch (Exception e) {}
            super.onPostExecute(result);
        }
    }
    // 下拉列表点击事件
    class SearchItemOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the row's hint text and searches its trimmed value directly, without the
            // checks in checkSearch.
            TextView tv = (TextView) v.findViewById(R.id.hint);
            if (tv != null && tv.getText() != null) {
                Tracer.userAction("HintWordsClick");
                beginSearch(tv.getText().toString().trim());
            }
        }
    }

	/**
	 * Dispatches by comparing the clicked id with the ids of the cached child views, so each
	 * header child needs a distinct id.
	 */
	public void onClick(View view) {
	    int id = view.getId();
        if (id == manage.getId() || id == manageLayout.getId()) {
            Intent localManage = new Intent(context, LocalManageContainer.class);
            localManage.putExtra("LocalManage", 0);
            context.startActivity(localManage);
            // Opening local management also clears the top red point flag and hides the keyboard.
            LocalManageTools.setTopRedPointEnableVisible(false);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else if (id == search.getId()) {
            Intent searchIntent = new Intent(context, SearchActivity.class);
            context.startActivity(searchIntent);
        } else if (id == back.getId()) {
            Intent mainIntent = new Intent(context, Main.class);
            context.startActivity(mainIntent);
            ((Activity) context).finish();
        } else if (id == searchCancel.getId()){
            Editable ed = searchEdit.getText();
            // Clearing the text also fires the text watcher added by initMainPageSearchView, which
            // restores the manage buttons.
            ed.delete(0, ed.length());
            searchCancel.setVisibility(View.GONE);
        } else if(id == searchBtn.getId()){
            beginSearchByButton(view);
        }

	}
	
	/**
	 * With a menu item and canUseMenu, a random search key is split by
	 * Tool.replaceHighLightSearchTips into hint text (0), start (1), URL (2) and end (3). With
	 * start 2, end 5 and a 10-character hint, 0–2 and 5–10 become focus spans and 2–5 a URL span.
	 * Otherwise the edit is cleared and the hint is shown again only if a menu hint was set
	 * before.
	 */
	public void refreshSearchViewText(boolean canUseMenu,MenuItem5 menuItem){
	    if (menuItem != null && canUseMenu) {
            List<String> searchKeyList = menuItem.getSearchKeyList();
            if (searchKeyList != null && !searchKeyList.isEmpty()) {
                // Picks an index from 0 to size - 1, so each refresh may show a different key.
                int i = new Random().nextInt(searchKeyList.size());
                String k = searchKeyList.get(i);
                String[] result = Tool.replaceHighLightSearchTips(k);
                String hint = result[0];
                int start = Integer.parseInt(result[1]);
                int end = Integer.parseInt(result[3]);
                String url = result[2];
                SpannableString tweetSpanBack = new SpannableString(hint);
                if(tweetSpanBack.length() > 0){
                	// When either bound is -1 the whole raw key becomes one focus span and no URL
                	// span is added.
                	if(-1 == start || -1 == end){// 后台没有返回推荐词的处理
                		tweetSpanBack = new SpannableString(k);
                		tweetSpanBack.setSpan(new LeNoLineClickSpan("",focusAction), 0, k.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	}else{
                		tweetSpanBack.setSpan(new LeURLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                		tweetSpanBack.setSpan(new LeNoLineClickSpan("",focusAction), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                		tweetSpanBack.setSpan(new LeNoLineClickSpan("",focusAction), end, tweetSpanBack.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	}
                }
                
                // LinkMovementMethod is what passes taps on the hint to its click spans.
                searchHint.setMovementMethod(LinkMovementMethod.getInstance());
                searchHint.setText(tweetSpanBack);
                topTextHint = tweetSpanBack;
            } else {
                // A single space gives the focus span one character to cover, so the empty hint
                // stays tappable; topTextHint is left unchanged here.
                String string = " ";
                SpannableString tweetSpan = new SpannableString(string);
                tweetSpan.setSpan(new LeNoLineClickSpan(string,focusAction), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchHint.setMovementMethod(LinkMovementMethod.getInstance());
                searchHint.setText(tweetSpan);
            }
        } else {
            if (topTextHint != null) {
                searchEdit.setText("");
                searchHint.setVisibility(View.VISIBLE);
            } else {
                searchEdit.setText("");
            }
        }
	}
	
	/**
	 * Switches the header from title and search icon to the inline search box. Each call adds
	 * another text watcher to the edit.
	 */
	public void initMainPageSearchView(MenuItem5 menuItem){
	    LogHelper.d("edison", "initMainPageSearchView");
        searchViewLayout.setVisibility(View.VISIBLE);
        search.setVisibility(View.GONE);
        road.setVisibility(View.GONE);
        if(menuItem != null){
            refreshSearchViewText(true,menuItem);
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            
            // Non-empty text shows search and cancel and hides the manage entries; empty text
            // reverses this, and INVISIBLE keeps the search button's space in the layout.
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if (s.length() != 0) {
                    searchBtn.setVisibility(View.VISIBLE);
                    searchCancel.setVisibility(View.VISIBLE);
                    manage.setVisibility(View.GONE);
                    manageLayout.setVisibility(View.GONE);
                } else {
                    searchBtn.setVisibility(View.INVISIBLE);
                    searchCancel.setVisibility(View.GONE);
                    manage.setVisibility(View.VISIBLE);
                    manageLayout.setVisibility(View.VISIBLE);
                }
            }
        });
	}
	
	/**
	 * Starts editing at once; when hot labels are loaded the grid appears 200 ms later through a
	 * Handler on the calling thread's looper.
	 */
	IFocusAction focusAction = new IFocusAction(){

		public void doFocusAction() {
			doGetFocusAction();
			if(!HotLabel.getHotLabelList().isEmpty()){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (gridView != null) {
							gridView.setVisibility(VISIBLE);
						}
					}
				}, 200);
			}
		}
		
	};
	
	/**
	 * Hides the hint and cancel button, moves focus from the placeholder view to the edit and
	 * forces the soft keyboard open; imm is fetched again if it is null.
	 */
	public void doGetFocusAction(){
		searchCancel.setVisibility(View.GONE);
		searchHint.setVisibility(View.GONE);
		searchFocusView.clearFocus();
		searchEdit.requestFocus();
		if(imm == null){
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Reverses doGetFocusAction, then refreshSearchViewText(false, null) clears the text and
	 * brings back the hint if one was set.
	 */
	public void doRemoveFocusAction(){
		searchCancel.setVisibility(View.GONE);
		searchBtn.setVisibility(View.INVISIBLE);
		manage.setVisibility(View.VISIBLE);
		manageLayout.setVisibility(View.VISIBLE);
		searchEdit.clearFocus();
		searchFocusView.requestFocus();
		refreshSearchViewText(false,null);
	}

	public void setGridView(View view) {
		gridView = view;
	}

}
