/*
 * Runs a screen for writing a forum article with a title, a 5:3 cover image and rich-text HTML
 * content, and hands them to CreateArticlePresenter when the submit menu item is tapped. Cover
 * images come from the gallery or the camera and always pass through the system crop activity;
 * editor images come from the gallery, the camera or a typed URL. Camera use first goes through
 * PermissionManager, and onSucceed starts the capture using the request code left in
 * mCameraRequestCode. Leaving by back or toolbar navigation stores a draft in UserPref;
 * onCreateOptionsMenu restores it and clears it once the submit item exists. The presenter reports
 * back through the ICreateArticleView callbacks, which close the loading dialog.
 */
package com.torterio.android.treeknow.ui.forum.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleTextWatcher;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.permission.PermissionListener;
import com.torterio.android.treeknow.permission.PermissionManager;
import com.torterio.android.treeknow.permission.Rationale;
import com.torterio.android.treeknow.permission.RationaleListener;
import com.torterio.android.treeknow.permission.SettingDialog;
import com.torterio.android.treeknow.prefs.UserPref;
import com.torterio.android.treeknow.prefs.model.ArticleDraft;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.event.ArticleUpdateEvent;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.presenter.CreateArticlePresenter;
import com.torterio.android.treeknow.ui.forum.view.ICreateArticleView;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.CheckUtils;
import com.torterio.android.treeknow.utils.StatusBarUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.ActionSheet;
import com.torterio.android.treeknow.views.AlertDialog;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.XScrollView;
import com.treeknow.library.colorpicker.ColorPickerDialog;
import com.treeknow.library.colorpicker.ColorPickerDialogListener;
import com.treeknow.library.richeditor.RichEditor;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class CreateArticleActivity extends BaseActivity implements ICreateArticleView, PermissionListener {

    // request codes
    private final int REQUEST_COVER_GALLERY = 100;
    /**
     * Each activity-result code has its own value so onActivityResult can route the result back to
     * the cover flow, the editor flow or the crop step.
     */
    private final int REQUEST_COVER_TAKE_PHOTO = 101;
    private final int REQUEST_IMG_GALLERY = 102;
    private final int REQUEST_IMG_TAKE_PHOTO = 103;
    private final int REQUEST_CROP_PHOTO = 104;
    // permission code
    private final int CODE_REQUEST_PERMISSION = 105;
    // editor color dialog
    private final int COLOR_TEXT_COLOR = 1;
    private final int COLOR_TEXT_BGCOLOR = 2;

    // presenter
    private CreateArticlePresenter mPresenter;
    private UserPref mPref;
    private CommonLoadingDialog mDialog;

    // views
    private Toolbar mToolbar;
    private EditText mTitleView;
    private TextView mTitleIndicatorView;
    private RichEditor mEditorView;
    private View mAddCoverView;
    private ImageView mCoverView;
    private View mCoverContainer;

    /**
     * Handler bound to the main thread, used to defer view moves and scrolling until the current
     * callback has returned.
     */
    private Handler mHandler = new Handler();

    /**
     * Raw camera photo taken for the cover; it is deleted once the crop result arrives, because
     * only the cropped copy is kept.
     */
    private File mCameraCache;
    /**
     * Name of the file that the camera writes into the external cache dir; it is kept in the saved
     * state because the activity can be recreated while the camera app is in front.
     */
    private String mArticleImgFile;
    private int mTextColor = Color.parseColor("#222222");
    /**
     * Zero is fully transparent, so by default the text has no background color.
     */
    private int mTextBgColor = 0;
    /**
     * Stays at -1 until the tools bar has been laid out and measured; the scroll listener does
     * nothing while it is -1.
     */
    private int mToolsTopOffset = -1;
    /**
     * Set by whichever sheet asks for the camera, before the permission request, so the later
     * onSucceed knows whether the photo is for the cover or the editor.
     */
    private int mCameraRequestCode = REQUEST_COVER_TAKE_PHOTO;

    /**
     * Absolute paths of camera photos that have been inserted into the editor.
     */
    private Set<String> mImageCache = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before initViews so that a camera result arriving after recreation can still
        // find its file name.
        if (savedInstanceState != null) {
            mArticleImgFile = savedInstanceState.getString("article_img_file");
        }

        setStatusBarColor(0xFFFFFFFF);
        setContentView(R.layout.activity_create_article);

        initData();

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("article_img_file", mArticleImgFile);
    }

    private void initData() {
        // The presenter is created before the views, so it already exists when the submit item is
        // first tapped.
        mPresenter = new CreateArticlePresenter(this, mActive);
        mPref = new UserPref(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        mToolbar = findViewById(R.id.activity_create_article_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.create_article);
        // Navigation saves a draft first, because finish() alone does not go through
        // onBackPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
                finish();
            }
        });
        // Every toolbar menu item submits; the menu inflated in onCreateOptionsMenu is the only
        // source of items.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                postArticle();
                return true;
            }
        });

        // make toolbar fixed
        final ViewGroup contentView = (ViewGroup) findViewById(R.id.activity_create_article_content);
        final ViewGroup toolsContainer = (ViewGroup) findViewById(R.id.activity_create_article_tools_container);
        final View toolsView = findViewById(R.id.activity_create_article_editor_tools);
        final XScrollView scrollView = findViewById(R.id.activity_create_article_scroll);

        // Keeps the editor tools bar pinned. Once the scroll reaches the bar's offset, the bar
        // moves from its inline container into the fixed content view, and it moves back when the
        // scroll returns above it. isArrived makes each move happen only once per crossing.
        scrollView.setOnScrollChangedListener(new XScrollView.OnScrollChangedListener() {
            private boolean isArrived = false; // 标志滚动是否到达toolsView的顶部

            @Override
            public void onScrollChange(
                    ScrollView scrollView,
                    int x,
                    int y,
                    int oldX,
                    int oldY) {

                if (mToolsTopOffset == -1) {
                    return;
                }

                if (y >= mToolsTopOffset) {
                    if (isArrived) {
                        return;
                    }
                    isArrived = true;
                    // The move is posted rather than done directly, so the view hierarchy is not
                    // changed while the scroll view is still dispatching this scroll event.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toolsContainer.removeView(toolsView);
                            contentView.addView(toolsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    });

                } else {
                    if (!isArrived) {
                        return;
                    }
                    isArrived = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            contentView.removeView(toolsView);
                            toolsContainer.addView(toolsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    });
                }
            }
        });

        // Posting to the container waits until layout has run, so getLocationInWindow returns the
        // real position.
        toolsContainer.post(new Runnable() {
            @Override public void run() {

                int[] location = new int[2];
                toolsContainer.getLocationInWindow(location);

                // caculate offset
                mToolsTopOffset =
                        location[1] // relative to window
                                - getResources().getDimensionPixelSize(R.dimen.actionBarSize)
                                - StatusBarUtils.getStatusBarHeight(CreateArticleActivity.this.getBaseContext());
            }
        });

        mTitleView = findViewById(R.id.activity_create_article_title);
        mTitleIndicatorView = findViewById(R.id.activity_create_article_title_indicator);
        mEditorView = findViewById(R.id.activity_create_article_editor);
        mEditorView.setEditorFontSize(16);
        mEditorView.setEditorFontColor(mTextColor);
        mEditorView.setEditorBackgroundColor(mTextBgColor);
        mEditorView.setPadding(10, 10, 10, 10);
        mEditorView.setPlaceholder(getString(R.string.article_content_hint));
        // Generic motion events such as mouse wheel or trackpad scrolls are forwarded, so the
        // outer scroll view scrolls instead of the editor consuming them.
        mEditorView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                return scrollView.onGenericMotionEvent(event);
            }
        });
        mEditorView.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTextChange(String text) {
                checkPostBtnEnabled();
                // The editor grows with its content, so it is asked to re-measure, and the scroll
                // to the bottom is posted until after that layout pass.
                mEditorView.requestLayout();
                // scroll to bottom
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        mTitleView.addTextChangedListener(new SimpleTextWatcher() {
            @SuppressLint("DefaultLocale")
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkPostBtnEnabled();
                // Shows the current title length against 30, e.g. "(12/30)"; this only displays
                // the count and does not cap it.
                mTitleIndicatorView.setText(String.format("(%1$d/30)", s.toString().length()));
            }
        });


        // init cover view
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        // The cover box is a quarter of the usable screen width tall and five thirds of that wide,
        // matching the 5:3 crop; e.g. 1080 px minus 48+48 margins gives 246 tall and 410 wide.
        int itemWidth = Math.round((AppUtils.getScreenWidth(this) - leftMargin - rightMargin) / 4f);
        View coverLayout = findViewById(R.id.activity_create_article_cover_layout);
        ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
        layoutParams.width = Math.round(itemWidth * 5f / 3f);
        layoutParams.height = itemWidth;
        coverLayout.setLayoutParams(layoutParams);

        mCoverContainer = findViewById(R.id.activity_create_article_cover_container);
        mCoverView = findViewById(R.id.activity_create_article_cover);
        mAddCoverView = findViewById(R.id.activity_create_article_add_cover);

        mDialog = new CommonLoadingDialog(this);
        // The loading dialog cannot be cancelled, so it stays up until a presenter callback
        // dismisses it.
        mDialog.setCancelable(false);
    }

    /**
     * Called only from onCreateOptionsMenu, after the submit item exists, so that the
     * checkPostBtnEnabled call here can actually update it.
     */
    private void restoreEditState() {
        // restore edit state
        ArticleDraft cache = mPref.getArticleCache();
        if (cache == null) {
            return;
        }

        if (!TextUtils.isEmpty(cache.getTitle())) {
            mTitleView.setText(cache.getTitle());
        }
        // A cover path is restored only if its file is still on disk, because the cache files can
        // be deleted between sessions.
        if (!TextUtils.isEmpty(cache.getCover()) && new File(cache.getCover()).exists()) {
            showCoverView(true, cache.getCover());
        }
        if (!TextUtils.isEmpty(cache.getContent())) {
            mEditorView.setHtml(cache.getContent());
        }
        checkPostBtnEnabled();
        // The draft is consumed once; backAction writes a new one the next time the screen is
        // left.
        mPref.setArticleCache(null); // clear cache
    }

    @Override
    public void onBackPressed() {
        // Saves the draft before the default handling finishes the activity.
        backAction();
        super.onBackPressed();
    }

    /**
     * Writes a draft only when at least one of title, cover path and HTML is non-empty. Each field
     * is set only if present, and an all-empty screen leaves any existing cache untouched. The
     * cover path is read from the ImageView tag, which showCoverView keeps in step with what is
     * displayed.
     */
    private void backAction() {
        String title = mTitleView.getText().toString().trim();
        String cover = (String) mCoverView.getTag();
        String content = mEditorView.getHtml();
        UserPref pref = new UserPref(this);
        if (!TextUtils.isEmpty(title)
                || !TextUtils.isEmpty(cover)
                || !TextUtils.isEmpty(content)) {
            ArticleDraft cache = new ArticleDraft();
            if (!TextUtils.isEmpty(title)) {
                cache.setTitle(title);
            }
            if (!TextUtils.isEmpty(cover)) {
                cache.setCover(cover);
            }
            if (!TextUtils.isEmpty(content)) {
                cache.setContent(content);
            }
            pref.setArticleCache(cache);
        }
    }

    /**
     * The tag on mCoverView is the single record of the current cover file path;
     * checkPostBtnEnabled, backAction, postArticle and onCoverDeleted all read it. Showing
     * requires at least one path, and only the first one is used.
     */
    private void showCoverView(boolean show, String... files) {
        if (show) {
            mCoverContainer.setVisibility(View.VISIBLE);
            mAddCoverView.setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeFile(files[0]);
            mCoverView.setTag(files[0]);
            mCoverView.setImageBitmap(bitmap);
            checkPostBtnEnabled();
        } else {
            mCoverContainer.setVisibility(View.GONE);
            mAddCoverView.setVisibility(View.VISIBLE);
            // Clearing the tag here is what makes the cover count as missing for submit and for
            // the draft.
            mCoverView.setTag(null);
        }
    }

    /**
     * Submit is enabled only with a non-blank title, a cover path and non-empty editor HTML. It
     * does nothing before the menu is inflated; onCreateOptionsMenu runs it then.
     */
    private void checkPostBtnEnabled() {
        MenuItem item = mToolbar.getMenu().findItem(R.id.menu_submit);
        if (item == null) {
            return;
        }
        String title = mTitleView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            item.setEnabled(false);
            return;
        }

        if (mCoverView.getTag() == null) {
            item.setEnabled(false);
            return;
        }

        String content = mEditorView.getHtml();
        if (TextUtils.isEmpty(content)) {
            item.setEnabled(false);
            return;
        }

        item.setEnabled(true);
    }

    private void selectFromGallery(int requestCode) {
        // ACTION_PICK over the external images store; the chosen image comes back as a content Uri
        // in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * On a grant, PermissionManager calls onSucceed, which opens the camera; a rationale dialog is
     * shown when the system asks for one.
     */
    private void checkCameraPermission() {
        PermissionManager.with(this)
                .requestCode(CODE_REQUEST_PERMISSION)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                        PermissionManager
                                .rationaleDialog(CreateArticleActivity.this, rationale)
                                .show();
                    }
                })
                .send();
    }

    private void selectFromCamera(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The cover always reuses one file name, since it is cropped and then deleted, while
        // editor images get a timestamped name so that each inserted image keeps its own file.
        if (requestCode == REQUEST_COVER_TAKE_PHOTO) {
            mArticleImgFile = "article_cover.jpg";
        } else {
            mArticleImgFile = System.currentTimeMillis() + "_article_img.jpg";
        }

        File file = new File(getExternalCacheDir(), mArticleImgFile);
        Uri uri = Build.VERSION.SDK_INT < 24 ?
                Uri.fromFile(file) :
                FileProvider.getUriForFile(
                        this,
                        getPackageName(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the system crop activity for a 5:3 region scaled to 300x180 pixels. The JPEG is written
     * to destUri rather than returned in the intent, and the result comes back as
     * REQUEST_CROP_PHOTO.
     */
    private void cropImage(Uri sourceUri, Uri destUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true"); // crop
        intent.putExtra("aspectX", 5); // ratio of x
        intent.putExtra("aspectY", 3);// ratio of y

        intent.putExtra("outputX", 300); // output x resolution
        intent.putExtra("outputY", 180); // output y resolution
        intent.putExtra("scale", true); // scale
        intent.putExtra("return-data", false); // return data
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // From Android N the source may be a FileProvider Uri, so the crop app needs read
        // permission for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, REQUEST_CROP_PHOTO); // request crop
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks, captures and crops are ignored without a message.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Every cover crop is written to this one fixed file, so a new crop replaces the previous
        // cover image.
        File destFile = new File(getExternalCacheDir(), "article_cover_cuted.jpg");
        Uri destUri = Uri.fromFile(destFile);

        switch (requestCode) {
            case REQUEST_COVER_GALLERY: {

                Uri uri = data.getData();
                if (uri == null) {
                    ToastUtils.showToast(CreateArticleActivity.this, R.string.err_take_photos_failure);
                    return;
                }

                cropImage(uri, destUri);

                break;
            }
            case REQUEST_COVER_TAKE_PHOTO: {

                // mArticleImgFile was set in selectFromCamera, or restored from the saved state if
                // the activity was recreated.
                File file = new File(getExternalCacheDir(), mArticleImgFile);
                if (!file.exists()) {
                    ToastUtils.showToast(CreateArticleActivity.this, R.string.err_take_photos_failure);
                    return;
                }

                Uri sourceUri = Build.VERSION.SDK_INT < 24 ?
                        Uri.fromFile(file) :
                        FileProvider.getUriForFile(
                                this,
                                getPackageName(),
                                file);
                // Remembered so the crop step can delete the uncropped photo after it has been
                // used.
                mCameraCache = file;
                cropImage(sourceUri, destUri);

                break;
            }

            case REQUEST_IMG_GALLERY: {

                Uri uri = data.getData();
                if (uri == null) {
                    ToastUtils.showToast(CreateArticleActivity.this, R.string.err_take_photos_failure);
                    return;
                }
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(uri, projection, null, null, null);
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(projection[0]);
                    String url = cursor.getString(index);
                    mEditorView.insertImage("file://" + url, "");
                } catch (Exception e) {
                    // the picked image has no readable file path
                    ToastUtils.showToast(CreateArticleActivity.this, R.string.err_take_photos_failure);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                break;
            }
            case REQUEST_IMG_TAKE_PHOTO: {

                File file = new File(getExternalCacheDir(), mArticleImgFile);
                if (!file.exists()) {
                    ToastUtils.showToast(CreateArticleActivity.this, R.string.err_take_photos_failure);
                    return;
                }

                mEditorView.insertImage("file://" + file.getAbsolutePath(), "");
                // Cleared so the next capture sets a new name before the file is used again.
                mArticleImgFile = null;
                mImageCache.add(file.getAbsolutePath());

                break;
            }

            case REQUEST_CROP_PHOTO: {

                // The raw photo is deleted even when the crop produced no output.
                if (mCameraCache != null) {
                    mCameraCache.delete();
                    mCameraCache = null;
                }

                if (!destFile.exists()) {
                    ToastUtils.showToast(CreateArticleActivity.this, R.string.err_take_photos_failure);
                    return;
                }
                showCoverView(true, destFile.getAbsolutePath());

                break;
            }
        }
    }

    // view事件

    public void onUndoClicked(View view) {
        mEditorView.undo();
    }

    public void onRedoClicked(View view) {
        mEditorView.redo();
    }

    public void onBoldClicked(View view) {
        mEditorView.setBold();
    }

    public void onItalicClicked(View view) {
        mEditorView.setItalic();
    }

    public void onSubscriptClicked(View view) {
        mEditorView.setSubscript();
    }

    public void onSuperscriptClicked(View view) {
        mEditorView.setSuperscript();
    }

    public void onStrikethroughClicked(View view) {
        mEditorView.setStrikeThrough();
    }

    public void onUnderlineClicked(View view) {
        mEditorView.setUnderline();
    }

    public void onHeading1Clicked(View view) {
        mEditorView.setHeading(1);
    }

    public void onHeading2Clicked(View view) {
        mEditorView.setHeading(2);
    }

    public void onHeading3Clicked(View view) {
        mEditorView.setHeading(3);
    }

    public void onHeading4Clicked(View view) {
        mEditorView.setHeading(4);
    }

    public void onHeading5Clicked(View view) {
        mEditorView.setHeading(5);
    }

    public void onHeading6Clicked(View view) {
        mEditorView.setHeading(6);
    }

    public void onTextColorClicked(View view) {
        showColorPickDialog(COLOR_TEXT_COLOR);
    }

    public void onTextBgcolorClicked(View view) {
        showColorPickDialog(COLOR_TEXT_BGCOLOR);
    }

    /**
     * The picker opens on the current color. The alpha slider appears only for the background
     * color, so text color is always opaque. The chosen color is stored and also applied to the
     * editor selection.
     */
    private void showColorPickDialog(int requestCode) {
        ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
        if (requestCode == COLOR_TEXT_COLOR) {
            builder.setColor(mTextColor);
            builder.setDialogTitle(R.string.select_textcolor_title);
            builder.setShowAlphaSlider(false);
        } else {
            builder.setColor(mTextBgColor);
            builder.setDialogTitle(R.string.select_textbgcolor_title);
            builder.setShowAlphaSlider(true);
        }
        builder.setDialogType(0);
        builder.setDialogId(requestCode);
        builder.setAllowPresets(true);
        ColorPickerDialog dialog = builder.create();
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                if (dialogId == COLOR_TEXT_COLOR) {
                    mTextColor = color;
                    mEditorView.setTextColor(color);
                } else {
                    mTextBgColor = color;
                    mEditorView.setTextBackgroundColor(color);
                }
            }

            @Override
            public void onDialogDismissed(int dialogId) {
            }
        });
        dialog.show(getFragmentManager(), "color-picker-dialog");
    }

    public void onIndentClicked(View view) {
        mEditorView.setIndent();
    }

    public void onOutdentClicked(View view) {
        mEditorView.setOutdent();
    }

    public void onaAignLeftClicked(View view) {
        mEditorView.setAlignLeft();
    }

    public void onaAignCenterClicked(View view) {
        mEditorView.setAlignCenter();
    }

    public void onaAignRightClicked(View view) {
        mEditorView.setAlignRight();
    }

    public void onInsertBulletsClicked(View view) {
        mEditorView.setBullets();
    }

    public void onInsertNumbersClicked(View view) {
        mEditorView.setNumbers();
    }

    public void onInsertImageClicked(View view) {

        // The editor is focused before the sheet opens, so an inserted image goes into the editor.
        mEditorView.focusEditor();
        final String selectFromLocal = getString(R.string.select_img_from_local);
        String selectFromCamera = getString(R.string.select_img_from_camera);
        String networkImage = getString(R.string.network_image);
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.permission_cancel)
                .setOtherButtonTitles(selectFromLocal, selectFromCamera, networkImage)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The index follows the order of setOtherButtonTitles: gallery, camera,
                        // then network image.
                        switch (index) {
                            case 0:
                                selectFromGallery(REQUEST_IMG_GALLERY);
                                break;
                            case 1:
                                mCameraRequestCode = REQUEST_IMG_TAKE_PHOTO;
                                checkCameraPermission();
                                break;
                            case 2: { // pick network img

                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.layout_network_image_input, null);
                                final TextInputLayout inputLayout = view.findViewById(R.id.layout_network_image_input_url);
                                AlertDialog
                                        .build(CreateArticleActivity.this)
                                        .setView(view)
                                        .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String url = inputLayout.getEditText().getText().toString().trim();
                                                // Only URLs accepted by CheckUtils.isHttpUrl are
                                                // inserted; anything else only shows a toast and the
                                                // dialog closes.
                                                if (CheckUtils.isHttpUrl(url)) {
                                                    mEditorView.insertImage(url, "");
                                                } else {
                                                    ToastUtils.showToast(getBaseContext(), R.string.err_network_url_invalid);
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .create()
                                        .show();
                                break;
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Opens a dialog for link text and URL. Empty text or a URL rejected by CheckUtils.isHttpUrl
     * shows a toast and inserts nothing; otherwise the editor is focused and the link is inserted.
     */
    public void onInsertLinkClicked(View view) {

        LayoutInflater inflater = getLayoutInflater();
        View blockView = inflater.inflate(R.layout.layout_link_input, null);
        final TextInputLayout nameInputLayout = blockView.findViewById(R.id.layout_link_input_name);
        final TextInputLayout urlInputLayout = blockView.findViewById(R.id.layout_link_input_url);
        AlertDialog
                .build(CreateArticleActivity.this)
                .setView(blockView)
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String name = nameInputLayout.getEditText().getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToast(getBaseContext(), R.string.err_link_name_empty);
                            return;
                        }

                        String url = urlInputLayout.getEditText().getText().toString().trim();
                        if (!CheckUtils.isHttpUrl(url)) {
                            ToastUtils.showToast(getBaseContext(), R.string.err_network_url_invalid);
                            return;
                        }
                        mEditorView.focusEditor();
                        mEditorView.insertLink(url, name);
                    }
                })
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Deletes the file behind the current cover, which is usually the fixed crop output, and then
     * hides the cover box and disables submit.
     */
    public void onCoverDeleted(View view) {
        if (mCoverView.getTag() != null) {
            String tag = (String) mCoverView.getTag();
            File file = new File(tag);
            file.delete();
            mCoverView.setTag(null);
        }
        showCoverView(false);
        checkPostBtnEnabled();
    }

    public void onAddCoverClicked(View view) {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.permission_cancel)
                .setOtherButtonTitles(getString(R.string.select_img_from_local), getString(R.string.select_img_from_camera))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int i) {
                        switch (i) {
                            case 0:
                                selectFromGallery(REQUEST_COVER_GALLERY);
                                break;
                            case 1:
                                // The camera goes through the permission check; onSucceed then
                                // starts the camera for the cover.
                                mCameraRequestCode = REQUEST_COVER_TAKE_PHOTO;
                                checkCameraPermission();
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.submit_menu, menu);

        // The draft is restored here rather than in onCreate because the submit item only exists
        // after inflation, and restoring the fields needs it to update the enabled state.
        restoreEditState();
        checkPostBtnEnabled();
        return true;
    }

    /**
     * The values sent are the same ones checkPostBtnEnabled tested, with the title trimmed and the
     * cover taken from the tag.
     */
    private void postArticle() {
        mDialog.show();
        String title = mTitleView.getText().toString().trim();
        String cover = (String) mCoverView.getTag();
        String content = mEditorView.getHtml();

        mPresenter.postArticle(title, cover, content);
    }

    @Override
    public void showNetworkErrorViews() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.no_connection_error);
    }

    @Override
    public void showRequestErrorViews(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showPostArticleSuccessView(Article article) {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.post_article_success);

        // Posts the new article on the default EventBus so other screens can update, then finishes
        // without going through backAction, so no draft is saved.
        ArticleUpdateEvent event = new ArticleUpdateEvent();
        event.setArticle(article);
        EventBus.getDefault().post(event);

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionManager turns the raw result into a call to onSucceed or onFailed on this
        // activity.
        PermissionManager
                .onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int i, List<String> list) {
        // The request code recorded by the sheet that asked for the camera.
        selectFromCamera(mCameraRequestCode);
    }

    @Override
    public void onFailed(int i, List<String> list) {
        // The settings dialog appears only when the camera permission has been denied for good; a
        // plain denial does nothing.
        if (PermissionManager.hasAlwaysDeniedPermission(this, list)) {
            PermissionManager.defaultSettingDialog(this)
                    .setSettingDialogListener(new SettingDialog.SettingDialogListener() {
                        @Override
                        public void onCancelClicked() {
                        }

                        @Override
                        public void onSettingClicked() {
                        }
                    }).show();
        }
    }

}
