/*
 * Stores app-wide values in the private "app_pref" SharedPreferences file: the logged-in user as a
 * fastjson string, a set of recently seen accounts with their head images, the article search
 * keyword history and an integer skin version. Each write builds an editor and calls commit(),
 * which writes synchronously before returning. Recent users are kept as strings of the form
 * account, newline, head image. addRecentUser and queryRecentUser therefore both match entries by
 * the account followed by a newline.
 */
package com.torterio.android.treeknow.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.prefs.model.RecentUser;
import com.torterio.android.treeknow.ui.register.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppPref {

	private final String KEY_USER="user";
	private final String KEY_RECENT_USERS="recent_users";
	private final String KEY_ARTICLE_SEARCH_KEYWORD="article_search_keyword";
	private final String KEY_SPIRIT_SKIN="spirit_skin";
	
	private SharedPreferences mPref;
	
	public AppPref(Context context) {
		mPref=context.getSharedPreferences("app_pref", 0);
	}
	
	/**
	 * A null user removes the stored entry, so a later getUser() returns null.
	 */
	public void saveUser(User user){
		SharedPreferences.Editor editor=mPref.edit();
		if (user==null) {
			editor.remove(KEY_USER);
		}else{
			editor.putString(KEY_USER, ((JSONObject) JSON.toJSON(user)).toJSONString());
		}
		editor.commit();
	}
	
	public User getUser(){
		String json=mPref.getString(KEY_USER, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return JSON.toJavaObject(JSONObject.parseObject(json), User.class);
	}
	
	/**
	 * Any earlier entry for the same account is dropped before the new one is added, so each
	 * account keeps at most one entry; for example, saving account 123 with b.png over the entry
	 * 123, newline, a.png leaves only 123, newline, b.png.
	 */
	public void addRecentUser(RecentUser user){
		Set<String> users=mPref.getStringSet(KEY_RECENT_USERS, null);
		if (users==null) {
			users=new LinkedHashSet<String>();
		}else{
			// the set returned by SharedPreferences must not be modified in place
			users=new LinkedHashSet<String>(users);
			Iterator<String> ite=users.iterator();
			for(;ite.hasNext();){
				String u=ite.next();
				// Matching on the account plus the newline keeps account 12 from removing the
				// entries of account 123.
				if (u.startsWith(user.getAccount()+"\n")) {
					ite.remove();
				}
			}
		}
		users.add(user.getAccount()+"\n"+user.getHeadimg());
		SharedPreferences.Editor editor=mPref.edit();
		editor.putStringSet(KEY_RECENT_USERS, users);
		editor.commit();
	}
	
	public RecentUser queryRecentUser(String phone){
		Set<String> users=mPref.getStringSet(KEY_RECENT_USERS, null);
		if (users==null) {
			return null;
		}else{
			for(String u:users){
				if (u.startsWith(phone+"\n")) {
					// A limit of -1 keeps a trailing empty part, so an entry with an empty head
					// image still yields us[1] as an empty string.
					String[] us=u.split("\n", -1);
					RecentUser user=new RecentUser();
					user.setAccount(phone);
					user.setHeadimg(us[1]);
					return user;
				}
			}
		}
		return null;
	}
	
	public List<String> getArticleSearchKeywords(){
		String kws = mPref.getString(KEY_ARTICLE_SEARCH_KEYWORD, null);
		if (TextUtils.isEmpty(kws)) {
			return null;
		}
		// saveArticleSearchKeywords joins the keywords with the backspace character, so splitting
		// on it restores the list; split drops trailing empty parts.
		String[] kwss=kws.split("\b");
		if (kwss==null || kwss.length==0) {
			return null;
		}
		List<String> kwssList = new ArrayList<String>();
		for(int i=0;i<kwss.length;i++){
			kwssList.add(kwss[i]);
		}
		return kwssList;
	}

	public List<String> addSearchKeyword(String keyWord) {
		
		return null;
	}
	
	public void saveArticleSearchKeywords(List<String> kwssList){
		SharedPreferences.Editor editor=mPref.edit();
		// A null or empty list removes the key, which getArticleSearchKeywords then reports as
		// null.
		if (kwssList==null || kwssList.size()==0) {
			editor.remove(KEY_ARTICLE_SEARCH_KEYWORD);
		}else{
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<kwssList.size()-1;i++){
				sb.append(kwssList.get(i)).append("\b");
			}
			sb.append(kwssList.get(kwssList.size()-1));
			editor.putString(KEY_ARTICLE_SEARCH_KEYWORD, sb.toString());
		}
		editor.commit();
	}
	
	public void clearArticleSearchKeywords(){
		SharedPreferences.Editor editor=mPref.edit();
		editor.remove(KEY_ARTICLE_SEARCH_KEYWORD);
		editor.commit();
	}
	
	public int getSpiritSkinVersion(){
		return mPref.getInt(KEY_SPIRIT_SKIN, 0);
	}
	
	public void setSpiritSkinVersion(int version){
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(KEY_SPIRIT_SKIN, version);
		editor.commit();
	}
}
