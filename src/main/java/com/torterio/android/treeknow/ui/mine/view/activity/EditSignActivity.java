/*
 * Shows an editable sign for the current user and saves it through EditSignPresenter. The input is
 * prefilled from UserManager. The finish menu item trims and validates the text, shows a loading
 * dialog and hands the text to the presenter. The presenter reports back through
 * showSignChangedResultViews. On success it posts a UserStatusEvent on EventBus and closes the
 * screen; on failure it only shows a toast, so the user can retry.
 */
package com.torterio.android.treeknow.ui.mine.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.mine.event.UserStatusEvent;
import com.torterio.android.treeknow.ui.mine.presenter.EditSignPresenter;
import com.torterio.android.treeknow.ui.mine.view.IEditSignView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import org.greenrobot.eventbus.EventBus;

public class EditSignActivity extends BaseActivity implements IEditSignView {

    private EditSignPresenter mPresenter;
    private EditText mInputView;
    private CommonLoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_edit_sign);
        // The presenter is created before the views so it already exists when any listener set up
        // in initViews fires.
        initData();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mPresenter = new EditSignPresenter(this, mActive);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.activity_edit_sign_toolbar);
        // The getSupportActionBar call below depends on this toolbar being installed as the action
        // bar here.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.edit_sign_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only menu_finish starts a save, but the listener returns true for every item, so all
        // clicks count as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_finish) {
                    changeSign();
                }
                return true;
            }
        });
        mInputView = findViewById(R.id.activity_edit_sign_input);
        // Prefilling with the stored sign means the user edits the current value instead of
        // retyping it.
        mInputView.setText(UserManager.getInstance(this).getUser().getSign());
        mDialog = new CommonLoadingDialog(this);
    }

    /**
     * 修改签名
     */
    private void changeSign() {
        String username = mInputView.getText().toString().trim();
        // Because the text is trimmed first, input of only spaces becomes "" and is rejected here
        // with a toast; no request is sent.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(this, R.string.err_nickname_empty);
            return;
        }
        // The dialog is shown before the request and is dismissed in showSignChangedResultViews on
        // both success and failure.
        mDialog.show();
        mPresenter.changeNickname(username);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chang_pwd_menu, menu);
        return true;
    }

    @Override
    public void showSignChangedResultViews(BusinessException e) {
        mDialog.dismiss();
        // A null exception is the presenter's signal of success.
        if (e == null) {
            ToastUtils.showToast(this, R.string.change_nickname_success);
            EventBus.getDefault().post(new UserStatusEvent(UserStatusEvent.SINGAL_SIGN));
            finish();
        } else {
            ToastUtils.showToast(this, R.string.change_nickname_failure);
        }
    }
}
