// Stand-in for the Cosmic platform's ServiceFactory: finds a service's implementation with java.util.ServiceLoader (META-INF/services).
package kd.bos.service;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            Iterator<T> it = ServiceLoader.load(type).iterator();
            if (!it.hasNext()) {
                return null;
            }
            service = it.next();
            SERVICES.put(type, service);
        }
        return (T) service;
    }
}
