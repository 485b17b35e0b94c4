/*
 * Shows a family tree screen: it asks its presenter for a list of families, then shows one member
 * fragment per family category, and offers a share board for spreading the app. initData builds
 * the presenter, decodes seven shared bitmaps, scales six tables of anchor points to the screen
 * and prepares the share action. initView then wires the views and sends the first request. The
 * presenter answers through the IFamilyHomeView callbacks, and showFamilyView stores the list and
 * shows the father fragment. The four switch handlers keep one switch selected and swap fragments,
 * and every fragment shares the same bitmap and point objects held here.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.family.model.Family;
import com.torterio.android.treeknow.ui.family.presenter.FamilyHomePresenter;
import com.torterio.android.treeknow.ui.family.view.IFamilyHomeView;
import com.torterio.android.treeknow.ui.family.view.fragment.FamilyMemberFragment;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.StatusBarUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LoadView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.List;

public class FamilyHomeActivity extends BaseActivity implements IFamilyHomeView {
  private LoadView mLoadView;
  private View mNavView;

  private ShareAction mShareAction;
  private UMShareListener mShareListener;

  /**
   * Decoded once in initData and handed to every fragment by reference. They are recycled in
   * onDestroy, so no fragment may draw them after the activity is destroyed.
   */
  private Bitmap mUpperBitmap;
  private Bitmap mLowerBitmap;
  private Bitmap mTopBitmap;
  private Bitmap mMiddleBitmap;
  private Bitmap mBottomBitmap;
  private Bitmap mDividerBitmap;
  private Bitmap mGenDividerBitmap;

  /**
   * Anchor positions for the tree drawing. Each array holds ten points in pixel coordinates for a
   * 1080-pixel-wide design and is scaled in initData before any fragment gets it. Every fragment
   * shares these same arrays.
   */
  private Point[] mRootUpperPoints;
  private Point[] mRootLowerPoints;

  private Point[] mStemUpperPoints;
  private Point[] mStemLowerPoints;

  private Point[] mCrownUpperPoints;
  private Point[] mCrownLowerPoints;

  /**
   * Category codes that also serve as indexes into the presenter's family list, so showing
   * TYPE_HER_MOTHER needs at least four families.
   */
  public final static int TYPE_FATHER = 0;
  public final static int TYPE_MOTHER = 1;
  public final static int TYPE_HER_FATHER = 2;
  public final static int TYPE_HER_MOTHER = 3;
  /**
   * Each is created the first time its category is chosen and kept for the activity's life, so
   * switching back reuses the instance and the data already set on it.
   */
  private FamilyMemberFragment mFatherMemberFragment;
  private FamilyMemberFragment mMotherMemberFragment;
  private FamilyMemberFragment mHerFatherMemberFragment;
  private FamilyMemberFragment mHerMotherMemberFragment;

  private ViewGroup mSwitchContainer;
  //默认选中为父系树
  private View mLastSelectView;

  private CommonLoadingDialog mDialog;

  private FamilyHomePresenter mPresenter;

  /**
   * Set by showFamilyView and read by switchFamilyFragment, so no switch may act before the first
   * successful load.
   */
  private List<Family> mFamilies;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTransparent(true);
    setContentView(R.layout.activity_family_home);
    // initData must run first because initView ends with the family request, and that request's
    // callbacks use the presenter, bitmaps and points created there.
    initData();
    initView();
  }

  private void initData() {
    mPresenter = new FamilyHomePresenter(this, mActive);
    Resources resources = getResources();
    mUpperBitmap = BitmapFactory.decodeResource(resources, R.mipmap.family_member_upper_bg);
    mLowerBitmap = BitmapFactory.decodeResource(resources, R.mipmap.family_member_lower_bg);
    mTopBitmap = BitmapFactory.decodeResource(resources, R.mipmap.family_tree_top);
    mMiddleBitmap = BitmapFactory.decodeResource(resources, R.mipmap.family_tree_middle);
    mBottomBitmap = BitmapFactory.decodeResource(resources, R.mipmap.family_tree_bottom);
    mDividerBitmap = BitmapFactory.decodeResource(resources, R.mipmap.family_divider);
    mGenDividerBitmap = BitmapFactory.decodeResource(resources, R.mipmap.family_gen_divider);

    int width = AppUtils.getScreenWidth(this);
    // Ratio of the real screen width to the 1080-pixel design width; on a 720-pixel screen, for
    // example, scale is about 0.667.
    float scale = width / 1080f;

    mRootUpperPoints = new Point[10];
    mRootUpperPoints[0] = new Point(63, 526);
    mRootUpperPoints[1] = new Point(226, 436);
    mRootUpperPoints[2] = new Point(554, 99);
    mRootUpperPoints[3] = new Point(719, 1);
    mRootUpperPoints[4] = new Point(919, 5);
    mRootUpperPoints[5] = new Point(48, 1366);
    mRootUpperPoints[6] = new Point(214, 1418);
    mRootUpperPoints[7] = new Point(556, 1131);
    mRootUpperPoints[8] = new Point(691, 1023);
    mRootUpperPoints[9] = new Point(818, 908);

    mRootLowerPoints = new Point[10];
    mRootLowerPoints[0] = new Point(7, 710);
    mRootLowerPoints[1] = new Point(233, 770);
    mRootLowerPoints[2] = new Point(609, 513);
    mRootLowerPoints[3] = new Point(696, 327);
    mRootLowerPoints[4] = new Point(858, 208);
    mRootLowerPoints[5] = new Point(47, 1590);
    mRootLowerPoints[6] = new Point(218, 1650);
    mRootLowerPoints[7] = new Point(683, 1390);
    mRootLowerPoints[8] = new Point(802, 1272);
    mRootLowerPoints[9] = new Point(908, 1138);

    mStemUpperPoints = new Point[10];
    mStemUpperPoints[0] = new Point(61, 659);
    mStemUpperPoints[1] = new Point(224, 569);
    mStemUpperPoints[2] = new Point(570, 247);
    mStemUpperPoints[3] = new Point(736, 140);
    mStemUpperPoints[4] = new Point(930, 147);
    mStemUpperPoints[5] = new Point(46, 1499);
    mStemUpperPoints[6] = new Point(212, 1551);
    mStemUpperPoints[7] = new Point(547, 1279);
    mStemUpperPoints[8] = new Point(698, 1185);
    mStemUpperPoints[9] = new Point(832, 1047);

    mStemLowerPoints = new Point[10];
    mStemLowerPoints[0] = new Point(5, 843);
    mStemLowerPoints[1] = new Point(231, 903);
    mStemLowerPoints[2] = new Point(607, 646);
    mStemLowerPoints[3] = new Point(694, 460);
    mStemLowerPoints[4] = new Point(856, 341);
    mStemLowerPoints[5] = new Point(86, 1717);
    mStemLowerPoints[6] = new Point(285, 1771);
    mStemLowerPoints[7] = new Point(681, 1523);
    mStemLowerPoints[8] = new Point(800, 1405);
    mStemLowerPoints[9] = new Point(906, 1271);

    mCrownUpperPoints = new Point[10];
    mCrownUpperPoints[0] = new Point(81, 147);
    mCrownUpperPoints[1] = new Point(543, 535);
    mCrownUpperPoints[2] = new Point(683, 307);
    mCrownUpperPoints[3] = new Point(914, 443);
    mCrownUpperPoints[4] = new Point(52, 962);
    mCrownUpperPoints[5] = new Point(229, 874);
    mCrownUpperPoints[6] = new Point(37, 1802);
    mCrownUpperPoints[7] = new Point(203, 1854);
    mCrownUpperPoints[8] = new Point(572, 1582);
    mCrownUpperPoints[9] = new Point(844, 1238);

    mCrownLowerPoints = new Point[10];
    mCrownLowerPoints[0] = new Point(167, 403);
    mCrownLowerPoints[1] = new Point(847, 644);
    mCrownLowerPoints[2] = new Point(685, 763);
    mCrownLowerPoints[3] = new Point(598, 949);
    mCrownLowerPoints[4] = new Point(192, 1218);
    mCrownLowerPoints[5] = new Point(82, 2013);
    mCrownLowerPoints[6] = new Point(279, 2069);
    mCrownLowerPoints[7] = new Point(672, 1826);
    mCrownLowerPoints[8] = new Point(791, 1708);
    mCrownLowerPoints[9] = new Point(897, 1574);

    // Scales every point in place, rounding to the nearest pixel; on a 720-pixel screen (63, 526)
    // becomes (42, 351). Both axes use the width ratio, so the design keeps its proportions rather
    // than fitting the screen height. Running this a second time would shrink the points again, so
    // it belongs only in this one-time setup.
    for (int i = 0; i < 10; i++) {
      mRootUpperPoints[i].x = Math.round(mRootUpperPoints[i].x * scale);
      mRootUpperPoints[i].y = Math.round(mRootUpperPoints[i].y * scale);
      mRootLowerPoints[i].x = Math.round(mRootLowerPoints[i].x * scale);
      mRootLowerPoints[i].y = Math.round(mRootLowerPoints[i].y * scale);

      mStemUpperPoints[i].x = Math.round(mStemUpperPoints[i].x * scale);
      mStemUpperPoints[i].y = Math.round(mStemUpperPoints[i].y * scale);
      mStemLowerPoints[i].x = Math.round(mStemLowerPoints[i].x * scale);
      mStemLowerPoints[i].y = Math.round(mStemLowerPoints[i].y * scale);

      mCrownUpperPoints[i].x = Math.round(mCrownUpperPoints[i].x * scale);
      mCrownUpperPoints[i].y = Math.round(mCrownUpperPoints[i].y * scale);
      mCrownLowerPoints[i].x = Math.round(mCrownLowerPoints[i].x * scale);
      mCrownLowerPoints[i].y = Math.round(mCrownLowerPoints[i].y * scale);
    }
    // The listener holds only a weak reference to the activity, which it uses for its toasts.
    mShareListener = new CustomShareListener(this);
    // The board offers six targets. Tapping one does not share directly: the callback builds a
    // fresh ShareAction for the chosen platform.
    mShareAction =
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
            .setShareboardclickCallback(new ShareBoardlistener() {

              @Override
              public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Each tap builds a new web link with the app name as title, the share message as
                // description and the launcher icon as thumbnail, and sends the outcome to
                // mShareListener.
                UMWeb web = new UMWeb("http://www.share-app.example/app.html");
                web.setTitle(getString(R.string.app_name));//标题
                web.setDescription(getString(R.string.family_home_share_msg));//描述
                web.setThumb(new UMImage(FamilyHomeActivity.this, R.mipmap.ic_launcher));
                new ShareAction(FamilyHomeActivity.this).withMedia(web)
                    .setPlatform(share_media)
                    .setCallback(mShareListener)
                    .share();
              }
            });
  }

  private void initView() {
    mNavView = findViewById(R.id.activity_family_home_nav);
    // On API 19 and later the nav view's top margin is set to the status-bar height so the view
    // sits below the status bar. The cast assumes the nav view's layout params are FrameLayout
    // params.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      FrameLayout.LayoutParams layoutParams =
          (FrameLayout.LayoutParams) mNavView.getLayoutParams();
      layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this);
    }

    mLoadView = (LoadView) findViewById(R.id.activity_family_home_load);
    // Reload repeats the same family request that initView sends at its end.
    mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
      @Override
      public void onReloadClicked() {
        mPresenter.getFamilyInfo();
      }
    });
    mSwitchContainer = (ViewGroup) findViewById(R.id.activity_family_home_switch_container);
    // The container's first child starts selected, matching the father fragment that
    // showFamilyView shows first. Later handlers deselect this view through mLastSelectView.
    mLastSelectView = mSwitchContainer.getChildAt(0);
    mLastSelectView.setSelected(true);
    mDialog = new CommonLoadingDialog(this);
    // Not cancelable, so a back press does not dismiss the dialog.
    mDialog.setCancelable(false);
    mPresenter.getFamilyInfo();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Closes any open share board when the configuration changes.
    mShareAction.close();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards activity results to the share SDK so it can finish platform callbacks that return
    // this way.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases share SDK resources, then recycles each shared bitmap and drops the reference. Any
    // fragment still holding these bitmaps must not draw them after this.
    UMShareAPI.get(this).release();
    mUpperBitmap.recycle();
    mUpperBitmap = null;

    mLowerBitmap.recycle();
    mLowerBitmap = null;

    mTopBitmap.recycle();
    mTopBitmap = null;

    mMiddleBitmap.recycle();
    mMiddleBitmap = null;

    mBottomBitmap.recycle();
    mBottomBitmap = null;

    mDividerBitmap.recycle();
    mDividerBitmap = null;

    mGenDividerBitmap.recycle();
    mGenDividerBitmap = null;
  }

  public void onFamilySwitchClicked(View view) {
    // Toggles the switch button and shows the switch container only while the button is selected.
    view.setSelected(!view.isSelected());
    mSwitchContainer.setVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
  }

  public void onFatherSwitchClicked(View view) {
    // Tapping the switch that is already selected does nothing, so no needless transaction is
    // committed.
    if (view.isSelected()) {
      return;
    }
    view.setSelected(true);
    // Deselects the previous switch and remembers this one, so only one switch stays selected.
    mLastSelectView.setSelected(false);
    mLastSelectView = view;
    switchFamilyFragment(0);
  }

  public void onFamilyShareClicked(View view) {
    // Builds a new board config on each open, with no background shape behind the menu items.
    ShareBoardConfig config = new ShareBoardConfig();
    config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
    mShareAction.open(config);
  }

  public void onMotherSwitchClicked(View view) {
    if (view.isSelected()) {
      return;
    }
    view.setSelected(true);
    mLastSelectView.setSelected(false);
    mLastSelectView = view;
    switchFamilyFragment(1);
  }

  public void onHerFatherSwitchClicked(View view) {
    if (view.isSelected()) {
      return;
    }
    view.setSelected(true);
    mLastSelectView.setSelected(false);
    mLastSelectView = view;
    switchFamilyFragment(2);
  }

  public void onHerMotherSwitchClicked(View view) {
    if (view.isSelected()) {
      return;
    }
    view.setSelected(true);
    mLastSelectView.setSelected(false);
    mLastSelectView = view;
    switchFamilyFragment(3);
  }

  /**
   * Shows the fragment for a category code. The first time a category is chosen, its fragment is
   * created, given the family at the same index in mFamilies plus the shared bitmaps and point
   * arrays, and then added to the container. On later choices the cached fragment replaces
   * whatever the container holds. A code outside 0 to 3 commits an empty transaction.
   */
  private void switchFamilyFragment(int type) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    switch (type) {
      case TYPE_FATHER:
        if (mFatherMemberFragment == null) {
          mFatherMemberFragment = new FamilyMemberFragment();
          mFatherMemberFragment.setCategory(TYPE_FATHER);
          // Needs mFamilies to be set and to hold an entry at this index; a shorter list throws
          // IndexOutOfBoundsException.
          mFatherMemberFragment.setFamily(mFamilies.get(TYPE_FATHER));
          mFatherMemberFragment.setImageResources(mUpperBitmap, mLowerBitmap, mTopBitmap,
              mMiddleBitmap, mBottomBitmap, mDividerBitmap, mGenDividerBitmap);
          // The arrays are passed in the order root, crown, stem, which differs from the field
          // order root, stem, crown.
          mFatherMemberFragment.setPoints(mRootUpperPoints, mRootLowerPoints, mCrownUpperPoints,
              mCrownLowerPoints, mStemUpperPoints, mStemLowerPoints);
          transaction.add(R.id.activity_family_home_container, mFatherMemberFragment);
        } else {
          transaction.replace(R.id.activity_family_home_container, mFatherMemberFragment);
        }
        break;
      case TYPE_MOTHER:
        if (mMotherMemberFragment == null) {
          mMotherMemberFragment = new FamilyMemberFragment();
          mMotherMemberFragment.setCategory(TYPE_MOTHER);
          mMotherMemberFragment.setFamily(mFamilies.get(TYPE_MOTHER));
          mMotherMemberFragment.setImageResources(mUpperBitmap, mLowerBitmap, mTopBitmap,
              mMiddleBitmap, mBottomBitmap, mDividerBitmap, mGenDividerBitmap);
          mMotherMemberFragment.setPoints(mRootUpperPoints, mRootLowerPoints, mCrownUpperPoints,
              mCrownLowerPoints, mStemUpperPoints, mStemLowerPoints);
          transaction.add(R.id.activity_family_home_container, mMotherMemberFragment);
        } else {
          transaction.replace(R.id.activity_family_home_container, mMotherMemberFragment);
        }
        break;
      case TYPE_HER_FATHER:
        if (mHerFatherMemberFragment == null) {
          mHerFatherMemberFragment = new FamilyMemberFragment();
          mHerFatherMemberFragment.setCategory(TYPE_HER_FATHER);
          mHerFatherMemberFragment.setFamily(mFamilies.get(TYPE_HER_FATHER));
          mHerFatherMemberFragment.setImageResources(mUpperBitmap, mLowerBitmap, mTopBitmap,
              mMiddleBitmap, mBottomBitmap, mDividerBitmap, mGenDividerBitmap);
          mHerFatherMemberFragment.setPoints(mRootUpperPoints, mRootLowerPoints, mCrownUpperPoints,
              mCrownLowerPoints, mStemUpperPoints, mStemLowerPoints);
          transaction.add(R.id.activity_family_home_container, mHerFatherMemberFragment);
        } else {
          transaction.replace(R.id.activity_family_home_container, mHerFatherMemberFragment);
        }
        break;
      case TYPE_HER_MOTHER:
        if (mHerMotherMemberFragment == null) {
          mHerMotherMemberFragment = new FamilyMemberFragment();
          mHerMotherMemberFragment.setCategory(TYPE_HER_MOTHER);
          mHerMotherMemberFragment.setFamily(mFamilies.get(TYPE_HER_MOTHER));
          mHerMotherMemberFragment.setImageResources(mUpperBitmap, mLowerBitmap, mTopBitmap,
              mMiddleBitmap, mBottomBitmap, mDividerBitmap, mGenDividerBitmap);
          mHerMotherMemberFragment.setPoints(mRootUpperPoints, mRootLowerPoints, mCrownUpperPoints,
              mCrownLowerPoints, mStemUpperPoints, mStemLowerPoints);
          transaction.add(R.id.activity_family_home_container, mHerMotherMemberFragment);
        } else {
          transaction.replace(R.id.activity_family_home_container, mHerMotherMemberFragment);
        }
        break;
      default:
        break;
    }
    // commit is carried out asynchronously, so the fragment is not attached yet when this method
    // returns.
    transaction.commit();
  }

  @Override
  public void showRequestFamilyError(BusinessException e) {
    //show request error
    mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
  }

  @Override
  public void showNoRequestResultViews() {
    mLoadView.setStatus(LoadView.LoadStatus.No_Data);
  }

  @Override
  public void showNoNetworkViews() {
    mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
  }

  @Override
  public void showFamilyView(List<Family> families) {
    // Returns the load view to its normal state, reveals the container and nav, stores the list,
    // and then shows the father category, which matches the switch preselected in initView.
    mLoadView.setStatus(LoadView.LoadStatus.Normal);
    findViewById(R.id.activity_family_home_container).setVisibility(View.VISIBLE);
    mNavView.setVisibility(View.VISIBLE);
    mFamilies = families;
    switchFamilyFragment(TYPE_FATHER);
  }

  private class CustomShareListener implements UMShareListener {
    /**
     * Weak so that a finished activity can be collected; every callback below returns early once
     * the activity is gone.
     */
    private WeakReference<Activity> mActivity;

    private CustomShareListener(Activity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
      Activity activity = mActivity.get();
      if (activity == null) {
        return;
      }
      // The favorites target gets the collect message and every other platform gets the share
      // message. Each toast is prefixed with the platform's string form.
      if (platform.name().equals("WEIXIN_FAVORITE")) {
        ToastUtils.showToast(activity,
            platform + FamilyHomeActivity.this.getString(R.string.collect_success));
      }
      else {
        ToastUtils.showToast(activity,
            platform + FamilyHomeActivity.this.getString(R.string.share_success));
      }

    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
      Activity activity = mActivity.get();
      if (activity == null) {
        return;
      }
      // The throwable is not used; the toast shows only the platform and a generic failure
      // message.
      ToastUtils.showToast(activity,
          platform + FamilyHomeActivity.this.getString(R.string.share_failure));

    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
      Activity activity = mActivity.get();
      if (activity == null) {
        return;
      }
      // For QQ and QZONE a cancel callback shows the success message; every other platform shows
      // the cancel message.
      if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
        ToastUtils.showToast(activity, R.string.share_success);
      }
      else {
        ToastUtils.showToast(activity, R.string.share_cancel);
      }
    }
  }
}
