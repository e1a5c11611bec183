/*
 * Holds the candidate phrases from a speech recognition result as a plain list.
 */
package world.easysolution.myluggagechecklist.voice;

import java.util.List;

public class VoiceMatches {
    public List<String> matches;
}
