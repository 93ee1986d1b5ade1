/*
 * A video trimming panel: a MediaPlayer draws into a TextureView, a two-thumb range bar picks
 * start and end points, and a seek bar shows and moves the playback head. loadVideo creates the
 * player after a 500 ms delay, and its prepared callback sets videoDuration, the initial range,
 * the thumbs and the surface. From then on, range-bar events go through onRangeChanged, which
 * turns thumb percentages into startTime and endTime, while taps and seek-bar drags go through
 * seekTo, checkPlaybackBounds and startPlayback. While playing, ProgressHandler ticks every 15 ms
 * into ProgressListener, which moves the head and either pauses at endTime or, in cutout mode,
 * jumps over the range. processTrim writes the final range into static TrimSettings fields and
 * passes the path to VideoMotionActivity; maxDuration and cutoutMode shape the initial range only
 * if set before the prepared callback runs.
 */
package com.lorraria.fastmotionvideo.VideoTrim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ConfigHelper;
import com.LibraryInit;
import com.PositionListener;
import com.PrepareListener;
import com.RangeChangeListener;
import com.SpinnerAdapter;
import com.TrimListener;
import com.TrimSettings;
import com.lorraria.fastmotionvideo.R;
import com.lorraria.fastmotionvideo.VideoTrim.ViewsTrim.RangeSeekBarView;
import com.lorraria.fastmotionvideo.VideoTrim.ViewsTrim.TimeLineView;
import com.lorraria.fastmotionvideo.ui.VideoMotionActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.angmarch.views.NiceSpinner;

/**
 * Custom frame layout for the video editing screen.
 * Handles:
 *   - Loading and displaying a video via TextureView
 *   - Range selection (start/end trim points) via RangeSeekBarView
 *   - Timeline of the video via TimeLineView
 *   - Play/pause, seek, and playback speed control
 *   - Handing the selected range over to the trim listener
 */
public class VideoTrimFrame extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String logTag = "VideoTrimFrame";

    // ---- UI elements ----
    private SeekBar trimSeekBar;            // The draggable head showing current playback position over the whole video
    private RangeSeekBarView rangeSeekBar; // The trim range bar (start ← → end handles)
    /**
     * Receives the video frames; the player is bound to its SurfaceTexture in the prepared
     * callback or in the surface callbacks below.
     */
    protected TextureView  videoTexture;
    /**
     * Shown and hidden with 500 ms alpha fades; it is visible whenever playback is paused.
     */
    private ImageView playButton;
    /**
     * Given the video Uri once the player is prepared, either at once or after its own layout
     * pass.
     */
    private TimeLineView   timeLineView;
    /**
     * Both texts are filled by updateTimeTexts through formatTime.
     */
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Collapsed to zero height when cutout mode is on.
     */
    private LinearLayout reverseView;
    /**
     * Its measured size bounds the texture in updateVideoLayout.
     */
    protected RelativeLayout videoLayout;
    /**
     * Tapping it toggles playback the same way the play button does.
     */
    protected LinearLayout videoContainer;

    // ---- Data ----
    protected MediaPlayer mediaPlayer; // Plays back the video inside the trim frame
    /**
     * Parsed into a Uri for the player, the timeline and the metadata retriever; setVideoPath
     * stores it and starts loading.
     */
    protected String videoPath;
    /**
     * setMaxDuration receives seconds and stores milliseconds; the value is read only in the
     * prepared callback.
     */
    private int maxDuration;            // Maximum allowed output duration in ms
    /**
     * When positive, applySegmentLength pins the range to this many seconds; at 0 or below that
     * method returns at once.
     */
    private float segmentSeconds = 0;
    /**
     * Smallest gap in ms kept between the start and end thumbs outside cutout mode; setMinDuration
     * stores it without scaling.
     */
    private int minDuration = 1;
    /**
     * When true, the selected range is the part playback jumps over, selectedDuration counts only
     * what lies outside it, and the head starts at 0.
     */
    private boolean cutoutMode = false;

    private int videoDuration = 0;      // Total video duration in ms
    /**
     * In cutout mode it holds the length outside the range instead.
     */
    private int selectedDuration = 0;   // Duration of the selected trim range in ms
    private int startTime = 0;          // Trim start position in ms
    private int endTime = 0;            // Trim end position in ms
    /**
     * onRangeStart saves the player position here, but every seekTo overwrites it, including the
     * seeks onRangeChanged makes while a thumb is dragged.
     */
    private int seekPosition = 0;       // Last-known seek position (used by RangeChangeHandler)
    /**
     * Set by startPlayback and cleared by pause, load and release; isPlayingVideo also checks the
     * player itself.
     */
    protected boolean isPlaying = false;
    public boolean isLoading = false;

    /**
     * Only one ProgressListener is added at construction, so notifyProgressListeners(false), which
     * needs more than two entries, does nothing with this list.
     */
    private List<PositionListener> progressListeners; // Notified on each playback position tick

    /**
     * Built with the no-argument Handler constructor, so its ticks run on the looper of the thread
     * that creates the view.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Set when cutout playback seeks past the range and cleared once the position passes endTime,
     * so only one skip seek is issued per pass.
     */
    private boolean isSkipping = false;

    private PrepareListener prepareListener;
    /**
     * stop() reports to it; processTrim replaces it with a new VideoMotionActivity before calling
     * onTrim.
     */
    private TrimListener trimListener;
    /**
     * Rebuilt on every startPlayback with the current speed.
     */
    private PlaybackParams playbackParams;

    /**
     * Static, so every frame shares one speed and it outlives any single frame; the spinner sets
     * it and startPlayback applies it.
     */
    public static float playbackSpeed = 1.0f;

    /**
     * Polls the playback position and forwards it to all registered PositionListener
     * instances every 15 ms while the video is playing.
     * The frame is held through a WeakReference so that it can be garbage-collected.
     */
    static final class ProgressHandler extends Handler {
        /**
         * A weak reference, so a pending tick does not keep a discarded frame alive.
         */
        private final WeakReference<VideoTrimFrame> frameRef;

        ProgressHandler(VideoTrimFrame frame) {
            this.frameRef = new WeakReference<>(frame);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoTrimFrame frame = frameRef.get();
            if (frame == null || frame.videoTexture == null) return; // frame was GC'd — stop chain
            // Each tick notifies all listeners, and ProgressListener may pause at endTime; the
            // next tick is queued only if the video is still playing after that.
            frame.notifyProgressListeners(true);
            if (frame.isPlayingVideo()) {
                sendEmptyMessageDelayed(MESSAGE_POSITION, 15); // tick again while playing
            }
        }
    }

    /**
     * The layout inflation constructor; the three-argument one does all the setup.
     */
    public VideoTrimFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private VideoTrimFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the layout into this frame, so each findViewById below searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_videocuttertime, this, true);
        trimSeekBar = findViewById(R.id.trimHandlerTop);
        rangeSeekBar = findViewById(R.id.timeLineBar);
        videoTexture = findViewById(R.id.video_loader);
        playButton = findViewById(R.id.icon_video_play);
        timeLineView = findViewById(R.id.timeLineView);
        startTimeText = findViewById(R.id.textTimeTrimStart);
        endTimeText = findViewById(R.id.textTimeTrimEnd);

        reverseView = findViewById(R.id.dReverseFunction);
        videoLayout = findViewById(R.id.videoLayout);
        videoContainer = findViewById(R.id.videoContainer);

        // Spinner labels; index 4 is the neutral entry that maps to speed 1.0.
        List<String> list = new ArrayList<String>();
        list.add("Slow -8x");
        list.add("Slow -6x");
        list.add("Slow -4x");
        list.add("Slow -2x");
        list.add("Select Video Motion");
        list.add("1.5x Fast");
        list.add("2x Fast");
        list.add("4x Fast");
        list.add("6x Fast");
        list.add("8x Fast");

        NiceSpinner spinner = findViewById(R.id.nice_spinner);
        spinner.adapter = new SpinnerAdapter<>(list, spinner.textColor, spinner.backgroundColor, spinner.textSize, spinner.gravity);
        spinner.setAdapterInternal(spinner.adapter);
        spinner.setSelectedIndex(4);
        spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The speed is picked by position alone: position 0 gives 0.1, position 5 gives
                // 1.5 and position 9 gives 3.5; other positions leave the speed as it was.
                switch (position) {

                    case 0:
                        playbackSpeed =0.1f;
                        break;
                    case 1:
                        playbackSpeed =0.25f;
                        break;
                    case 2:
                        playbackSpeed =0.5f;
                        break;
                    case 3:
                        playbackSpeed =0.75f;
                        break;
                    case 4:
                        playbackSpeed =1.0f;
                        break;
                    case 5:
                        playbackSpeed =1.5f;
                        break;
                    case 6:
                        playbackSpeed =2.0f;
                        break;
                    case 7:
                        playbackSpeed =2.5f;
                        break;
                    case 8:
                        playbackSpeed =3.0f;
                        break;
                    case 9:
                        playbackSpeed =3.5f;
                        break;



                }

                // The speed only takes effect in startPlayback, so a selection goes through the
                // range check and starts playback with the new speed.
                checkPlaybackBounds();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });


        // The field initializer leaves cutoutMode false at this point; setCutoutMode repeats these
        // steps when the mode is set later.
        if(cutoutMode) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) reverseView.getLayoutParams();
            layoutParams.height = 0;
            reverseView.setLayoutParams(layoutParams);
        }

        if(rangeSeekBar!=null){
            rangeSeekBar.setCutoutMode(cutoutMode);
        }

        // ProgressListener sits at index 0 and receives every tick.
        progressListeners = new ArrayList<>();
        progressListeners.add(new ProgressListener());

        if(videoContainer!=null) {
            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(new ContainerClickListener());
        }

        if(playButton!=null) {
            playButton.setOnClickListener(new PlayClickListener());
        }

        // The range bar exposes its listener list directly; it is created here if the bar has none
        // yet.
        if(rangeSeekBar!=null) {
            RangeChangeHandler rangeChangeHandler = new RangeChangeHandler();
            if (rangeSeekBar.listeners == null) {
                rangeSeekBar.listeners = new ArrayList<>();
            }
            rangeSeekBar.listeners.add(rangeChangeHandler);
        }

        // The seek bar works in thousandths of the video: setProgressBarPosition writes 1000 * ms
        // / duration and this listener turns progress back into ms.
        trimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Long math keeps the product from overflowing; for a 60000 ms video, progress
                    // 250 gives 15000 ms.
                    int duration = (int) (((long) videoDuration * progress) / 1000L);
                    // In cutout mode a drag into the range snaps to endTime; outside it, the head
                    // is clamped into [startTime, endTime], so with start 10000 a drag to 8000
                    // seeks to 10000.
                    if(cutoutMode){
                        if(duration>startTime && duration<endTime){
                            setProgressBarPosition(endTime);
                            duration = endTime;
                        }
                    }
                    else {
                        if (duration < startTime) {
                            setProgressBarPosition(startTime);
                            duration = startTime;
                        } else if (duration > endTime) {
                            setProgressBarPosition(endTime);
                            duration = endTime;
                        }
                    }
                    seekTo(duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticks so they do not move the head while the user drags it.
                progressHandler.removeMessages(MESSAGE_POSITION);
                pausePlayback();
                playButton.setVisibility(View.VISIBLE);
                notifyProgressListeners(false);
            }

            /**
             * When the user releases the trim-head, seek the player to match the new
             * position and then schedule a one-shot progress notification once the
             * seek has actually completed (the media has moved, not just the UI).
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeMessages(MESSAGE_POSITION);
                pausePlayback();
                playButton.setVisibility(View.VISIBLE);
                seekTo((int) (((long) videoDuration * seekBar.getProgress()) / 1000L), new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        // seekTo without a listener leaves an earlier one registered, so each
                        // seek-complete callback removes itself to avoid firing again on later
                        // seeks.
                        mediaPlayer.setOnSeekCompleteListener(null);

                        notifyProgressListeners(false);
                    }
                });
            }
        });
        // Lines up the seek bar and timeline with the range thumbs: a 40 px range thumb and a 24
        // px head thumb give 16 px seek-bar margins and 40 px timeline margins.
        int widthRange = 0, dif = 0;
        if(rangeSeekBar!=null)
            widthRange = rangeSeekBar.getThumbs().get(0).width;
        dif = widthRange - trimSeekBar.getThumb().getMinimumWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) trimSeekBar.getLayoutParams();
        lp.setMargins(dif,0,dif,0);
        trimSeekBar.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        lp1.setMargins(widthRange,0,widthRange,0);
        timeLineView.setLayoutParams(lp1);
    }

    /**
     * Gives mm:ss.hh, or h:mm:ss.hh from one hour on; 61234 ms gives 01:01.23 and 3723456 ms gives
     * 1:02:03.45.
     */
    private static String formatTime(int mSec) {
        int totalSeconds = mSec / 1000;
        int hundreds = (mSec % 1000) / 10;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        Formatter formatter = new Formatter();
        if(hours > 0) return formatter.format("%d:%02d:%02d.%02d", hours, minutes, seconds, hundreds).toString();
        else return formatter.format("%02d:%02d.%02d", minutes, seconds, hundreds).toString();
    }

    /**
     * Turns a thumb value in percent into ms for thumb 0 (start) or thumb 1 (end), keeps the
     * required gap, seeks to the moved edge, then resets the head, texts and selectedDuration.
     */
    private void onRangeChanged(int index, float value) {
        // Before the video has loaded there is no duration to turn the percentage into ms.
        if (videoDuration == 0) return;
        int timeMillis;
        switch (index ) {
            case 0:
                // The product is a float, so 25 on a 60000 ms video gives 15000 ms.
                timeMillis = (int) (videoDuration * value / 100L);
                if(cutoutMode){
                    // In cutout mode the start thumb is held at least 500 ms in;
                    // 50000/videoDuration is 500 ms in percent by whole-number division, so a
                    // 20000 ms video gives 2. Only the thumb moves, and startTime still takes
                    // timeMillis.
                    seekTo(0);
                    if(timeMillis<500){
                        value = 50000L/videoDuration;
                        if(rangeSeekBar!=null)
                            rangeSeekBar.setThumbValue(0, value);
                    }
                }
                else{
                    // With minDuration 1000, endTime 20000 and a 60000 ms video, a drag to 19500
                    // ms trips this check and sets the thumb to 19000*100/60000 = 31.
                    if(endTime - timeMillis < minDuration){
                        // Percentage that leaves exactly minDuration ms before endTime; only the
                        // thumb is moved here, startTime is taken from timeMillis below.
                        value = (endTime - minDuration)*100L/ videoDuration;
                        if(rangeSeekBar!=null)
                            rangeSeekBar.setThumbValue(0, value);
                    }
                }
                startTime = timeMillis;
                seekTo(startTime);
                // A positive segment length can override the startTime and endTime set above.
                applySegmentLength(0);
                break;
            case 1:
                timeMillis = (int) (videoDuration * value / 100L);
                if(cutoutMode){
                    // Keeps the end thumb 500 ms before the end in cutout mode: on a 20000 ms
                    // video, 19800 moves the thumb to 19500*100/20000 = 97.
                    if((videoDuration - timeMillis) < 500){
                        value = (videoDuration-500)*100L/ videoDuration;
                        if(rangeSeekBar!=null)
                            rangeSeekBar.setThumbValue(1, value);
                    }
                }
                else{
                    // Pushes the end thumb to startTime + minDuration in percent; endTime itself
                    // still takes timeMillis.
                    if(timeMillis - startTime < minDuration){
                        value = (startTime + minDuration)*100L/ videoDuration;
                        if(rangeSeekBar!=null)
                            rangeSeekBar.setThumbValue(1, value);
                    }
                }
                endTime = timeMillis;
                seekTo(endTime);
                applySegmentLength(1);
                break;
        }

        // Only the head bar is reset here; the player stays at the edge sought above.
        if(cutoutMode)
            setProgressBarPosition(0);
        else
            setProgressBarPosition(startTime);
        updateTimeTexts();

        // For a 60000 ms video with a range of 10000 to 20000, cutout mode gives 50000 and normal
        // mode gives 10000.
        if(cutoutMode)
            selectedDuration = videoDuration - (endTime-startTime);
        else
            selectedDuration = endTime - startTime;

    }

    /**
     * seekPosition is recorded even without a player; the listener is replaced only when a new one
     * is given.
     */
    private void seekTo(int msec, MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        if(mediaPlayer!=null) {
            mediaPlayer.seekTo(msec);
            if (onSeekCompleteListener != null) {
                mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            }
        }
        seekPosition = msec;
    }

    private void seekTo(int msec) {
        seekTo(msec, null);
    }

    /**
     * allListeners true notifies every listener; false notifies only the second one, and only when
     * more than two are registered. Nothing happens before the duration is known.
     */
    private void notifyProgressListeners(boolean allListeners) {
        // Before the video is prepared there is no duration, and the call does nothing.
        if(videoDuration!=0 && mediaPlayer!=null) {
            int position = mediaPlayer.getCurrentPosition();
            if (allListeners) {
                for (PositionListener item : progressListeners) {
                    item.onPositionChanged(position);
                }
            } else if(progressListeners.size()>2) {
                progressListeners.get(1).onPositionChanged(position);
            }
        }
    }

    /**
     * Forces the range to exactly segmentSeconds, keeping the moved thumb where it is when
     * possible and moving the other one.
     */
    private void applySegmentLength(int changedIndex) {
        if (segmentSeconds <= 0f) return;

        int length = (int)(segmentSeconds*1000);

        // A segment as long as the video or longer selects the whole video.
        if (length >= videoDuration) {
            startTime = 0;
            endTime = videoDuration;
            if(rangeSeekBar==null) return;
            rangeSeekBar.setThumbValue(0, startTime*100/videoDuration);
            rangeSeekBar.setThumbValue(1, endTime*100/ videoDuration);
            return;
        }


        // A segment running past the end is pulled back: with a 5 s segment on a 60000 ms video,
        // start 57000 becomes 55000 to 60000, and the thumbs become 91 and 100.
        if(startTime+length>videoDuration){
            endTime = videoDuration;
            startTime = videoDuration - length;
            if(rangeSeekBar==null) return;
            rangeSeekBar.setThumbValue(0, startTime*100/videoDuration);
            rangeSeekBar.setThumbValue(1, endTime*100/ videoDuration);
            return;
        }


        // The start thumb moved, so the end follows it: start 10000 gives end 15000 and an end
        // thumb of 25 on a 60000 ms video.
        if(changedIndex==0) {
            endTime = startTime + length;
            if(rangeSeekBar==null) return;
            rangeSeekBar.setThumbValue( 1, endTime*100/ videoDuration);
            return;
        }

        // The end thumb moved, so the start follows it; end 3000 with a 5 s segment would give
        // -2000, so the range becomes 0 to 5000.
        startTime = endTime - length;
        if (startTime < 0) {
            startTime = 0;
            endTime = length;
            if(rangeSeekBar!=null)
                rangeSeekBar.setThumbValue( 1, endTime*100/ videoDuration);
        }
        if(rangeSeekBar!=null)
            rangeSeekBar.setThumbValue( 0, startTime*100/videoDuration);
    }


    /**
     * Static; calls LibraryInit.init and ConfigHelper.setup and touches no frame state.
     */
    public static void clearLibraryState() {
        LibraryInit.init("");
        ConfigHelper.setup("");
    }



    /**
     * Needs both the texture and a player; the pause and tick removal only happen when actually
     * playing, but the button and the flag are reset either way.
     */
    private void pausePlayback() {
        if (videoTexture != null && mediaPlayer != null) {
            Log.i("PlaybackSpeed","Pause");

            if (this.isPlayingVideo()) {
                this.mediaPlayer.pause();
                this.progressHandler.removeMessages(MESSAGE_POSITION);
            }

            showPlayButton();

            this.isPlaying = false;
        }
    }

    final void updateTimeTexts() {
        startTimeText.setText(formatTime(startTime));
        endTimeText.setText(formatTime(endTime));
    }

    /**
     * Visibility changes at once and the fade animation plays over it for 500 ms.
     */
    @SuppressLint("WrongConstant")
    private void hidePlayButton() {
        if (playButton != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            playButton.startAnimation(animation);
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    private void showPlayButton() {
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            playButton.startAnimation(animation);
        }
    }

    /**
     * Updates the trim-head seek bar position as a proportion of the video duration.
     * The product is computed as long so that it never overflows on long videos.
     */
    private void setProgressBarPosition(int position) {
        // Guards against dividing by a zero duration before the video is prepared; 15000 ms of a
        // 60000 ms video gives 250.
        if (videoDuration > 0) {
            final long progress = (1000L * position) / videoDuration;
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trimSeekBar.setProgress((int) progress);
                }
            });
        }
    }

    /**
     * A stopped MediaPlayer must be prepared again before start, so playing again after this needs
     * a new loadVideo.
     */
    public final void stop() {
        if (this.isPlayingVideo()) {
            this.mediaPlayer.stop();
        }

        if (this.trimListener != null) {
            this.trimListener.onStop();
        }
    }

    /**
     * With start true the surface and size are set as soon as the player is prepared; with false
     * both wait for a layout pass.
     */
    public final void loadVideo(boolean start) {
        if (videoTexture == null || videoLayout == null) {
            return;
        }

        // The old player is released and isPlaying cleared before the new one is created 500 ms
        // later on the current thread's looper.
        isLoading = false;

        releasePlayer();

        isPlaying = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Uri contentUri = Uri.parse(videoPath);

                // MediaPlayer.create returns null when the source cannot be opened; then no
                // listener is set and the duration stays as it was.
                mediaPlayer = MediaPlayer.create(getContext(), contentUri);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnPreparedListener(new PreparedListener());
                }
            }

            /**
             * Called when the MediaPlayer has finished decoding the video metadata
             * (duration, dimensions) and is ready to play.
             * Completes initialisation of the trim UI once we know the video duration.
             */
            final class PreparedListener implements MediaPlayer.OnPreparedListener {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Removed at once so this setup runs only once per player.
                    mp.setOnPreparedListener(null);
                    // endTime starts at the full duration; startTime keeps its old value unless
                    // the code below changes it.
                    videoDuration = mp.getDuration();
                    endTime = videoDuration;

                    if (start) {
                        SurfaceTexture surfaceTexture = videoTexture.getSurfaceTexture();
                        if (surfaceTexture != null) {
                            mp.setSurface(new Surface(surfaceTexture));
                        }

                        updateVideoLayout();
                        if (timeLineView != null) {
                            timeLineView.setVideo(Uri.parse(videoPath));
                        }
                    } else {
                        // The video layout and the timeline get their sizes and video only after
                        // their next layout pass, when measured sizes exist.
                        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener());
                        videoLayout.requestLayout();
                        if (timeLineView != null) {
                            timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new TimeLineLayoutListener());
                            timeLineView.requestLayout();
                        }
                    }
                    // The texts show the range as it stands here, before the centring below
                    // changes it.
                    updateTimeTexts();
                    // Centres a window of maxDuration: a 60000 ms video with a 20000 ms limit
                    // gives 20000 to 40000, with thumbs at 33 and 66.
                    if(videoDuration>=maxDuration){
                        startTime = videoDuration/2-maxDuration/2;
                        endTime = videoDuration/2 + maxDuration/2;
                        if(rangeSeekBar!=null) {
                            rangeSeekBar.setThumbValue(0, startTime * 100 / videoDuration);
                            rangeSeekBar.setThumbValue(1, endTime * 100 / videoDuration);
                        }
                    }
                    else if(endTime<=0){
                        endTime = videoDuration;
                    }
                    // Cutout mode starts with thumbs at 25% and 75%, and onRangeChanged turns
                    // these into 15000 and 45000 for a 60000 ms video.
                    if(cutoutMode){
                        if(rangeSeekBar!=null) {
                            rangeSeekBar.setThumbValue(0, 25f);
                            rangeSeekBar.setThumbValue(1, 75f);
                        }
                        onRangeChanged(0, 25f);
                        onRangeChanged(1, 75f);
                        setProgressBarPosition(0);
                        seekTo(0);
                    }
                    else{
                        setProgressBarPosition(startTime);
                        seekTo(startTime);
                    }
                    // Overrides the value the onRangeChanged calls above computed.
                    selectedDuration = videoDuration;

                    if(rangeSeekBar!=null) {
                        // Width between the two handles, then report both handle values
                        rangeSeekBar.rangeWidth = rangeSeekBar.thumbs.get(1).position - rangeSeekBar.thumbs.get(0).position;
                        rangeSeekBar.notifyThumbValue(0, rangeSeekBar.thumbs.get(0).value);
                        rangeSeekBar.notifyThumbValue(1, rangeSeekBar.thumbs.get(1).value);
                        // Reporting the values seeks to each handle; the player goes back to the head.
                        seekTo(cutoutMode ? 0 : startTime);
                    }
                    isPlaying = false;

                    // This frame becomes the surface listener only once, so the surface callbacks
                    // rebind every later player too.
                    if (videoTexture.getSurfaceTextureListener() == null) {
                        videoTexture.setSurfaceTextureListener(VideoTrimFrame.this);
                    }
                }

                /**
                 * Once videoLayout has been measured, fits the video texture into it.
                 */
                private final class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    @Override
                    public void onGlobalLayout() {
                        // Removes itself so the sizing runs after the first layout pass only.
                        videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        updateVideoLayout();
                    }
                }

                /**
                 * Once TimeLineView has been measured, hands it the video.
                 */
                private final class TimeLineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    @Override
                    public void onGlobalLayout() {
                        // Removes itself so the timeline gets the video only once.
                        timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        timeLineView.setVideo(Uri.parse(videoPath));
                    }
                }
            }
        }, 500L);
    }

    /**
     * Seeks the player to the given position.
     */
    protected final void seekToPosition(final int seek) {
        seekTo(seek);
    }

    /**
     * All three checks are needed: the flag stays true after the player reaches the end on its
     * own, and the player may be null.
     */
    public final boolean isPlayingVideo() {
        return this.mediaPlayer != null && this.isPlaying && this.mediaPlayer.isPlaying();
    }

    /**
     * Pauses playback, widens a selection shorter than one second, stores the
     * trim range in TrimSettings and hands the video to VideoMotionActivity.
     */
    public final void processTrim() {
        this.playButton.setVisibility(View.VISIBLE);
        this.pausePlayback();
        // The duration comes from the file's metadata rather than the player; if the file reports
        // none, parseLong receives null and throws NumberFormatException before TrimSettings
        // changes.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), Uri.parse(videoPath));
        long total = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException ignored) {
        }


        // Widens a selection shorter than 1000 ms: start 5000 and end 5600 become 5000 to 6000;
        // near the end of the file the start moves back instead, and if neither fits nothing
        // changes.
        if(selectedDuration<1000){
            if(total-endTime>1000-selectedDuration){
                int delta = (1000-selectedDuration);
                endTime+=delta;
            }
            else{
                if(startTime>1000-selectedDuration) startTime -= (1000-selectedDuration);
            }
        }
        // A range of 15000 to 45000 ms gives 15.0 s, 30.0 s, 30.0 s and 30000 ms.
        float startSeconds = startTime/1000f;
        float endSeconds = endTime/1000f;
        float lengthSeconds = endSeconds - startSeconds;
        System.out.println("DD->"+startSeconds);System.out.println("DD->"+endSeconds);System.out.println("DD->"+lengthSeconds);
        TrimSettings.startSeconds = startSeconds;
        TrimSettings.lengthSeconds = lengthSeconds;
        TrimSettings.lengthMillis = endTime - startTime;
        // The range reaches VideoMotionActivity only through the static TrimSettings fields;
        // onTrim receives just the context and the path.
        trimListener = new VideoMotionActivity();
        trimListener.onTrim(getContext(), videoPath);
        if (this.trimListener != null) {
            System.out.println("DD");
        }

    }

    /**
     * Called by TextureView when the underlying SurfaceTexture is ready.
     * Binds the MediaPlayer output to the TextureView surface so video frames
     * are rendered into the texture.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // None of these callbacks fire until the prepared callback registers this frame as the
        // surface listener.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets TextureView release the SurfaceTexture; playing again after this
        // needs loadVideo.
        releasePlayer();
        this.isPlaying = false;

        return true;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Runs on each new frame, so a fresh Surface is built and set on every frame.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    /**
     * Pauses if playing; otherwise plays, seeking into range first if needed.
     */
    final class PlayClickListener implements OnClickListener {
        public final void onClick(View view) {
            if (isPlayingVideo()) {
                pausePlayback();
            } else {
                checkPlaybackBounds();
            }
        }
    }

    /**
     * Same toggle as the play button, for taps on the video area.
     */
    final class ContainerClickListener implements OnClickListener {
        public final void onClick(View view) {
            if (isPlayingVideo()) {
                pausePlayback();
            } else {
                checkPlaybackBounds();
            }
        }
    }

    /**
     * Checks that the current playback position is within the selected trim range
     * before starting playback.  If the user scrubbed outside the range while paused,
     * seeks back to the start of the range first, then plays.
     */
    protected final void checkPlaybackBounds() {
        if (this.videoTexture != null && mediaPlayer != null) {
            int pos = mediaPlayer.getCurrentPosition();
            // In cutout mode, past 99% of the video (59400 ms of 60000) playback restarts at 0,
            // and inside the range it jumps to endTime.
            if(cutoutMode){
                if( pos > videoDuration*0.99){
                    seekTo(0,  new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            mediaPlayer.setOnSeekCompleteListener(null);

                            startPlayback();
                        }
                    });
                }
                else if(pos > startTime && pos<endTime){
                    seekTo(endTime,  new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            mediaPlayer.setOnSeekCompleteListener(null);

                            startPlayback();
                        }
                    });
                }
                else
                    startPlayback();
            }
            else if (pos < this.startTime) {
                // Playback starts in the seek-complete callback, so it begins from the new
                // position.
                seekTo(this.startTime,  new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        mediaPlayer.setOnSeekCompleteListener(null);

                        startPlayback();
                    }
                });
            }  else if (pos >= endTime*0.99) {
                // At or past 99% of endTime (29700 for an end of 30000) the range restarts from
                // startTime.
                seekTo(this.startTime,  new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        mediaPlayer.setOnSeekCompleteListener(null);

                        startPlayback();
                    }
                });
            } else
                startPlayback();
        }
    }

    /**
     * Starts MediaPlayer playback and, on API 23+, sets the playback speed via
     * PlaybackParams.  On older devices setPlaybackParams doesn't exist so the
     * speed stays at whatever the media file specifies.
     */
    @SuppressLint("WrongConstant")
    protected final void startPlayback() {
        Log.i("PlaybackSpeed", "Play");
        if (this.playButton != null) {
            // GONE here; hidePlayButton below runs its fade and leaves the button INVISIBLE.
            this.playButton.setVisibility(View.GONE);
        }

        // Clearing the background lets the video frames show through the texture.
        this.videoTexture.setVisibility(View.VISIBLE);
        this.videoTexture.setBackground(null);
        // Callers check that the player exists before calling this.
        this.mediaPlayer.start();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setPlaybackParams throws if the player state or speed is not accepted; the exception
            // is swallowed and playback goes on at the previous speed.
            try {
                playbackParams = new PlaybackParams();
                playbackParams.setSpeed(playbackSpeed);
                this.mediaPlayer.setPlaybackParams(playbackParams);
                System.out.println("DD->"+mediaPlayer.getDuration()/1000f);
            } catch (Exception e) {

            }
        }

        hidePlayButton();
        if(trimSeekBar!=null) {
            // Queues the first tick; when called on the handler's thread it runs after this method
            // returns, so isPlaying is true by then and ticks keep going.
            progressHandler.sendEmptyMessage(MESSAGE_POSITION);
        }

        isPlaying = true;
    }

    /**
     * The message code for ticks; removeMessages uses it to cancel pending ones.
     */
    private static final int MESSAGE_POSITION = 2;

    public void setOnPrepareVideoListener(PrepareListener onPrepareVideoListener) {
        this.prepareListener = onPrepareVideoListener;
    }

    public void setOnTrimVideoListener(TrimListener onTrimVideoListener) {
        this.trimListener = onTrimVideoListener;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // Loading starts at once with start false, so sizing waits for layout.
        loadVideo(false);
    }

    public void setMaxDuration(int maxDuration) {
        // Takes seconds: 15 is stored as 15000 ms.
        this.maxDuration = maxDuration*1000;
    }

    public void setMinDuration(int minDuration) {
        // Stored as milliseconds, unlike setMaxDuration.
        this.minDuration = minDuration;
    }

    public void setCutoutMode(boolean cutoutMode) {
        // Does not recompute the current range; the 25% and 75% cutout setup happens only in the
        // next prepared callback.
        this.cutoutMode = cutoutMode;
        if(this.cutoutMode) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reverseView.getLayoutParams();
            layoutParams.height = 0;
            reverseView.setLayoutParams(layoutParams);
        }
        if(rangeSeekBar!=null){
            rangeSeekBar.setCutoutMode(cutoutMode);
        }
    }


    /**
     * With no player it only clears the fields; the surface and display are detached before reset
     * and release.
     */
    public final void releasePlayer() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }

            this.mediaPlayer.setSurface(null);
            this.mediaPlayer.setDisplay(null);
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
        }

        this.mediaPlayer = null;
        this.isPlaying = false;
    }

    /**
     * Receives per-range-change callbacks from the RangeSeekBarView.
     * When a handle is released, pauses playback and restores the last seek
     * position if it is still a valid one.
     */
    final class RangeChangeHandler implements RangeChangeListener {
        @Override
        public void onRangeChanged(int index, float value) {
            // Forwards each drag step to the frame's range logic.
            VideoTrimFrame.this.onRangeChanged(index, value);
        }

        @Override
        public void onRangeStart(int index, float value) {
            // This saved position is usually overwritten by the seeks onRangeChanged makes during
            // the drag.
            if (mediaPlayer != null) seekPosition = mediaPlayer.getCurrentPosition();
            System.out.println("DDD-"+index);System.out.println("DDDf-"+value);
        }

        @Override
        public void onRangeEnd(int index, float value) {
            // On release the ticks stop and playback pauses before the head is put back.
            progressHandler.removeMessages(MESSAGE_POSITION);
            pausePlayback();
            playButton.setVisibility(View.VISIBLE);
            System.out.println("DDD-"+index);System.out.println("DDDf-"+value);
            // In cutout mode the saved position is restored only if it lies outside the range;
            // otherwise only if it lies inside.
            if(cutoutMode) {
                if (seekPosition < startTime || seekPosition > endTime) {
                    seekToPosition(seekPosition);
                    notifyProgressListeners(false);
                }
            }
            else if (seekPosition >= startTime && seekPosition <= endTime) {
                seekToPosition(seekPosition);
                notifyProgressListeners(false);
            }
        }
    }

    /**
     * Sizes the video texture to fit inside videoLayout while preserving aspect ratio.
     * If the video is wider in proportion than the container, fit to width;
     * otherwise fit to height.
     */
    protected final void updateVideoLayout() {
        // A 1080x1200 container with a 1920x1080 video fits to width (1080x607); with a 720x1280
        // video it fits to height (675x1200). The texture's parent must use LinearLayout params
        // for this cast.
        if (videoTexture != null && mediaPlayer != null) {
            int containerWidth = videoLayout.getMeasuredWidth();
            int containerHeight = videoLayout.getMeasuredHeight();
            float containerAspect = (float) containerWidth / containerHeight;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoTexture.getLayoutParams();
            float aspectRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();

            // Video wider in proportion than the container is fitted to width.
            if (aspectRatio > containerAspect) {
                params.width = containerWidth;
                params.height = (int) (containerWidth / aspectRatio);
            } else {
                params.width = (int) (containerHeight * aspectRatio);
                params.height = containerHeight;
            }

            videoTexture.setLayoutParams(params);
            videoLayout.requestLayout();
        }
    }

    /**
     * Runs on every tick with the current position, and keeps playback inside the range, or in
     * cutout mode outside it.
     */
    final class ProgressListener implements PositionListener {
        @Override
        public void onPositionChanged(int position) {
            if (videoTexture != null) {
                if(cutoutMode){
                    // The flag stops repeated seeks while positions inside the range are still
                    // reported before the jump completes.
                    if(position>startTime&&position<endTime && !isSkipping) {
                        isSkipping = true;
                        seekTo(endTime);
                    }
                    if(isSkipping && position>endTime){
                        isSkipping = false;
                    }
                }
                else if (position >= endTime) {
                    // Outside cutout mode, reaching endTime pauses and returns without moving the
                    // head.
                    progressHandler.removeMessages(MESSAGE_POSITION);
                    pausePlayback();
                    playButton.setVisibility(View.VISIBLE);
                    return;
                }

                if (trimSeekBar != null) {
                    setProgressBarPosition(position);
                }
            }
        }
    }
}
