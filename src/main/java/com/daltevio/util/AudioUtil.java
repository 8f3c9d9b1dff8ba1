/*
 * Static wrappers over an AudioManager for wired-headset detection, microphone muting and
 * music-stream volume. Only the microphone helpers skip their work when the manager is null.
 */
package com.daltevio.util;

import android.media.AudioManager;

public class AudioUtil {
	
	// 是否插入耳机
	public static boolean getHeadState(AudioManager audioManager) {
		return audioManager.isWiredHeadsetOn();
	}

	private static void resetMic(AudioManager audioManager,boolean open) {
		if (audioManager != null) {
			// The mode is switched to in-communication before the mute change, so opening or
			// closing the mic also leaves the audio mode changed.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setMicrophoneMute(!open);
		}
	}
	
	/**
	 * 打开麦克风
	 */
	public static void openMic(AudioManager audioManager) {
		resetMic(audioManager,true);
	}

	/**
	 * 关闭麦克风
	 */
	public static void closeMic(AudioManager audioManager) {
		resetMic(audioManager,false);
	}

	/**
	 * 设置系统音量
	 */
	public static void setStreamVolume(AudioManager audioManager,int index) {
		// FLAG_REMOVE_SOUND_AND_VIBRATE suppresses any feedback sound or vibration for this
		// change.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,index,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	/**
	 * 系统全局音量调为最大
	 */
	public static void setStreamVolumeMax(AudioManager audioManager){
		setStreamVolume(audioManager,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}
	
	/**
	 * 获取当前系统音量
	 */
	public static int getStreamVolume(AudioManager audioManager){
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}
