/*
 * Defines the player's message codes: play is 1 and pause is 2.
 */
package com.renlavex.fm.media.util;

/**
 * App常量类
 * 
 */
public interface AppConstant {

	public class PlayerMag {
		public final static int PLAY_MAG = 1; // 播放
		public final static int PAUSE = 2; // 暂停
	}


}
