/*
 * Carries one folder-state change as an integer signal plus whatever folder or file objects the
 * sender attaches. The constructor sets only the signal, so every folder and file field stays null
 * until its setter is called. The signal constants form two groups: codes 0 to 2 for created
 * video, audio or image items, and codes 5 to 10 for added and removed images, audio and video.
 * Nothing in the class ties a signal to a field, so the sender must set the one that matches its
 * signal, and a receiver reads getSingal before choosing which getter to call.
 */
package com.torterio.android.treeknow.ui.cloud.event;

import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;

/**
 * 事件：文件夹状态发生改变
 */
public class FolderChangedEvent {

    /**
     * Every constant is a distinct value, so a receiver can switch on getSingal without any two
     * cases colliding.
     */
    public static final int SINGAL_VIDEO_CREATED = 0;
    public static final int SINGAL_AUDIO_CREATED = 1;
    public static final int SINGAL_IMAGE_CREATED = 2;

    public static final int SINGAL_IMAGE_ADDED = 5;
    public static final int SINGAL_IMAGE_REMOVED = 6;
    public static final int SINGAL_AUDIO_ADDED = 7;
    public static final int SINGAL_AUDIO_REMOVED = 8;
    public static final int SINGAL_VIDEO_ADDED = 9;
    public static final int SINGAL_VIDEO_REMOVED = 10;

    /**
     * Holds one of the SINGAL_ constants by convention; both the constructor and setSingal accept
     * any int without checking it.
     */
    private int singal;
    /**
     * The folder and file fields are independent, so one event can carry several of them at once.
     */
    private VideoFolder videoFolder;
    private AudioFolder audioFolder;
    private ImageFolder imageFolder;

    private VideoFile videoFile;
    private ImageFile imageFile;
    private AudioFile audioFile;

    /**
     * Attach any payload through the setters before the event is handed on, because the
     * constructor leaves every payload field null.
     */
    public FolderChangedEvent(int singal) {
        this.singal = singal;
    }

    public int getSingal() {
        return singal;
    }

    public void setSingal(int singal) {
        this.singal = singal;
    }

    public VideoFolder getVideoFolder() {
        return videoFolder;
    }

    public void setVideoFolder(VideoFolder videoFolder) {
        this.videoFolder = videoFolder;
    }

    public AudioFolder getAudioFolder() {
        return audioFolder;
    }

    public void setAudioFolder(AudioFolder audioFolder) {
        this.audioFolder = audioFolder;
    }

    public ImageFolder getImageFolder() {
        return imageFolder;
    }

    public void setImageFolder(ImageFolder imageFolder) {
        this.imageFolder = imageFolder;
    }

    public VideoFile getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(VideoFile videoFile) {
        this.videoFile = videoFile;
    }

    public ImageFile getImageFile() {
        return imageFile;
    }

    public void setImageFile(ImageFile imageFile) {
        this.imageFile = imageFile;
    }

    public void setAudioFile(AudioFile audioFile) {
        this.audioFile = audioFile;
    }

    public AudioFile getAudioFile() {
        return audioFile;
    }



}
