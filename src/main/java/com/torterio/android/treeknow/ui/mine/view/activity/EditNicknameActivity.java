/*
 * Lets the user edit their nickname, with the field prefilled from the stored user in UserManager.
 * The toolbar's finish item trims and checks the input, shows a loading dialog and hands the text
 * to EditNicknamePresenter. The result arrives in showNicknameChangedResultViews, which closes the
 * dialog. On success that method posts a UserStatusEvent on EventBus and finishes the screen.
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
import com.torterio.android.treeknow.ui.mine.presenter.EditNicknamePresenter;
import com.torterio.android.treeknow.ui.mine.view.IEditNicknameView;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑昵称Activity
 */
public class EditNicknameActivity extends BaseActivity implements IEditNicknameView {

    private EditNicknamePresenter mPresenter;
    private EditText mInputView;
    private CommonLoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_edit_nickname);
        initData();
        initViews();
    }

    private void initData() {
        // mActive comes from BaseActivity; the presenter exists before initViews wires the menu
        // handler that uses it.
        mPresenter = new EditNicknamePresenter(this,mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_edit_nickname_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.edit_nickname_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_finish){
                    changeNickname();
                }
                // Returning true marks every menu click as handled, including ids other than
                // menu_finish.
                return true;
            }
        });

        mInputView = (EditText) findViewById(R.id.activity_edit_nickname_input);
        UserManager userManager = UserManager.getInstance(this);
        User user = userManager.getUser();
        // No login check comes first; a null user here would throw.
        mInputView.setText(user.getNickname());

        mDialog = new CommonLoadingDialog(this);

    }

    private void changeNickname(){
        // Trimming first means input of only spaces counts as empty, so it is rejected with a
        // toast and no request is sent.
        String input = mInputView.getText().toString().trim();
        if(TextUtils.isEmpty(input)){
            ToastUtils.showToast(this,R.string.err_nickname_empty);
            return;
        }
        // The dialog is dismissed only in the result callback, so that callback must run on both
        // success and failure.
        mDialog.show();
        mPresenter.changeNickname(input);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated from chang_pwd_menu; the click handler acts only if it contains
        // menu_finish.
        getMenuInflater().inflate(R.menu.chang_pwd_menu,menu);
        return true;
    }


    @Override
    public void showNicknameChangedResultViews(BusinessException exception) {
        mDialog.dismiss();
        if(exception == null){
            ToastUtils.showToast(this,R.string.change_nickname_success);
            // Subscribers receive SINGAL_NICKNAME, which sets this change apart from the sex and
            // head events posted by EditProfileActivity.
            EventBus.getDefault().post(new UserStatusEvent(UserStatusEvent.SINGAL_NICKNAME));
            finish();
        }else {
            // On failure the screen stays open with the input kept, so the user can try again.
            ToastUtils.showToast(this,R.string.change_nickname_failure);
        }
    }
}
