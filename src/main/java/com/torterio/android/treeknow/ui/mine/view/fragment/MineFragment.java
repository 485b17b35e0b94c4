/*
 * Shows the signed-in user's avatar, nickname and signature, or a login prompt with the signature
 * hidden when nobody is signed in, and routes taps on its seven entries to other screens.
 * createView inflates the layout once and reuses it; initData must run before initViews, because
 * the views read login state from mUserManager and ask mPresenter for fresh data. While attached,
 * the fragment is registered with EventBus and gets UserStatusEvent on the main thread. Each event
 * updates one header field or the whole header, always rereading the user from UserManager. The
 * presenter reports back through updateUserInfoViews.
 */
package com.torterio.android.treeknow.ui.mine.view.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.ui.mine.event.UserStatusEvent;
import com.torterio.android.treeknow.ui.mine.presenter.MinePresenter;
import com.torterio.android.treeknow.ui.mine.view.IMineView;
import com.torterio.android.treeknow.ui.mine.view.activity.EditProfileActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyArticleActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyCollectionActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyCouponActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyDynamicActivity;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.settings.view.activity.SettingsActivity;
import com.torterio.android.treeknow.utils.StatusBarUtils;
import com.torterio.android.treeknow.views.RoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, IMineView {

    /**
     * Kept across createView calls, so the layout is inflated and wired only once per fragment
     * instance.
     */
    private View mRootView;

    private RoundedImageView mHeadImageView;//头像
    private TextView mNameView;//姓名
    private TextView mSignView;//个性签名

    private UserManager mUserManager;

    private MinePresenter mPresenter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and initialises; later calls reuse the same hierarchy with
        // its listeners and displayed text intact.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
            initData();
            initViews();
        }
        // A reused root can still be attached to the container of an earlier view; detaching it
        // first avoids the IllegalStateException the framework throws when a child that already
        // has a parent is added again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initData() {
        mUserManager = UserManager.getInstance(getContext());
        // The presenter gets this fragment as its IMineView, plus the base class's mActive, and
        // later calls back into updateUserInfoViews.
        mPresenter = new MinePresenter(this, mActive);
    }

    private void initViews() {
        // From KitKat on, the placeholder view is made visible and its height set to the status
        // bar height from StatusBarUtils; changing the params before the first layout is enough
        // for the new height to apply.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            View statusbarView = mRootView.findViewById(R.id.fragment_mine_statusbar);
            statusbarView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = statusbarView.getLayoutParams();
            layoutParams.height= StatusBarUtils.getStatusBarHeight(getContext());
        }
        mHeadImageView = (RoundedImageView) mRootView.findViewById(R.id.fragment_mine_headimg);
        // The transition name must equal the "shareView" string passed in onClick when
        // EditProfileActivity is opened, so the avatar can act as the shared element.
        ViewCompat.setTransitionName(mHeadImageView, "shareView");
        mHeadImageView.setDefaultImageResId(R.mipmap.login_default_header);
        mNameView = (TextView) mRootView.findViewById(R.id.fragment_mine_name);
        mSignView = (TextView) mRootView.findViewById(R.id.fragment_mine_sign);
        // When logged in, the header shows the cached user at once; otherwise it shows the login
        // label and hides the signature until a SINGAL_LOGIN event arrives.
        if(mUserManager.isUserLogined()) {
            setUserInfo();
        }else {
            mNameView.setText(R.string.login_label);
            mSignView.setVisibility(View.GONE);
        }

        // All seven entries share this fragment's onClick, which dispatches on the view id.
        mRootView.findViewById(R.id.fragment_mine_change_info).setOnClickListener(this);
        mRootView.findViewById(R.id.fragment_mine_orders).setOnClickListener(this);
        mRootView.findViewById(R.id.fragment_mine_coupons).setOnClickListener(this);
        mRootView.findViewById(R.id.fragment_mine_dynamics).setOnClickListener(this);
        mRootView.findViewById(R.id.fragment_mine_articles).setOnClickListener(this);
        mRootView.findViewById(R.id.fragment_mine_collections).setOnClickListener(this);
        mRootView.findViewById(R.id.fragment_mine_settings).setOnClickListener(this);

        //获取最新用户信息
        if(mUserManager.isUserLogined()) {
            // Only a logged-in user is refreshed; the presenter answers through
            // updateUserInfoViews.
            mPresenter.getLastestUserInfo();
        }
    }

    /**
     * Fills all three header fields from UserManager's stored user, so that user must be present;
     * callers in initViews and onMessageEvent reach it only after a login check or a login event.
     */
    private void setUserInfo() {
        User user = mUserManager.getUser();
        mHeadImageView.setImageUrl(user.getHeadimg());
        mNameView.setText(user.getNickname());
        mSignView.setText(user.getSign());
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View view) {
        // Every entry except settings needs a login: when nobody is logged in, the tap opens
        // LoginActivity instead of the entry's own screen.
        switch (view.getId()) {
            case R.id.fragment_mine_change_info: {
                if(mUserManager.isUserLogined()) {
                    jumpToActivity(EditProfileActivity.class, mHeadImageView, "shareView");
                }else {
                    jumpToActivity(LoginActivity.class);
                }
                break;
            }
            case R.id.fragment_mine_orders: {
                if(mUserManager.isUserLogined()) {
                    jumpToActivity(FileManagerActivity.class);
                }else {

                    jumpToActivity(LoginActivity.class);
                }
                break;
            }
            case R.id.fragment_mine_coupons: {
                if(mUserManager.isUserLogined()) {
                    jumpToActivity(MyCouponActivity.class);
                }else {
                    jumpToActivity(LoginActivity.class);
                }
                break;
            }
            case R.id.fragment_mine_dynamics: {
                if(mUserManager.isUserLogined()) {
                    jumpToActivity(MyDynamicActivity.class);
                }else {

                    jumpToActivity(LoginActivity.class);
                }
                break;
            }
            case R.id.fragment_mine_articles: {
                if(mUserManager.isUserLogined()) {
                    jumpToActivity(MyArticleActivity.class);
                }else {

                    jumpToActivity(LoginActivity.class);
                }
                break;
            }
            case R.id.fragment_mine_collections: {
                if(mUserManager.isUserLogined()) {
                    jumpToActivity(MyCollectionActivity.class);
                }else {
                    jumpToActivity(LoginActivity.class);
                }
                break;
            }
            case R.id.fragment_mine_settings: {
                jumpToActivity(SettingsActivity.class);
                break;
            }
        }
    }

    /**
     * Runs on the main thread because it touches views. The event carries only which field
     * changed, and the value is read from UserManager's current user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserStatusEvent event) {
        User user = mUserManager.getUser();
        switch (event.getSingal()) {
            case UserStatusEvent.SINGAL_HEAD: {
                mHeadImageView.setImageUrl(user.getHeadimg());
                break;
            }
            case UserStatusEvent.SINGAL_NICKNAME: {
                mNameView.setText(user.getNickname());
                break;
            }
            case UserStatusEvent.SINGAL_SIGN: {
                mSignView.setText(user.getSign());
                break;
            }
            case UserStatusEvent.SINGAL_LOGIN: {
                // Makes the signature visible again, since the logged-out state hid it, then fills
                // the whole header and requests the latest info, as initViews does for a user who
                // is already logged in.
                mSignView.setVisibility(View.VISIBLE);
                setUserInfo();
                //获取最新用户信息
                mPresenter.getLastestUserInfo();
                break;
            }
            case UserStatusEvent.SINGAL_LOGOUT: {
                // Mirrors the logged-out branch of initViews: the avatar URL is cleared, the login
                // label is shown and the signature is hidden.
                mHeadImageView.setImageUrl(null);
                mNameView.setText(R.string.login_label);
                mSignView.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, matching the unregister call in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void updateUserInfoViews(User user) {
        // The passed user is not read; the header is refilled from UserManager's stored user.
        setUserInfo();
    }
}
