package app.bt.link;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bluetooth.model.MusicNameInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextAssemblerTest {
    @Test
    public void aNameSplitAcrossPacketsArrivesWhole() throws Exception {
        byte[] name = "Night Drive".getBytes("UTF-16LE");
        byte[] first = new byte[3 + 6];
        first[0] = 1;
        first[2] = 7;
        System.arraycopy(name, 0, first, 3, 6);
        TextAssembler assembler = TextAssembler.getInstance();
        assembler.startPacket(first);
        assembler.accumulate(java.util.Arrays.copyOfRange(name, 6, 13));
        MusicNameInfo info = assembler.parseAccumulated(java.util.Arrays.copyOfRange(name, 13, name.length));
        assertEquals("Night Drive", info.getMusicName());
        assertEquals(7, info.getTrack());
    }
}
