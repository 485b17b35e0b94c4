/*
 * Runs the screen for composing a post of text plus images, which CreateDynamicPresenter submits.
 * Images come from the gallery, or from the camera after a camera permission check through
 * PermissionManager, and both reach the grid adapter as file paths. Leaving by back or the toolbar
 * arrow stores the text and image paths as a DynamicDraft in UserPref. Creating the options menu
 * reads that draft back, fills the screen and clears the stored copy. A successful post sends a
 * DynamicUpdateEvent on EventBus and finishes. mCameraFile is kept across recreation through the
 * saved state, so a pending camera result can still find its file.
 */
package com.torterio.android.treeknow.ui.forum.view.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleTextWatcher;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.permission.PermissionListener;
import com.torterio.android.treeknow.permission.PermissionManager;
import com.torterio.android.treeknow.permission.Rationale;
import com.torterio.android.treeknow.permission.RationaleListener;
import com.torterio.android.treeknow.permission.SettingDialog;
import com.torterio.android.treeknow.prefs.UserPref;
import com.torterio.android.treeknow.prefs.model.DynamicDraft;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.adapter.SelectImageAdapter;
import com.torterio.android.treeknow.ui.forum.event.DynamicUpdateEvent;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.presenter.CreateDynamicPresenter;
import com.torterio.android.treeknow.ui.forum.view.ICreateDynamicView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.ActionSheet;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发表说说页面
 */
public class CreateDynamicActivity extends BaseActivity implements ICreateDynamicView, PermissionListener {

    /**
     * Request codes that onActivityResult tells apart; CODE_REQUEST_PERMISSION is the code given
     * to PermissionManager for the camera request.
     */
    private final int REQUEST_GALLERY = 100;
    private final int REQUEST_TAKE_PHOTO = 101;
    private final int CODE_REQUEST_PERMISSION = 103;
    private EditText mInputView;
    private RecyclerView mRecyclerView;
    private com.torterio.android.treeknow.views.CommonLoadingDialog mDialog;
    private SelectImageAdapter mAdapter;
    private CreateDynamicPresenter mPresenter;
    private Toolbar mToolbar;
    private UserPref mPref;
    /**
     * Bundle key under which the absolute path of mCameraFile is saved and restored across
     * recreation.
     */
    private static final String KEY_CAMERA_FILE = "camera_file";
    /**
     * Target file of the pending camera capture. It is set just before the camera starts and
     * cleared as soon as its result is read.
     */
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, so a photo taken while this activity was destroyed still
        // resolves in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_CAMERA_FILE) != null) {
            mCameraFile = new File(savedInstanceState.getString(KEY_CAMERA_FILE));
        }
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_create_dynamic);
        initData();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no capture is pending, and onCreate then leaves mCameraFile null.
        if (mCameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    private void initData() {
        mPresenter = new CreateDynamicPresenter(this, mActive);
        mPref = new UserPref(CreateDynamicActivity.this);
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.activity_create_dynamic_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.create_dynamic);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow saves the draft before finishing, as onBackPressed does.
                backAction();
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item click posts, whatever its id.
                postDynamic();
                return true;
            }
        });
        mInputView = (EditText) findViewById(R.id.activity_create_dynamic_input);
        mInputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                // Only non-blank text enables submit. Images alone never do. Text restored on a
                // recreated screen comes before the menu exists; onCreateOptionsMenu sets it then.
                MenuItem item = mToolbar.getMenu().findItem(R.id.menu_submit);
                if (item != null) {
                    item.setEnabled(input.length() > 0);
                }
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_create_dynamic_imgs);
        // Three columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SelectImageAdapter(this, SelectImageAdapter.Type.Image);
        mAdapter.setOnItemClickedListener(new SelectImageAdapter.OnItemClickedListener() {
            @Override
            public void onAddImageClicked() {
                selectImage();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // One dialog is reused: postDynamic shows it, and each presenter result callback dismisses
        // it.
        mDialog = new CommonLoadingDialog(this);
    }

    /**
     * 还原已编辑的状态
     */
    private void restoreEditState() {
        // Called from onCreateOptionsMenu because it enables the submit item, which exists only
        // after the menu is inflated.
        DynamicDraft draft = mPref.getDynamicCache();
        if (null == draft) {
            return;
        }
        if (!TextUtils.isEmpty(draft.getContent())) {
            mInputView.setText(draft.getContent());
            mToolbar.getMenu().findItem(R.id.menu_submit).setEnabled(true);
        }
        List<String> imgs = draft.getImages();
        if (null != imgs && imgs.size() > 0) {
            mAdapter.addImages(imgs);
        }
        // The stored draft is cleared once restored, so it is loaded at most once; leaving the
        // screen again writes a fresh one.
        mPref.setDynamicCache(null);
    }

    @Override
    public void onBackPressed() {
        backAction();
        super.onBackPressed();
    }

    private void backAction() {
        String content = mInputView.getText().toString().trim();
        UserPref pref = new UserPref(CreateDynamicActivity.this);
        List<File> images = mAdapter.getImages();
        // A draft is written only when there is trimmed text or at least one image; an empty
        // screen writes nothing.
        if (!TextUtils.isEmpty(content) || (null != images && images.size() > 0)) {
            DynamicDraft draft = new DynamicDraft();
            if (!TextUtils.isEmpty(content)) {
                draft.setContent(content);
            }
            if (null != images && images.size() > 0) {
                List<String> imgs = new ArrayList<>();
                // Images are stored as absolute paths, the form that addImages takes on restore.
                for (File file : images) {
                    imgs.add(file.getAbsolutePath());
                }
                draft.setImages(imgs);
            }
            pref.setDynamicCache(draft);
        }
    }

    /**
     * 选择图片
     */
    private void selectImage() {
        ActionSheet
                .createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.permission_cancel)
                .setOtherButtonTitles(getString(R.string.select_img_from_local), getString(R.string.select_img_from_camera))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the gallery button and 1 the camera; the camera choice first
                        // goes through the permission check.
                        switch (index) {
                            case 0:
                                selectFromGallery();
                                break;
                            case 1:
                                checkCameraPermission();
                                break;
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

                    }
                })
                .show();
    }

    /**
     * 从相册选取照片
     */
    private void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the pick to images from external media.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 检查相机权限
     */
    private void checkCameraPermission() {
        // This activity is the listener; the outcome comes back through
        // onRequestPermissionsResult, which hands it to PermissionManager, and then onSucceed or
        // onFailed runs.
        PermissionManager.with(this)
                .requestCode(CODE_REQUEST_PERMISSION)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        PermissionManager.rationaleDialog(CreateDynamicActivity.this, rationale).show();
                    }
                }).send();
    }

    /**
     * 通过相机拍照
     */
    private void selectFromCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Each capture gets its own file, kept in mCameraFile and read back for REQUEST_TAKE_PHOTO.
        File outImage = new File(getExternalCacheDir(), "dynamic_img_" + System.currentTimeMillis() + ".jpg");
        mCameraFile = outImage;
        Uri imageUri;
        // Below API 24 a file URI is passed directly. From 24 on a FileProvider content URI is
        // used, with the package name as authority, because file URIs may not be exposed to other
        // apps there.
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(outImage);
        } else {
            imageUri = FileProvider.getUriForFile(this, getPackageName(), outImage);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and captures return here; after a camera cancel mCameraFile keeps its
        // value until the next capture replaces it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
                Uri uri = data.getData();
                if (uri == null) {
                    ToastUtils.showToast(this, R.string.err_take_photos_failure);
                    return;
                }
                // Resolves the picked content URI to a file path through the DATA column, because
                // the adapter takes paths.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(uri, proj, null, null, null);
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(proj[0]);
                    String imagePath = cursor.getString(column_index);
                    // Any failure here, such as a null cursor, an empty cursor or a missing
                    // column, shows an error and no image is added.
                    mAdapter.addImage(imagePath);
                } catch (Exception e) {
                    // 查询失败时不添加图片
                    ToastUtils.showToast(this, R.string.err_take_photos_failure);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // Cleared before the check so that a later result cannot reuse this file. A
                // missing or zero-length file means the camera wrote nothing.
                File f = mCameraFile;
                mCameraFile = null;
                if (f == null || !f.exists() || f.length() == 0) {
                    ToastUtils.showToast(this, R.string.err_take_photos_failure);
                    return;
                }
                mAdapter.addImage(f.getAbsolutePath());
                break;
            default:

        }
    }

    /**
     * 提交动态
     */
    private void postDynamic() {
        String content = mInputView.getText().toString().trim();
        // The dialog stays up until one of the result callbacks dismisses it.
        mDialog.show();
        mPresenter.postDynamic(content, mAdapter.getImages());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        // Sets the submit state from the current input, which covers text already present when the
        // menu is built.
        menu.findItem(R.id.menu_submit).setEnabled(mInputView.getText().toString().trim().length() > 0);
        // Fills the screen from the stored draft now that the submit item exists.
        restoreEditState();
        return true;
    }

    @Override
    public void showNetworkErrorViews() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.no_connection_error);
    }

    @Override
    public void showRequestErrorViews(BusinessException e) {
        mDialog.dismiss();
        // Shows the message carried by the exception as the toast text.
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showPostDynamicSuccessView(Dynamic dynamic) {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.post_dynamic_success);
        DynamicUpdateEvent event = new DynamicUpdateEvent();
        // The event carries the created post together with the created signal, so subscribers
        // receive the new entry itself.
        event.setSingal(DynamicUpdateEvent.SINGAL_DYNAMIC_CREATED);
        event.setDynamic(dynamic);
        // 通知更新
        EventBus.getDefault().post(event);
        // Finishing here skips backAction, so no draft is stored for a post that was sent.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        // Any grant opens the camera; requestCode and the granted list are not checked.
        selectFromCamera();
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Only a permanent denial shows the settings dialog, whose buttons add no handling here. A
        // plain denial does nothing.
        if (PermissionManager.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            PermissionManager.defaultSettingDialog(this)
                    .setSettingDialogListener(new SettingDialog.SettingDialogListener() {
                        @Override
                        public void onCancelClicked() {

                        }

                        @Override
                        public void onSettingClicked() {

                        }
                    })
                    .show();
        }
    }
}
