/*
 * Turns phone shakes into device commands. The user picks one of three shake modes with radio
 * buttons. onStart loads the saved mode and system services, onResume registers the accelerometer
 * listener and checks the matching button, and onStop saves the mode, unregisters the listener and
 * clears deviceState's shake-enabled flag. Each accelerometer event that is strong enough on an
 * axis and at least 600 ms after the last accepted one vibrates the phone and sends the mode's
 * shake code through ConnectionManager's session. onStart must run before onResume, because it
 * sets the fields onResume and onStop use.
 */
package com.velmelix.hivi.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.SystemUtil;

import app.bluetooth.ConnectionManager;

public class ShakeAcitivity extends BaseActivity implements View.OnClickListener ,SensorEventListener{
    private RadioButton songButton,lightButton,modeButton;
    private Vibrator vibrator;
    private SensorManager sensorManager;
    /**
     * Wall-clock time of the last accepted shake; starting at 0 lets the first shake always pass
     * the 600 ms gap.
     */
    private long lastShakeTime;
    /**
     * Values 0, 1 and 2 stand for the song, light and mode buttons; they are sent as shake codes
     * 1, 2 and 3.
     */
    private int shakeMode=0;
    /**
     * Vibrator pattern: wait 200 ms, then vibrate for 200 ms; it plays once because the repeat
     * index is -1.
     */
    private long[] vibratePattern={200,200};

    private void bindViews(){
        songButton=(RadioButton)findViewById(R.id.shake_song_bt);
        lightButton=(RadioButton)findViewById(R.id.shake_light_bt);
        modeButton=(RadioButton)findViewById(R.id.shake_mode_bt);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onClick(View v) {
        // Changes the mode in memory only; it reaches deviceState in onStop and the device with
        // the next shake.
        switch (v.getId()){
            case R.id.shake_song_bt:
                shakeMode=0;
                break;
            case R.id.shake_light_bt:
                shakeMode=1;
                break;
            case R.id.shake_mode_bt:
                shakeMode=2;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_layout);
        backToMain=true;
        bindViews();
        ActivityStack.getInstance().addActivity(this);
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
        songButton=(RadioButton)findViewById(R.id.shake_song_bt);
        lightButton=(RadioButton)findViewById(R.id.shake_light_bt);
        modeButton=(RadioButton)findViewById(R.id.shake_mode_bt);
        songButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        // The menu icons go into BaseActivity fields, and menuClickListener serves all four.
        btMenu=(ImageView)findViewById(R.id.home_menu);
        btMenu.setOnClickListener(menuClickListener);
        eqMenu=(ImageView)findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);
        homeMenu=(ImageView)findViewById(R.id.lamp_menu);
        homeMenu.setOnClickListener(menuClickListener);
        lampMenu=(ImageView)findViewById(R.id.bt_menu);
        lampMenu.setOnClickListener(menuClickListener);
        TextView privacyTV=(TextView) findViewById(R.id.privacy_title);
        //下划线
        privacyTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both links open WebActivity with a title extra and a bundled asset page as the url
        // extra.
        privacyTV.setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new  Intent(ShakeAcitivity.this, WebActivity. class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "file:///android_asset/smart_light_pro_privacy.html");
                startActivity(intent);
            }

        });
        TextView agreementTV=(TextView)findViewById(R.id.agreement_title);
        //下划线
        agreementTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementTV.setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new  Intent(ShakeAcitivity.this, WebActivity. class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "file:///android_asset/smart_light_pro_agreement.html");
                startActivity(intent);
            }

        });
        // The privacy and agreement links are visible only when the CHANNEL meta-data equals the
        // value named here; otherwise they are INVISIBLE and still take their layout space.
        boolean isTencent= TextUtils.equals(SystemUtil.getMetaData(this, "CHANNEL"), "Tencent");
        int vs= isTencent ? View.VISIBLE: View.INVISIBLE;
        privacyTV.setVisibility(vs);
        agreementTV.setVisibility(vs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here at normal sensor rate and unregistered in onStop, so listening continues
        // through onPause until the screen is stopped.
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
        switch (shakeMode){
            case 0:
            // Any value outside 0 to 2 falls through to the song button, as does 0.
            default:
                songButton.setChecked(true);
                break;
            case 1:
                lightButton.setChecked(true);
                break;
            case 2:
                modeButton.setChecked(true);
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType=event.sensor.getType();
        float[] values=event.values;
        float x= values[0];
        float y= values[1];
        float z= values[2];

        switch (sensorType){
            case Sensor.TYPE_ACCELEROMETER:
                // Accelerometer values are in m/s², and gravity alone gives about 9.8, so a
                // reading of magnitude 15 or more on x, y or z counts as a shake. Example: x =
                // 16.1 at time 5000 with lastShakeTime 4700 is skipped because the gap is 300 ms,
                // while the same reading at 5400 passes and sets lastShakeTime to 5400.
                if ((Math.abs(x)>=15)||(Math.abs(x)<=-15)||(Math.abs(y)>=15)||(Math.abs(y)<=-15)||(Math.abs(z)>=15)||(Math.abs(y)<=-15)){
                    long currentTime=System.currentTimeMillis();
                    if(currentTime-lastShakeTime>600){
                        lastShakeTime=currentTime;
                        // The feedback vibration comes before the command is sent and does not
                        // depend on the session.
                        vibrator.vibrate(vibratePattern,-1);
                        switch (shakeMode){
                            case 0:
                                ConnectionManager.getInstance().getSession().setShake(1);
                                break;
                            case 1:
                                ConnectionManager.getInstance().getSession().setShake(2);
                                break;
                            case 2:
                                ConnectionManager.getInstance().getSession().setShake(3);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the mode saved by an earlier onStop and fetches the sensor and vibrator
        // services here, before onResume and onStop use them.
        shakeMode= AppContent.getInstance().deviceState.getShakeMode();
        sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
        vibrator =(Vibrator)getSystemService(VIBRATOR_SERVICE);
        // The flag stays true from onStart until onStop.
        AppContent.getInstance().deviceState.setShakeEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppContent.getInstance().deviceState.setShakeEnabled(false);
        AppContent.getInstance().deviceState.setShakeMode(shakeMode);
        // Stops shake detection and any vibration still playing once the screen leaves view.
        sensorManager.unregisterListener(this);
        vibrator.cancel();
    }
}
