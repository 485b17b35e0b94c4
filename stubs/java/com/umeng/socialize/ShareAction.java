/*
 * share() never uses the set platform to pick where the link goes: the user picks any app in
 * Android's chooser, and the platform only labels the callbacks, while the Umeng SDK shares
 * straight to that platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize). open() shows a plain board (a dialog
 * listing the given platforms) and hands the clicked one to the board listener; share() sends the
 * link, title and text to Android's ACTION_SEND chooser and reports onStart, then onResult (or
 * onError when nothing can take the text) to the listener on the main thread.
 */
public class ShareAction {

    private Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private ShareBoardlistener mBoardListener;
    private UMWeb mWeb;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private AlertDialog mBoard;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        String[] names = new String[mDisplayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = mDisplayList[i].name();
        }
        mBoard = new AlertDialog.Builder(mActivity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA platform = mDisplayList[which];
                if (mBoardListener != null) {
                    mBoardListener.onclick(new SnsPlatform(platform), platform);
                }
            }
        }).create();
        mBoard.show();
    }

    public void close() {
        if (mBoard != null && mBoard.isShowing()) {
            mBoard.dismiss();
        }
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        Throwable error = null;
        if (mListener != null) {
            mListener.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (mWeb != null) {
            String text = mWeb.getDescription() == null ? mWeb.toUrl() : mWeb.getDescription() + " " + mWeb.toUrl();
            send.putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            mActivity.startActivity(Intent.createChooser(send, mWeb == null ? null : mWeb.getTitle()));
        } catch (ActivityNotFoundException e) {
            error = e;
        }
        if (mListener == null) {
            return;
        }
        final Throwable failure = error;
        // onResult comes as soon as the chooser opens, even if the user then backs out, and
        // onCancel is never called; the SDK reports the outcome the platform gives back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    mListener.onResult(platform);
                } else {
                    mListener.onError(platform, failure);
                }
            }
        });
    }
}
