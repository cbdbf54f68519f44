package fi.welnevik.playback;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.List;

/**
 * Moves subtitles up from the bottom edge towards the middle of the picture. Added to the player
 * before its view, it rewrites the cue list that the player then hands on to the view.
 */
public class ModifyToCenterTextOutput implements TextOutput {

    /** Where the cues' bottom edge goes, as a fraction of the picture's height. */
    private static final float LINE = 0.85f;

    @Override
    public void onCues(List<Cue> cues) {
        try {
            for (int i = 0; i < cues.size(); i++) {
                Cue cue = cues.get(i);
                if (cue.bitmap == null) {
                    cues.set(i, cue.buildUpon()
                            .setLine(LINE, Cue.LINE_TYPE_FRACTION)
                            .setLineAnchor(Cue.ANCHOR_TYPE_END)
                            .build());
                }
            }
        } catch (UnsupportedOperationException e) {
            // A subtitle format that hands out a fixed list keeps its own positions.
        }
    }
}
