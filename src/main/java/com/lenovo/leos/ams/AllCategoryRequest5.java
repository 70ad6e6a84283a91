/*
 * Requests the category list for one category group and parses it into parent Category5 entries,
 * each carrying its child categories. setData supplies the cg group code that getUrl puts in the
 * query string, so it must be called before the URL is built. The response reads the group name
 * and a datalist array of parent and children objects. It reports success only when every entry
 * parses.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.Category5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCategoryRequest5 implements AmsRequest{

	private Context mContext;
	private String cg;
	
	public AllCategoryRequest5(Context context) {
		mContext = context;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/allcategorys") 
	            + "ams/api/allcategorys" 
	            + "?l=" + PsDeviceInfo.getLanguage(mContext)		
	            + "&cg=" + cg
	            + "&pa=" + AmsNetworkHandler.getPa();
	}

	public void setData(String tempCg){
		this.cg = tempCg ;
	}
	
	public static final class AllCategoryResponse5 implements AmsResponse{

		@Override
		public void parseFrom(byte[] data) {
			
			if(data == null || data.length == 0){
				mIsSuccess = false;
				return;
			}
			
			String jsonData = new String(data);
			LogHelper.d("response", "AllCategoryResponse5.JsonData=" + jsonData);
			
			try {
				JSONObject topObject = new JSONObject(jsonData);
				
				// All keys are read with strict getters, so a missing cgName, parent field or
				// child field throws and the whole parse is marked failed.
				cgName = topObject.getString("cgName");
				
				JSONArray result = topObject.getJSONArray("datalist");
				
				int total = result.length();
				
				// Each parent is appended to mCategories once it is complete. Entries added before
				// a failure stay in the list even though getIsSuccess returns false.
				for (int i = 0; i < total; i++) {
					
					JSONObject tempParent = (JSONObject)result.get(i);
					
					// Parent categories carry appNum, which children do not.
					JSONObject app_obj = tempParent.getJSONObject("parent");
					Category5 temp = new Category5();
					temp.setAppNum(app_obj.getString("appNum"));
					temp.setCategoryType(app_obj.getString("categoryType"));
					temp.setCode(app_obj.getString("code"));
					temp.setDetail(app_obj.getString("detail"));
					temp.setIconPath(app_obj.getString("iconPath"));
					temp.setName(app_obj.getString("name"));
					temp.setRemark(app_obj.getString("remark"));
					
					JSONArray childArray = tempParent.getJSONArray("children");
					
					List<Category5> tempChildList = new ArrayList<Category5>();
					
					int total2 = childArray.length();
					for (int j = 0; j < total2; j++) {
					
						JSONObject app_obj2 = (JSONObject)childArray.get(j);
						
						Category5 temp2 = new Category5();
						// A child's categoryType arrives as a number and is stored as its decimal
						// string, while the parent's is read as a string.
						temp2.setCategoryType(String.valueOf(app_obj2.getInt("categoryType")));
						temp2.setCode(app_obj2.getString("code"));
						temp2.setIconPath(app_obj2.getString("iconPath"));
						temp2.setDetail(app_obj2.getString("detail"));
						temp2.setName(app_obj2.getString("name"));
						temp2.setRemark(app_obj2.getString("remark"));
				
						tempChildList.add(temp2);
					}
					temp.setChildList(tempChildList);
					mCategories.add(temp);
				}
				mIsSuccess = true;
			} catch (Exception e) {
				mIsSuccess = false;
			}
		}
		
		private List<Category5> mCategories = new ArrayList<Category5>();
		
		private boolean mIsSuccess ;
		
		private Date expireDate;
		
		private String cgName;
		
		public AllCategoryResponse5(){
			mIsSuccess = false;
			
			// 86,400,000 ms, so the default expiry is one day after construction.
			expireDate = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
		}
		
		public List<Category5> getItemList(){
			return mCategories;
		}
		
	    public int getItemCount(){
	        return mCategories.size();
	    }
	    
	    public Category5 getItem(int index){
	        return mCategories.get(index);
	    }
	    
	    public boolean getIsSuccess(){
	        return mIsSuccess;
	    }
	    
	    public Date getExpireDate(){
	        return expireDate;
	    }
	    
	    public void setExpireDate(Date expireDate){
	        this.expireDate = expireDate;
	    }
	    
	    public String getCgName(){
	    	return cgName;
	    }
		public void setCgName(String cgName){
			this.cgName = cgName;
		}
	}
}
