/*
 * Before AppContent.onCreate, it clears the listed singletons and gives ActivityStack a fresh
 * instance, then registers each manifest service's binder. Unlike Android, which calls a service's
 * onCreate before onBind, here onBind runs first and onCreate only after super.onCreate.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.service.MusicServic;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.ByteHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.ConnectionManager;
import app.bt.link.SampleParser;
import app.bt.link.TextAssembler;

/**
 * Host stand-in: plays Android's part in starting the app under Robolectric. Robolectric hands a
 * bound service's binder to its connection only when the binder was registered before
 * bindService, so every service of the manifest is registered before AppContent.onCreate binds
 * them, attached at once and created right after it, before the main looper delivers the
 * connections, as Android would. Each start is a new process: the singletons of an earlier run
 * within the same test JVM are dropped first.
 */
public class HostApp extends AppContent {
    @Override
    public void onCreate() {
        for (Class<?> singleton : new Class<?>[] {AppContent.class, ConnectionManager.class,
                MusicServic.class, TextAssembler.class, SampleParser.class, ByteHelper.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(ActivityStack.class, "instance",
                ReflectionHelpers.callConstructor(ActivityStack.class));
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // the phone this runs on has Bluetooth LE
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        List<Service> services = new ArrayList<>();
        try {
            for (ServiceInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).services) {
                Service service = (Service) Class.forName(info.name).newInstance();
                Intent intent = new Intent().setComponent(new ComponentName(this, info.name));
                shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                        intent.getComponent(), service.onBind(intent));
                ServiceController.of(service, intent);
                services.add(service);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // a phone's MediaPlayer refuses a call in the wrong state and carries on
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        super.onCreate();
        for (Service service : services) {
            service.onCreate();
        }
    }
}
