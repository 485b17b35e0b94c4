/*
 * Hosts three folder tabs (video, audio and image) in a ViewPager and creates new folders of the
 * kind shown by the current tab. The starting tab comes from the "category" extra, whose constants
 * double as pager positions. A dialog collects the folder name, and createFolder sends it to the
 * matching presenter method while a loading dialog is shown. The presenter's callback dismisses
 * that dialog and, on success, posts a FolderChangedEvent carrying the new folder to EventBus
 * subscribers.
 */
package com.torterio.android.treeknow.ui.cloud.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleTextWatcher;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.ui.cloud.presenter.FileManagerPresenter;
import com.torterio.android.treeknow.ui.cloud.view.IFileManagerView;
import com.torterio.android.treeknow.ui.cloud.view.fragment.AudioFolderFragment;
import com.torterio.android.treeknow.ui.cloud.view.fragment.ImageFolderFragment;
import com.torterio.android.treeknow.ui.cloud.view.fragment.VideoFolderFragment;
import com.torterio.android.treeknow.ui.home.view.activity.TreeHoleMessageActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.AlertDialog;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件管理Activity，在此页面选择不同类型的文件进行集中管理
 */
public class FileManagerActivity extends BaseActivity implements IFileManagerView {

    /*打开视频文件页面*/
    public static final int CATEGORY_VIDEO = 0;

    /*打开录音文件页面*/
    public static final int CATEGORY_AUDIO = 1;

    /*打开图片文件页面*/
    public static final int CATEGORY_IMAGE = 2;

    /**
     * 录音、视频、图片等文件类型Tab
     */
    private TabLayout mTabLayout;

    /**
     * 视频、录音、图片Fragment
     */
    private ViewPager mViewPager;

    /**
     * 打开指定类型的文件夹
     */
    private int mCategory;

    /**
     * 文件管理业务逻辑处理中心
     */
    private FileManagerPresenter mPresenter;

    /**
     * 全局加载动画
     */
    private CommonLoadingDialog mLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(0xffffffff);
        setContentView(R.layout.activity_file_manager);
        initData();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A missing extra opens the video tab, and the value is used directly as a pager index.
        mCategory = getIntent().getIntExtra("category", CATEGORY_VIDEO);
        mPresenter = new FileManagerPresenter(this, mActive);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_file_manager_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.file_manager_title);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.activity_file_manager_tabs);
        mViewPager = (ViewPager) findViewById(R.id.activity_file_manager_viewpager);
        String[] titles = {
                getString(R.string.video_file),
                getString(R.string.audio_file),
                getString(R.string.image_file)
        };
        // Titles and fragments must keep the same order as CATEGORY_VIDEO, CATEGORY_AUDIO and
        // CATEGORY_IMAGE, because createFolder and the initial tab treat those constants as page
        // positions. Reordering one array without the others sends folders to the wrong type.
        Fragment[] fragments = {
                new VideoFolderFragment(),
                new AudioFolderFragment(),
                new ImageFolderFragment()
        };
        FileCategoryAdapter adapter = new FileCategoryAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // Builds the tabs from the adapter's page titles and keeps tab selection and paging in
        // step.
        mTabLayout.setupWithViewPager(mViewPager);
        // ViewPager clamps an out-of-range category, so a value of 5, for example, lands on the
        // image tab at position 2.
        mViewPager.setCurrentItem(mCategory);
        findViewById(R.id.activity_file_manager_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(TreeHoleMessageActivity.class);
            }
        });
        mLoadingDialog = new CommonLoadingDialog(this);
        // Not cancelable, so it stays up until a create callback or the no-network callback
        // dismisses it.
        mLoadingDialog.setCancelable(false);
    }

    /**
     * 新建文件夹
     */
    public void onCreateFolderClicked(View view) {
        // The OK view is re-evaluated on every text change and enabled only when the trimmed input
        // is non-empty. For example, three spaces leave it disabled, while "Trips" enables it.
        View dialogView = getLayoutInflater().inflate(R.layout.dlg_create_folder, null);
        View cancelView = dialogView.findViewById(R.id.dlg_create_folder_cancel);
        final View okView = dialogView.findViewById(R.id.dlg_create_folder_ok);
        final EditText editText = (EditText) dialogView.findViewById(R.id.dlg_create_folder_input);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                okView.setEnabled(!TextUtils.isEmpty(editText.getText().toString().trim()));
            }
        });
        final AlertDialog alertDialog = AlertDialog.build(this).setView(dialogView).create();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The name sent is trimmed, the same form that enabled the button, so surrounding
                // spaces never reach the presenter.
                String name = editText.getText().toString().trim();
                createFolder(name);
            }
        });
        alertDialog.show();
    }

    /**
     * 按当前页面的文件类型新建文件夹
     *
     * @param name 指定文件夹名称
     */
    private void createFolder(String name) {
        mLoadingDialog.show();
        // The tab visible when OK is pressed picks the folder type, not the category the screen
        // was opened with. With three pages, the position always falls within these three cases.
        switch (mViewPager.getCurrentItem()) {
            case CATEGORY_VIDEO:
                mPresenter.createVideoFolder(name);
                break;
            case CATEGORY_AUDIO:
                mPresenter.createAudioFolder(name);
                break;
            case CATEGORY_IMAGE:
                mPresenter.createImageFolder(name);
                break;
        }
    }


    @Override
    public void showNoNetworkViews() {
        // Shared no-network path for all three create requests; it dismisses the dialog and
        // reports the problem but posts no event.
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.no_connection_error);
    }

    @Override
    public void showCreateFolderFailureViews(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showVideoFolderCreatedViews(VideoFolder folder) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.create_folder_success);
        // Posts the new folder under the video-created signal for subscribers. The audio and image
        // callbacks below do the same with their own signal and setter.
        FolderChangedEvent event = new FolderChangedEvent(FolderChangedEvent.SINGAL_VIDEO_CREATED);
        event.setVideoFolder(folder);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showAudioFolderCreatedViews(AudioFolder folder) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.create_folder_success);
        FolderChangedEvent event = new FolderChangedEvent(FolderChangedEvent.SINGAL_AUDIO_CREATED);
        event.setAudioFolder(folder);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showImageFolderCreatedViews(ImageFolder folder) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.create_folder_success);
        FolderChangedEvent event = new FolderChangedEvent(FolderChangedEvent.SINGAL_IMAGE_CREATED);
        event.setImageFolder(folder);
        EventBus.getDefault().post(event);
    }

    /**
     * 视频、录音、图片文件列表适配器
     */
    private class FileCategoryAdapter extends FragmentPagerAdapter {

        /**
         * These are fixed instances built in initViews. getItem hands them out as they are, and
         * titles is read at the same index for each tab label.
         */
        private Fragment[] fragments;
        private String[] titles;

        public FileCategoryAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // so the array's instance is the one that gets attached.
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Three pages, matching the three category constants.
            return fragments.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
