package com.torterio.android.treeknow.ui.home.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torterio.android.treeknow.ui.home.model.SpiritSkinFile;

import java.util.List;
import java.util.Random;

public class SpiritSkinManager implements Runnable{

	private final String TAG = "SpiritSkinManager";
	private static SpiritSkinManager INSTANCE;
	
	/**
	 * The context from the first call is kept for the life of the singleton; contexts passed on
	 * later calls are ignored.
	 */
	public static SpiritSkinManager getInstance(Context ctx){
		if (INSTANCE == null) {
			INSTANCE = new SpiritSkinManager(ctx);
		}
		return INSTANCE;
	}
	
	private Context mContext;
	private AnimationCallback mCallback;
	//获取的皮肤文件
	private List<SpiritSkinFile> mFiles;
	//main thread handler
	private Handler mHandler = new Handler(Looper.getMainLooper());
	//Animation thread lock object
	private Object mLock = new Object();
	//Animation thread exit flag
	private boolean mExitFlag = false;
	//The worker started last; one left from an earlier start ends at its next turn
	private volatile Thread mWorker;
	
	private SpiritSkinManager(Context ctx) {
		this.mContext = ctx;
	}
	
	/**
	 * 设置皮肤数据
	 * @param mList
	 */
	public void setSpiritSkins(List<SpiritSkinFile> mList){
		this.mFiles = mList;
	}
	
	/**
	 * 设置动画回调接口
	 * @param callback
	 * @return
	 */
	public SpiritSkinManager setAnimationCallback(AnimationCallback callback){
		this.mCallback = callback;
		return this;
	}
	
	/**
	 * 启动动画进程 play animation
	 */
	public void startSpiritAnimator(){
		mExitFlag = false;
		mWorker = new Thread(this);
		mWorker.start();
	}
	
	public void stopSpiritAnimator(){
		mExitFlag = true;
	}
	
	
	@Override
	public void run() {
		Random mRandom = new Random();
		
		while(!mExitFlag && mWorker == Thread.currentThread()){
			Log.e(TAG, "Running");
			// nextInt(100) gives 0 to 99, so the result is from 0 to size; size means no
			// animation. With 3 files, 47 % 4 = 3.
			final int value = (mRandom.nextInt(100) % (mFiles.size() + 1));
			if(value == mFiles.size()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onPlayNoAnimation();
					}
				});
         
			} else {
				// Callbacks are posted to the main looper so they run on the UI thread, not on
				// this worker thread.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mCallback.onPlayAnimation(mFiles.get(value).getFile());
					}
				});
			}
			
			//Anima Task finish and wait.
			synchronized(mLock){
				// Blocks until notifyPlayOver() or destory() is called, so a stop request only takes effect
				// after the current play is reported over and the 5 second pause has passed. A
				// no-animation pick has no play to report over, so it only waits the 5 seconds.
				try {
					if (!mExitFlag && value < mFiles.size()) {
						mLock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// This clears the same list object handed to setSpiritSkins, so the caller's list is
		// emptied too. A worker replaced by a later start leaves the list to that one.
		if (mWorker == Thread.currentThread()) {
			mFiles.clear();
		}
		
	}
	
	/**
	 * 销毁动画
	 */
	public void destory(){
		synchronized (mLock) {
			mExitFlag = true;
			mLock.notifyAll();
		}
	}
	
	/**
	 * 通知动画播放已经完成
	 */
	public void notifyPlayOver(){
		//notify
		synchronized (mLock) {
			// Wakes the animation thread waiting on mLock so it can start its 5 second pause
			// before picking the next skin; a replaced worker woken too ends.
			mLock.notifyAll();
		}
	}
	
	/**
	 * 动画播放回调
	 * @See SpiritSkinManager
	 *
	 */
	public interface AnimationCallback{
		
		/**
		 *  获取当前的SVG动画文件 get svg anima
		 */
		public void onPlayAnimation(String fileName);
		
		public void onPlayNoAnimation();
	}
}
