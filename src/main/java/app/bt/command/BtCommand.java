/*
 * Defines the command set, where each command's numeric id is its position in the declaration,
 * plus a lookup from a received id back to a constant. DeviceLink sends ordinal() cast to a byte
 * as the command id.
 */
package app.bt.command;

/**
 * <p>ClassName:BtCommand<p>
 * <p>Description:BLE命令集<p>
 *
 */
public enum BtCommand {
    /************************** 非用命令编号 ****************************/
    NOTUSE,

    /************************** 握手 ****************************/
    BT_HANDSHAKE,
    BT_ACK,
    BT_CFG,
    BT_HEARTBEAT,
    BT_PRODUCE_NAME,
    BT_SOFTWARE_VER,
    /************************** dc、电压相关 ****************************/
    BT_DC_STATUS,
    BT_DEV_VOLTAGE,
    BT_DEV_RSSI,
    /************************** 设备名称 ****************************/
    BT_DEV_NAME,
    /************************** 闹钟、时间相关 ****************************/
    BT_SYSTEM_TIME,
    BT_ALARM_TIME,
    BT_DEL_ALARM_TIME,
    BT_ALARM_STATUS,

    /************************** 呼吸灯相关 ****************************/
    BT_LAMP_STATUS,
    BT_RGB_MODE,
    BT_RGBW_VAL,
    BT_RHYTHM_STATUS,
    BT_SCENE_MODE,

    /************************** 设备相关 ****************************/
    BT_A2DP_STATUS,
    BT_DEVICE_STATUS,
    BT_WORK_MODE,
    BT_VOLUME,
    BT_MUTE_STATUS,
    BT_SET_KEY_VAL,

    /************************** 音乐相关 ****************************/
    BT_MUSIC_LIST,
    BT_MUSIC_NAME,
    BT_MUSIC_INFO,
    BT_PLAY_MUSICID,
    BT_PLAY_MUSIC_TOTAL,
    BT_PLAY_CUR_TIME,
    BT_PLAY_TOTAL_TIME,
    BT_PLAY_STATUS,
    BT_EQ_MODE,
    BT_REP_MODE,

    /*************************FM属性相关**************************/
    BT_FM_TOTAL_CH,
    BT_FM_CUR_CH,
    BT_FM_FREQ,
    BT_FM_LIST,
    BT_FM_SEEK_STATUS,
    /*************************列表属性**************************/
    BT_LIST_OVER,
    /*************************摇一摇、声音、麦克风相关**************************/
    BT_SHAKE,
    BT_VOLUME_TREBLE,
    BT_VOLUME_BASS,

    BT_MIC_VOLUME,
    BT_MIC_ECHO,
    BT_MIC_REPEAT_CNT,
    BT_MIC_DELAY_TIME,
    BT_MIC_TREBLE,
    BT_MIC_BASS,
    BT_MIC_WET,
    BT_MIC_FEEDBACK,
    BT_TASK_READY,
    APP_GET_MODE_INFO,

    BT_MIC_VOICE_REMOVE,
    BT_MIC_PRI,
    BT_MUSIC_3D,
    BT_DAC_LOUD,

    /*************************语音交互相关**************************/
    BT_AI_ENTER,
    BT_AI_FINISH,
    BT_AI_CANCEL,
    /*************************录音相关**************************/
    BT_REC_INFO,
    BT_FILE_OPT,
    BT_VOICE_SUBMODE,
    BT_CFG_APPSET,
    BT_SUB_CFG;

    /**
     * Copied from ordinal() in the constructor, so the id equals the position: NOTUSE is 0,
     * BT_HANDSHAKE is 1 and BT_VOLUME is 23. Inserting or reordering constants shifts the id of
     * every later command on the wire.
     */
    private int code;


    BtCommand() {
        this.code = ordinal();
    }

    /**
     * Scans all values in order and returns the first whose code matches. It returns null for any
     * id with no constant, such as a negative number or one past BT_SUB_CFG, so callers must
     * handle null.
     */
    public static BtCommand fromCode(int key) {
        for(BtCommand command : BtCommand.values()) {
            if(command.getCode()==key) {
                return command;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

}
