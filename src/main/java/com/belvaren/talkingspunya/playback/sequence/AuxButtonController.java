package com.belvaren.talkingspunya.playback.sequence;

import android.app.Activity;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.playback.AnimationItem;
import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.statistics.StatisticsManager;

import java.util.Arrays;
import java.util.List;

/**
 * Controller for Spunya auxiliary animation buttons.
 * Handles click events, keeping track of active animations and
 * new animations associated to the buttons clicked
 */
public class AuxButtonController implements View.OnClickListener {

    private static final String TAG = AuxButtonController.class.getSimpleName();
    /**
     * Parent activity.
     */
    private Activity activity;
    /**
     * Animation Engine
     */
    private PlaybackHandler engine;
    /**
     * The Buttons container
     */
    private ViewGroup buttonsContainer;
    /**
     * The Preferences Controller
     */
    private AppPreferences preferences;
    /**
     * The statistics Controller
     */
    private StatisticsManager statistics;
    /**
     * Keeps track of the effective sequence for the aux button clicked
     */
    private SparseArray sequences;
    /**
     * The current Animation sequence being played
     */
    private AnimationSequence currentSequence;
    /**
     * Sequences whose animation segments are played with a delay between them
     */
    private List delayedCodes;
    /**
     * Sequence for which a sound should be played synchronized with the animations.
     */
    private List soundCodes;
    /**
     * The name of the sound file corresponding to each sound sequence code
     */
    private List soundNames;

    /**
     * Constructor for AuxButtonsController
     *
     * @param activity     parent activity
     * @param engine       the Animation Engine
     * @param preferences  the Application Preferences
     * @param statsManager the usage statistics manager
     */
    public AuxButtonController(Activity activity, PlaybackHandler engine, AppPreferences preferences,
                               StatisticsManager statsManager) {

        this.activity = activity;
        // The container is looked up once here. start() assumes it exists; stop() checks it for
        // null before detaching listeners.
        buttonsContainer = (ViewGroup) activity.findViewById(R.id.bottom_aux_buttons_container);
        this.engine = engine;
        // Only preferences is checked, because onClick reads it for every non-free item. The
        // engine and statistics manager are stored unchecked.
        if (preferences == null)
            throw new IllegalArgumentException("preferences CAN'T BE NULL");
        this.preferences = preferences;
        statistics = statsManager;
    }

    /**
     * Prepares the auxiliary buttons for operation & setup click listeners
     */
    public final void start() {
        buttonsContainer.setVisibility(View.VISIBLE);

        //--- Set Button Click Listeners
        int buttonsCount = buttonsContainer.getChildCount();
        // Every child gets this listener. Children without a tag are ignored in onClick, so
        // non-animation views in the container are harmless.
        for (int i = 0; i < buttonsCount; i++) {
            buttonsContainer.getChildAt(i).setOnClickListener(this);
        }

        //--- Initializing button sequences control
        int animationTypesStart = 1;
        sequences = new SparseArray();
        Resources resources = activity.getResources();
        String[] freeSequenceStatus = resources
                .getStringArray(R.array.aux_animation_available_at_no_charge_statuses);
        String[] seq = resources.getStringArray(R.array.aux_animation_type_sequences);
        AnimationItem item;
        boolean free;
        // Type codes start at 1, so entry i of the sequences array is keyed i+1. A button tagged
        // "3" maps to seq[2]. The free-status array needs at least as many entries as seq.
        for (int i = 0, animTypeCode = animationTypesStart; i < seq.length; i++, animTypeCode++) {
            String sequence = seq[i];
            // Boolean.valueOf is true only for "true", ignoring case. Any other status string
            // marks the item as not free.
            free = Boolean.valueOf(freeSequenceStatus[i]);
            item = new AnimationItem(sequence, free);
            sequences.append(animTypeCode, item);
        }

        /* Specific animations whose sequence is played as a delayed sequence of segments */
        String[] delayedSequences = activity.getResources().getStringArray(
                R.array.aux_animation_sequences_with_delay);
        delayedCodes = Arrays.asList(delayedSequences);

        /* Specific animations for which a sound must be played in synch */
        String[] soundSequences = activity.getResources().getStringArray(
                R.array.aux_animation_sequences_with_sounds);
        soundCodes = Arrays.asList(soundSequences);

        /* Sound file name corresponding to each sound sequence */
        String[] sounds = activity.getResources().getStringArray(
                R.array.aux_animation_sequences_with_sounds_sound_names);
        // soundNames is parallel to soundCodes: the sound for soundCodes[i] is soundNames[i].
        soundNames = Arrays.asList(sounds);
    }

    /**
     * Performs actions associated with the click events on aux buttons.
     *
     * @param v the button view clicked
     */
    @Override
    public void onClick(View v) {

        String tag = (String) v.getTag();
        if (tag == null) {
            // button without an animation type
            return;
        }
        // A tag that is not an integer string throws NumberFormatException here.
        int animTypeCode = Integer.valueOf(tag);

        AnimationItem item = (AnimationItem) sequences.get(animTypeCode,
                null);
        if (item == null) {
            // no animation sequence for this type
            return;
        }

        // A locked item is only recorded in statistics and a dialog is shown. Nothing is played
        // and the current sequence keeps running.
        if (!item.isFree() && !preferences.isPurchaseRecorded()) {
            // action for NOT purchased, non-free animation
            statistics.setAnimationsSequence(item.getSequence());
            activity.showDialog(2);
            return;
        }

        //Determine what type of sequence to execute
        String sequenceName = item.getSequence();
        // The delayed check comes first, so a name listed in both the delayed and sound arrays
        // plays as a delayed sequence.
        if (delayedCodes.contains(sequenceName)) {
            // DELAYED SEQUENCE
            stopCurrent();
            List codes = engine.getWords(sequenceName);
            currentSequence = new DelayedSequence(engine, codes);
            currentSequence.start();
        } else if (soundCodes.contains(sequenceName)) {
            // SOUND SEQUENCE
            if (currentSequence != null && currentSequence.isFinished()) {
                currentSequence = null;
            }
            // Any running sound sequence, not only one for this button, makes this tap a toggle:
            // it is stopped and cleared, and no new sequence starts.
            if (currentSequence instanceof SoundSequence) {
                // sound currently being played
                if (!currentSequence.isFinished()) {
                    currentSequence.stop();
                }
                currentSequence = null;
            } else {
                stopCurrent();
                // indexOf takes the first match, so a name repeated in soundCodes always uses the
                // sound at its first position.
                int soundSequencePos = soundCodes.indexOf(sequenceName);
                String sound = (String) soundNames
                        .get(soundSequencePos);
                List codes = engine.getWords(sequenceName);
                // The SoundSequence constructor throws IllegalArgumentException when the sound
                // file is missing. That exception leaves onClick and currentSequence stays null.
                currentSequence = new SoundSequence(activity.getApplicationContext(), engine, codes, sound);
                currentSequence.start();
            }
        } else {
            // SINGLE CODE SEQUENCE - SIMPLE CASE
            stopCurrent();
            // A SingleCodeSequence reports itself finished at once, so the next stopCurrent only
            // drops the reference.
            currentSequence = new SingleCodeSequence(engine, sequenceName);
            currentSequence.start();
        }
    }

    /**
     * Stops the current animation sequence if currently executing
     */
    public final void stopCurrent() {
        if (currentSequence != null) {
            if (!currentSequence.isFinished()) {
                currentSequence.stop();
            }

            // The reference is cleared even when stop() only cancels pending work. After this,
            // isSoundPlaying and getCurrentSoundPath report nothing.
            currentSequence = null;
        }
    }

    /**
     * Performs required actions on onStop (activity)
     */
    public final void stop() {
        // Freeing resources
        if (currentSequence != null)
            currentSequence.stop();
        if (buttonsContainer != null) {
            int buttonsCount = buttonsContainer.getChildCount();
            for (int i = 0; i < buttonsCount; i++) {
                View child = buttonsContainer.getChildAt(i);
                // Detaching listeners means the buttons stop calling this controller. start()
                // attaches them again.
                child.setOnClickListener(null);// freeing reference
            }
        }
    }

    /**
     * Indicates if there's a sound for a sequence currently playing
     *
     * @return true if there's a sound for a sequence currently playing,
     * false otherwise
     */
    public final boolean isSoundPlaying() {
        return currentSequence instanceof SoundSequence && !currentSequence.isFinished();
    }

    /**
     * Return the sound path being played, if is being played.
     *
     * @return current sound path or null
     */
    public final String getCurrentSoundPath() {
        // The path is returned for any current sound sequence, even one that has already finished.
        if (currentSequence instanceof SoundSequence)
            return ((SoundSequence) currentSequence).getSoundPath();
        return null;
    }

    /**
     * Checks if the current sequence contains an animation code.
     *
     * @param animationCode animation code to look for
     * @return false if there is no current sequence
     */
    public final boolean containsCode(String animationCode) {
        return currentSequence == null ? false : currentSequence.containsCode(animationCode);
    }
}
