/*
 * Parses the animation set config in one pass of a pull parser. It builds Animation objects from
 * animation and sequence elements, word lists from words elements, a grid-code-to-AnimationKey map
 * from areas, and one AnimationCodeTable per gesture. The current animation name, sequence list,
 * word list and code table carry over between events, so each child element depends on its parent
 * element coming first. Sounds are loaded into the shared SoundEffectPlayer during parsing. Any
 * failure is rethrown as an IllegalStateException that names the config path.
 */
package com.belvaren.talkingspunya.playback;

import android.content.Context;
import android.util.Xml;

import com.belvaren.talkingspunya.animation.model.AnimationCodeTable;
import com.belvaren.talkingspunya.animation.model.AnimationKey;
import com.belvaren.talkingspunya.animation.model.AnimationTables;
import com.belvaren.talkingspunya.animation.model.GestureType;
import com.belvaren.talkingspunya.animation.model.GridArea;
import com.belvaren.talkingspunya.audio.SoundEffectPlayer;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads AnimationSet.xml:
 * <pre>
 * &lt;AnimationSet width="320" height="480" splash="splash.png" background="background.png"&gt;
 *   &lt;animation name="idle"&gt;
 *     &lt;sequence id="1" frames="4" path="idle/idle_1_%02d.png" sound="idle.wav"/&gt;
 *   &lt;/animation&gt;
 *   &lt;words name="tricks"&gt;&lt;word&gt;jump&lt;/word&gt;&lt;/words&gt;
 *   &lt;grid&gt;&lt;area x="3" y="2" width="4" height="4" key="head"/&gt;&lt;/grid&gt;
 *   &lt;codes gesture="touch"&gt;&lt;code key="head" animation="head"/&gt;&lt;/codes&gt;
 * &lt;/AnimationSet&gt;
 * </pre>
 * Image paths are relative to the animation folder, sound names to the "sounds" folder next to
 * AnimationSet.xml; sound is optional. Sounds are loaded into SoundEffectPlayer by file name.
 */
public class AnimationLoader {
    private int width;
    private int height;
    private String splashPath;
    private String backgroundPath;
    /**
     * Maps an animation name to its Animation; an entry is added at each closing animation tag.
     */
    private Map animations = new HashMap();
    /**
     * Maps a words list name to the trimmed texts of its word elements, in document order.
     */
    private Map words = new HashMap();
    private AnimationTables tables = new AnimationTables();

    public static AnimationLoader load(Context context, String configPath, String animationDir) {
        // The sounds folder sits next to the config: for example, /x/AnimationSet.xml gives
        // /x/sounds.
        File soundDir = new File(new File(configPath).getParentFile(), "sounds");
        SoundEffectPlayer soundPlayer = SoundEffectPlayer.getInstance(context);
        AnimationLoader loader = new AnimationLoader();
        Map keys = new HashMap();
        Map codeTables = new HashMap();
        // The maps are given to tables first and then filled through these local references while
        // parsing.
        loader.tables.setKeys(keys);
        loader.tables.setCodeTables(codeTables);

        // Current element context, carried from a parent's start tag to its children.
        String animationName = null;
        List sequences = null;
        List wordList = null;
        AnimationCodeTable codeTable = null;
        try {
            InputStream in = new FileInputStream(configPath);
            try {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser detect the encoding itself.
                parser.setInput(in, null);
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if (tag.equals("AnimationSet")) {
                            // A missing or non-numeric attribute throws here, and the catch below
                            // wraps it.
                            loader.width = Integer.parseInt(parser.getAttributeValue(null, "width"));
                            loader.height = Integer.parseInt(parser.getAttributeValue(null, "height"));
                            // Resolved against animationDir: for example, "/d/animations" with
                            // "splash.png" gives "/d/animations/splash.png".
                            loader.splashPath = new File(animationDir, parser.getAttributeValue(null, "splash")).getAbsolutePath();
                            loader.backgroundPath = new File(animationDir, parser.getAttributeValue(null, "background")).getAbsolutePath();
                        } else if (tag.equals("animation")) {
                            animationName = parser.getAttributeValue(null, "name");
                            // Each animation starts a new list. A sequence before any animation
                            // finds sequences null, and parsing fails.
                            sequences = new ArrayList();
                        } else if (tag.equals("sequence")) {
                            String sound = parser.getAttributeValue(null, "sound");
                            String soundPath = null;
                            if (sound != null) {
                                File soundFile = new File(soundDir, sound);
                                // Each sound is loaded as soon as its sequence is read, whether or
                                // not it is ever played.
                                soundPlayer.loadSound(soundFile);
                                soundPath = soundFile.getAbsolutePath();
                            }
                            // The sequence takes its name from the enclosing animation; its path
                            // stays a format string that is resolved per frame.
                            sequences.add(new AnimationList(animationName,
                                    parser.getAttributeValue(null, "id"),
                                    Integer.parseInt(parser.getAttributeValue(null, "frames")),
                                    new File(animationDir, parser.getAttributeValue(null, "path")).getAbsolutePath(),
                                    soundPath));
                        } else if (tag.equals("words")) {
                            wordList = new LinkedList();
                            // The list is registered before it is filled. A later words element
                            // with the same name replaces the earlier list.
                            loader.words.put(parser.getAttributeValue(null, "name"), wordList);
                        } else if (tag.equals("word")) {
                            // nextText reads the text up to the word's end tag.
                            wordList.add(parser.nextText().trim());
                        } else if (tag.equals("area")) {
                            AnimationKey key = new AnimationKey();
                            key.setValue(parser.getAttributeValue(null, "key"));
                            GridArea area = new GridArea(
                                    Integer.parseInt(parser.getAttributeValue(null, "x")),
                                    Integer.parseInt(parser.getAttributeValue(null, "y")),
                                    Integer.parseInt(parser.getAttributeValue(null, "width")),
                                    Integer.parseInt(parser.getAttributeValue(null, "height")));
                            // Every grid code the area covers points to the same AnimationKey.
                            // Where areas overlap, the later area wins.
                            for (int code : area.toCodes()) {
                                keys.put(Integer.valueOf(code), key);
                            }
                        } else if (tag.equals("codes")) {
                            String gesture = parser.getAttributeValue(null, "gesture");
                            codeTable = new AnimationCodeTable();
                            // The gesture is matched against each GestureType's toString. If
                            // nothing matches, setType is never called.
                            for (GestureType type : GestureType.values()) {
                                if (type.toString().equals(gesture)) {
                                    codeTable.setType(type);
                                }
                            }
                            // A later codes element with the same gesture type replaces the
                            // earlier table.
                            codeTables.put(codeTable.getType(), codeTable);
                        } else if (tag.equals("code")) {
                            // A code element before any codes element finds codeTable null, and
                            // parsing fails.
                            codeTable.addPrimaryCode(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "animation"));
                        }
                    } else if (event == XmlPullParser.END_TAG && parser.getName().equals("animation")) {
                        // An animation stored under a name already in use replaces the earlier
                        // one.
                        loader.animations.put(animationName, new Animation(animationName, sequences));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Covers I/O, XML, number-format and null-pointer failures alike.
            throw new IllegalStateException("Can't read animation set " + configPath, e);
        }
        return loader;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * The splash image's path; a recorded video opens with it.
     */
    public final String getSplashPath() {
        return this.splashPath;
    }

    public final Animation getAnimation(String name) {
        // Returns null for a name that is not in the set.
        return (Animation) this.animations.get(name);
    }

    /**
     * The codes of a word list, or null when the set has no list of that name.
     */
    public final List getWords(String name) {
        return (List) this.words.get(name);
    }

    /**
     * Grid index (y * 10 + x) to AnimationKey.
     */
    public final Map getKeys() {
        return this.tables.getKeys();
    }

    /**
     * GestureType to AnimationCodeTable.
     */
    public final Map getCodeTables() {
        return this.tables.getCodeTables();
    }

    public final boolean hasCode(String code) {
        // Looks the code up among the animation names, the same keys that getAnimation uses.
        return this.animations.containsKey(code);
    }

    public final String getBackgroundPath() {
        return this.backgroundPath;
    }
}
