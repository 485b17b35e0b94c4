/*
 * Shows a bottom reply box with a text field, an emoji panel and a send button. showDialog adds
 * one instance per activity under TAG, onCreateView inflates the layout once and initViews wires
 * it, and onStart stretches the window across the bottom of the screen. Tapping send hands the
 * trimmed text to the OnPostReplyCallback. setInputHint takes effect only if called before the
 * view is first created, since initViews reads the hint only once; resetInputView needs the view
 * to exist.
 */
package com.torterio.android.treeknow.ui.forum.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleTextWatcher;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.view.EmojiKeyboardLayout;

public class PostReplyDialog extends DialogFragment {

    public final static String TAG = "PostReplyDialog";

    private View mRootView;

    private EditText mEditView;

    private ImageButton mEmojiBtn;

    private EmojiKeyboardLayout mEmojiKeyboardLayout;

    private Button mSendBtn;

    private Handler mHandler;

    private OnPostReplyCallback mCallback;

    private String toName;

    /**
     * Upper bound checked only when an emoji is inserted; typed text is not checked against it in
     * this class.
     */
    private final int MAX_COUNT = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is built, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and kept, so a later onCreateView returns the same view after detaching it
        // from any old parent, keeping its text and listeners.
        if (mRootView == null) {
            mRootView = View.inflate(getContext(), R.layout.dialog_post_reply, null);
            initViews();
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so its layout params can be changed here: aligned
        // to the bottom, as wide as the screen, and dismissed by a tap outside.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = AppUtils.getScreenWidth(getContext());
            window.setAttributes(attributes);
        }
    }

    public static PostReplyDialog showDialog(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Reuses an instance already registered under TAG, so repeated calls do not stack dialogs.
        PostReplyDialog dialog = (PostReplyDialog) manager.findFragmentByTag(PostReplyDialog.TAG);
        if (dialog == null) {
            dialog = new PostReplyDialog();
        }

        // The transaction is skipped when the activity is finishing or the dialog is already
        // added, and commitAllowingStateLoss lets it commit even after the activity state has been
        // saved. The dialog is returned either way, so callers can set the callback and hint on
        // it.
        if (!activity.isFinishing() && dialog != null && !dialog.isAdded()) {
            manager.beginTransaction()
                    .add(dialog,
                            PostReplyDialog.TAG)
                    .commitAllowingStateLoss();
        }
        return dialog;
    }

    /**
     * 输入框的布局
     */
    private void initViews() {
        mEmojiBtn = (ImageButton) mRootView.findViewById(R.id.dialog_post_reply_emoji);
        mEmojiKeyboardLayout = (EmojiKeyboardLayout) mRootView.findViewById(R.id.dialog_post_reply_emoticon);
        mEditView = (EditText) mRootView.findViewById(R.id.dialog_post_reply_content);

        // Focus goes to the text field at once so typing can start without a tap.
        mEditView.requestFocus();
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field switches back to text input by deselecting the emoji button
                // and hiding the panel.
                mEmojiBtn.setSelected(false);
                mEmojiKeyboardLayout.setVisibility(View.GONE);
            }
        });

        if (!TextUtils.isEmpty(toName)) {
            mEditView.setHint("@" + toName);
        }

        mEditView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Send is enabled only for non-blank text, so "  " leaves it disabled. mSendBtn is
                // read only when the text changes, after it has been assigned below.
                mSendBtn.setEnabled(mEditView.getText().toString().trim().length() > 0);
            }
        });

        mSendBtn = (Button) mRootView.findViewById(R.id.dialog_post_reply_send);

        mEmojiKeyboardLayout.setFragmentManager(getChildFragmentManager());
        mEmojiKeyboardLayout.setEmojiCallback(new EmojiKeyboardLayout.EmojiCallback() {
            @Override
            public void onEmoliClicked(Emoji emoji) {
                SpannableString spanStr = new SpannableString(emoji.getUnicode());
                // Inserts at the cursor only if the total stays within MAX_COUNT. With 98
                // characters, a 2-char emoji gives 100 and is inserted; with 99 it would give 101
                // and is dropped.
                if (mEditView.getText().length() + spanStr.length() <= MAX_COUNT) {
                    mEditView.getText()
                            .insert(mEditView.getSelectionStart(), spanStr);
                }
            }

            @Override
            public void onEmoliDeleted() {
                // Deletion is done by feeding a DEL key-down event to the field, so it removes
                // text as a backspace key would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                mEditView.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        });

        // 表情切换
        mEmojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state tracks whether the emoji panel is showing, and each
                // tap switches between the panel and the soft keyboard.
                if (mEmojiBtn.isSelected()) {
                    AppUtils.showKeyboard(mEditView, true);
                    mEmojiBtn.setSelected(false);
                    mEmojiKeyboardLayout.setVisibility(View.GONE);
                } else {
                    AppUtils.showKeyboard(mEditView, false);
                    mEmojiBtn.setSelected(true);
                    mEmojiKeyboardLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 发送按钮
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback a tap does nothing. The text is not cleared here;
                // resetInputView does that.
                if (mCallback == null) return;
                String reply = mEditView.getText().toString().trim();
                mCallback.onReplySendClicked(reply);
            }
        });
    }

    /*************************************************************************
     * 对外方法
     ************************************************************************/

    public void setOnPostReplyCallback(OnPostReplyCallback callback) {
        this.mCallback = callback;
    }

    public void resetInputView() {
        mEditView.setText("");
    }

    /**
     * 输入框hint使用
     * @param toName 楼层姓名
     */
    public void setInputHint(String toName) {
        this.toName = toName;
    }

    /*************************************************************************
     * 内部接口
     ************************************************************************/

    public interface OnPostReplyCallback {
        void onReplySendClicked(String content);
    }

}
