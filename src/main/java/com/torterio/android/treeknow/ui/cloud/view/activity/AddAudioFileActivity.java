/*
 * Lets the user collect audio clips, either recorded by holding a button or picked from the
 * device, into a list, then upload them with an optional title to the folder named by the "bid"
 * and "fid" intent extras. Recording uses the short-audio recorder. Each press begins a section,
 * and each release ends it and concatenates the sections into one m4a file, which is renamed and
 * added to the SelectAudioAdapter list. The presenter performs the upload and answers through the
 * IAddAudioFileView methods, which dismiss the loading dialog and then either post a
 * FolderChangedEvent and close, or show an error. The record and local-pick panels are the two
 * pages of a tabbed ViewPager.
 */
package com.torterio.android.treeknow.ui.cloud.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.cloud.adapter.SelectAudioAdapter;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.presenter.AddAudioFilePresenter;
import com.torterio.android.treeknow.ui.cloud.view.IAddAudioFileView;
import com.torterio.android.treeknow.ui.media.utils.AudioPlayerManager;
import com.torterio.android.treeknow.ui.media.utils.RecordSettings;
import com.torterio.android.treeknow.ui.media.view.SectionProgressBar;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.ProcessingProgressDialog;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortAudioRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is itself the recorder's state listener and the save listener for concatenation, so
 * all recorder callbacks arrive in the methods below, some of them wrapped in runOnUiThread before
 * touching views.
 */
public class AddAudioFileActivity extends BaseActivity implements IAddAudioFileView,PLRecordStateListener,PLVideoSaveListener {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so only the
     * audio picker's result is handled there.
     */
    private final int REQUEST_GALLERY = 100;
    private SelectAudioAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText mInputView;
    private ViewPager mViewPager;
    private AddAudioFilePresenter mPresenter;
    private CommonLoadingDialog mLoadingDialog;
    /**
     * mBid and mFid are read once from the intent and passed unchanged to the presenter on upload;
     * mFid is -1 when the "fid" extra is absent.
     */
    private String mBid;
    private int mFid;
    private View mRecordBtn;
    private TextView mRecordHintView;
    private AudioPlayerManager mAudioPlayerManager;
    private ProcessingProgressDialog mProcessingDialog;
    private PLShortAudioRecorder mShortAudioRecorder;
    private PLRecordSetting mRecordSetting;
    private PLMicrophoneSetting mMicrophoneSetting;
    private PLAudioEncodeSetting mAudioEncodeSetting;
    private SectionProgressBar mSectionProgressBar;
    /**
     * True only between a successful beginSection and the release or completion that ends it. It
     * makes sure each press is concatenated at most once, even when onRecordCompleted and the
     * finger release both occur.
     */
    private boolean mSectionBegun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_add_audio_file);
        initData();
        initViews();
    }

    private void initData() {
        mBid = getIntent().getStringExtra("bid");
        mFid = getIntent().getIntExtra("fid",-1);
        mPresenter = new AddAudioFilePresenter(this,mActive);

        mShortAudioRecorder = new PLShortAudioRecorder();
        // The listener is registered here, before prepare is called in initViews, so the onReady
        // callback from preparation is not missed.
        mShortAudioRecorder.setRecordStateListener(this);
        mMicrophoneSetting = new PLMicrophoneSetting();
        mMicrophoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);

        //设置音频的配置
        mAudioEncodeSetting = new PLAudioEncodeSetting();
        mAudioEncodeSetting.setHWCodecEnabled(true);
        mAudioEncodeSetting.setChannels(RecordSettings.AUDIO_CHANNEL_NUM_ARRAY[0]);
        mRecordSetting = new PLRecordSetting();
        // Caps the total recording at 60000 ms, one minute. Reaching it triggers
        // onRecordCompleted, and the same value sets the length of the section progress bar.
        mRecordSetting.setMaxRecordDuration(60000L);
        String dir = getExternalCacheDir().getAbsolutePath();
        mRecordSetting.setVideoCacheDir(dir + File.separator + "record");
        // Every concatenation writes to this same fixed path, which is why onSaveVideoSuccess
        // renames the result before the next recording can overwrite it.
        mRecordSetting.setVideoFilepath(dir + File.separator + "record" + File.separator + "record_audio.m4a");
        mAudioPlayerManager = new AudioPlayerManager(this);

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_add_audio_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_actionbar_close);
        getSupportActionBar().setTitle(R.string.upload_audio);
        // Closing uses the same exit animation as onBackPressed and a successful upload.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.slide_bottom_exit);
            }
        });
        // Any menu item click starts the upload, so this relies on the inflated menu offering only
        // the upload action.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                uploadAudioFile();
                return true;
            }
        });

        mInputView = (EditText) findViewById(R.id.activity_add_audio_input);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_add_audio_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mViewPager = (ViewPager) findViewById(R.id.activity_add_audio_viewpager);

        mAdapter = new SelectAudioAdapter(this, mAudioPlayerManager);
        mRecyclerView.setAdapter(mAdapter);

        mLoadingDialog = new CommonLoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        View localAudioBtn = findViewById(R.id.activity_add_audio_local);
        mRecordHintView = (TextView) findViewById(R.id.activity_add_audio_hint);

        mRecordBtn = findViewById(R.id.activity_add_audio_record);
        // Hold-to-record: press begins a section and release ends it. Returning true consumes
        // every event, so the UP event is delivered even when DOWN failed.
        mRecordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // If beginSection refuses, mSectionBegun stays false, so the matching
                        // release neither ends a section nor starts a concatenation.
                        if (mShortAudioRecorder.beginSection()) {
                            mSectionBegun = true;
                            updateRecordingBtns(true);
                        } else {
                            ToastUtils.showToast(AddAudioFileActivity.this, "无法开始视频段录制");
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // CANCEL is handled like UP, so a gesture taken over by a parent still ends
                    // the open section and resets the button.
                    case MotionEvent.ACTION_UP:
                        updateRecordingBtns(false);
                        if (mSectionBegun) {
                            mSectionBegun = false;
                            mShortAudioRecorder.endSection();
                            // Concatenating right after every release turns each press into its
                            // own file, because the sections are deleted again when the save
                            // succeeds.
                            onClickConcat(null);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        localAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromGallery();
            }
        });

        // Preparation result arrives asynchronously through onReady, which enables the record
        // button.
        mShortAudioRecorder.prepare(this, mMicrophoneSetting, mAudioEncodeSetting, mRecordSetting);

        mSectionProgressBar = (SectionProgressBar) findViewById(R.id.activity_add_audio_progress);
        // The bar is given a first point at 5000 and a total equal to the maximum record duration,
        // so its scale matches the recorder's limit.
        mSectionProgressBar.setFirstPointTime(5000);
        mSectionProgressBar.setTotalTime(this, mRecordSetting.getMaxRecordDuration());
        mSectionProgressBar.setBarColor(ContextCompat.getColor(this,R.color.green));

        mProcessingDialog = new ProcessingProgressDialog(this, getString(R.string.processing));
        // Cancelling the processing dialog asks the recorder to stop the concatenation in
        // progress.
        mProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mShortAudioRecorder.cancelConcat();
            }
        });

        // Both containers are detached from the inflated layout because a view may have only one
        // parent. Adding them to the pager while they are still attached would throw.
        View recordLayout = findViewById(R.id.activity_add_audio_record_container);
        ((ViewGroup) recordLayout.getParent()).removeView(recordLayout);
        View localLayout = findViewById(R.id.activity_add_audio_local_container);
        ((ViewGroup) localLayout.getParent()).removeView(localLayout);

        // Page order must match FunctionAdapter.TITLES: page 0 is recording and page 1 is local
        // audio.
        FunctionAdapter adapter = new FunctionAdapter(new View[]{recordLayout, localLayout});
        mViewPager.setAdapter(adapter);

        TabLayout indicator = (TabLayout) findViewById(R.id.activity_add_audio_indicator);
        indicator.setupWithViewPager(mViewPager);
    }

    private void updateRecordingBtns(boolean isRecording) {
        mRecordHintView.setText(isRecording ? R.string.speaking_to_record : R.string.press_to_record);
        mRecordBtn.setSelected(isRecording);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The button stays disabled after each resume until the recorder reports onReady again,
        // which prevents a press before the recorder can record.
        mRecordBtn.setEnabled(false);
        mShortAudioRecorder.resume();
        mAudioPlayerManager.resumeAudio();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the hint and selected state in case the activity is paused while the finger is
        // still down.
        updateRecordingBtns(false);
        mShortAudioRecorder.pause();
        mAudioPlayerManager.pauseAudio();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAudioPlayerManager.stopAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The audio focus requested in initData with no listener is released just after this.
        mAdapter.release();
        mShortAudioRecorder.destroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
    }

    /**
     * Shows the progress dialog, then starts concatenation. Progress, success, failure and cancel
     * are reported through the PLVideoSaveListener methods below. It is called with a null view
     * from the touch handler and from onRecordCompleted.
     */
    public void onClickConcat(View v) {
        mProcessingDialog.show();

        mShortAudioRecorder.concatSections(this);

    }

    @Override
    public void onReady() {
        // Views may only be changed on the main thread, so each callback that touches UI is posted
        // with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecordBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onError(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 5: invalid audio source (microphone configuration)
                if (errorCode == 5) {
                    ToastUtils.showToast(AddAudioFileActivity.this, "麦克风配置错误");
                }
            }
        });
    }

    @Override
    public void onDurationTooShort() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(AddAudioFileActivity.this, "录音太短了");
            }
        });
    }

    @Override
    public void onRecordStarted() {
        mSectionProgressBar.setCurrentState(SectionProgressBar.State.START);
    }

    @Override
    public void onRecordStopped() {
        mSectionProgressBar.setCurrentState(SectionProgressBar.State.PAUSE);
    }

    @Override
    public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {
        // Adds a mark at the cumulative length. For example, sections of 3000 ms and 2000 ms give
        // marks at 3000 and then 5000.
        mSectionProgressBar.addBreakPointTime(totalDuration);
    }

    @Override
    public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {
        // Drops the most recent mark so the bar keeps one mark per remaining section.
        mSectionProgressBar.removeLastBreakPoint();
    }

    @Override
    public void onRecordCompleted() {
        // Fired when the one-minute limit is hit while recording. It finishes the open press as a
        // release would, so the recording is still saved.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(AddAudioFileActivity.this, "已达到拍摄总时长");
                // If the finger was already lifted, that release has already concatenated, so only
                // the toast is shown.
                if (!mSectionBegun) {
                    return;
                }
                mSectionBegun = false;
                updateRecordingBtns(false);
                onClickConcat(null);
            }
        });
    }

    @Override
    public void onProgressUpdate(final float percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fraction is scaled to a whole percent; for example, 0.42 becomes 42.
                mProcessingDialog.setProgress((int) (100 * percentage));
            }
        });
    }

    @Override
    public void onSaveVideoFailed(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.dismiss();
                String error = "拼接视频段失败:" + errorCode;
                ToastUtils.showToast(AddAudioFileActivity.this, error);
            }
        });
    }

    @Override
    public void onSaveVideoCanceled() {
        // Runs after cancelConcat, so the dialog closes without adding any file.
        mProcessingDialog.dismiss();
    }

    @Override
    public void onSaveVideoSuccess(String filePath) {
        // Clears the recorded sections and resets the recorder's total duration, so the next press
        // starts from zero.
        mShortAudioRecorder.deleteAllSections();
        File src = new File(filePath);
        // Gives each recording a unique name such as record_audio_ followed by the current
        // milliseconds and .m4a, in the same record directory. The next concatenation to the fixed
        // path then cannot replace it.
        final File dest = new File(src.getParentFile(), "record_audio_" + System.currentTimeMillis() + ".m4a");
        src.renameTo(dest);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.dismiss();
                // The progress bar reset clears the marks for the next recording.
                mAdapter.addAudio(new File(dest.getAbsolutePath()));
                mSectionProgressBar.reset();
            }
        });
    }

    private void uploadAudioFile() {
        List<File> audioFiles = mAdapter.getAudios();
        // With no clips, only a toast is shown and neither the dialog nor the presenter is
        // involved.
        if (audioFiles.size() == 0) {
            ToastUtils.showToast(this, R.string.err_upload_file_null);
            return;
        }
        // The title is trimmed and may be empty; it is passed through as is.
        String title = mInputView.getText().toString().trim();
        // The dialog is not cancelable, so it stays up until one of showUploadSuccessView,
        // showUploadFailureView or showNetworkErrowView dismisses it.
        mLoadingDialog.show();
        mPresenter.uploadAudioFiles(mBid,mFid, title, audioFiles);
    }


    private class FunctionAdapter extends PagerAdapter {
        /**
         * Tab titles are indexed by page position, in the same order as the views passed from
         * initViews.
         */
        private final int[] TITLES = new int[]{
                R.string.record_audio, R.string.native_audio
        };
        View[] mViews;

        public FunctionAdapter(View[] views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            return mViews.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Forces the page visible regardless of the visibility the container had in the
            // layout.
            mViews[position].setVisibility(View.VISIBLE);
            container.addView(mViews[position]);
            return mViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLES[position]);
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_bottom_exit);
    }

    private void selectFromGallery() {
        // Opens any installed picker for audio content; the chosen item returns through
        // onActivityResult with REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers a user who backs out of the picker, so nothing is added.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_GALLERY) {
            Uri uri = data.getData();
            if (uri == null) {
                ToastUtils.showToast(this, R.string.err_take_photos_failure);
                return;
            }
            // Resolves the content URI to a file path through the media store DATA column, because
            // the adapter holds File objects.
            String[] projection = {MediaStore.Audio.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, projection, null, null, null);
                // A null cursor, an empty result or a missing column throws here. The catch turns
                // any of these into the same failure toast, and finally still closes the cursor.
                cursor.moveToFirst();
                String file = cursor.getString(cursor.getColumnIndex(projection[0]));
                mAdapter.addAudio(new File(file));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(this, R.string.err_take_photos_failure);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_file_menu, menu);
        return true;
    }

    @Override
    public void showUploadSuccessView(AudioFile file) {
        mLoadingDialog.dismiss();
        // Subscribers learn of the new audio through the event bus before the activity finishes.
        FolderChangedEvent event = new FolderChangedEvent(FolderChangedEvent.SINGAL_AUDIO_ADDED);
        event.setAudioFile(file);
        EventBus.getDefault().post(event);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_bottom_exit);
    }

    @Override
    public void showUploadFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showNetworkErrowView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.no_connection_error);
    }

}
