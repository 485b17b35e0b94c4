/*
 * Shows another user's profile and lets the logged-in user follow or unfollow them. onCreate
 * builds mUser from intent extras, fills the header right away, then asks the presenter for the
 * server copy. onCreateOptionsMenu inflates the menu and, when someone is logged in, queries the
 * follow status, which fills isFriend and initFriendStatus. Follow and unfollow results flip
 * isFriend and retitle the menu item. Leaving by back press or by the toolbar arrow sets RESULT_OK
 * only if isFriend ends up different from the status first loaded.
 */
package com.torterio.android.treeknow.ui.user.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.view.fragment.ArticleFragment;
import com.torterio.android.treeknow.ui.forum.view.fragment.DynamicFragment;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.user.presenter.UserDetailsPresenter;
import com.torterio.android.treeknow.ui.user.view.IUserDetailsView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.RoundedImageView;

public class UserDetailsActivity extends BaseActivity implements IUserDetailsView{
    private Toolbar mToolBar;
    private RoundedImageView mHeadView;
    private TextView mSignView;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Starts from intent extras; its objectId field holds the Friend record id, set by
     * showRelationshipViews and showAddFriendSuccessView and read when unfollowing.
     */
    private User mUser;

    /**
     * isFriend tracks the current follow state, while initFriendStatus keeps the state first
     * loaded; a difference between them on exit means the caller gets RESULT_OK.
     */
    private boolean isFriend;
    private boolean initFriendStatus;

    private UserDetailsPresenter mPresenter;

    private CommonLoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.green));

        setContentView(R.layout.activity_user_details);

        initData();
        initViews();

    }

    private void initData() {
        mPresenter = new UserDetailsPresenter(this, mActive);

        mUser = new User();
        mUser.setHeadimg(getIntent().getStringExtra("headimg"));
        mUser.setNickname(getIntent().getStringExtra("nickname"));
        mUser.setSign(getIntent().getStringExtra("sign"));
        // -1 when the intent has no uid, and that value is then used for every request and for the
        // tabs.
        mUser.setId(getIntent().getIntExtra("uid", -1));

    }

    private void initViews() {

        mToolBar = (Toolbar) findViewById(R.id.activity_user_details_toolbar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationIcon(R.mipmap.ic_arrow_back_white);
        getSupportActionBar().setTitle(mUser.getNickname());
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFriend != initFriendStatus){
                    setResult(RESULT_OK);
                }
                // Finishing after the transition lets the shared head image animate back.
                ActivityCompat.finishAfterTransition(UserDetailsActivity.this);
            }
        });

        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menu_follow_status:
                        // Dismissed by the add, delete and no-network result methods.
                        mDialog.show();
                        // When isFriend is true, the Friend record whose id sits in mUser's
                        // objectId is deleted; when false, a new record is saved.
                        mPresenter.changeRelationship(isFriend, mUser.getObjectId(), mUser);
                        return true;
                    case R.id.menu_report:
                        Bundle bundle = new Bundle();
                        bundle.putInt("uid", mUser.getId());
                        jumpToActivity(ReportUserActivity.class, bundle);
                        return true;
                    default:
                        return false;
                }
            }
        });

        mHeadView = (RoundedImageView) findViewById(R.id.activity_user_details_headimg);
        // Shared element transitions pair views by this name.
        ViewCompat.setTransitionName(mHeadView, "shareView");

        mSignView = (TextView) findViewById(R.id.activity_user_details_sign);

        mViewPager = (ViewPager) findViewById(R.id.activity_user_details_viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.activity_user_details_tabs);

        // Empty extras leave the layout's own image and text in place.
        if(!TextUtils.isEmpty(mUser.getHeadimg())){
            mHeadView.setImageUrl(mUser.getHeadimg());
        }

        if(!TextUtils.isEmpty(mUser.getSign())){
            mSignView.setText(mUser.getSign());
        }

        mViewPager.setAdapter(new ForumAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        mDialog = new CommonLoadingDialog(this);

        // Sent last, after mSignView is found, because showUserDetailView writes to it.
        mPresenter.getUserDetail(mUser.getId());

    }

    private void changeFollowMenuView(){
        // The item is made visible only here, once a follow status is known, with its title chosen
        // from isFriend.
        MenuItem item = mToolBar.getMenu().findItem(R.id.menu_follow_status);
        item.setVisible(true);
        item.setTitle(isFriend ? R.string.followed : R.string.unfollowing);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar arrow: the result is set before finishing.
        if(isFriend != initFriendStatus){
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_detail_menu, menu);
        // The relationship query needs the logged-in user's id, so guests never get a status and
        // the follow item is not updated.
        if(UserManager.getInstance(this).isUserLogined())
            mPresenter.getFriendRelationship(mUser.getId());

        return true;
    }

    private class ForumAdapter extends FragmentPagerAdapter {
        /**
         * Both fragments get the same uid bundle; titles line up with fragments by index, with the
         * article tab first.
         */
        private Fragment[] fragments = new Fragment[2];
        private int[] titles;

        public ForumAdapter(FragmentManager fm) {
            super(fm);

            Bundle bundle = new Bundle();
            bundle.putInt("uid", mUser.getId());

            fragments[0] = new ArticleFragment();
            fragments[0].setArguments(bundle);

            fragments[1] = new DynamicFragment();
            fragments[1].setArguments(bundle);
            fragments[1].setArguments(bundle);

            titles = new int[]{R.string.tab_article_title, R.string.tab_dynamic_title};
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }


    @Override
    public void showRelationshipViews(boolean isFriend, String fid) {
        this.isFriend = isFriend;
        // Each status answer resets the baseline, so the exit check compares against the latest
        // server value.
        this.initFriendStatus = isFriend;
        mUser.setObjectId(fid);
        changeFollowMenuView();
    }

    @Override
    public void showQueryRelationshipFailureViews(BusinessException e) {
    }

    @Override
    public void showNoNetworkViews() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.network_error);
    }

    @Override
    public void showDeleteFriendSuccessView() {
        mDialog.dismiss();
        // objectId is left as is; only the next successful follow replaces it.
        isFriend = false;
        changeFollowMenuView();
    }

    @Override
    public void showDeleteFriendFailureView(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showAddFriendFailureView(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showAddFriendSuccessView(String fid) {
        mDialog.dismiss();
        // Keeping the new record id lets an immediate unfollow delete it without another query.
        mUser.setObjectId(fid);
        isFriend = true;
        changeFollowMenuView();
    }

    @Override
    public void showGetUserDetailFailure(BusinessException e) {
        // The header keeps the values from the intent extras.
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showUserDetailView(User user) {
        // mUser is replaced by the server copy, keeping the Friend record id held in objectId.
        String fid = mUser.getObjectId();
        // Later menu actions and the report screen read from this server copy.
        this.mUser = user;
        mUser.setObjectId(fid);
        mSignView.setText(user.getSign());
    }
}
