/*
 * Edits the logged-in user's profile. Tapping the head image opens an action sheet for gallery or
 * camera, tapping sex opens a single-choice dialog, and nickname and sign open their own screens.
 * Images pass through a chain of activity results: a gallery pick or camera shot goes to the
 * system crop activity, and its output file is uploaded through EditProfilePresenter. The camera
 * path first asks for the CAMERA permission through PermissionManager, and the answer returns in
 * onSucceed or onFailed. The sex change and the upload both show the shared loading dialog, which
 * the view callbacks dismiss; on success they post a UserStatusEvent.
 */
package com.torterio.android.treeknow.ui.mine.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.permission.PermissionListener;
import com.torterio.android.treeknow.permission.PermissionManager;
import com.torterio.android.treeknow.permission.Rationale;
import com.torterio.android.treeknow.permission.RationaleListener;
import com.torterio.android.treeknow.permission.SettingDialog;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.mine.event.UserStatusEvent;
import com.torterio.android.treeknow.ui.mine.presenter.EditProfilePresenter;
import com.torterio.android.treeknow.ui.mine.view.IEditProfileView;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.ActionSheet;
import com.torterio.android.treeknow.views.AlertDialog;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.RoundedImageView;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑个人信息Activity
 */
public class EditProfileActivity extends BaseActivity implements IEditProfileView, PermissionListener {

    private RoundedImageView mHeadView;

    /**
     * Request codes for onActivityResult; each must differ from the others so each result reaches
     * its own case.
     */
    private final int REQUEST_GALLERY = 100;
    private final int REQUEST_TAKE_PHOTO = 101;
    private final int REQUEST_CROP_PHOTO = 102;
    /**
     * Passed to PermissionManager; onSucceed and onFailed do not check it, because CAMERA is the
     * only permission requested here.
     */
    private final int CODE_REQUEST_PERMISSION = 103;

    private EditProfilePresenter mPresenter;
    /**
     * Set after a photo is taken and deleted when a successful crop result arrives, so the
     * uncropped shot does not stay in the cache.
     */
    private File mCameraCache;//摄像头拍摄缓存文件
    private CommonLoadingDialog mDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_edit_profile);
        initData();
        initViews();
    }



    private void initData() {
        mPresenter = new EditProfilePresenter(this,mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_edit_profile_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.change_user_info_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAfterTransition plays the shared element transition in reverse, where
                // plain finish would not.
                ActivityCompat.finishAfterTransition(EditProfileActivity.this);
            }
        });

        mHeadView = (RoundedImageView) findViewById(R.id.activity_edit_profile_head);
        // The transition name must match the one on the launching screen for the head image to
        // animate between them.
        ViewCompat.setTransitionName(mHeadView,"shareView");
        mHeadView.setDefaultImageResId(R.mipmap.login_default_header);
        UserManager userManager = UserManager.getInstance(this);
        // The URL is loaded only when a user is logged in; otherwise the default header image
        // stays.
        if(userManager.isUserLogined()){
            User user = userManager.getUser();
            mHeadView.setImageUrl(user.getHeadimg());
        }
        mDialog = new CommonLoadingDialog(this);
    }

    public void onUserHeadClicked(View view) {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.permission_cancel)
                .setOtherButtonTitles(getString(R.string.select_img_from_local),
                        getString(R.string.select_img_from_camera))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // index follows the order given to setOtherButtonTitles: 0 is gallery and
                        // 1 is camera.
                        switch (index){
                            case 0:
                                selectFromGallery();
                                break;
                            case 1:
                                // The camera needs a runtime permission first; the capture starts
                                // from onSucceed, not here.
                                checkCameraPermission();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 检查摄像头权限
     */
    private void checkCameraPermission(){
        PermissionManager.with(this)
                .requestCode(CODE_REQUEST_PERMISSION)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Shown when PermissionManager reports that an explanation is due before
                        // asking again.
                        PermissionManager.rationaleDialog(EditProfileActivity.this,rationale).show();
                    }
                }).send();
    }

    private void selectFromGallery() {
        // ACTION_PICK limited to images returns the chosen image's Uri in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent,REQUEST_GALLERY);
    }

    private void selectFromCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The photo is written under a fixed name in the external cache, which onActivityResult
        // looks up again by the same name.
        File file = new File(getExternalCacheDir(),"user_head.jpg");
        Uri takeImageUri = (Build.VERSION.SDK_INT < 24) ? Uri.fromFile(file) : FileProvider.getUriForFile(this, getPackageName(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takeImageUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void cropImage(Uri imageUri,Uri cropImageUri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // return-data false makes the cropper write to EXTRA_OUTPUT instead of returning a bitmap
        // in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The read grant lets the cropper open a FileProvider content Uri; SDK_INT above M means
        // 24 and up, the same level at which those Uris are used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from any of the three requests stop here, so a cancelled crop leaves
        // the camera cache file in place.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        //定义裁剪后输出缓存文件Uri
        File cropCacheFile = new File(getExternalCacheDir(),"user_head_corped.jpg");
        Uri cropImageUri = Uri.fromFile(cropCacheFile);

        Uri uri = null;
        switch (requestCode){
            case REQUEST_GALLERY:
                uri = data.getData();
                // A pick without a Uri is reported as a photo failure and nothing is cropped.
                if(uri == null){
                    ToastUtils.showToast(this,R.string.err_take_photos_failure);
                    return;
                }
                //跳转至系统图片裁剪Activity
                cropImage(uri,cropImageUri);
                break;
            case REQUEST_TAKE_PHOTO:
                // Rebuilt from the same fixed name used in selectFromCamera, rather than read from
                // data.
                File cameraCacheFile = new File(getExternalCacheDir(),"user_head.jpg");
                if(!cameraCacheFile.exists()){
                    ToastUtils.showToast(this,R.string.err_take_photos_failure);
                    return;
                }
                // Same API 24 split as in selectFromCamera, so the cropper gets a Uri it can open.
                uri = (Build.VERSION.SDK_INT < 24) ? Uri.fromFile(cameraCacheFile) : FileProvider.getUriForFile(this, getPackageName(), cameraCacheFile);
                // Remembered so that the crop step can delete the uncropped shot.
                mCameraCache = cameraCacheFile;
                //跳转至系统图片裁剪Activity
                cropImage(uri,cropImageUri);
                break;
            case REQUEST_CROP_PHOTO:
                //删除摄像头缓存文件
                if(mCameraCache != null){
                    mCameraCache.delete();
                    mCameraCache = null;
                }
                // A missing output file means the cropper wrote nothing, so no upload is
                // attempted.
                if(!cropCacheFile.exists()){
                    ToastUtils.showToast(this,R.string.err_take_photos_failure);
                    return;
                }
                // The dialog stays up until showUploadHeadFailureView or
                // updateUploadHeadSuccessView dismisses it.
                mDialog.show();
                mPresenter.uploadUserHead(cropCacheFile);
                break;
        }
    }


    public void onSexClicked(View view) {
        // The stored sex is used directly as the checked index into sex_kinds, so 0 checks the
        // first entry; there is no login check before getUser.
        int checkItem = UserManager.getInstance(this).getUser().getSex();
        AlertDialog.build(this)
                .setSingleChoiceItems(R.array.sex_kinds, checkItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the chosen array index and is sent as the new sex value, so
                        // picking the current item still sends a request.
                        mDialog.show();
                        dialog.dismiss();
                        mPresenter.updateUserInfo(which);
                    }
                })
                .setTitle(R.string.sex_label)
                .create().show();
    }

    public void onNicknameClicked(View view) {
        jumpToActivity(EditNicknameActivity.class);
    }

    public void onSignClicked(View view) {
        jumpToActivity(EditSignActivity.class);
    }

    @Override
    public void showSexChangedResultViews(BusinessException exception) {
        mDialog.dismiss();
        if(exception == null){
            ToastUtils.showToast(this,R.string.change_sex_success);
            // SINGAL_SEX lets subscribers tell this change apart from the head and nickname
            // updates.
            EventBus.getDefault().post(new UserStatusEvent(UserStatusEvent.SINGAL_SEX));
        }else {
            ToastUtils.showToast(this,R.string.change_sex_failure);
        }
    }

    @Override
    public void showUploadHeadFailureView(BusinessException exception) {
        mDialog.dismiss();
        // The toast shows the exception's message, so a failure must arrive with a non-null
        // exception.
        ToastUtils.showToast(this,exception.getMessage());
    }

    @Override
    public void updateUploadHeadSuccessView(String url) {
        mDialog.dismiss();
        // The new URL is shown here at once, and the event then tells other screens with
        // SINGAL_HEAD.
        mHeadView.setImageUrl(url);
        EventBus.getDefault().post(new UserStatusEvent(UserStatusEvent.SINGAL_HEAD));
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to PermissionManager, passing this activity as the listener for
        // onSucceed or onFailed.
        PermissionManager.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // requestCode is not checked, because CAMERA is the only permission requested.
        selectFromCamera();
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Only a permanent denial opens the settings dialog; an ordinary denial ends the camera
        // path with nothing shown.
        if(PermissionManager.hasAlwaysDeniedPermission(this,deniedPermissions)){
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
