/*
 * Plays audio in an Android service for a live radio stream, a single clip or a podcast clip,
 * using an ExoPlayer instance, and also implements the platform MediaPlayer callbacks. Callers
 * start it with an intent whose action is PLAY, PAUSE or STOP. onStartCommand first copies that
 * intent's extras into fields, and the process methods then move mState through Stopped,
 * Preparing, Playing, Paused and Ended, keeping or releasing the player, the Wi-Fi lock and audio
 * focus as they go. Each state change goes out as a local broadcast on "radio.service.broadcast",
 * and a one-second timer adds position broadcasts for podcasts. A media session and an ongoing
 * foreground notification show the playback to the system, and other components reach the running
 * service through the static instance.
 */
package com.bradeza.atv.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.TraceUtil;
import com.google.android.exoplayer2.util.Util;
import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.R;
import com.bradeza.atv.dto.AudioClip;
import com.bradeza.atv.dto.Podcast;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.utils.Config;
import com.bradeza.atv.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

/**
 * Audio focus changes arrive through the AudioFocusable callbacks from AudioFocusHelper, and
 * player events arrive through the ExoPlayer listener built in createMediaPlayerIfNeeded.
 */
public class RadioStreamingService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        AudioFocusable {

    /**
     * Set in onCreate and cleared in onDestroy, so a non-null value means the service is alive.
     * The timer checks it before broadcasting, and outside code reads state and the player through
     * it, since onBind offers no binding.
     */
    public static RadioStreamingService instance;
    private static final String TAG = "RadioStreamingActivity";
    /**
     * Compared in onStartCommand. An intent with any other action only has its extras copied and
     * changes no playback state.
     */
    public static final String ACTION_PLAY  = "com.bradeza.android.service.radiostreamingservice.action.PLAY";
    public static final String ACTION_PAUSE = "com.bradeza.android.service.radiostreamingservice.action.PAUSE";
    public static final String ACTION_STOP  = "com.bradeza.android.service.radiostreamingservice.action.STOP";

    NotificationCompat.Builder mNotificationBuilder = null;

    /**
     * True when the current URL starts with http: or https:. It decides whether the Wi-Fi lock is
     * taken when playback starts or resumes.
     */
    boolean mIsStreaming= false;
    final int NOTIFICATION_ID = 1;

    /**
     * Returning null makes the service unbindable, so control goes only through start intents and
     * the static instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Gets Radio Brodcasting Url
    private String mRadioStreamUrl;
    private String mRadioProgramID;
    private RestInfo mRestInfo;
    /**
     * Index of the playing clip, taken from the AUDIO_CLIP_INDEX extra and passed back in the
     * podcast notification's intent. It defaults to 0.
     */
    public int currentRadio=0;

    //Status text
    private String mConnectionErrorMessage;

    /**
     * One channel id serves every notification built here and the channel created on Android 8 and
     * above.
     */
    private  String channelId="SNA_RADIO_CHANNEL";
    private String channelName = "SNA RADIO";
    private NotificationManager mNotificationManager;
    private MediaSessionCompat mMediaSession;

    private AudioFocusHelper mAudioFocusHelper=null;
    private Long mPreparingTimeMilSec;

    /**
     * Content-type flags set from intent extras. isRadioPrograms is recomputed on every command,
     * but isAudioClip, isPodcast and isLiveRadio change only when their extra is present, so a
     * value from an earlier command carries over to later ones.
     */
    private boolean isRadioPrograms=false;
    public boolean isAudioClip=false;
    public boolean isPodcast = false;
    public boolean isLiveRadio = false;
    /**
     * Podcast duration read from the player when it becomes ready, and also copied to Config. It
     * stays 0 for other content.
     */
    public long duration=0; // in mils seconds
    /**
     * Service-level playback state sent to listeners. The process methods and the player listener
     * set it; it is never read back from the player.
     */
    public enum State{
        Stopped,    // media player is stopped and not prepared to play
        Preparing,  // media player is preparing...
        Playing,    // playback active (media player ready!)
        Paused,     // playback paused (media player ready!)
        Ended
    };

    /**
     * Starts at Stopped, so the first PLAY goes through playAudioStream and builds a player.
     */
    public State mState = State.Stopped;
    public String getmRadioProgramID() {
        return mRadioProgramID;
    }
    public int getCurrentRadio() {

        return currentRadio;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public ArrayList<AudioClip> getAudioClips() {
        return audioClips;
    }

    public void setAudioClips(ArrayList<AudioClip> audioClips) {
        this.audioClips = audioClips;
    }

    /**
     * Audio focus as last reported by AudioFocusHelper. tryToGetAudioFocus requests focus only
     * when this is not Focused, and giveUpAudioFocus abandons it only when it is Focused.
     */
    enum AudioFocus{
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused           // we have full audio focus
    }

    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    AudioClip audioClip;
    ArrayList<AudioClip> audioClips;
   Podcast podcast;
    /**
     * Start position in milliseconds for the next player build, taken from the radio_program float
     * extra of a PLAY intent. It starts at 0, so without that extra the player seeks to 0. A value
     * of -1 skips the seek, and 45000f seeks 45 seconds in.
     */
    private float progress;

    /**
     * Starts the repeating progress timer and sets the static instance before any command arrives.
     * It then creates the Wi-Fi lock and the focus helper, and builds the media session once with
     * its callback and launch activity.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("bindView", " oncreate");

        initializeTimer();
        instance=this;
        mConnectionErrorMessage="connection error";
        mRestInfo=null;



        // The decoded app logo, kept as a default artwork bitmap.
        albumArtBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.app_logo);

        if(isRadioPrograms){
            mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "radioServiceLock");
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        }else{
            mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "radioServiceLock");
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        }
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            notificationColor = 0xFF232323;

        }else{
            notificationColor = 0xF5F8F8F8;
        }
        // The null check keeps the session from being built twice. onDestroy releases it and sets
        // the field back to null.
        if (mMediaSession == null) {
            Log.e("radioStreamingService","init media session");
            mMediaSession = new MediaSessionCompat(this, "MusicPlayer Session");
            mMediaSession.setCallback(new MediaSessionCallback());

                updateMediaSessionIntent();

        }
    }

    /**
     * Points the session's activity at the home screen with CLEAR_TOP. Opening playback from
     * system controls then brings an existing home activity to the top, closing those above it,
     * instead of stacking a new one.
     */
    private void updateMediaSessionIntent() {
        if (mMediaSession == null) {
            return;
        }
        Log.e("radioStreamingService","updateMediaSessionIntent");
        Intent intent = new Intent(getApplicationContext(), HomePageActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi;

        // From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is added there, while older versions get FLAG_UPDATE_CURRENT alone. Each notification
        // builder below makes the same choice.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }else{
            pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        mMediaSession.setSessionActivity(pi);
    }

    @Override
    public void onDestroy() {

        // Cleared first and the timer cancelled, so its ticks stop. Stopped is broadcast before the
        // player and focus are released.
        instance = null;
        countDownTimer.cancel();
        Log.i(TAG, "Radio Streaming Service Stopped");
        mState = State.Stopped;
        broadCastStatus();
        relaxResources(true);
        giveUpAudioFocus();
        // Released last and set to null, so updateMediaSessionIntent and the metadata updates skip
        // the session from then on.
        if (mMediaSession != null) {
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    /**
     * All four senders below share the action "radio.service.broadcast" and differ by extra key. A
     * receiver tells them apart by which key is present: status with an error flag here, controls,
     * ready, or status with position. Each status intent carries the State enum as a Serializable
     * extra.
     */
    private void broadCastStatus(boolean error) {
        Intent broadCastIntent = new Intent("radio.service.broadcast");
        broadCastIntent.putExtra("radio.status.key", mState);
        broadCastIntent.putExtra("radio.error.key",error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }
    /**
     * Sends the control that was last applied, as radio.controls.play.key or
     * radio.controls.pause.key, regardless of mState.
     */
    private void broadCastMediControlsStatus(String controller){
        Log.e("broadcast","media controls " + controller);
        Intent broadCastIntent = new Intent("radio.service.broadcast");

        broadCastIntent.putExtra("radio.controls.key", controller);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }
    /**
     * Sent when the player reaches STATE_READY while not paused, right after the matching Playing
     * status.
     */
    private void broadCastPlayerReady(){
        Intent broadCastIntent = new Intent("radio.service.broadcast");
        broadCastIntent.putExtra("radio.ready.key", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);

    }
    /**
     * Pairs the state with the current position in milliseconds, as a double from getProgress, so
     * 0 is sent when no player exists. Only the timer calls it, and only for podcasts.
     */
    private void broadCastProgressStatus() {
        Intent broadCastIntent = new Intent("radio.service.broadcast");
        broadCastIntent.putExtra("radio.status.key", mState);
        broadCastIntent.putExtra("radio.service.value", getProgress());
        TraceUtil.beginSection("");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }

    /**
     * Plain status update with the error flag false. Only onError sends true.
     */
    public void broadCastStatus() {
        broadCastStatus(false);
    }


    /**
     * Copies every recognised extra into fields before acting, so the handlers below see this
     * intent's URL, clip and flags. It then dispatches on the action, which must be non-null
     * because it is compared with equals.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // An audio file is passed to the service through putExtra();
        String action = intent.getAction();
        // The flag depends only on whether radio_program_url is present, not on its value.
        if(intent.hasExtra("radio_program_url")){
            isRadioPrograms=true;
        }else{
            isRadioPrograms=false;
        }
        // An audio_clip extra wins over radio_program_url: it clears isRadioPrograms even when
        // both are present.
        if(intent.hasExtra("audio_clip")){
            isAudioClip=true;
            isRadioPrograms=false;
        }
        if(intent.hasExtra("radio_program_id")){
            mRadioProgramID =intent.getExtras().getString("radio_program_id");
        }
        if(intent.hasExtra("AUDIO_CLIP_INDEX")){
            currentRadio = intent.getExtras().getInt("AUDIO_CLIP_INDEX");
        }


        if(intent.hasExtra("AUDIO_CLIPS")){
            // AUDIO_CLIPS is read as a Serializable and cast without checks, so the sender must
            // put an ArrayList of AudioClip items there.
            audioClips =(ArrayList<AudioClip>) intent.getExtras().get("AUDIO_CLIPS");
        }


        if(intent.hasExtra("LIVE_RADIO_URL_KEY")){
            mRadioStreamUrl =intent.getExtras().getString("LIVE_RADIO_URL_KEY");
        }


        if(intent.hasExtra("PODCAST_KEY")){
            isPodcast =intent.getExtras().getBoolean("PODCAST_KEY");
        }
        if(intent.hasExtra("LIVE_RADIO_KEY")){
            isLiveRadio =intent.getExtras().getBoolean("LIVE_RADIO_KEY");
        }

        if(intent.hasExtra("PODCAST_OBJ")){
            podcast =(Podcast) intent.getExtras().get("PODCAST_OBJ");
        }
        // Handled after LIVE_RADIO_URL_KEY, so when both extras arrive the clip's URL replaces the
        // live URL.
        if(intent.hasExtra("AUDIO_CLIP_OBJ")){
            audioClip =(AudioClip) intent.getExtras().get("AUDIO_CLIP_OBJ");
            mRadioStreamUrl = audioClip.getUrl();
        }
        // Only PLAY reads the start position and creates the channel, because only PLAY calls
        // startForeground, which on Android 8 and above needs the channel to exist.
        if (action.equals(ACTION_PLAY)){
            if(intent.hasExtra("radio_program")){
                progress= intent.getFloatExtra("radio_program",-1);
            }
            // Create the now playing channel if it doesn't exist
            if (shouldCreateNowPlayingChannel()) {
                createNowPlayingChannel();
            }
            processPlayRequest();
        }
        else if (action.equals(ACTION_PAUSE)){
            processPauseRequest();
        }
        else if (action.equals(ACTION_STOP)){
            processStopRequest();
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so
        // onStartCommand never gets a null intent from a restart.
        return START_NOT_STICKY;
    }



    // Shows notification with play button for a radio program
    public Notification getNotificationForRadioProgramWithPlay() {

        // Builds the paused-state notification on the shared channel. Its tap intent carries no
        // extras, unlike the playing variants. Every builder stores into mNotificationBuilder, so
        // that field holds whichever notification was built last.
        Intent notificationIntent = new Intent(this, HomePageActivity2.class);

        PendingIntent pendingIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }else{

            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        // Ongoing, so the user cannot swipe it away while it is shown.
        mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setSmallIcon(R.drawable.small_notification_icon)
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setContentTitle("")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        return mNotificationBuilder.build();
    }

    /**
     * Notification for non-podcast playback; processPlayRequest uses it whenever isPodcast is
     * false.
     */
    public Notification getNotificationWithPauseForLive() {

        Intent notificationIntent = new Intent(this, HomePageActivity2.class);
        // IS_FROM_LIVE_RADIO goes to the home activity with the tap, and CLEAR_TOP brings an
        // existing instance of that activity to the top instead of stacking another.
        notificationIntent.putExtra("IS_FROM_LIVE_RADIO", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);



        PendingIntent pendingIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }else{

            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setSmallIcon(R.drawable.small_notification_icon)
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setContentTitle("")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        return mNotificationBuilder.build();
    }
    /**
     * Notification for podcast playback. Its tap intent carries the current clip, the podcast and
     * the clip index to the home activity.
     */
    public Notification getNotificationWithPause() {
        Intent notificationIntent = new Intent(this, HomePageActivity2.class);
        notificationIntent.putExtra("IS_FROM_AUDIO_ClIP", true);
        notificationIntent.putExtra("AUDIO_CLIP_OBJ", audioClip);
        notificationIntent.putExtra("PODCAST_OBJ", podcast);
        notificationIntent.putExtra("AUDIO_CLIP_INDEX", currentRadio);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);




        // Every PendingIntent here uses request code 0 and the same target activity, and
        // PendingIntent matching ignores extras. With FLAG_UPDATE_CURRENT, each new notification
        // therefore overwrites the extras of the one built before it.
        PendingIntent pendingIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }else{

            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        Log.e("radioStreamingService", "getNotificationWithPause");
        mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setSmallIcon(R.drawable.small_notification_icon)
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setContentTitle("")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        return mNotificationBuilder.build();
    }
    public Notification getNotificationForRadioProgramWithPause() {
        return  null;
    }

    public Notification getNotificationWithPlay() {

        Intent notificationIntent = new Intent(this, HomePageActivity2.class);
        PendingIntent pendingIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }else{

            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setSmallIcon(R.drawable.small_notification_icon)
                .setTicker("text")
                .setWhen(System.currentTimeMillis())
                .setContentTitle("RandomMusicPlayer")
                .setContentText("text")
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        return mNotificationBuilder.build();
    }


    /**
     * Creates the channel at low importance, so its notifications make no sound. It is reached
     * only through shouldCreateNowPlayingChannel, which guards these API 26 classes.
     */
    private void createNowPlayingChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);


        notificationChannel.setDescription("description");


        getNotificationManager().createNotificationChannel(notificationChannel);

    }
    /**
     * True only on Android 8 (API 26) and above when no channel with channelId exists yet. The SDK
     * check runs first, so notificationChannelExists, which needs API 26, is never evaluated on
     * older devices.
     */
    private Boolean shouldCreateNowPlayingChannel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !notificationChannelExists();
    }

    @TargetApi(26)
    private Boolean notificationChannelExists() {
        return getNotificationManager().getNotificationChannel(channelId) != null;
    }

    /**
     * Fetches the system service lazily and caches it. processStopRequest reads the field
     * directly, so it cancels notifications only if this getter ran earlier.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.e("radioStreamingService","onPrepared called");
    }

    /**
     * Platform MediaPlayer error path: it moves to Stopped, broadcasts with the error flag set,
     * and releases the player and focus. It returns true so the framework treats the error as
     * handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        mState = State.Stopped;
        broadCastStatus(true);
        relaxResources(true);
        giveUpAudioFocus();
        return true; // true indicate we handled the error
    }

    /**
     * Restarts the stream through playAudioStream when playback completes, then pushes the
     * player's state to the media session. The push relies on the player that playAudioStream has
     * just built.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        playAudioStream();
        Log.e("radioStreamingService","onCompletion ");
        updateMediaSessionPlayState();

    }

    /**
     * Records full focus. The media player is reconfigured only when the service is already
     * Playing.
     */
    @Override
    public void onGainedAudioFocus() {
        Log.i(TAG, "Radio Streaming Service gained audio focus.");
        mAudioFocus = AudioFocus.Focused;
        // restart media player with new focus settings
        if (mState == State.Playing)
            configAndStartMediaPlayer();

    }



    /**
     * A loss that allows ducking only records NoFocusCanDuck. A loss without ducking forces a full
     * stop from any state through processStopRequest(true).
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        Log.i(TAG, "Radio Streaming Service lost audio focus."+(canDuck ? "can duck" : "no duck"));
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        Log.e("radio_streaming","on lost audio focus can duck : " + canDuck);
        if(!canDuck){
            processStopRequest(true);
        }

    }

    private static final float DUCK_VOLUME = 0.1f;
    int notificationColor = 0xF5F8F8F8;

    private WifiManager.WifiLock mWifiLock;

    ///////////////////// Exo Player /////////////////////////////
    private SimpleExoPlayer player;
    Bitmap albumArtBitmap;

    /**
     * Created once in onCreate and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer ;

    /**
     * Created on the main thread in onCreate, so its ticks run on the same thread as the other
     * service callbacks. Because onFinish restarts it, the 10000 total only sets the restart
     * period; the 1000 interval gives the tick rate.
     */
    public void  initializeTimer(){

        // Broadcasts podcast progress every second while playing, restarting itself when finished
        countDownTimer = new CountDownTimer(10000, 1000) {

            // Ticks in any other state or for any other content do nothing. For example, a podcast
            // playing 65 seconds in sends 65000.0 on this tick.
            public void onTick(long millisUntilFinished) {
                if (instance!=null){
                    if (mState == State.Playing){
                        if (isPodcast){
                            broadCastProgressStatus();
                        }
                    }
                }
            }

            public void onFinish() {
                start();
            }

        }.start();
    }

    /**
     * Requests focus only when not already Focused. If the request is refused, the old value stays
     * and playback still goes ahead.
     */
    void tryToGetAudioFocus(){
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;

    }
    /**
     * From Stopped or Ended it builds a fresh player, from Paused it resumes the existing one, and
     * from Preparing or Playing it leaves the player alone. In every case the service then enters
     * the foreground with a playing notification and broadcasts the play control.
     */
    void processPlayRequest() {
        Log.e("radioStreamingService","process play request");
        tryToGetAudioFocus();

        if (mState == State.Stopped || mState == State.Ended) {
            relaxResources(true); // an ended player is released, so it is built again as after Stopped
            playAudioStream();
        }
        else if (mState == State.Paused) {
            // Resuming takes back the Wi-Fi lock that the pause released, but only for http or
            // https sources.
            mState = State.Playing;
            if (mIsStreaming) mWifiLock.acquire();
            player.setPlayWhenReady(true);
            broadCastStatus();
        }

        // Podcasts get the notification that carries the clip. All other content, including single
        // clips and radio programs, gets the live variant.
        if(isPodcast){
            startForeground(NOTIFICATION_ID,getNotificationWithPause());
            broadCastMediControlsStatus("radio.controls.play.key");

        }else{
            startForeground(NOTIFICATION_ID,getNotificationWithPauseForLive());
            broadCastMediControlsStatus("radio.controls.play.key");

        }
        Log.e("radioStreamingService","onPlay ");

    }

    /**
     * Only a Playing service pauses. The player keeps its buffer with playWhenReady false, and
     * only the Wi-Fi lock is released. In any other state the method just broadcasts the pause
     * control so the UI can update.
     */
    void processPauseRequest() {
        if (mState == State.Playing) {
            mState = State.Paused;
            broadCastStatus();
            player.setPlayWhenReady(false);
            player.getPlaybackState();
            // while paused, we always retain the MediaPlayer
            relaxResources(false);
            // The play-button notification is posted only when isRadioPrograms or isAudioClip is
            // set; otherwise the earlier notification stays as it is.
            if(isRadioPrograms || isAudioClip){
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, getNotificationForRadioProgramWithPlay());
                broadCastMediControlsStatus("radio.controls.pause.key");
            }
        }else{
            broadCastMediControlsStatus("radio.controls.pause.key");
        }
        Log.e("radioStreamingService","onPause ");

    }

    /**
     * Non-forced stop, which does nothing while Stopped or Preparing.
     */
    void processStopRequest(){
        processStopRequest(false);
    }
    /**
     * Maps the player onto the session: playing gives STATE_PLAYING, buffering gives
     * STATE_BUFFERING, and anything else (ready but paused, idle or ended) gives STATE_PAUSED. The
     * position comes from the player, at speed 1. It dereferences player, so it must only run
     * while a player exists.
     */
    private void updateMediaSessionPlayState() {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        int playerState=PlaybackStateCompat.STATE_PAUSED;
        if(player.isPlaying()){
            playerState=PlaybackStateCompat.STATE_PLAYING;
        }else if(player.getPlaybackState()==Player.STATE_BUFFERING){
            playerState=PlaybackStateCompat.STATE_BUFFERING;
        }
        stateBuilder.setState(playerState,
                player.getCurrentPosition(), 1).setActions(getPlaybackStateActions());
        mMediaSession.setPlaybackState(stateBuilder.build());
    }
    /**
     * Without force, only Playing, Paused or Ended stop, so a stop during Preparing does nothing
     * unless force is true; focus loss and player errors pass true. The steps broadcast Stopped
     * first, then release the player and focus, leave the foreground and stop the service, which
     * leads to onDestroy.
     */
    public void processStopRequest(boolean force) {
        if (mState == State.Playing || mState == State.Paused || mState == State.Ended || force) {
            mState = State.Stopped;
            // let go of all resources...
            broadCastStatus();
            relaxResources(true);
            giveUpAudioFocus();
            stopForeground(true);
            stopSelf();
            // Uses the cached field, so nothing is cancelled if getNotificationManager never ran.
            // cancelAll removes every notification this app posted, not just NOTIFICATION_ID.
            if (mNotificationManager != null) mNotificationManager.cancelAll();
        }
    }

    /**
     * Abandons focus only while it is held. If the helper refuses, the state stays Focused.
     */
    void giveUpAudioFocus() {

        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * With false only the Wi-Fi lock goes, which is what pausing and starting a new stream need.
     * With true the player is also released and set to null, so the next play builds a new one.
     */
    void relaxResources(boolean releaseMediaPlayer) {
        // release the wifi lock, and the player too if requested
        if (mWifiLock != null && mWifiLock.isHeld())
            mWifiLock.release();

        if (releaseMediaPlayer) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    void configAndStartMediaPlayer(){

    }
    /**
     * Marks Preparing and broadcasts it before building the player, so the UI shows loading; the
     * player listener sets Playing later, once the source is ready. An exception here is shown as
     * a toast and logged, and the state stays at Preparing.
     */
    void playAudioStream() {
        mState = State.Preparing;
        broadCastStatus();
        relaxResources(false); // release everything except MediaPlayer
        try {
            createMediaPlayerIfNeeded();
            // Classifies the source by URL scheme: a URL starting with https: counts as streaming
            // and takes the Wi-Fi lock, while a local file path releases any lock still held.
            mIsStreaming = mRadioStreamUrl.startsWith("http:") || mRadioStreamUrl.startsWith("https:");
            mPreparingTimeMilSec = new Date().getTime();
            if (mIsStreaming){
                mWifiLock.acquire();
            }else if (mWifiLock.isHeld()){
                mWifiLock.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("RadioStreamingActivity", "Error in Radio Streaming : " + ex.getMessage());
        }
    }

    /**
     * Builds a player only when none exists, so a call while a player is alive keeps the current
     * source even if mRadioStreamUrl has changed. That is why processPlayRequest releases the
     * player first when starting from Stopped or Ended.
     */
    void createMediaPlayerIfNeeded() {
        Log.e("radioStreamingService","createMedia");
        if (player == null) {


            player= new SimpleExoPlayer.Builder(getApplicationContext()).build();
            // playWhenReady is set before prepare, so playback starts by itself as soon as the
            // source is ready.
            player.setPlayWhenReady(true);
            player.setMediaSource(createUrlMediaSource(mRadioStreamUrl));
            // The listener turns ExoPlayer events into service states and broadcasts, and
            // onIsPlayingChanged keeps the media session in step.
            player.addListener(new Player.EventListener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    updateMediaSessionPlayState();
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Log.e("playerStateChanged", "onTrackChangedcalled ");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                // ENDED maps to Ended. BUFFERING and READY are ignored while Paused, so buffering
                // during a pause does not move the UI out of Paused. Otherwise BUFFERING shows
                // Preparing, and READY sets Playing and sends the ready broadcast. For example,
                // after a resume, a later rebuffer goes Playing, then Preparing, then Playing
                // again.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.e("playerStateChanged", "state " + playbackState + " " );
                    if ( playbackState == Player.STATE_ENDED ){
                        mState = State.Ended;
                        broadCastStatus();
                    }else if(playbackState == Player.STATE_BUFFERING){
                        Log.e("playerStateChanged", "state is buffering");
                        if (mState != State.Paused){
                            mState = State.Preparing;
                            broadCastStatus();
                        }
                    }else if ( playbackState == Player.STATE_READY ) {
                        if(mState != State.Paused){


                            Log.e("playerStateChanged", "state is playing now " + mState);
                            // The duration is known only once the source is ready, so podcasts
                            // read it here and share it through Config when that singleton exists.
                            if (isPodcast){
                                if (player != null){
                                    duration = player.getDuration();
                                    if(Config.getInstance()!=null){
                                        Config.getInstance().durationFoClip = duration;
                                    }
                                }
                            }

                            mState = State.Playing;
                            broadCastStatus();
                            broadCastPlayerReady();
                        }

                    }
                }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // Any playback error forces a full stop, even from Preparing, which a plain stop would
            // ignore. No error flag is broadcast on this path.
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                if(error != null){
                    Log.e("playerError", "error : " + error.getMessage());
                }else{
                    Log.e("playerError", "in error " );
                }
                processStopRequest(true);

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        // Metadata, the start seek and session activation are all applied during the same
        // creation, right after prepare.
        player.prepare();
            // Podcast metadata comes from the current clip and loads its image asynchronously;
            // other content gets the fixed title and logo.
            if(isPodcast){
                updateMediaSessionMetaData(audioClip);
            }else{
                updateMediaSessionMetaData();
            }
            // The seek is issued before the player reaches READY, so a podcast opened with 90000
            // starts 90 seconds in instead of at 0.
            if (progress !=-1){
                player.seekTo((long) progress);
            }
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            Log.e("radioStreamingService", "set active media session ");

            // The session becomes active on the first player build and stays active until
            // onDestroy releases it.
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
        }
    }
    ///////////////// End of Exo Player ///////////////////////////////


    public State getState() {
        return mState;
    }

    /**
     * Maps platform MediaPlayer buffering hints onto Preparing and Playing. Returning false leaves
     * other info codes unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mState = State.Preparing;
            broadCastStatus();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mState = State.Playing;
            broadCastStatus();
        }
        return false;
    }

    //Volume Management

    public int currentVolume(){
        // Player volume is a float gain from 0 to 1, and this int view truncates it: 0.6 reads as
        // 0, and only full volume reads as 1. It is 0 when no player exists.
        int currentVolume =0;
        if (player!=null){
            currentVolume = (int) player.getVolume();
        }
        return currentVolume;
    }

    /**
     * The int is passed straight to the player as its gain, so 0 mutes and 1 is full volume. It
     * returns false when no player exists.
     */
    public boolean setVolume(int volume){
        boolean isVolumeSet = false;
        if (player != null){
            player.setVolume(volume);
            isVolumeSet = true;
        }
        return isVolumeSet;
    }

    /**
     * Unlike currentVolume, this keeps the fractional gain. It returns -1 when there is no player,
     * so callers can tell a missing player from silence.
     */
    public float getVolume(){
        float currentVolume = -1;
        if (player != null){
            currentVolume = player.getVolume();
        }
        return currentVolume;
    }

    /**
     * Position in milliseconds from the player, widened to double; 0 when there is no player.
     */
    public double getProgress(){
        double currentPosition = 0;
        if (player != null){
            currentPosition = player.getCurrentPosition();
        }
        return currentPosition;
    }

    /**
     * Does nothing when no player exists.
     */
    public void seekTo( long position){
        if (player !=null){
            player.seekTo(position);
        }
    }
    /**
     * Wraps one URL as a progressive, non-adaptive source. The data source factory sends a user
     * agent built from the app name and handles local file and content URIs as well as http.
     */
    public MediaSource createUrlMediaSource(String url) {


        // Produces DataSource instances through which media data is loaded.

        String userAgent = Util.getUserAgent(getApplicationContext(), getString(R.string.app_name));
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(getApplicationContext(),  userAgent);

        // This is the MediaSource representing the media to be played.

        Uri uri = Uri.parse(url);
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }


    /**
     * Reports the flag left by the most recent command that set it; onStartCommand never clears
     * it.
     */
    public boolean isAudioClip(){

        if(isAudioClip){
            return true;
        }else{
            return false;
        }
    }
    public boolean isRadioProgram(){
        if(isRadioPrograms){
            return true;
        }else{
            return false;
        }
    }

    public AudioClip getAudioClip() {
        return audioClip;
    }

    public void setAudioClip(AudioClip audioClip) {
        this.audioClip = audioClip;
    }
    public Podcast getPodcast() {
        return podcast;
    }

    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
    }



    /**
     * Receives commands from system media controls. A pause from the session calls the non-forced
     * processStopRequest, so it ends playback and stops the service instead of holding the
     * position.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {

            Log.e("radioStreamingService","play");
        }

        @Override
        public void onPause() {

            processStopRequest();
            Log.e("radioStreamingService","pause()");
        }

        @Override
        public void onSkipToNext() {
            Log.e("radioStreamingService","next");
        }

        @Override
        public void onSkipToPrevious() {
            Log.e("radioStreamingService","previous");

        }
        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public void onRewind() {
            super.onRewind();
        }

        @Override
        public void onStop() {
            super.onStop();
            Log.e("radioStreamingService","onStop");
        }




        @Override
        public void onSeekTo(long pos) {
        }

        /**
         * Logs the key event, then lets the base class turn media keys into onPlay, onPause and
         * the other callbacks above.
         */
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            Log.d("radioStreamingService", "onMediaButtonEvent in MediaSessionCallback called with event: "
                    +  (KeyEvent)mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
            return  super.onMediaButtonEvent(mediaButtonEvent);

        }
    }


    /**
     * Metadata for live and program playback: a title from a string resource, a fixed artist
     * string and the app logo as artwork. It is set only while the session exists.
     */
    private void updateMediaSessionMetaData() {
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        Bitmap bitmap;
        String title = getString(R.string.tab_4);
        String artist = "سكاي نيوز عربية";


                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.app_logo);


        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        if (mMediaSession!=null){
            mMediaSession.setMetadata(metadataBuilder.build());
        }

    }

    /**
     * Builds clip metadata in two steps. The image is fetched on a background thread, and the
     * metadata, with the headline as title and the program name as album, is published on the main
     * thread in onPostExecute. The outer catch covers setup failures such as a null clip, in which
     * case no metadata is set.
     */
    private void updateMediaSessionMetaData(AudioClip audioClip) {
        try{
        // The image URL is requested at 100 by 100 through Utils, and it must be effectively final
        // because the background task reads it.
        String finalImageUrl = Utils.getMainImageURL(audioClip.getMediaAsset().getImageUrl(), true, 100, 100);
        Log.e("finalImageUrl", "--> " +  finalImageUrl);
                // Loads the clip image off the main thread, then publishes the metadata
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] params) {

                        // Glide's submit().get() blocks, which is allowed only off the main
                        // thread. If the load fails the task returns null, and the metadata is
                        // still published, with a null artwork bitmap.
                        try {
                            return Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(finalImageUrl)
                                    .submit()
                                    .get();

                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        Bitmap bitmap = (Bitmap) o;

            final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            String title = audioClip.getHeadline();
            String artist = "سكاي نيوز عربية";
            String clipName = audioClip.getProgramName();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, clipName);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
            if (mMediaSession != null) {
                mMediaSession.setMetadata(metadataBuilder.build());
            }

        }
                }.execute();
    }catch (Exception e){
        e.printStackTrace();
        }
    }

    /**
     * Sent to the session with every state update: next, previous, play and pause combined as one
     * bitmask, whatever content is playing.
     */
    private long getPlaybackStateActions() {
        return PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PAUSE;
    }



}
