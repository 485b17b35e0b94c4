package com.torterio.android.treeknow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torterio.android.treeknow.R;

/**
 * Covers a list while its data loads. It starts with a spinner; {@link LoadStatus#Normal} hides
 * it (the caller shows its content), the other states show a text, and a tap on the text shows
 * the spinner again and calls the {@link OnReloadClickedListener}.
 */
public class LoadView extends FrameLayout {

    public enum LoadStatus {
        Normal, Network_Error, No_Data, Request_Failure
    }

    public interface OnReloadClickedListener {
        void onReloadClicked();
    }

    private ProgressBar mProgressView;
    private TextView mMessageView;
    private OnReloadClickedListener mReloadClickedListener;

    public LoadView(Context context) {
        this(context, null);
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_load_view, this, true);
        mProgressView = (ProgressBar) findViewById(R.id.layout_load_view_progress);
        mMessageView = (TextView) findViewById(R.id.layout_load_view_message);
        mMessageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessageView.setVisibility(GONE);
                mProgressView.setVisibility(VISIBLE);
                if (mReloadClickedListener != null) {
                    mReloadClickedListener.onReloadClicked();
                }
            }
        });
    }

    public void setReloadClickedListener(OnReloadClickedListener listener) {
        mReloadClickedListener = listener;
    }

    public void setStatus(LoadStatus status) {
        setStatus(status, null);
    }

    /**
     * The message is shown for Request_Failure (its default text when null).
     */
    public void setStatus(LoadStatus status, String message) {
        if (status == LoadStatus.Normal) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mProgressView.setVisibility(GONE);
        mMessageView.setVisibility(VISIBLE);
        switch (status) {
            case Network_Error:
                mMessageView.setText(R.string.load_view_network_error);
                break;
            case No_Data:
                mMessageView.setText(R.string.load_view_no_data);
                break;
            default:
                mMessageView.setText(message == null
                        ? getContext().getString(R.string.load_view_request_failure)
                        : message + getContext().getString(R.string.load_view_tap_retry));
                break;
        }
    }
}
