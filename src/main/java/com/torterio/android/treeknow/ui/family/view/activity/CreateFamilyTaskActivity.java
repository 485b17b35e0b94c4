/*
 * Lets the user compose a family task from a title, a cover image, a body and a validity period,
 * then hands it to the presenter for posting. A cover comes from a gallery pick, or from a camera
 * shot that needs a runtime permission, and then goes through a system crop intent. The crop's
 * output file becomes the cover, and its path is kept as the cover ImageView's tag. Text watchers,
 * cover changes and menu creation all call checkPostBtnEnabled, which enables submit only when
 * title, cover and body are present. The presenter reports back through the view callbacks, which
 * close the loading dialog.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleTextWatcher;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.permission.PermissionListener;
import com.torterio.android.treeknow.permission.PermissionManager;
import com.torterio.android.treeknow.permission.Rationale;
import com.torterio.android.treeknow.permission.RationaleListener;
import com.torterio.android.treeknow.permission.SettingDialog;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.family.event.TaskUpdateEvent;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.ui.family.presenter.CreateFamilyTaskPresenter;
import com.torterio.android.treeknow.ui.family.view.ICreateFamilyTaskView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.ActionSheet;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateFamilyTaskActivity extends BaseActivity
        implements ICreateFamilyTaskView, PermissionListener{

    /**
     * Request codes that tell onActivityResult which step of the cover chain returned;
     * CODE_REQUEST_PERMISSION tags the camera permission request.
     */
    private final int REQUEST_COVER_GALLERY = 100;
    private final int REQUEST_COVER_TAKE_PHOTO = 101;
    private final int REQUEST_CROP_PHOTO = 103;
    private final int CODE_REQUEST_PERMISSION = 104;

    private Toolbar mToolbar;
    private EditText mTitleView;
    private View mAddCoverView;
    private View mCoverContainer;
    private ImageView mCoverView;
    private TextView mIndicatorView;
    private EditText mBodyView;
    private TextView mDeadlineView;

    private CommonLoadingDialog mDialog;

    /**
     * Labels for the validity choices, in the same order as mChooseIndex values 0 to 4 and the
     * deadline popup items, since getItem(mChooseIndex) relies on that order.
     */
    private String[] mChooseStrs;
    /**
     * Starts at 3, the one-month choice, so a new task is valid for 30 days unless the user picks
     * otherwise.
     */
    private int mChooseIndex = 3;

    private CreateFamilyTaskPresenter mPresenter;

    /**
     * Family id from the launching intent, or -1 when the extra is absent; passed unchanged to the
     * presenter.
     */
    private int mFid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_create_family_task);

        // initData must run first because initViews reads mChooseStrs to label the deadline view.
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        mFid = intent.getIntExtra("family_id", -1);

        mChooseStrs = new String[]{
                getString(R.string.valid_forever),
                getString(R.string.valid_one_week),
                getString(R.string.valid_two_week),
                getString(R.string.valid_one_month),
                getString(R.string.valid_two_month)
        };

        mPresenter = new CreateFamilyTaskPresenter(this, mActive);
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.activity_create_family_task_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.create_family_task);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any toolbar menu item posts the task; the submit menu is the only one this activity
        // inflates.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                postFamilyTask();
                return true;
            }
        });
        mTitleView = (EditText) findViewById(R.id.activity_create_family_task_title);
        mCoverContainer = findViewById(R.id.activity_create_family_task_cover_container);
        mCoverView = (ImageView) findViewById(R.id.activity_create_family_task_cover);
        mAddCoverView = findViewById(R.id.activity_create_family_task_add_cover);
        mIndicatorView = (TextView) findViewById(R.id.activity_create_family_task_indictor);
        mBodyView = (EditText) findViewById(R.id.activity_create_family_task_body);
        mDeadlineView = (TextView) findViewById(R.id.activity_create_family_task_deadline);
        mDeadlineView.setText(mChooseStrs[mChooseIndex]);

        mTitleView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkPostBtnEnabled();
            }
        });

        mBodyView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkPostBtnEnabled();
                // Counts the untrimmed body, so spaces count toward the shown length, e.g. "ab "
                // shows (3/200).
                mIndicatorView.setText(String.format("(%1$d/200)",
                        s.toString().length()));
            }
        });

        mDialog = new CommonLoadingDialog(this);
        // Not cancelable so the user cannot dismiss it while posting; each presenter callback
        // dismisses it.
        mDialog.setCancelable(false);
    }

    private void postFamilyTask() {
        mDialog.show();
        String title = mTitleView.getText().toString().trim();
        // The tag holds the cropped cover's absolute path set by showCoverView, or null when no
        // cover is chosen.
        String coverPath = (String) mCoverView.getTag();
        String body = mBodyView.getText().toString().trim();
        long currentTimeMillis = System.currentTimeMillis();
        // 0 means the task never expires
        long deadline;
        // Turns the choice into an absolute expiry in ms: a week is 604800000 ms and a month is
        // taken as 30 days, 2592000000L ms. For example, choice 2 at time t gives t + 1209600000,
        // which still fits in an int. Choices 3 and 4 need the long literal because 2592000000 is
        // beyond the int range.
        switch (mChooseIndex) {
            case 0:
                deadline = 0;
                break;
            case 1:
                deadline = currentTimeMillis + 604800000;
                break;
            case 2:
                deadline = currentTimeMillis + 604800000 * 2;
                break;
            case 3:
                deadline = currentTimeMillis + 2592000000L;
                break;
            case 4:
                deadline = currentTimeMillis + 2592000000L * 2;
                break;
            default:
                deadline = -1;
                break;
        }
        mPresenter.createFamilyTask(mFid, title, coverPath, body, currentTimeMillis, deadline);
    }

    /**
     * Shows or hides the cover preview; array is read only when show is true, so callers hiding it
     * may pass nothing.
     */
    private void showCoverView(boolean show, String... array) {
        if (show) {
            mCoverContainer.setVisibility(View.VISIBLE);
            mAddCoverView.setVisibility(View.GONE);
            Bitmap coverBitmap = BitmapFactory.decodeFile(array[0]);
            mCoverView.setImageBitmap(coverBitmap);
            // This tag is what both checkPostBtnEnabled and postFamilyTask read to know whether a
            // cover exists and where it is.
            mCoverView.setTag(array[0]);
            checkPostBtnEnabled();
        } else {
            mCoverContainer.setVisibility(View.GONE);
            mAddCoverView.setVisibility(View.VISIBLE);
            mCoverView.setTag(null);
        }
    }

    /**
     * Enables submit only when trimmed title, cover tag and trimmed body are all non-empty; the
     * first failed check disables it and stops.
     */
    private void checkPostBtnEnabled() {
        MenuItem menuItem = mToolbar.getMenu().findItem(R.id.menu_submit);
        // The item exists only after onCreateOptionsMenu inflates the menu, so earlier calls from
        // text watchers just return; onCreateOptionsMenu calls this again to set the first state.
        if (menuItem == null) {
            return ;
        }
        String title = mTitleView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            menuItem.setEnabled(false);
            return ;
        }
        if (mCoverView.getTag() == null) {
            menuItem.setEnabled(false);
            return ;
        }
        String body = mBodyView.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            menuItem.setEnabled(false);
            return ;
        }

        menuItem.setEnabled(true);
    }

    public void onCoverDeleted(View view) {
        showCoverView(false);
        checkPostBtnEnabled();
    }

    public void onAddCoverClicked(View view) {
        ActionSheet.createBuilder(CreateFamilyTaskActivity.this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.permission_cancel)
                .setOtherButtonTitles(
                        getString(R.string.select_img_from_local),
                        getString(R.string.select_img_from_camera))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the gallery entry and 1 the camera entry. The camera path
                        // asks for permission first and opens the camera only from onSucceed.
                        switch (index) {
                            case 0:
                                selectFromGallery(REQUEST_COVER_GALLERY);
                                break;
                            case 1:
                                checkCameraPermission();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    /**
     * Results come back through onRequestPermissionsResult, which forwards them to
     * PermissionManager with this activity as listener. The rationale listener shows
     * PermissionManager's rationale dialog when asked to.
     */
    private void checkCameraPermission() {
        PermissionManager
                .with(this)
                .requestCode(CODE_REQUEST_PERMISSION)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        PermissionManager.rationaleDialog(CreateFamilyTaskActivity.this, rationale)
                                .show();
                    }
                })
                .send();
    }

    private void selectFromGallery(int requestCode) {
        // Picks an image from external media; the chosen content Uri comes back as the result
        // intent's data.
        Intent imageIntent = new Intent(Intent.ACTION_PICK, null);
        imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(imageIntent, requestCode);
    }

    private void selectFromCamera(int requestCode) {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The camera writes to this fixed cache file, and onActivityResult looks up the same name,
        // so the two must stay in step.
        File imageFile = new File(getExternalCacheDir(), "family_task_cover.jpg");
        // From API 24 a file Uri cannot be handed to another app, so a FileProvider content Uri
        // with the package name as authority is used instead.
        Uri imageUri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(imageFile) :
                FileProvider.getUriForFile(this, getPackageName(), imageFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, requestCode);
    }

    /**
     * Asks the system crop activity to cut src to a 5:3 area, scale it to 300x180 (also 5:3) and
     * write a JPEG to dst.
     */
    private void cropImage(Uri src, Uri dst) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(src, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 5);
        cropIntent.putExtra("aspectY", 3);
        cropIntent.putExtra("outputX", 300);
        cropIntent.putExtra("outputY", 180);
        cropIntent.putExtra("scale", true);
        // With return-data false, the result is read from the dst file rather than from the result
        // intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);
        // Lets the crop activity read a FileProvider source Uri coming from the camera path.
        if (Build.VERSION.SDK_INT >= 24) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
    }

    public void onDeadlineClicked(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.family_task_deadline_menu, popupMenu.getMenu());
        // Marks the current choice; item positions must match mChooseIndex values.
        popupMenu.getMenu().getItem(mChooseIndex).setChecked(true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_forever:
                        mChooseIndex = 0;
                        break;
                    case R.id.menu_one_week:
                        mChooseIndex = 1;
                        break;
                    case R.id.menu_two_week:
                        mChooseIndex = 2;
                        break;
                    case R.id.menu_one_month:
                        mChooseIndex = 3;
                        break;
                    // Any other item, including the two-month one, maps to 4.
                    default:
                        mChooseIndex = 4;
                        break;
                }
                mDeadlineView.setText(mChooseStrs[mChooseIndex]);
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step leaves the current cover as it was.
        if (resultCode != RESULT_OK) {
            return ;
        }


        // Every crop writes to this one cache file, so a new crop replaces the previous cover file
        // at the same path.
        File tempFile = new File(getExternalCacheDir(), "family_cover_cuted.jpg");
        Uri dst = Uri.fromFile(tempFile);
        switch (requestCode) {
            // Gallery result: crop the picked image, or show an error toast when no Uri came back.
            case REQUEST_COVER_GALLERY:
                Uri src = data.getData();
                if (src == null) {
                    ToastUtils.showToast(this, R.string.err_take_photos_failure);
                    return ;
                }
                cropImage(src, dst);
                checkPostBtnEnabled();
                break;
            // Camera result: the photo is in the file named in selectFromCamera, and it is wrapped
            // in the same kind of Uri before cropping.
            case REQUEST_COVER_TAKE_PHOTO:
                File imageFile = new File(getExternalCacheDir(), "family_task_cover.jpg");
                if (!imageFile.exists()) {
                    ToastUtils.showToast(this, R.string.err_take_photos_failure);
                    return ;
                }
                src = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(imageFile) :
                        FileProvider.getUriForFile(this, getPackageName(), imageFile);
                cropImage(src, dst);
                break;
            // Crop result: the cropped file becomes the cover, which then enables submit if title
            // and body are filled.
            case REQUEST_CROP_PHOTO:
                if (!tempFile.exists()) {
                    ToastUtils.showToast(this, R.string.err_take_photos_failure);
                    return ;
                }
                showCoverView(true, tempFile.getAbsolutePath());
                checkPostBtnEnabled();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        // Checked right after inflating, so the submit item starts disabled until all fields are
        // filled.
        checkPostBtnEnabled();
        return true;
    }

    @Override
    public void showNetworkErrorView() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.no_connection_error);
    }

    @Override
    public void showPostFamilyTaskFailureView(BusinessException exception) {
        mDialog.dismiss();
        ToastUtils.showToast(this, exception.getMessage());
    }

    @Override
    public void showPostFamilyTaskSuccessView(FamilyTask familyTask) {
        mDialog.dismiss();

        // Tells subscribers on the default EventBus that a task was added, passing the created
        // task, before closing the screen.
        TaskUpdateEvent event = new TaskUpdateEvent();
        event.setSingal(TaskUpdateEvent.TASK_ADDED);
        event.setTask(familyTask);
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes the grant results to this listener's onSucceed or onFailed.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        // Ignores requestCode, since the camera permission is the only one requested.
        selectFromCamera(REQUEST_COVER_TAKE_PHOTO);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // PermissionManager's default settings dialog is shown only for an always-denied
        // permission; otherwise a denial does nothing, and neither dialog button adds any action
        // here.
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
