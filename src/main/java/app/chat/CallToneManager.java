/*
 * Plays call sounds through one shared instance: the busy tone and ring-back tone from app
 * resources, the incoming ringtone, a notification sound, and vibration, each gated by the device
 * ringer mode. init must run first, since most entry points return early while appContext is null,
 * and release clears it again. Before a tone plays, the current audio mode is saved in
 * savedAudioMode and switched to MODE_RINGTONE; each stop method puts the saved mode back and
 * resets it to MODE_INVALID, which means nothing is pending. handleCallAction chooses between the
 * busy tone and ringing, and stopAll or release undo them.
 */
package app.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

import common.PreferenceStore;
import ng.stn.app.subscriber.R;

/**
 * This class controls playing ringing sound when made a call, and 
 * also controls vibrators. 
 */
public class CallToneManager {
	private static Context appContext;
	protected Ringtone ringTone;
	private Ringtone busyTone;
	private Ringtone ringbackTone;
	static CallToneManager instance;
	
	boolean ringEnabled;
	boolean vibrateEnabled;
	
	int callAction = 0;
	
	/**
	 * Counts vibration starts from handleCallAction in vibrate mode; stopRingTone counts down and
	 * only cancels the vibrator when it reaches zero.
	 */
	int vibrateRepeatCount = 0;
	
	static{
		instance = new CallToneManager();
	}
	
	public static CallToneManager getInstance(){
		return instance;
	}
	
	Vibrator vibrator = null;
	private int savedAudioMode = AudioManager.MODE_INVALID;
	
	private CallToneManager() {
		
	}
	
	/**
	 * Also false before init, so callers treat a missing context like a silenced ringer.
	 */
	private synchronized boolean isRingerNormal(int ringerMode) {

		if(appContext == null)
			return false;

		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			return false;
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {

			return false;
		}

		return true;
	}

	private synchronized boolean isRingerVibrate(int ringerMode){
		if(ringerMode == AudioManager.RINGER_MODE_VIBRATE)
			return true;
		else
			return false;
	}
	
	/**
	 * Below Android P Ringtone offers no looping setter, hence the reflection; any failure is
	 * swallowed and looping stays off.
	 */
	private void enableLooping(Ringtone r) {
		try {
			// get MediaPlayer field from Ringtone class as mLocalPlayer which is
			// used in AudioService for playing ringtone.
			Field f = Ringtone.class.getDeclaredField("mLocalPlayer");
			f.setAccessible(true);
			MediaPlayer mPlayer = (MediaPlayer) f.get(r);
			mPlayer.setLooping(true);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Keeps the application context rather than the given one, and loads the ring and vibrate
	 * defaults from boolean resources.
	 */
	public synchronized void init(Context app){

		appContext = app.getApplicationContext();
		vibrator = (Vibrator) appContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		ringEnabled = appContext.getResources().getBoolean(
				R.bool.prefrence_ring_default);
		vibrateEnabled = appContext.getResources().getBoolean(
				R.bool.prefrence_vibrate_default);
	}
	
	public synchronized void playBusyTone(){
		Log.i("xxxaudioManager","playBusytone");
		// The busy tone is not started over a ringtone that is already playing.
		if(ringTone != null && ringTone.isPlaying())
			return;

		// The busy tone is built once and kept after stopBusyTone, so the mode save and looping
		// setup below happen only on its first use.
		if(busyTone == null){

				Uri ringUri = Uri.parse("android.resource://"+ appContext.getPackageName() + "/" +R.raw.busy_tone);
				busyTone = RingtoneManager.getRingtone(appContext, ringUri);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				busyTone.setLooping(true);
			} else {
				AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
				savedAudioMode = am.getMode();
				Log.i("xxxaudioManager","xxxxxx6Mode"+savedAudioMode+"R");
				am.setMode(AudioManager.MODE_RINGTONE);
				enableLooping(busyTone);
                /*
                 * Use LocalPlayer. mLocalPlayer will call start() on the
                 * ringtone even if the volume is 0. mLocalPlayer is not aware
                 * of the volume until it is playing.
                 */
			}
		}
		if(busyTone != null && !busyTone.isPlaying())
			busyTone.play();	
	}
	
	public void playNotification(){
		if(appContext == null)
			return;
		
		PreferenceStore pf = PreferenceStore.getInstance();
		Uri notifUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The saved notification sound falls back to the system default URI, or to an empty string
		// when there is none, in which case no sound plays.
		String url = pf.getString(appContext,
				"gfdsg",
				notifUri == null?"":notifUri.toString());
		boolean vibEnabled = pf
				.getBoolean(appContext,
						"sgfdty",
						false);
		
		AudioManager am = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);
		
		int ringerMode = am.getRingerMode();
		
		// Returns when the ringer is silent or vibrate-only and vibration is off in preferences.
		if(!isRingerNormal(ringerMode) && !vibEnabled){
			return;
		}
		
		if(isRingerNormal(ringerMode)){
			try {
			Uri playUri = null;
			if (url != null && !TextUtils.isEmpty(url)) {
				playUri = Uri.parse(url);
			}
			if (playUri != null) {
				Ringtone notificationTone = RingtoneManager.getRingtone(appContext, playUri);
				notificationTone.play();
			}
			} catch (Exception e) {
				// A failure here also skips the vibration below.
				return;
			}
		}
		// One 300 ms buzz, through VibrationEffect on Android O and later.
		if (vibEnabled && vibrator != null && vibrator.hasVibrator())
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(300);
			}
		}
	}
	/**
	 * Sets the call action; a non-zero value makes handleCallAction play the busy tone.
	 * @param action the call action, 0 for none
	 */
	public void setCallAction(int action){
		this.callAction = action;
	}
	
	/**
	 * Starts playing ringing sound of a outgoing call. 
	 */
	public synchronized void playRingBackTone(){
		if(appContext == null)
			return;
		
		// Already ringing: calling again does not restart the tone.
		if(ringbackTone != null && ringbackTone.isPlaying()){
			return;
		}
		if(ringbackTone == null){
			if(appContext == null)
				return;

			try{
			Uri ringUri = Uri.parse("android.resource://"+ appContext.getPackageName() + "/" + R.raw.ring_backtone);

			ringbackTone = RingtoneManager.getRingtone(appContext, ringUri);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				ringbackTone.setLooping(true);
			} else {
				AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
				savedAudioMode = am.getMode();
				Log.i("xxxaudioManager","xxxxxx4Mode"+savedAudioMode+"R");
				am.setMode(AudioManager.MODE_RINGTONE);
				enableLooping(ringbackTone);
				/*
                 * Use LocalPlayer. mLocalPlayer will call start() on the
                 * ringtone even if the volume is 0. mLocalPlayer is not aware
                 * of the volume until it is playing.
                 */
			}
			} catch (Exception e) {
				return;
			}
		}
	
		if(ringbackTone != null){
			synchronized(ringbackTone){
				ringbackTone.play();
			}
		}
	}

	/**
	 * Handles call actions stored in CallToneManager.
	 */
	public synchronized void handleCallAction(){
		if(appContext == null)
			return;
		// A pending call action wins: the busy tone plays and neither ringing nor vibration
		// starts.
		if(callAction != 0){
			Log.i("TelephonyManagercallAction","callAction"+callAction+"playBusytone");
			playBusyTone();
			return;
		}
		PreferenceStore pf = PreferenceStore.getInstance();
		
		AudioManager am = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		
		// Silent mode: nothing plays and any running vibration is left as it is.
		if(!isRingerNormal(ringerMode) && !isRingerVibrate(ringerMode)){
			return;
		}
		
		if (isRingerVibrate(ringerMode) && vibrator.hasVibrator()) {
			vibrateRepeatCount++;
			// The pattern waits 1000 ms, vibrates 2000, pauses 1000, vibrates 2000, and repeat
			// index 1 loops from the first vibration until cancel.
			vibrator.vibrate(new long[]{1000, 2000, 1000, 2000}, 1);
		}else{
			// Normal mode, or no vibrator hardware: any running vibration is stopped.
			vibrator.cancel();
		}
		
		if(isRingerNormal(ringerMode)){
			
			// An already playing ringtone is left running, so repeated calls neither restart it
			// nor save the audio mode again.
			if(ringTone != null && ringTone.isPlaying())
				return;
			
			if(ringTone == null){
				if(appContext!=null){
					try {
						Uri ringUri = RingtoneManager
								.getActualDefaultRingtoneUri(appContext,
										RingtoneManager.TYPE_RINGTONE);
						// A ringtone URI saved in preferences overrides the system default
						// ringtone.
						String url = pf
								.getString(appContext,
										"retewt",
										null);
						if (!TextUtils.isEmpty(url)) {
							ringUri = Uri.parse(url);
						}
						if (ringUri != null
								)
						ringTone = RingtoneManager.getRingtone(appContext, ringUri);
					} catch (Exception e) {
						return;
					}
				}
			}
			
			if(ringTone != null){
				synchronized(ringTone){
					savedAudioMode = am.getMode();
					Log.i("xxxaudioManager","xxxxxx1 Mode"+savedAudioMode);
					am.setMode(AudioManager.MODE_RINGTONE);
					ringTone.play();
				}
				
			}
		}else{
			// In vibrate mode a playing ringtone is stopped and dropped, and the saved audio mode
			// is put back.
			if(ringTone != null){
				synchronized(ringTone){
					if(ringTone.isPlaying()){
						ringTone.stop();
						if(savedAudioMode !=AudioManager.MODE_INVALID){
							Log.i("xxxaudioManager","xxxxxx2Mode"+savedAudioMode);
							am.setMode(savedAudioMode);
						}
						ringTone = null;
					}
				}
			}
		}
	}
	
	/**
	 * Stops all playing sound, such as ringtones and vibrator.
	 * @return Always true now
	 */
	public boolean stopAll(){
		// stopRingTone also stops the busy tone, so this covers all three tones.
		stopRingBackTone();
		stopRingTone();
		return true;
	}

	public void stopBusyTone(){
		Log.i("xxxaudioManager","stopBusytone");
		if(busyTone != null && busyTone.isPlaying()) {
			// The tone object is kept for reuse; only the audio mode is restored.
			busyTone.stop();
			AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
			if(savedAudioMode != AudioManager.MODE_INVALID){
				Log.i("xxxaudioManager","xxxxxx7Mode"+savedAudioMode);
				am.setMode(savedAudioMode);
				savedAudioMode = AudioManager.MODE_INVALID;
			}
		}
	}
	/**
	 * Stops playing ringtone of outgoing call.
	 */
	public synchronized void stopRingBackTone(){
		Log.i("xxxaudioManager","stopRingBackTone");
		if(appContext == null)
			return;
		Log.i("xxxaudioManager","stopRingBackTone2");
		if(ringbackTone != null){
			ringbackTone.stop();
			// Dropped so the next playRingBackTone builds a new tone and, below Android P, saves
			// the audio mode again.
			ringbackTone = null;
			AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
			if(savedAudioMode != AudioManager.MODE_INVALID){
				Log.i("xxxaudioManager","xxxxxx5Mode"+savedAudioMode);
				am.setMode(savedAudioMode);
				savedAudioMode = AudioManager.MODE_INVALID;
			}

		}
	}
	
	/**
	 * Stops the incoming ringtone, the busy tone and vibration; the ring-back tone has its own stop.
	 */
	public synchronized void stopRingTone(){
		Log.i("xxxaudioManager","stopRingTone");
		if(appContext == null)
			return;
		Log.i("xxxaudioManager","stopRingTone2");
		stopBusyTone();
		AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		// Outside vibrate mode the count is cleared and vibration stops at once; in vibrate mode
		// it is cancelled only when the count drops to zero, e.g. after two handleCallAction calls
		// it takes two stops.
		if(!isRingerVibrate(ringerMode)){
			vibrateRepeatCount = 0;
			vibrator.cancel();
		}else{
			if(--vibrateRepeatCount <= 0){
				vibrator.cancel();
				vibrateRepeatCount = 0;
			}
		}
		
		// In either ringer mode the ringtone is stopped and dropped, so the next handleCallAction
		// builds it again.
		if(isRingerNormal(ringerMode)){
			if(ringTone != null){
				ringTone.stop();
				ringTone = null;
			}
		}else{
			if(ringTone != null){
				ringTone.stop();
				ringTone = null;
			}
		}
		if(savedAudioMode != AudioManager.MODE_INVALID){
			Log.i("xxxaudioManager","xxxxxx3Mode"+savedAudioMode);
			am.setMode(savedAudioMode);
			savedAudioMode = AudioManager.MODE_INVALID;
		}
	}
	
	public synchronized void release(){
		stopRingBackTone();
		stopRingTone();
		stopBusyTone();
		// Clearing the context makes the methods that check it return early until init runs again.
		appContext = null;
	}
}
