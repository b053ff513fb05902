package bootstrap;

import com.common.common.utils.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the app's providers (service implementations), looked up by the interface they
 * implement. start() registers the provider classes of the app by name, so a class that is absent
 * from a build is skipped.
 */
public class AppBootstrap {

    private static final String TAG = "AppBootstrap";

    /** The provider implementations of the app, registered under every interface they implement. */
    static final String[] PROVIDER_CLASSES = {
            "com.common.common.permission.PermissionRequestProviderImp",
            "app.appsflyer.BuglyProviderImpl",
            "app.appsflyer.GivenGiftProviderImpl",
            "app.appsflyer.AppsFlyerProvider2",
            "app.appsflyer.FirebaseProviderImpl",
            "com.google.ads.consent.component.GDPRProviderImpl",
            "app.startup.AgeVerifier",
            "app.startup.ForceUpdateChecker",
            "backend.RankListServer",
            "feedads.MediationFeedAdSource",
    };

    private static final AppBootstrap INSTANCE = new AppBootstrap();

    private final Map<Class<?>, List<Object>> providers = new LinkedHashMap<>();
    private boolean started = false;

    public static AppBootstrap getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the app's providers once; later calls do nothing.
     */
    public static void start() {
        synchronized (INSTANCE) {
            if (INSTANCE.started) {
                return;
            }
            INSTANCE.started = true;
        }
        for (String name : PROVIDER_CLASSES) {
            INSTANCE.registerByName(name);
        }
    }

    /**
     * Registers a provider under the given type. Several providers may share a type; getProvider
     * answers the first one registered.
     */
    public synchronized <T> void register(Class<T> type, T provider) {
        if (type == null || provider == null) {
            return;
        }
        List<Object> list = providers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            providers.put(type, list);
        }
        if (!list.contains(provider)) {
            list.add(provider);
        }
    }

    /**
     * Loads the named class, makes one instance (its static getInstance() when it has one,
     * otherwise its no-argument constructor) and registers it under the class and each interface
     * it implements. Returns false when the class is missing or cannot be made.
     */
    @SuppressWarnings("unchecked")
    boolean registerByName(String className) {
        Object provider;
        Class<?> cls;
        try {
            cls = Class.forName(className);
            provider = newInstance(cls);
        } catch (Throwable e) {
            LogUtil.w(TAG, "provider skipped: " + className + " (" + e + ")");
            return false;
        }
        register((Class<Object>) cls, provider);
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Class<?> itf : c.getInterfaces()) {
                register((Class<Object>) itf, provider);
            }
        }
        return true;
    }

    private static Object newInstance(Class<?> cls) throws Exception {
        try {
            Method m = cls.getMethod("getInstance");
            if (Modifier.isStatic(m.getModifiers()) && cls.isAssignableFrom(m.getReturnType())) {
                Object o = m.invoke(null);
                if (o != null) {
                    return o;
                }
            }
        } catch (NoSuchMethodException ignored) {
        }
        return cls.getDeclaredConstructor().newInstance();
    }

    /**
     * The first provider registered under the type, or null when there is none.
     */
    public synchronized <T> T getProvider(Class<T> type) {
        List<Object> list = providers.get(type);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return type.cast(list.get(0));
    }

    /**
     * All providers registered under the type, in order of registration (empty when none).
     */
    public synchronized <T> List<T> getProviders(Class<T> type) {
        List<T> result = new ArrayList<>();
        List<Object> list = providers.get(type);
        if (list != null) {
            for (Object o : list) {
                result.add(type.cast(o));
            }
        }
        return result;
    }

    public <T> T getService(Class<T> type) {
        return getProvider(type);
    }
}
