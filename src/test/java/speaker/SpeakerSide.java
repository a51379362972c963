package speaker;

/** Test helper: a change made on the speaker itself, reported to the app as the speaker does. */
public class SpeakerSide {
    public static final int EQ_MODE = Speaker.EQ_MODE, SCENE_MODE = Speaker.SCENE_MODE, MIC_ECHO = Speaker.MIC_VOLUME + 1;

    public static void reports(Speaker speaker, int command, int... values) {
        speaker.send(command, values);
    }
}
