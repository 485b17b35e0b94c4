/*
 * Lets the user report another user. Four reason TextViews act as a single-choice list, with the
 * chosen one marked by an icon drawn on its right, and an optional text field adds detail.
 * Submission goes to ReportUserPresenter with the uid from the launching intent. A loading dialog
 * covers the request until the presenter answers through showReportSuccessViews or
 * showReportFailureViews.
 */
package com.torterio.android.treeknow.ui.user.view.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.presenter.ReportUserPresenter;
import com.torterio.android.treeknow.ui.forum.view.IReportUserView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.AlertDialog;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

/**
 * 用于举报用户
 */
public class ReportUserActivity extends BaseActivity implements View.OnClickListener, IReportUserView {

    /**
     * -1 means no reason chosen, and onSubmitClicked refuses to send in that state; otherwise it
     * is 0 to 3, the index of the chosen reason.
     */
    private int mReportType = -1; // 举报类型
    private Button mSubmitBtn;
    private ReportUserPresenter mPresenter;

    private int mUid;
    private EditText mEditText;

    private TextView[] mChooseViews; // 举报类型选择项
    private Drawable mDrawable;
    /**
     * Index of the reason currently showing the icon, so the next click can clear it; -1 before
     * the first choice.
     */
    private int mLastChoose = -1;

    private CommonLoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(Color.WHITE);

        setContentView(R.layout.activity_report_user);

        initData();
        initViews();

    }

    private void initData() {
        // -1 when the intent carries no uid.
        mUid = getIntent().getIntExtra("uid", -1);

        mPresenter = new ReportUserPresenter(this, mActive);

        mDrawable = getResources().getDrawable(R.mipmap.ic_complaint_reason);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here, at
        // the minimum size, for reuse on every reason view.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_report_user_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.report);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEditText = (EditText) findViewById(R.id.activity_report_user_extra);
        mSubmitBtn = (Button) findViewById(R.id.activity_report_user_submit);

        mChooseViews = new TextView[4];

        for(int i = 0 ; i < mChooseViews.length ; i++){
            // Views are found by name, reason0 to reason3, so the layout must define those ids to
            // match the array length of 4.
            int id = getResources().getIdentifier("activity_report_user_reason" + i, "id",
                    getPackageName());
            mChooseViews[i] = (TextView) findViewById(id);
            mChooseViews[i].setOnClickListener(this);
        }

        mDialog = new CommonLoadingDialog(this);

    }


    public void onSubmitClicked(View view) {
        // A reason is required; the extra text may be empty after trimming.
        if(mReportType == -1){
            ToastUtils.showToast(this, R.string.err_report_choose_empty);
            return;
        }

        // Dismissed again in both result methods.
        mDialog.show();
        String extra = mEditText.getText().toString().trim();
        mPresenter.reportUser(mUid, mReportType, extra);
    }

    @Override
    public void onClick(View v) {
        // Any reason click enables submit.
        mSubmitBtn.setEnabled(true);

        if(mLastChoose != -1){
            mChooseViews[mLastChoose].setCompoundDrawables(null, null, null, null);
        }

        switch (v.getId()){
            case R.id.activity_report_user_reason0:
                // Clicking the already chosen reason keeps it: its icon was cleared above and is
                // drawn again below.
                if(mLastChoose == 0)
                    break;

                mReportType = 0;
                mLastChoose = 0;

                break;
            case R.id.activity_report_user_reason1:
                if(mLastChoose == 1)
                    break;

                mReportType = 1;
                mLastChoose = 1;
                break;
            case R.id.activity_report_user_reason2:
                if(mLastChoose == 2)
                    break;

                mReportType = 2;
                mLastChoose = 2;

                break;
            case R.id.activity_report_user_reason3:
                if(mLastChoose == 3)
                    break;

                mReportType = 3;
                mLastChoose = 3;

                break;
        }

        // Example: with reason0 chosen, a click on reason2 clears index 0 above, sets both fields
        // to 2, and draws the icon on index 2.
        mChooseViews[mLastChoose].setCompoundDrawables(null, null, mDrawable, null);

    }

    @Override
    public void showReportSuccessViews() {
        mDialog.dismiss();

        // Both the OK button and cancelling the dialog close the screen.
        AlertDialog.build(this).setTitle(R.string.logout_dialog_title)
                .setMessage(R.string.report_user_success_tip)
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();

    }

    @Override
    public void showReportFailureViews(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }
}
