/*
 * Host stand-in: the part of Android that Robolectric leaves out. A service the app starts
 * (startService, startForegroundService) is created and given onStartCommand on the main looper,
 * as Android does; a running one only gets onStartCommand again. bindService to the app's own
 * services is Robolectric's real bound services, switched on in the build
 * (-Drobolectric.bindRealServices=true): the service is created and its onBind binder handed over.
 */
package standins;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "android.app.ContextImpl")
public class HostServices extends ShadowContextImpl {
    private static final Map<String, Service> running = new HashMap<>();
    private static int startId = 0;

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        if (intent.getComponent() != null) {
            new Handler(Looper.getMainLooper()).post(() -> start(new Intent(intent)));
        }
        return name;
    }

    private static void start(Intent intent) {
        String className = intent.getComponent().getClassName();
        Service service = running.get(className);
        if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no service " + className, e);
            }
            running.put(className, service);
        }
        service.onStartCommand(intent, 0, ++startId);
    }

    /** The running instance of a started service, or null. */
    public static <T extends Service> T running(Class<T> serviceClass) {
        Service service = running.get(serviceClass.getName());
        return service != null && service.getApplication() == RuntimeEnvironment.getApplication()
                ? serviceClass.cast(service) : null;
    }
}
