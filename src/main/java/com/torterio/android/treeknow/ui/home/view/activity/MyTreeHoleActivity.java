/*
 * Shows a screen with a back title and five bottle icons. Tapping the first bottle toggles three
 * entries (audio, video and image) in or out with animations. Each entry opens FileManagerActivity
 * with a Bundle that holds its category constant under "category". Leaving by the back button or
 * the system back uses the same fade-in and menu-hide transition. The click handlers are public
 * methods that take the tapped View.
 */
package com.torterio.android.treeknow.ui.home.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.utils.StatusBarUtils;

public class MyTreeHoleActivity extends BaseActivity {

    //声音
    private View mAudioView = null;
    //视频
    private View mVideoView = null;
    //图片
    private View mImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparent(true);
        setContentView(R.layout.activity_my_tree_hole);
        initData();
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity, so the transition set here becomes its exit
        // animation.
        overridePendingTransition(R.anim.alpha_in, R.anim.tree_hole_menu_hide);
    }

    private void initData(){

    }

    private void initViews(){
        // From API 19 the back title's top margin grows by the status bar height, so the title
        // sits below the bar. The += keeps whatever margin the layout already set. The cast
        // assumes the title's parent is a FrameLayout and throws otherwise.
        if(Build.VERSION.SDK_INT >= 19 ){
            View titleBackView = findViewById(R.id.fragment_my_tree_hole_back);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)titleBackView.getLayoutParams();
            params.topMargin += StatusBarUtils.getStatusBarHeight(this);
        }

        // These three views are kept in fields so that every tap on the first bottle can animate
        // the same views.
        mAudioView = findViewById(R.id.fragment_my_tree_hole_audio);
        mVideoView = findViewById(R.id.fragment_my_tree_hole_video);
        mImageView = findViewById(R.id.fragment_my_tree_hole_image);


    }

    /**
     * 荧光瓶图标1点击事件
     * @param view
     */
    public void onBottle1Clicked(View view){
        // Cancels any show or hide animation still running, so a quick second tap starts from a
        // settled state.
        mAudioView.clearAnimation();
        mVideoView.clearAnimation();
        mImageView.clearAnimation();
        // The tapped view's selected flag records whether the menu is open. Selected means open,
        // so the entries play the hide animation.
        if(view.isSelected()){
            //已选中状态
            Animation audioAnimation = AnimationUtils.loadAnimation(this, R.anim.tree_hole_menu_hide);
            // Each entry loads its own Animation instance, so the three run independently with the
            // same interpolator.
            audioAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            mAudioView.startAnimation(audioAnimation);

            Animation videoAnimation = AnimationUtils.loadAnimation(this, R.anim.tree_hole_menu_hide);
            videoAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            mVideoView.startAnimation(videoAnimation);

            Animation imageAnimation = AnimationUtils.loadAnimation(this, R.anim.tree_hole_menu_hide);
            imageAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            mImageView.startAnimation(imageAnimation);

        }else{
            //未选中状态
            mAudioView.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.VISIBLE);

            // The entries were made visible just before this, so the show animation has visible
            // views to play on.
            Animation audioAnimation = AnimationUtils.loadAnimation(this, R.anim.tree_hole_menu_show);
            audioAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            mAudioView.startAnimation(audioAnimation);

            Animation videoAnimation = AnimationUtils.loadAnimation(this, R.anim.tree_hole_menu_show);
            videoAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            mVideoView.startAnimation(videoAnimation);

            Animation imageAnimation = AnimationUtils.loadAnimation(this, R.anim.tree_hole_menu_show);
            imageAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            mImageView.startAnimation(imageAnimation);
        }
        // The flag flips after the animation starts, so the next tap takes the other branch. The
        // first tap, with the view unselected, shows the menu.
        view.setSelected(!view.isSelected());
    }

    /**
     * 荧光瓶图标2点击事件
     * @param view
     */
    public void onBottle2Clicked(View view){
        return;
    }

    /**
     * 荧光瓶图标3点击事件
     * @param view
     */
    public void onBottle3Clicked(View view){
        return;
    }

    /**
     * 荧光瓶图标4点击事件
     * @param view
     */
    public void onBottle4Clicked(View view){
        return;
    }

    /**
     * 荧光瓶图标5点击事件
     * @param view
     */
    public void onBottle5Clicked(View view){
        return;
    }

    /**
     * 声音样本点击事件
     * @param view
     */
    public void onAudioClicked(View view){
        //jump to file manager
        Bundle mBundle = new Bundle();
        // The Bundle goes to FileManagerActivity through jumpToActivity. The video and image
        // handlers below do the same with their own category constants.
        mBundle.putInt("category", FileManagerActivity.CATEGORY_AUDIO);
        jumpToActivity(FileManagerActivity.class, mBundle);
    }

    /**
     * 视频样本点击事件
     * @param view
     */
    public void onVideoClicked(View view){
        //jump to file manager
        Bundle mBundle = new Bundle();
        mBundle.putInt("category", FileManagerActivity.CATEGORY_VIDEO);
        jumpToActivity(FileManagerActivity.class, mBundle);
    }

    /**
     * 图片样本点击事件
     * @param view
     */
    public void onImageClicked(View view){
        Bundle mBundle = new Bundle();
        mBundle.putInt("category", FileManagerActivity.CATEGORY_IMAGE);
        jumpToActivity(FileManagerActivity.class, mBundle);
    }

    public void onBackClicked(View view){
        // finish() followed by the same transition as onBackPressed, so both ways out look alike.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.tree_hole_menu_hide);
    }

}
