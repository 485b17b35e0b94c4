/*
 * Loads one family task, chosen by the "tid" intent extra, through FamilyTaskDetailPresenter and
 * shows its title, poster, time, cover, valid period and content. A LoadView covers the content
 * until the load succeeds and offers a reload after a failure. Once the task arrives, the activity
 * compares its poster uid with the signed-in user and rebuilds the menu, so only the poster sees
 * the delete action. Delete shows a loading dialog that cannot be cancelled, asks the presenter to
 * delete, and on success returns the task id as an OK result. The presenter reports back through
 * the IFamilyTaskDetailView callbacks below.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.ui.family.presenter.FamilyTaskDetailPresenter;
import com.torterio.android.treeknow.ui.family.view.IFamilyTaskDetailView;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LoadView;
import com.torterio.android.treeknow.views.NetworkImageView;

/**
 * 家庭任务详情Activity
 */
public class FamilyTaskDetailActivity extends BaseActivity implements IFamilyTaskDetailView {
    private int mTid;
    private FamilyTaskDetailPresenter mPresenter;
    private View mContentView;
    private LoadView mLoadView;
    private Toolbar mToolbar;
    private CommonLoadingDialog mDialog;
    /**
     * False until showFamilyTaskDetailSuccessView sets it, so the delete item stays hidden until
     * the task has loaded.
     */
    private boolean mIsPoster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_task_detail);
        initData();
        initViews();
    }

    private void initData() {
        // When the extra is missing, -1 is passed to the presenter unchanged.
        mTid = getIntent().getIntExtra("tid", -1);
        mPresenter = new FamilyTaskDetailPresenter(this, mActive);
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.activity_family_task_detail_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        getSupportActionBar().setTitle(R.string.family_task_title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() != R.id.menu_delete_task) {
                    return false;
                }
                // The dialog cannot be cancelled, so it stays up until a delete callback dismisses
                // it: success, failure or network error.
                mDialog.show();
                mPresenter.deleteFamilyTask(mTid);
                return true;
            }
        });
        mLoadView = (LoadView) findViewById(R.id.activity_family_task_detail_load);
        mContentView = findViewById(R.id.activity_family_task_detail_custom);
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getFamilyTaskDetail(mTid);
            }
        });
        mDialog = new CommonLoadingDialog(this);
        mDialog.setCancelable(false);
        // First load of the task; the reload button repeats this same call.
        mPresenter.getFamilyTaskDetail(mTid);
    }

    // 构建menu视图
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item is visible only for the task's poster, once the task has arrived.
        getMenuInflater().inflate(R.menu.family_task_menu, menu);
        menu.findItem(R.id.menu_delete_task).setVisible(mIsPoster);
        return true;
    }

    @Override
    public void showNetworkErrorView(boolean isDeleteTask) {
        // The presenter flags whether the call that failed was the delete. A delete failure keeps
        // the loaded content and only shows a toast, while a detail failure switches the LoadView
        // to its network error state.
        if (isDeleteTask) {
            mDialog.dismiss();
            ToastUtils.showToast(this, R.string.no_connection_error);
        } else {
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        }
    }

    @Override
    public void showFamilyTaskDetailFailureView(BusinessException e) {
        mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
    }

    @Override
    public void showFamilyTaskDetailSuccessView(FamilyTask task) {
        mLoadView.setStatus(LoadView.LoadStatus.Normal);
        mContentView.setVisibility(View.VISIBLE);
        // The poster check compares user ids; its result is read only by onCreateOptionsMenu.
        mIsPoster = task.getPost_uid() == UserManager.getInstance(this).getUser().getId();
        // Makes the system call onCreateOptionsMenu again, so the delete item picks up the new
        // mIsPoster.
        supportInvalidateOptionsMenu();
        TextView textView = (TextView) findViewById(R.id.activity_family_task_detail_title);
        textView.setText(task.getName());
        textView = (TextView) findViewById(R.id.activity_family_task_detail_poster);
        textView.setText(getString(R.string.chief_post_prefix) + task.getUname());
        textView = (TextView) findViewById(R.id.activity_family_task_detail_datetime);
        textView.setText(DatetimeUtils.getFuzzyTime(task.getCreate_time()));
        NetworkImageView networkImageView = (NetworkImageView) findViewById(R.id.activity_family_task_detail_cover);
        ViewGroup.LayoutParams params = networkImageView.getLayoutParams();
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        // The cover spans the screen width minus the activity side margins, at a 4:3 ratio. For
        // example, a 1080 px screen with 32 px margins gives width 1016 and height
        // Math.round(762.0) = 762.
        int width = AppUtils.getScreenWidth(this) - leftMargin - rightMargin;
        params.width = width;
        params.height = Math.round(width * 0.75f);
        networkImageView.setImageUrl(task.getCover());

        textView = (TextView) findViewById(R.id.activity_family_task_detail_duration);
        long end_time = task.getEnd_time();
        long start_time = task.getStart_time();
        // An end_time of 0 means the task has no end date and gets the open-ended duration text.
        // Otherwise both timestamps are formatted as yyyy-MM-dd and placed into the bounded
        // duration text.
        if (end_time == 0) {
            textView.setText(R.string.family_task_valid_duration2);
        } else {
            String startDate = DatetimeUtils.timeStamp2Date(start_time, "yyyy-MM-dd");
            String endDate = DatetimeUtils.timeStamp2Date(end_time, "yyyy-MM-dd");
            textView.setText(String.format(getString(R.string.family_task_valid_duration1), startDate, endDate));
        }
        textView = (TextView) findViewById(R.id.activity_family_task_detail_content);
        textView.setText(task.getContent());
    }

    @Override
    public void showDeleteFamilyTaskSuccessView() {
        mDialog.dismiss();
        Intent intent = new Intent();
        // The caller receives the deleted task's id under "tid" with RESULT_OK.
        intent.putExtra("tid", mTid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showDeleteFamilyTaskFailureView(BusinessException e) {
        // On failure the task stays shown and the screen stays open.
        mDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    /**
     * This screen does no task, so no do-task failure reaches it.
     */
    @Override
    public void showDoFamilyTaskFailureView(BusinessException e) {

    }
}
