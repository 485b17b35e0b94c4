/*
 * Keeps per-user drafts of an article and of a dynamic post in a private SharedPreferences file
 * named after the current user's id, so each account gets its own file. Each draft is stored as
 * one org.json string. The set methods write that string, or remove it when given null. The get
 * methods parse it back, or return null when nothing is stored or parsing fails.
 */
package com.torterio.android.treeknow.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.prefs.model.ArticleDraft;
import com.torterio.android.treeknow.prefs.model.DynamicDraft;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPref {

	private final String KEY_ARTICLE_CACHE="article_cache";
	private final String KEY_DYNAMIC_CACHE="dynamic_cache";
	private SharedPreferences mPref;
	
	public UserPref(Context context) {
		// UserManager must already hold a user when this runs, since that user's id is read
		// directly to name the file.
		mPref=context.getSharedPreferences("user_"+UserManager.getInstance(context).getUser().getId()+"_pref", 0);
	}
	
	public void setArticleCache(ArticleDraft draft){
		SharedPreferences.Editor editor=mPref.edit();
		if (draft==null) {
			editor.remove(KEY_ARTICLE_CACHE);
			editor.commit();
		}else{
			// If building the JSON fails, nothing is committed and the earlier draft stays stored.
			try {
				JSONObject json=new JSONObject();
				json.put("title", draft.getTitle());
				json.put("cover", draft.getCover());
				json.put("content", draft.getContent());
				editor.putString(KEY_ARTICLE_CACHE, json.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public ArticleDraft getArticleCache(){
		String json = mPref.getString(KEY_ARTICLE_CACHE, null);
		ArticleDraft draft=null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				draft=new ArticleDraft();
				// optString turns a missing key into an empty string, and org.json drops keys put
				// with null values, so a field saved as null comes back as an empty string.
				draft.setTitle(jsonObject.optString("title"));
				draft.setCover(jsonObject.optString("cover"));
				draft.setContent(jsonObject.optString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return draft;
	}
	
	public void setDynamicCache(DynamicDraft draft){
		SharedPreferences.Editor editor=mPref.edit();
		if (draft==null) {
			editor.remove(KEY_DYNAMIC_CACHE);
			editor.commit();
		}else{
			try {
				JSONObject json=new JSONObject();
				json.put("content", draft.getContent());
				// A null or empty image list writes no images key; when the draft is read back,
				// that leaves its images unset.
				if (draft.getImages()!=null && draft.getImages().size()>0) {
					JSONArray ja=new JSONArray();
					for(int i=0;i<draft.getImages().size();i++){
						ja.put(draft.getImages().get(i));
					}
					json.put("images", ja);
				}
				editor.putString(KEY_DYNAMIC_CACHE, json.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public DynamicDraft getDynamicCache(){
		String json = mPref.getString(KEY_DYNAMIC_CACHE, null);
		DynamicDraft draft=null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				draft=new DynamicDraft();
				draft.setContent(jsonObject.optString("content"));
				
				JSONArray images = jsonObject.optJSONArray("images");
				if (images!=null && images.length()>0) {
					List<String> imgs=new ArrayList<String>();
					for(int i=0;i<images.length();i++){
						imgs.add(images.optString(i));
					}
					draft.setImages(imgs);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return draft;
	}
}
