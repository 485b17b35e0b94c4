/*
 * Runs the home screen: a spirit image that plays a GIF skin, a message panel, a tree-hole entry
 * with a blinking hint, and panels for downloading the spirit skin package or retrying it. On
 * first visibility lazyLoad asks HomePresenter to check the skin package. The presenter is built
 * with this fragment as its view, and the IHomeView methods here switch between the spirit screen,
 * the download progress panel and the failure panel. SpiritSkinManager drives playback through the
 * AnimationCallback methods. The lifecycle overrides pause, replay, stop and recycle the current
 * GifDrawable.
 */
package com.torterio.android.treeknow.ui.home.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyMessageActivity;
import com.torterio.android.treeknow.ui.home.presenter.HomePresenter;
import com.torterio.android.treeknow.ui.home.utils.SpiritSkinManager;
import com.torterio.android.treeknow.ui.home.view.IHomeView;
import com.torterio.android.treeknow.ui.home.view.activity.MyTreeHoleActivity;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.utils.StatusBarUtils;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class HomeFragment extends BaseFragment implements IHomeView, SpiritSkinManager.AnimationCallback {

    /**
     * Created once, when the root view is first built, with this fragment as its view.
     */
    private HomePresenter mPresenter;

    /**
     * Inflated once and reused across createView calls, so every view field below stays bound to
     * the same hierarchy when the fragment's view is recreated.
     */
    private View mRootView;
    private View mMessagePanel;
    private TextView mMessageNumView;
    private View mHoleView;
    private View mHoleTipView;
    private View mHoleTipPanel;
    private ImageView mSpiritView;
    private View mUpdatePanel;
    private View mFailurePanel;
    private ProgressBar mProgressBar;

    /**
     * The GIF skin currently shown in mSpiritView; it is null before any animation plays and after
     * the final loop finishes, which is why every lifecycle method checks it for null first.
     */
    private GifDrawable mGifDrawable;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and binding happen only on the first call, so the listeners and the status-bar
        // margin are applied once; later calls return the cached hierarchy.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_home, container, false);
            initData();
            initViews();
        }

        // A cached root can still be attached to the container from the previous view, and Android
        // refuses to add a view that already has a parent, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initData() {
        // mActive is inherited from BaseFragment and passed to the presenter along with this
        // fragment.
        this.mPresenter = new HomePresenter(this, this.mActive);
    }

    private void initViews() {
        this.mMessagePanel = this.mRootView.findViewById(R.id.fragment_home_tree_message_panel);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // leave room for the status bar above the message panel
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mMessagePanel.getLayoutParams();
            // This adds to the margin from the layout rather than replacing it; because initViews
            // runs once per root view, the height is added only once.
            layoutParams.topMargin += StatusBarUtils.getStatusBarHeight(getContext());
        }

        this.mMessageNumView = (TextView) this.mRootView.findViewById(R.id.fragment_home_tree_message_num);

        this.mHoleView = this.mRootView.findViewById(R.id.fragment_home_tree_hole);
        this.mHoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users open their tree hole with a custom enter transition; anyone else
                // is sent to login first.
                if(UserManager.getInstance(getContext()).isUserLogined()) {
                    jumpToActivity(MyTreeHoleActivity.class);
                    getActivity().overridePendingTransition(R.anim.tree_hole_menu_show, R.anim.alpha_out);
                } else {
                    jumpToActivity(LoginActivity.class);
                }
            }
        });

        this.mRootView.findViewById(R.id.fragment_home_tree_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same login gate as the tree hole, leading to family messages instead.
                if(UserManager.getInstance(getContext()).isUserLogined()) {
                    jumpToActivity(FamilyMessageActivity.class);
                } else {
                    jumpToActivity(LoginActivity.class);
                }
            }
        });

        this.mSpiritView = (ImageView) this.mRootView.findViewById(R.id.fragment_home_spirit);

        this.mHoleTipPanel = this.mRootView.findViewById(R.id.fragment_home_tree_hole_panel);
        this.mHoleTipView = this.mRootView.findViewById(R.id.fragment_home_tree_hole_tip);

        this.mUpdatePanel = this.mRootView.findViewById(R.id.fragment_home_update_panel);
        this.mProgressBar = (ProgressBar) this.mRootView.findViewById(R.id.fragment_home_update_progress);
        this.mFailurePanel = this.mRootView.findViewById(R.id.fragment_home_failure_panel);
        // Tapping the failure panel retries: it swaps back to the progress panel and requests the
        // download again with true, the same flag used when no skin exists.
        this.mFailurePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdatePanel.setVisibility(View.VISIBLE);
                mFailurePanel.setVisibility(View.GONE);
                mPresenter.updateSpiritSkinPackage(true);
            }
        });
    }

    private void animHoleHint() {
        // Fades the hint from opaque to transparent in 1000 ms, then REVERSE with INFINITE repeats
        // fades it back, giving an endless 2-second blink; the linear interpolator keeps the fade
        // rate steady.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        mHoleTipView.startAnimation(alphaAnimation);
    }

    @Override
    protected void lazyLoad() {
        // fragment first visible
        // load spirit skin
        this.mPresenter.checkSpiritSkinPackage();
    }

    @Override
    public void onResume() {
        super.onResume();

        // try to start the animation when the fragment is visible at first time
        if(!isHidden() && this.mGifDrawable != null) {
            // reset rewinds the GIF to its first frame and plays it again, so coming back to the
            // screen replays it. Hidden fragments are resumed too, hence the isHidden check.
            this.mGifDrawable.reset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // pause the animation while the fragment is paused if the animation is playing.
        if(!isHidden() && this.mGifDrawable != null) {
            this.mGifDrawable.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // stop the animation while the fragment is stopped if the animation is playing.
        if(this.mGifDrawable != null) {
            this.mGifDrawable.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(this.mGifDrawable != null) {
            // recycle frees the GIF's frame memory; the drawable cannot be drawn afterwards.
            this.mGifDrawable.recycle();
        }

        // stop the spirit animator while the fragment is destroyed.
        SpiritSkinManager.getInstance(getContext()).destory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show/hide get no onPause or onResume, so visibility changes
        // pause or replay the GIF here instead.
        if(hidden) {
            // pause the animation if the animation is playing.
            if(this.mGifDrawable != null) {
                this.mGifDrawable.pause();
            }
        } else {
            // try to start the animation when the fragment is not hidden.
            if(this.mGifDrawable != null) {
                this.mGifDrawable.reset();
            }
        }
    }

    @Override
    public void showSpiritSkinView() {
        this.mUpdatePanel.setVisibility(View.GONE);
        this.mSpiritView.setVisibility(View.VISIBLE);

        // start the spirit animator.
        SpiritSkinManager.getInstance(getContext()).setAnimationCallback(this).startSpiritAnimator();

        // update the spirit skin package.
        this.mPresenter.updateSpiritSkinPackage(false);

        // The message and tree-hole panels appear only once a skin is on screen; the
        // download-start path hides them again.
        this.mMessagePanel.setVisibility(View.VISIBLE);

        this.mHoleTipPanel.setVisibility(View.VISIBLE);
        // Posted so the blink starts on a later main-looper pass, after the tip panel made visible
        // above.
        this.mHoleTipView.post(new Runnable() {
            @Override
            public void run() {
                animHoleHint();
            }
        });
    }

    @Override
    public void showNoSpiritSkinsView() {
        // Unlike showSpiritSkinView, which passes false after showing an existing skin, this
        // passes true because there is nothing to show yet.
        this.mUpdatePanel.setVisibility(View.VISIBLE);

        // show the update process panel and download the spirit skin package.
        this.mPresenter.updateSpiritSkinPackage(true);
    }

    @Override
    public void showDownloadSpiritStartViews() {
        // stop the spirit animator, and recycle the gif drawable
        if(this.mGifDrawable != null) {
            this.mGifDrawable.recycle();
        }

        // Switches to the progress panel and hides each element that showSpiritSkinView made
        // visible: the spirit, the message panel and the hole tip panel.
        this.mUpdatePanel.setVisibility(View.VISIBLE);
        this.mSpiritView.setVisibility(View.GONE);

        this.mHoleView.clearAnimation();
        this.mMessagePanel.setVisibility(View.GONE);
        this.mHoleTipPanel.setVisibility(View.GONE);

        SpiritSkinManager.getInstance(getContext()).stopSpiritAnimator();
    }

    /**
     * The value goes straight to the bar, so it must fit the bar's range; for example, 40 on a bar
     * whose max is 100 fills 40 percent.
     */
    @Override
    public void updateDownloadProgressView(int progress) {
        // show the update process
        this.mProgressBar.setProgress(progress);
    }

    @Override
    public void showDownloadSpiritFailureViews() {
        // The bar is cleared so that a retry from the failure panel starts from empty.
        this.mProgressBar.setProgress(0);

        this.mFailurePanel.setVisibility(View.VISIBLE);
        this.mUpdatePanel.setVisibility(View.GONE);
    }

    /**
     * Reaches the same screen as showSpiritSkinView, but also hides the failure panel and requests
     * no further package update.
     */
    @Override
    public void showDownloadSpiritSuccessViews() {
        this.mFailurePanel.setVisibility(View.GONE);
        this.mUpdatePanel.setVisibility(View.GONE);
        this.mSpiritView.setVisibility(View.VISIBLE);

        this.mMessagePanel.setVisibility(View.VISIBLE);

        this.mHoleTipPanel.setVisibility(View.VISIBLE);
        this.mHoleTipView.post(new Runnable() {
            @Override
            public void run() {
                animHoleHint();
            }
        });

        SpiritSkinManager.getInstance(getContext()).setAnimationCallback(this).startSpiritAnimator();
    }

    /**
     * Shows the bundled still image when the manager has no animation to play.
     */
    @Override
    public void onPlayNoAnimation() {
        this.mSpiritView.setImageResource(R.drawable.static_spirit_skin);
    }

    @Override
    public void onPlayAnimation(String animPath) {
        try {
            // Decodes the GIF from the file path given by SpiritSkinManager; a file that cannot be
            // read or decoded throws IOException and falls back to the still image below.
            this.mGifDrawable = new GifDrawable(animPath);
            // Three loops; with completed loops counted from 0, the listener's check for 2 matches
            // the last one.
            this.mGifDrawable.setLoopCount(3);
            this.mGifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    if(loopNumber == 2) {
                        // After the last loop: tell the manager playback is over, show the still
                        // image, and drop the drawable so the lifecycle methods stop touching it.
                        SpiritSkinManager.getInstance(getContext()).notifyPlayOver();
                        mSpiritView.setImageResource(R.drawable.static_spirit_skin);
                        mGifDrawable = null;
                    }
                }
            });
            this.mSpiritView.setImageDrawable(this.mGifDrawable);
            // start is posted so it runs after the drawable has been set on the view.
            this.mSpiritView.post(new Runnable() {
                @Override
                public void run() {
                    mGifDrawable.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            this.mSpiritView.setImageResource(R.drawable.static_spirit_skin);
        }
    }

}
