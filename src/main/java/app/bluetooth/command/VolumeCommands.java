/*
 * Builds volume, bass, treble and microphone packets and sends each one, with a connection index,
 * to the PacketListener from setListener. Every command here can be set with a value. Only
 * BT_VOLUME, BT_VOLUME_BASS and BT_VOLUME_TREBLE can also be requested, and a request packet
 * carries just the command byte. One-argument forms use connection 0.
 */
package app.bluetooth.command;

import app.bluetooth.packet.PacketBuilder;
import app.bt.callback.PacketListener;
import app.bt.command.BtCommand;

/**
 * Volume commands:
 *     BT_MIC_BASS
 *     BT_MIC_ECHO
 *     BT_MIC_REPEAT_CNT
 *     BT_MIC_TREBLE
 *     BT_MIC_VOLUME
 *     BT_VOLUME
 *     BT_VOLUME_BASS
 *     BT_VOLUME_TREBLE
 */
public class VolumeCommands implements CommandTarget{

    /**
     * Null until setListener is called, for instance by ConnectionManager.attach with the
     * session's packetSink. Sends before that throw NullPointerException.
     */
    private PacketListener listener;

    @Override
    public void setListener(PacketListener listener) {
       this.listener = listener;
    }

    /**
     * BT_VOLUME
     */
     
    public void requestVolume() {
        // This 0 is the connection index passed to onData, not a volume level.
        requestVolume(0);
    }
     
    public void requestVolume(final int connectIndex) {
        // build takes only the command byte, so this packet carries no level.
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_VOLUME.ordinal()), connectIndex);
    }

    /**
     * BT_VOLUME_BASS
    */
     
    public void requestVolumeBass() {
        // Forwards to requestVolumeBass with connection 0.
        requestVolumeBass(0);
    }
     
    public void requestVolumeBass(final int connectIndex) {
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_VOLUME_BASS.ordinal()), connectIndex);
    }

    /**
     * BT_VOLUME_TREBLE
    */
     
    public void requestVolumeTreble() {
        requestVolumeTreble(0);
    }
     
    public void requestVolumeTreble(final int connectIndex) {
        // Follows the request pattern of requestVolume: the command byte only, with no value.
        listener.onData(PacketBuilder.build((byte) BtCommand.BT_VOLUME_TREBLE.ordinal()), connectIndex);
    }

    /**
     * BT_MIC_BASS
    */
     
    public void setMicBassParam(final int param) {
        // The one-argument wrappers here all pass connection 0.
        setMicBassParamValue(param, 0);
    }
     
    public void setMicBassParamValue(final int param, final int connectIndex) {
        // param goes out as the packet value; connectIndex is passed to onData unchanged.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_MIC_BASS.ordinal(), param), connectIndex);
    }

    /**
     * BT_MIC_ECHO
    */
     
    public void setMicEchoParam(final int param) {
        setMicEchoParamValue(param, 0);
    }
     
    public void setMicEchoParamValue(final int param, final int connectIndex) {
        // param is forwarded as the echo value, with no range check here.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_MIC_ECHO.ordinal(), param), connectIndex);
    }

    /**
     * BT_MIC_REPEAT_CNT
    */
     
    public void setMicRepeatCountParam(final int param) {
        // Forwards to the two-argument form with connection 0.
        setMicRepeatCountParamValue(param, 0);
    }
     
    public void setMicRepeatCountParamValue(final int param, final int connectIndex) {
        // The count in param is passed unchanged to buildWithValue.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_MIC_REPEAT_CNT.ordinal(), param), connectIndex);
    }

    /**
     * BT_MIC_TREBLE
    */
     
    public void setMicTrebleParam(final int param) {
        setMicTrebleParamValue(param, 0);
    }
     
    public void setMicTrebleParamValue(final int param, final int connectIndex) {
        // Same layout as setMicBassParamValue, with BT_MIC_TREBLE as the command.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_MIC_TREBLE.ordinal(), param), connectIndex);
    }

    /**
     * BT_MIC_VOLUME
    */
     
    public void setMicVolumeParam(final int param) {
        setMicVolumeParamValue(param, 0);
    }
     
    public void setMicVolumeParamValue(final int param, final int connectIndex) {
        // Uses BT_MIC_VOLUME, a separate command from the BT_VOLUME used by setVolumeParamValue.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_MIC_VOLUME.ordinal(), param), connectIndex);
    }

    /**
     * BT_VOLUME
    */
     
    public void setVolumeParam(final int param) {
        // Short form that sends the level to connection 0.
        setVolumeParamValue(param, 0);
    }
     
    public void setVolumeParamValue(final int param, final int connectIndex) {
        // Unlike requestVolume, this puts the level into the packet.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_VOLUME.ordinal(), param), connectIndex);
    }

    /**
     * BT_VOLUME_BASS
    */
     
    public void setVolumeBassParam(final int param) {
        setVolumeBassParamValue(param, 0);
    }
     
    public void setVolumeBassParamValue(final int param, final int connectIndex) {
        // Bass and treble each have a set form here and a request form above, and each pair shares
        // one command byte.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_VOLUME_BASS.ordinal(), param), connectIndex);
    }

    /**
     * BT_VOLUME_TREBLE
    */
     
    public void setVolumeTrebleParam(final int param) {
        setVolumeTrebleParamValue(param, 0);
    }
     
    public void setVolumeTrebleParamValue(final int param, final int connectIndex) {
        // Sends param unchanged under BT_VOLUME_TREBLE, while requestVolumeTreble uses the same
        // command with no value.
        listener.onData(PacketBuilder.buildWithValue((byte) BtCommand.BT_VOLUME_TREBLE.ordinal(), param), connectIndex);
    }

}
