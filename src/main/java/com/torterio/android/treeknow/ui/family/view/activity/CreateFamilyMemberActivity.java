/*
 * Collects surname, name, phone number and generation for a new member of the family whose id
 * arrives as the "fid" intent extra, and submits them through CreateFamilyMemberPresenter. Three
 * text watchers and the generation picker all rerun one completeness check that enables or
 * disables the save button. Saving shows a non-cancelable loading dialog, and each view callback
 * dismisses it. On success the created member goes back to the caller as the "member" extra with
 * RESULT_OK. A failure with code 2111 instead offers a family merge, whose success closes the
 * screen without setting a result.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleTextWatcher;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.presenter.CreateFamilyMemberPresenter;
import com.torterio.android.treeknow.ui.family.view.ICreateFamilyMemberView;
import com.torterio.android.treeknow.utils.CheckUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.AlertDialog;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

/*** 创建家庭成员 */

public class CreateFamilyMemberActivity extends BaseActivity implements ICreateFamilyMemberView{

    // 辈分代码
    private final int[] mGenCodes = new int[]{2, 1, 0, -1, -2};

    // 家庭编号
    private int mFid;
    // 输入成员姓氏
    private EditText mSurnameView;
    // 输入成员名字
    private EditText mNameView;
    // 输入成员手机号码
    private EditText mPhoneView;
    // 显示选择的辈分
    private TextView mGenerationalView;
    // 保存按钮
    private Button mGenerationalBtn;
    // 选择辈分索引
    private int mSelectedGenerational = 0;
    // 辈分
    private int mGenerational = Integer.MIN_VALUE;
    // 配偶选择
    private View mSpouseView;
    // 是否婚恋选择
    private RadioGroup mSpouseRadio;
    // 发送家庭添加邀请等待窗口
    private CommonLoadingDialog mDialog;
    // 亲情成员界面层处理器
    private CreateFamilyMemberPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_create_family_member);
        // mFid and the presenter are set before any view is wired; the save and merge handlers
        // read both.
        initData();
        initViews();
    }

    private void initData(){
        // The caller must put an int extra named "fid"; if that key is absent, Bundle.getInt
        // returns 0 and the member is created for family 0.
        mFid = getIntent().getExtras().getInt("fid");
        mPresenter = new CreateFamilyMemberPresenter(this, mActive);
    }

    private void initViews(){
        Toolbar toolbar = findViewById(R.id.activity_create_family_member_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.add_family_member);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSurnameView = findViewById(R.id.activity_create_family_member_surname);
        mNameView = findViewById(R.id.activity_create_family_member_name);
        mPhoneView = findViewById(R.id.activity_create_family_member_phone);
        mGenerationalView = findViewById(R.id.activity_create_family_member_generational);
        mGenerationalBtn = findViewById(R.id.activity_create_family_member_save);
        mSpouseView = findViewById(R.id.activity_create_family_member_spouse_container);
        mSpouseRadio = findViewById(R.id.activity_create_family_spouse);

        // Each edit revalidates the whole form, so the save button follows the state of every
        // field, not just the one being typed in.
        mSurnameView.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkInputItemsComplete();
            }
        });

        mNameView.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkInputItemsComplete();
            }
        });

        mPhoneView.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkInputItemsComplete();
            }
        });

        mDialog = new CommonLoadingDialog(this);
        // The dialog is non-cancelable so the user cannot dismiss the spinner and act again while
        // a request is in flight; every callback below dismisses it.
        mDialog.setCancelable(false);
    }

    // 检查输入内容的完整性
    private void checkInputItemsComplete(){
        // Checks run in order and stop at the first failing field, disabling save. Values are
        // trimmed, so a surname made only of spaces counts as empty.
        String surname = mSurnameView.getText().toString().trim();
        if(TextUtils.isEmpty(surname)){
            mGenerationalBtn.setEnabled(false);
            return;
        }

        String name = mNameView.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            mGenerationalBtn.setEnabled(false);
            return;
        }

        String phone = mPhoneView.getText().toString().trim();
        if(!CheckUtils.isPhoneValid(phone)){
            mGenerationalBtn.setEnabled(false);
            return;
        }

        // Integer.MIN_VALUE marks that no generation has been picked; only the picker replaces it,
        // and every real code lies between -2 and 2.
        if(mGenerational == Integer.MIN_VALUE){
            mGenerationalBtn.setEnabled(false);
            return;
        }

        mGenerationalBtn.setEnabled(true);
    }

    public void onRelationClicked(View v){
        final String[] items = getResources().getStringArray(R.array.generational);
        // The dialog preselects mSelectedGenerational, which starts at 0 even before any pick,
        // while mGenerational stays unset until the user actually taps an item.
        AlertDialog.build(this).setSingleChoiceItems(items, mSelectedGenerational, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mSelectedGenerational = which;
                // The tapped index maps through mGenCodes by position: index 0 gives 2, index 2
                // gives 0, index 4 gives -2. The string array therefore has to list generations in
                // the same order and have no more than five entries.
                mGenerational = mGenCodes[which];
                mGenerationalView.setText(items[which]);

                // Only code 0 (index 2) reveals the spouse choice. Any other code forces the radio
                // back to "no" before hiding it, so a hidden selection can never send spouse = 1.
                if(mGenerational == 0){
                    mSpouseView.setVisibility(View.VISIBLE);
                } else {
                    mSpouseRadio.check(R.id.activity_create_family_spouse_no);
                    mSpouseView.setVisibility(View.GONE);
                }

                // Picking a generation fires none of the text watchers, so validity is rechecked
                // here explicitly.
                checkInputItemsComplete();
            }
        }).create().show();
    }

    // 取消创建
    public void onCancelClick(View v){
        finish();
    }


    // 保存新成员
    public void onSaveFamilyMember(View v){
        String surname = mSurnameView.getText().toString().trim();
        String name = mNameView.getText().toString().trim();
        String phone = mPhoneView.getText().toString().trim();

        // Only the phone is revalidated at save time; the other fields rely on the button having
        // been enabled.
        if(!CheckUtils.isPhoneValid(phone)){
            ToastUtils.showToast(this, R.string.err_phone_invalid);
            return;
        }

        mDialog.show();
        int spouse;
        int checkedId = mSpouseRadio.getCheckedRadioButtonId();
        // Only the yes button maps to 1; the no button, or no selection at all, gives 0.
        if(checkedId == R.id.activity_create_family_spouse_yes){
            spouse = 1;
        } else {
            spouse = 0;
        }

        mPresenter.createFamilyMember(mFid, surname, name, phone, mGenerational, spouse);
    }

    @Override
    public void showNetworkErrorView() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.no_connection_error);
    }

    @Override
    public void showCreateFamilyFailureView(BusinessException exception, int to, int fid) {
        mDialog.dismiss();

        // Codes 2103 and 2104 show fixed messages. Code 2111 opens the merge prompt with the to
        // and fid values handed back alongside the failure. Any other code shows the exception's
        // own message.
        int errorCode = exception.getErrorCode();
        switch (errorCode){
            case 2103:
                ToastUtils.showToast(this, R.string.invite_family_member_occupied);
                break;
            case 2104:
                ToastUtils.showToast(this, R.string.invite_family_member_spouse_duplicate);
                break;
            case 2111:
                showMergeFamilyDialog(to, fid);
                break;
            default:
                ToastUtils.showToast(this, exception.getMessage());
                break;
        }
    }

    // 弹出家庭合并提示框
    private void showMergeFamilyDialog(final int to, final int fid){
        AlertDialog.build(this).setTitle(R.string.add_family_member)
                .setMessage(R.string.invite_family_member_creator)
                .setNegativeButton(R.string.cancel_label, null)
                .setPositiveButton(R.string.merge_famliy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.show();
                        // The merge request pairs this screen's family id with the target user and
                        // family ids reported by the failed create. The loading dialog is shown
                        // again here and is closed by the merge callbacks.
                        mPresenter.sendFamilyMergeRequest(mFid, to, fid);
                    }
                }).show();
    }

    @Override
    public void showCreateFamilySuccessView(FamilyMember member) {
        mDialog.dismiss();

        Intent data = new Intent();
        // The member travels as an intent extra under the key "member", which the caller reads
        // when it handles RESULT_OK.
        data.putExtra("member", member);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showMergeFamilyFailureView(BusinessException exception) {
        mDialog.dismiss();
        ToastUtils.showToast(this, exception.getMessage());
    }

    @Override
    public void showMergeFamilySuccessView() {
        mDialog.dismiss();
        // A successful merge finishes without calling setResult, so the caller receives
        // RESULT_CANCELED and no member.
        ToastUtils.showToast(this, R.string.invite_family_msg_sent);
        finish();
    }

}
