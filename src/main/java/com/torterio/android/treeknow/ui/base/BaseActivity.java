package com.torterio.android.treeknow.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.torterio.android.treeknow.app.TreeKnowApplication;

/**
 * Base of the app's screens: the live state handed to presenters, screen jumps and the status bar.
 */
public class BaseActivity extends AppCompatActivity {

    protected ActivityFragmentActive mActive;

    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActive = new ActivityFragmentActive() {
            @Override
            public boolean isActive() {
                return !mDestroyed && !isFinishing();
            }

            @Override
            public Context getContext() {
                return BaseActivity.this;
            }
        };
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    public void jumpToActivity(Class<?> cls) {
        jumpToActivity(cls, null);
    }

    public void jumpToActivity(Class<?> cls, Bundle bundle) {
        startActivity(createIntent(cls, bundle));
    }

    public void jumpToActivity(Class<?> cls, Bundle bundle, View shareView, String transitionName) {
        ActivityCompat.startActivity(this, createIntent(cls, bundle), createSceneOptions(shareView, transitionName));
    }

    public void jumpToActivityForResult(Class<?> cls, int requestCode) {
        jumpToActivityForResult(cls, null, requestCode);
    }

    public void jumpToActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(createIntent(cls, bundle), requestCode);
    }

    public void jumpToActivityForResult(Class<?> cls, Bundle bundle, View shareView, String transitionName, int requestCode) {
        ActivityCompat.startActivityForResult(this, createIntent(cls, bundle), requestCode,
                createSceneOptions(shareView, transitionName));
    }

    private Intent createIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    private Bundle createSceneOptions(View shareView, String transitionName) {
        return ActivityOptionsCompat.makeSceneTransitionAnimation(this, shareView, transitionName).toBundle();
    }

    /**
     * Colours the status bar (Lollipop and later).
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Lets the content draw under a translucent status bar; the screen pads itself by the bar's
     * height.
     */
    public void setTransparent(boolean transparent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (transparent) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Dark status bar icons for light screens (Marshmallow and later).
     */
    public void setStatusBarLightMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Screens whose fragments count their own page views switch the activity's own count off;
     * the app counts no page views, so there is nothing to switch.
     */
    public void toggleDefaultStatisticsAction(boolean enabled) {
    }

    /**
     * The number of the app's live activities, this one included.
     */
    public int getRetainedActivitySize() {
        return ((TreeKnowApplication) getApplication()).getActivitySize();
    }
}
