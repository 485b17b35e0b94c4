/*
 * Lets the user pick images one at a time from a gallery picker, shows them in a three-column
 * grid, and uploads them with an optional description to the folder named by the fid and bid
 * Intent extras. The toolbar menu item starts the upload through AddImageFilePresenter, which
 * answers through showUploadSuccessView, showUploadFailureView or showNetworkErrowView. A
 * non-cancelable loading dialog stays up from the start of the upload until one of these callbacks
 * dismisses it. On success an image-added FolderChangedEvent carrying the new ImageFile is posted
 * on the default EventBus before the screen closes with a slide-down animation.
 */
package com.torterio.android.treeknow.ui.cloud.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.presenter.AddImageFilePresenter;
import com.torterio.android.treeknow.ui.cloud.view.IAddImageFileView;
import com.torterio.android.treeknow.ui.forum.adapter.SelectImageAdapter;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 向图片文件夹上传图片：从本地选择图片，填写描述后一起上传
 */
public class AddImageFileActivity extends BaseActivity implements IAddImageFileView {

    /**
     * Request code for the gallery picker; onActivityResult ignores results with any other code.
     */
    private final int REQUEST_GALLERY = 100;
    private SelectImageAdapter mAdapter;
    private EditText mInputView;
    private AddImageFilePresenter mPresenter;
    private CommonLoadingDialog mLoadingDialog;
    private String mBid;
    /**
     * Folder id from the fid extra; -1 when the extra is missing, and it is passed to the
     * presenter without a check.
     */
    private int mFid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_add_image_file);
        // initData must run first so mPresenter exists before the menu listener set up in
        // initViews can start an upload.
        initData();
        initViews();
    }

    private void initData() {
        mBid = getIntent().getStringExtra("bid");
        mFid = getIntent().getIntExtra("fid", -1);
        mPresenter = new AddImageFilePresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_add_image_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_actionbar_close);
        getSupportActionBar().setTitle(R.string.upload_image);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses the same exit animation as the back press and the successful upload, so
                // every way out looks alike.
                overridePendingTransition(R.anim.alpha_in, R.anim.slide_bottom_exit);
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item starts the upload, because the listener does not check the item
                // id.
                uploadImageFile();
                return true;
            }
        });

        mInputView = (EditText) findViewById(R.id.activity_add_image_input);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_add_image_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new SelectImageAdapter(this, SelectImageAdapter.Type.File);
        mAdapter.setOnItemClickedListener(new SelectImageAdapter.OnItemClickedListener() {
            @Override
            public void onAddImageClicked() {
                selectFromGallery();
            }
        });
        recyclerView.setAdapter(mAdapter);

        mLoadingDialog = new CommonLoadingDialog(this);
        mLoadingDialog.setCancelable(false);
    }

    private void uploadImageFile() {
        List<File> imageFiles = mAdapter.getImages();
        // The adapter's list may be null or empty; with nothing picked a toast is shown and no
        // dialog opens.
        if (imageFiles == null || imageFiles.size() == 0) {
            ToastUtils.showToast(this, R.string.err_upload_file_null);
            return;
        }
        // Trimmed, so a description of only spaces is sent as an empty string.
        String desc = mInputView.getText().toString().trim();
        // Shown before the call and dismissed only by the three view callbacks; as it cannot be
        // cancelled, the user waits for one of them.
        mLoadingDialog.show();
        mPresenter.uploadImageFiles(mBid, mFid, desc, imageFiles);
    }

    private void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is offered, and each pick adds one image, since only data.getData()
        // is read.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns quietly, with no toast.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_GALLERY) {
            Uri uri = data.getData();
            if (uri == null) {
                ToastUtils.showToast(this, R.string.err_take_photos_failure);
                return;
            }
            // The chosen content Uri is resolved to a file path through the DATA column.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                // If the provider returns no cursor, no row or no DATA column, the exception that
                // follows is caught below and the same failure toast is shown.
                cursor = getContentResolver().query(uri, projection, null, null, null);
                cursor.moveToFirst();
                mAdapter.addImage(cursor.getString(cursor.getColumnIndex(projection[0])));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(this, R.string.err_take_photos_failure);
            } finally {
                // Closed in finally so the cursor is released on both the success path and the
                // failure path.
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
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_bottom_exit);
    }

    @Override
    public void showUploadSuccessView(ImageFile file) {
        mLoadingDialog.dismiss();
        // The event carries the new ImageFile, so subscribers receive the uploaded record itself.
        FolderChangedEvent event = new FolderChangedEvent(FolderChangedEvent.SINGAL_IMAGE_ADDED);
        event.setImageFile(file);
        EventBus.getDefault().post(event);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_bottom_exit);
    }

    @Override
    public void showUploadFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        // The dialog closes first and the picked images stay in the grid, so the user can retry;
        // the exception's own message is shown.
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showNetworkErrowView() {
        mLoadingDialog.dismiss();
        // Network failures get a fixed message instead of exception text.
        ToastUtils.showToast(this, R.string.no_connection_error);
    }
}
