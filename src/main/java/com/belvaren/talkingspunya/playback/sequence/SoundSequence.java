package com.belvaren.talkingspunya.playback.sequence;

import android.content.Context;
import android.net.Uri;

import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.playback.PlaybackListener;
import com.belvaren.talkingspunya.audio.MusicPlayer;
import com.belvaren.talkingspunya.audio.PlaybackStatus;
import com.belvaren.talkingspunya.audio.SoundEffectPlayer;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Represents an animation sequence that should be played synchronized
 * with a specified sound and stops if the music is stopped.
 */
public class SoundSequence implements AnimationSequence, PlaybackListener, com.belvaren.talkingspunya.audio.PlaybackListener {

    private static final String TAG = SoundSequence.class.getSimpleName();
    /**
     * MusicPlayer facility for playing the sound
     */
    private MusicPlayer player;
    /**
     * Uri to the sound to be played
     */
    private Uri soundUri;
    /**
     * Sound file object for information purposes
     */
    private File soundFile;
    /**
     * The animation Engine facility.
     */
    private PlaybackHandler engine;
    /**
     * Indicates if the sequence was stopped by the user.
     */
    private boolean userStopped = false;
    private Set soundCodes;
    /**
     * List of pending codes to be played
     */
    private LinkedList pendingCodes;
    /**
     * Indicates if the animation sequence has been stopped externally.
     */
    private boolean stopped;
    /**
     * Indicates if the sound is being played, because callback
     * onPlaybackStatusChanged may be called multiple times with same status.
     */
    private boolean playing;

    public SoundSequence(Context context, PlaybackHandler animationEngine, List animationCodes,
                         String soundFilename) {
        super();

        //music player for sound synch
        player = new MusicPlayer(context);

        //getting sounds folder
        File soundFolder = context.getExternalFilesDir("sounds");

        // The file is resolved under the app's external "sounds" folder. Construction fails unless
        // it is an existing regular file.
        soundFile = new File(soundFolder, soundFilename);
        if (!soundFile.exists() || !soundFile.isFile())
            throw new IllegalArgumentException(String.format(
                    "%s does not exist or NOT a file", soundFilename));

        soundUri = Uri.parse("file://" + soundFile.getAbsolutePath());

        if (animationEngine == null)
            throw new IllegalArgumentException("animationEngine can't be null");
        engine = animationEngine;

        if (animationCodes == null || animationCodes.isEmpty())
            throw new IllegalArgumentException(
                    "animationCodes can't be null or empty");
        // pendingCodes never shrinks in this class, so containsCode matches every code for the
        // sequence's whole life.
        pendingCodes = new LinkedList(animationCodes);
        // An unordered copy backs getCodes, while pendingCodes keeps the play order.
        soundCodes = new HashSet(animationCodes);

        // File is available for the SoundEffectPlayer for easy future access
        SoundEffectPlayer.getInstance(context).loadSound(soundFile);
    }

    /**
     * @return true if the sound has started and is no longer being played
     */
    @Override
    public final boolean isFinished() {
        // True only once STATUS_PLAYING has been received and the player is no longer playing.
        // Before playback starts it is false.
        return !player.isPlaying() && playing;
    }

    @Override
    public final void stop() {
        engine.removeListener(this);
        // The flag makes release() happen only once. Repeated calls only remove the engine
        // listener again.
        if (!stopped) {
            stopped = true;
            player.release();
        }
    }

    /**
     * Starts the SoundPlayback itself and initiates the synchronized animation handling.
     */
    @Override
    public final void start() {
        player.setListener(this);
        player.play(soundUri);
        // Reset so the first STATUS_PLAYING callback starts the animations.
        playing = false;
    }

    @Override
    public final boolean containsCode(String animationCode) {
        return pendingCodes.contains(animationCode);
    }

    /**
     * Playback status change callback from PlaybackStatusListener
     *
     * @param status the new playback status
     * @param uri    the uri of the sound
     */
    @Override
    public final void onPlaybackStatusChanged(com.belvaren.talkingspunya.audio.PlaybackStatus status, String uri) {

        if (status == PlaybackStatus.STATUS_PLAYING) {

            // Repeated PLAYING callbacks for the same playback are ignored.
            if (playing) {
                //ignore this event as it's been already called before
            } else {
                // All codes but the last start with the sound; the last is held for STOPPED or
                // ERROR. Example: [a, b, c] plays a and b at once, and c when the sound ends. With
                // one code, playWords gets an empty list.
                LinkedList codes = new LinkedList(pendingCodes);
                // last one is special.
                codes.removeLast();
                engine.addListener(this);
                engine.playWords(codes);
                playing = true;
            }

        } else if (status == PlaybackStatus.STATUS_ERROR) {
            if (playing) {
                playLastCode();
            }
            // play last code if already playing, ignore otherwise
        } else if (status == PlaybackStatus.STATUS_STOPPED) {
            // A user-initiated stop skips the final code, and so does a stop before playback
            // began.
            if (!userStopped && playing)
                playLastCode();
        }
    }

    private void playLastCode() {
        // The last code is read, not removed, so containsCode still finds it.
        String lastCode = (String) pendingCodes.getLast();
        engine.queueWord(lastCode);
    }

    /**
     * Returns the soundPath for this SoundSequence
     *
     * @return absolute path to the sound file
     */
    public final String getSoundPath() {
        return soundFile.getAbsolutePath();
    }

    @Override
    public final Set getCodes(boolean inclusive) {
        // The flag is PlaybackListener's inclusive one: true asks for codes that stop the sequence
        // when played, and none do (null); false for the set outside which any code stops it.
        return inclusive ? null : soundCodes;
    }

    /**
     * Marks the sequence as stopped by the user and stops it, which also frees a finished one.
     */
    @Override
    public final void onChanged() {
        // The flag is set before stop() so that a later STOPPED status does not play the last
        // code.
        userStopped = true;
        stop();
    }
}
