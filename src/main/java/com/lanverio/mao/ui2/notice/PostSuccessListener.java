/*
 * Builds an ItemGroup from the reply to the post request. The paging figures go into the group's
 * fields, and each element of "data" becomes a PostItem, added in order. The finished group then
 * goes to the checker's callback.
 */
package com.lanverio.mao.ui2.notice;

import android.util.Log;

import com.lanverio.mao.ui2.model.ItemGroup;
import com.lanverio.mao.ui2.model.PostItem;
import com.lanverio.mao.ui2.util.TextCleaner;
import com.android.volley.Response;

import org.json.JSONObject;

final class PostSuccessListener implements Response.Listener<JSONObject>{
	final NoticeChecker checker;
	
	PostSuccessListener(NoticeChecker checker) {
		super();
		this.checker=checker;
	}

	@Override
	public final void onResponse(JSONObject response) {
		org.json.JSONArray data;
		org.json.JSONObject joson;
		ItemGroup group;
		PostItem postitem;
		try{
			group=new ItemGroup();
			// Paging keys map as they stand: total_count to code, total_page to level,
			// current_page to count, last_page to offset, and limit to size.
			group.code=response.getInt("total_count");
			group.level=response.getInt("total_page");
			group.count=response.getInt("current_page");
			group.offset=response.getInt("last_page");
			group.size=response.getInt("limit");
			data=response.getJSONArray("data");
			
			// Every listed key is required; a single missing or mistyped field stops the whole
			// page, and no partial group is delivered.
			for(int i=0;i<data.length();i++){
				joson=data.getJSONObject(i);
				postitem=new PostItem();
				postitem.id=joson.getInt("id");
				postitem.category=joson.getString("category");
				postitem.packageName=joson.getString("package");
				postitem.language=joson.getString("language");
				// Carriage returns and line feeds are removed before TextCleaner, so "A\r\nB"
				// reaches it as "AB".
				postitem.title=TextCleaner.clean(joson.getString("title").replaceAll("[\r\n]",""));
				postitem.contentPlain=TextCleaner.clean(joson.getString("content_plain").replaceAll("[\r\n]",""));
				postitem.contentSimple=TextCleaner.clean(joson.getString("content_simple").replaceAll("[\r\n]",""));
				postitem.content=TextCleaner.clean(joson.getString("content").replaceAll("[\r\n]",""));
				postitem.email=joson.getString("email");
				postitem.url=joson.getString("url");
				postitem.createdAt=joson.getString("created_at");
				postitem.updatedAt=joson.getString("updated_at");
				group.addChild(postitem);
			}
			
			if(checker.callback!=null){
				checker.callback.onPostLoaded(group);
			}
		}catch(Exception e){
			if(checker.callback!=null){
				checker.callback.onError("Post", Log.getStackTraceString(e));
			}
		}
	}
}
