package com.belvaren.talkingspunya;

/**
 * Each value is the Message.what code used by SceneController. fromValue returns null for an
 * unknown code.
 */
enum SceneMessage {
	
	START_RECORDER(1),
	
	STOP_ANY_AUDIO_OPERATION(2),
	
	START_PLAYER(3),
	STOP_RECORDER(4),
	/**
	 * Posted when audio playback has finished, or there was no speech to analyze.
	 */
	PLAYBACK_FINISHED(5),
	START_LISTENING(6),
	START_ANIMATION(7),
	PAUSE(8),
	RESUME(9),
	NOISE_MEASURING_FINISHED(10),
	DESTROY(11);
	
	private int value;
	
	private SceneMessage(int value) {
		this.value=value;
	}

	public int getValue() {
		return value;
	}
	
	public static SceneMessage fromValue(int value) {
		for (SceneMessage message : values()) {
			if (message.value==value) {
				return message;
			}
		}
		return null;
	} 
	
}
