/*
 * Pairs an integer sound id with its name; an unset soundid reads as 0, and the fixed
 * serialVersionUID keeps the serialized form stable.
 */
package com.velvoza.core.vo;

import java.io.Serializable;

/**
 * 声音
 */
public class Sound  implements Serializable {
	private static final long serialVersionUID = 1L;

	private int soundid;
	private String soundName;

	public int getSoundid() {
		return soundid;
	}

	public void setSoundid(int soundid) {
		this.soundid = soundid;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}
}
