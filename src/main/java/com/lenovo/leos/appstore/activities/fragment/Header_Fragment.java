/*
 * Builds the title bar shown at the top of many store screens. When the view is created, checkTag
 * reads the hosting activity's intent extras and data URI into a tag string, a special-page
 * number, a zjbb marker and a title name. initForPhone maps those fields to one of the int
 * constants, and setHeaderText shows the back button, sets the title and hides or shows the
 * search, manage and more buttons. onClick handles taps on back, search and manage. checkTag must
 * run before initForPhone, because initForPhone reads only the fields checkTag fills.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.NotifyHelperActivity;
import com.lenovo.leos.appstore.activities.SearchActivity;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;

public class Header_Fragment extends BaseFragment{
	/**
	 * Screen types chosen in initForPhone and switched on in setHeaderText; DEFAULT and any value
	 * without its own case fall into the default branch.
	 */
	public static final int DEFAULT = -1;
	public static final int APPDETAIL = 4;
	public static final int RECOMMEND = 5;
    public static final int HISTORY = 6;
    public static final int AUTHOR = 7;
	public static final int SHOPPING = 8;
	public static final int TOPIC = 9;
    public static final int GAME= 10;
	public static final int MODEL = 11;
    public static final int COMMENTS = 12;
    public static final int COMMENT_REPLY = 13;
	public static final int XIAOBIAN = 14;
	public static final int ABOUT=15;
	public static final int GUESS = 16;
	public static final int SPECIAL = 17;
	public static final int SPECIAL2 = 18;
	public static final int ZJBB = 19;
	public static final int APPRELEVANT = 20;
	public static final int FULLSCREENSNAPSHOT=21;
	public static final int VEDIO=22;
	public static final int CONNECT_PC = 23;//connect mode
    public static final int SCAN_VIRUS = 24;
    public static final int CLOUD_SCAN = 25;
    public static final int COMMENT_AND_REPLY =26;
    public static final int NETWORK_CHECK = 27;
	
    private View back;
    private View search;
    private View manager;
    private TextView road;
    private View view;
    private Context context;
    /**
     * Stays null when the intent carries no data URI, so the appspecial checks test it for null
     * first.
     */
    private String uriStr;
 	/**
 	 * Title text: the "h5" extra is used first, and the URI "name" parameter is used only when
 	 * that extra is empty.
 	 */
 	private String name = null;
    private String typeCode;
    /**
     * Only the value 17 changes the header, selecting SPECIAL in initForPhone.
     */
    private int specialPage=0;
    /**
     * Taken from the "zjbb5" extra and forced to ZJBB (19) for zjbb type codes; any nonzero value
     * blocks the appspecial header.
     */
    private int zjbb = 0;
 	private View scanVirusMore;
 	private String tag = "";
    
    @Override
    
	public void runAsyncTask() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// tag is still "" here, because checkTag only runs later from onCreateView.
		LogHelper.v(tag, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The rules run in sequence, so a later match overrides an earlier one. For example, a URI
	 * containing "xiaobian" with type=xiaobian becomes "xiaobian" and then "apprelevant". A
	 * "/details" URI with typecode=yx ends as "game". Comment-id extras override every URI-derived
	 * tag.
	 */
	private void checkTag() {
		context = getActivity();
		Intent intent = getActivity().getIntent();
		// May be null; the fallback at the end of this method replaces null or empty with
		// "appdetail".
		tag = intent.getStringExtra("tag");
		// The "s5" extra wins; the URI's s5 parameter is read only when the extra is absent or 0.
		specialPage=intent.getIntExtra("s5", 0);
		name= intent.getStringExtra("h5");
	    Uri uri = intent.getData();
		if(null != uri){
			uriStr = uri.toString();	
			if(uriStr.contains("xiaobian")){
				tag = "xiaobian";
			}
			if("xiaobian".equalsIgnoreCase(uri.getQueryParameter("type"))){
				tag = "apprelevant";
			}
			if(uriStr.contains("appinfo")||uriStr.contains("/details")){
				tag = "appdetail";
			}
			if(uriStr.contains("/appcomments.do")){
				tag = "appcommentsandreplay";
			}
			typeCode = uri.getQueryParameter("typecode");
			// For "ztzq" the real code is in subcode, so typecode=ztzq&subcode=yx leaves typeCode
			// "yx" and the tag becomes "game" below.
			if("ztzq".equalsIgnoreCase(typeCode)){
				typeCode = uri.getQueryParameter("subcode");
			}
			if("yx".equalsIgnoreCase(typeCode) || "460".equalsIgnoreCase(typeCode)){
				tag = "game";
			}
			if("zpy".equalsIgnoreCase(typeCode)){
				tag="vedio";
			}
			if(specialPage==0){
				String sp=uri.getQueryParameter("s5");
				if(!TextUtils.isEmpty(sp)){
					specialPage=ToolKit.convertInteger(sp);
				}
			}
			if(TextUtils.isEmpty(name)){
				name=uri.getQueryParameter("name");
			}
		}
		// Read whether or not a URI exists; typeCode is null without a URI, hence the null check
		// on the next line.
		zjbb=intent.getIntExtra("zjbb5", 0);
		// Example: typecode=20302 sets zjbb to 19 and tag to "zjbb".
		if(typeCode!=null &&(typeCode.equalsIgnoreCase("zjbb")||"20302".equalsIgnoreCase(typeCode))){
			zjbb=ZJBB;
			tag="zjbb";
		}
		// appspecial applies only when zjbb is still 0; initForPhone repeats the same condition to
		// pick SPECIAL2.
		if(uriStr!=null&&uriStr.contains("appspecial")&&zjbb==0){
		   tag="appspecial";
		}
		
		// Either spelling of the comment id extra forces the comments-and-reply header, even over
		// tags taken from the URI.
		if (!TextUtils.isEmpty(intent.getStringExtra("comment_id"))) {
			
			tag = "appcommentsandreplay";
			
		}else if(!TextUtils.isEmpty(intent.getStringExtra("commentId"))){
			
			tag = "appcommentsandreplay";
			
		}
		// isEmpty covers null, so tag is non-null from here on; initForPhone and onClick call
		// tag.equalsIgnoreCase and depend on this.
		if(TextUtils.isEmpty(tag)){
			tag = "appdetail";
		}
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come before initForPhone, which reads tag, name, zjbb, specialPage and uriStr.
		checkTag();
		view = inflater.inflate(R.layout.header, container,false);
		initForPhone();
		return view;
	}
	
	/**
	 * The first matching branch wins, and the URI, zjbb, apprelevant and specialPage tests come
	 * before the plain tag tests. A tag of "xiaobian" together with s5=17 therefore shows the
	 * SPECIAL title. The "zjbb" and "appspecial" tags are caught only by the first two branches.
	 * Any tag not listed goes to DEFAULT.
	 */
	private void initForPhone(){
		LogHelper.d("zz","header name "+name);
		road = (TextView) view.findViewById(R.id.header_road);
		back = view.findViewById(R.id.header_back);
		manager = view.findViewById(R.id.header_manage);
		search = view.findViewById(R.id.header_search);
		scanVirusMore = view.findViewById(R.id.header_more_btn);
		// Back gets no listener here; every case of setHeaderText registers it.
		search.setOnClickListener(this);
		manager.setOnClickListener(this);
		view.findViewById(R.id.header_manage_icon).setOnClickListener(this);
		if(uriStr!=null&&uriStr.contains("appspecial")&&zjbb==0){
			setHeaderText(Header_Fragment.SPECIAL2);
		}else if(zjbb==ZJBB){
			setHeaderText(Header_Fragment.ZJBB);
		}else if(tag.equalsIgnoreCase("apprelevant")){
			setHeaderText(Header_Fragment.APPRELEVANT);
		}else if(specialPage==17){
			setHeaderText(Header_Fragment.SPECIAL);
		}else if(tag.equalsIgnoreCase("recommend")){
			setHeaderText(Header_Fragment.RECOMMEND);
		}else if(tag.equalsIgnoreCase("history")){
			setHeaderText(Header_Fragment.HISTORY);
		}else if(tag.equalsIgnoreCase("authorapps")){
			setHeaderText(Header_Fragment.AUTHOR);
		}else if(tag.equalsIgnoreCase("shopping")){
			setHeaderText(Header_Fragment.SHOPPING);
		}else if(tag.equalsIgnoreCase("about")){
	        // For about, search and manage are hidden here rather than in setHeaderText.
	        search.setVisibility(View.GONE);
	        manager.setVisibility(View.GONE);
			setHeaderText(Header_Fragment.ABOUT);
		}else if(tag.equalsIgnoreCase("topic")){
			setHeaderText(Header_Fragment.TOPIC);
		}else if(tag.equalsIgnoreCase("game")){
			setHeaderText(Header_Fragment.GAME);
		}else if(tag.equalsIgnoreCase("model")){
			setHeaderText(Header_Fragment.MODEL);
		}else if(tag.equalsIgnoreCase("comments")){
	        search.setVisibility(View.GONE);
	        manager.setVisibility(View.GONE);
			setHeaderText(Header_Fragment.COMMENTS);
		}else if(tag.equalsIgnoreCase("comment_reply")){
			search.setVisibility(View.GONE);
			manager.setVisibility(View.GONE);
			setHeaderText(Header_Fragment.COMMENT_REPLY);
		}else if(tag.equalsIgnoreCase("appcommentsandreplay")){
			search.setVisibility(View.GONE);
			manager.setVisibility(View.GONE);
			setHeaderText(Header_Fragment.COMMENT_AND_REPLY);
		}else if(tag.equalsIgnoreCase("xiaobian")){
			setHeaderText(Header_Fragment.XIAOBIAN);
		}else if(tag.equalsIgnoreCase("guess")){
			setHeaderText(Header_Fragment.GUESS);
		} else if(tag.equalsIgnoreCase("appdetail")){
			setHeaderText(Header_Fragment.APPDETAIL);
		} else if(tag.equalsIgnoreCase("fullscreensnapshot")){
			setHeaderText(Header_Fragment.FULLSCREENSNAPSHOT);
		} else if(tag.equalsIgnoreCase("vedio")){
			setHeaderText(Header_Fragment.VEDIO);
		} else if(tag.equalsIgnoreCase("connect_pc")){
			setHeaderText(Header_Fragment.CONNECT_PC);
		} else if(tag.equalsIgnoreCase("scan_virus")){
            setHeaderText(Header_Fragment.SCAN_VIRUS);
        } else if(tag.equalsIgnoreCase("cloud_scan")){
            setHeaderText(Header_Fragment.CLOUD_SCAN);
        } else if(tag.equalsIgnoreCase("network_check")) {
            setHeaderText(Header_Fragment.NETWORK_CHECK);
        }else {
			setHeaderText(Header_Fragment.DEFAULT);
		}
		// Passes the header_point view to LocalManageTools at creation; onResume repeats the call.
		LocalManageTools.setTopRedPoint(view.findViewById(R.id.header_point));
	}

	/**
	 * One handler serves back, search, the manage view and the manage icon. The referer is set
	 * from the current tag before any branch runs, so it is recorded even for taps that open
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		LeApp.setReferer("magicplus://ptn/other.do?param="+tag);
		int id = v.getId();
		// Back only gets this listener through setHeaderText, which sets it for every type.
		if(id == back.getId()){
			// The snapshot screen just closes; every other screen opens Main and then finishes the
			// current activity.
			if(tag.equalsIgnoreCase("fullscreensnapshot")){
				getActivity().finish();
			}else{
				Intent intent = new Intent(context, Main.class);
				context.startActivity(intent);
				getActivity().finish();		
			}
		}else if(id == search.getId()){		
			// Search opens only with a network connection; otherwise a long toast is shown and
			// nothing is launched.
			if (Tool.isNetworkAvailable(context)) {
				
		        Intent intent = new Intent(context, SearchActivity.class);
		        startActivity(intent);

			} else {
				Toast.makeText(context, R.string.search_edittext_no_network, android.widget.Toast.LENGTH_LONG)
						.show();
			}
		}else if(id == manager.getId() || id == R.id.header_manage_icon){
			Intent i = new Intent(context,LocalManageContainer.class);
			i.putExtra("LocalManage", 0);
			NotifyHelperActivity.setWhichPage(0);
			startActivity(i);
			LocalManageTools.setTopRedPointEnableVisible(false);
		}
	}
	/**
	 * Every case makes back visible and registers this fragment as its listener. ZJBB, XIAOBIAN,
	 * TOPIC, SPECIAL2, MODEL, APPDETAIL and DEFAULT use name when it is non-empty and otherwise a
	 * string resource. SPECIAL always uses name. The remaining cases set a fixed resource.
	 */
	void setHeaderText(int type){
		switch(type){
			case Header_Fragment.APPRELEVANT:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.recommend_app_this_time);
				break;
			case Header_Fragment.ZJBB:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				if(TextUtils.isEmpty(name)){
					road.setText(R.string.model);
				}else{
					road.setText(name);
				}
				break;
			case Header_Fragment.SPECIAL:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(name);
				break;
			case Header_Fragment.XIAOBIAN:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				if(TextUtils.isEmpty(name)){
					road.setText(R.string.featured_lexiaobian);
				}else{
					road.setText(name);
				}
				break;
			case Header_Fragment.GUESS:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.guess_you_like);
				break;
			case Header_Fragment.RECOMMEND:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.recommends);
				break;
			case Header_Fragment.HISTORY:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.history_version);
				break;
			case Header_Fragment.AUTHOR:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.author_apps);
				break;
			case Header_Fragment.SHOPPING:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.setting_windown_shoplist);
				break;
	        case Header_Fragment.ABOUT:
	        	
	            back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.about);
	        	break;
			case Header_Fragment.TOPIC:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				if(TextUtils.isEmpty(name)){
					road.setText(R.string.topic);
				}else{
					road.setText(name);
				}
	            break;
			case Header_Fragment.SPECIAL2:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				if(TextUtils.isEmpty(name)){
					road.setText(R.string.topic);
				}else{
					road.setText(name);
				}
	            break;
			case Header_Fragment.GAME:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.featured_game);
	            break;
			case Header_Fragment.MODEL:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				if(TextUtils.isEmpty(name)){
					road.setText(R.string.model);
				}else{
					road.setText(name);
				}
				break;
			case Header_Fragment.COMMENTS:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.comments_title);
				break;
			case Header_Fragment.COMMENT_REPLY:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.comments_reply);
				break;
			case Header_Fragment.APPDETAIL:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				if(TextUtils.isEmpty(name)){
					road.setText(R.string.application_details_title);
				}else {
					road.setText(name);
				}
				Log.i("tag","tag = appdetail");
				break;
			case Header_Fragment.FULLSCREENSNAPSHOT:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.app_snapshot_title);
				break;
			case Header_Fragment.VEDIO:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.special_vedio);
				break;
			case Header_Fragment.CONNECT_PC:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.pctools_usb_computer_header);
				break;
            // Scan screens show the more button and hide search and manage, which initForPhone
            // leaves visible for these tags.
            case Header_Fragment.SCAN_VIRUS:
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(this);
                road.setText(R.string.scan_virus_title);
                scanVirusMore.setVisibility(View.VISIBLE);
                search.setVisibility(View.GONE);
                manager.setVisibility(View.GONE);
                break;
			case Header_Fragment.CLOUD_SCAN:
				back.setVisibility(View.VISIBLE);
                back.setOnClickListener(this);
                road.setText(R.string.cloud_scan_title);
				scanVirusMore.setVisibility(View.VISIBLE);
				search.setVisibility(View.GONE);
				manager.setVisibility(View.GONE);
                break;
			case Header_Fragment.COMMENT_AND_REPLY:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				road.setText(R.string.comments_and_reply);
				break;
            // Network check hides search and manage but, unlike the scan screens, leaves the more
            // button as the layout has it.
            case Header_Fragment.NETWORK_CHECK:
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(this);
                road.setText(R.string.appstore_network_check_top_init_title);
                search.setVisibility(View.GONE);
                manager.setVisibility(View.GONE);
                break;
			// DEFAULT shares this branch with any value that has no case of its own.
			case Header_Fragment.DEFAULT:
			default:
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(this);
				if(TextUtils.isEmpty(name)){
					road.setText(R.string.appstore_name);
				}else {
					road.setText(name);
				}
				Log.i("tag","tag = default");
				break;
		}
	}
	@Override
	public void onResume() {
		// Runs on every resume as well as at creation; view is set by then because onCreateView
		// always runs before onResume.
		LocalManageTools.setTopRedPoint(view.findViewById(R.id.header_point));
		super.onResume();
	}
}
