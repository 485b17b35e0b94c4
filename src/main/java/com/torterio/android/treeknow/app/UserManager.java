/*
 * Holds one shared accessor for the logged-in user, who lives only in AppPref: each read goes to
 * AppPref and each change writes the whole user back. The update methods read the stored user,
 * change one field and save it again, so with nobody logged in they do nothing and never create a
 * user.
 */
package com.torterio.android.treeknow.app;

import android.content.Context;

import com.torterio.android.treeknow.prefs.AppPref;
import com.torterio.android.treeknow.ui.register.model.User;

/**
 * The logged-in user, kept in AppPref so it survives restarts. No user means logged out.
 */
public class UserManager {

    private static UserManager sInstance;

    private Context mContext;
    private AppPref mPref;

    private UserManager(Context context) {
        mContext = context;
        mPref = new AppPref(context);
    }

    public static synchronized UserManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Keyed on the application context rather than the caller's, so all screens of one process
        // share one instance, rebuilt only when a different application context arrives.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new UserManager(appContext);
        }
        return sInstance;
    }

    public User getUser() {
        return mPref.getUser();
    }

    /**
     * Logged in means AppPref returns a stored user.
     */
    public boolean isUserLogined() {
        return getUser() != null;
    }

    /**
     * Stores the logged-in user; null logs out.
     */
    public void setUser(User user) {
        mPref.saveUser(user);
    }

    public void updateHeadimg(String headimg) {
        // Read, change and write back in that order; the change is lost unless setUser saves it.
        User user = getUser();
        if (user != null) {
            user.setHeadimg(headimg);
            setUser(user);
        }
    }

    public void updateNickName(String nickname) {
        User user = getUser();
        if (user != null) {
            user.setNickname(nickname);
            setUser(user);
        }
    }

    public void updateSex(int sex) {
        User user = getUser();
        if (user != null) {
            user.setSex(sex);
            setUser(user);
        }
    }

    public void updateSign(String sign) {
        User user = getUser();
        if (user != null) {
            user.setSign(sign);
            setUser(user);
        }
    }
}
