package reflect;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

/**
 * Utility class for handling proxies in reflection.
 */
public abstract class ProxyHelper {

    /**
     * Checks whether the collection contains an item or a "dev" debug variant of it.
     *
     * @param collection collection to check
     * @param name       item name
     * @return {@code true} if the item is present, {@code false} otherwise
     */
    public static boolean containsWithDev(Collection collection, String name) {
        if (collection.contains(name)) {
            return true;
        }

        // Exact name wins first; the ":dev" variant counts only on eng or userdebug builds, so on
        // user builds a dev-only entry is never found.
        return isDebugBuild() && collection.contains(name + ":dev");
    }

    /**
     * Returns an InvocationHandler for resolving methods by real names/classes.
     *
     * @param target actual object
     * @return invocation handler
     */
    public static InvocationHandler handlerFor(final Object target) {
        // A null target yields a null handler, which newProxy in turn turns into a null proxy
        // rather than throwing.
        if (target == null) return null;

        return new ProxyHandler(target);
    }

    public static Object newProxy(Class<?> proxyClass, InvocationHandler hInvocationHandler) {
        if (hInvocationHandler == null) return null;

        // The proxy is defined in this class's loader, while calls are later resolved against the
        // target's own loader, so the interface may be a different Class object on each side.
        Object object = Proxy.newProxyInstance(
                ProxyHelper.class.getClassLoader(),
                new Class<?>[]{proxyClass},
                hInvocationHandler
        );

        return proxyClass.cast(object);
    }

    /**
     * Checks if the app is running in a debug build (eng or userdebug).
     *
     * @return {@code true} if it's a debug build, otherwise {@code false}
     */
    private static boolean isDebugBuild() {
        String type = Build.TYPE;
        return "eng".equals(type) || "userdebug".equals(type);
    }

    public static Method resolveMethod(Method proxyMethod, ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException {
        // The interface is looked up again by name in the target's loader, so the target must
        // declare a class of that same name holding the method.
        Class<?> targetClass = Class.forName(proxyMethod.getDeclaringClass().getName(), true, loader);

        Class<?>[] paramTypes = proxyMethod.getParameterTypes();
        // getDeclaredMethod finds only methods declared on that class itself, not inherited ones,
        // and needs exactly matching parameter types.
        return targetClass.getDeclaredMethod(proxyMethod.getName(), paramTypes);
    }

    private static class ProxyHandler implements InvocationHandler {
        private final Object target;

        public ProxyHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ClassLoader loader = target.getClass().getClassLoader();

            try {
                Method resolved = resolveMethod(method, loader);
                return resolved.invoke(target, args);
            } catch (InvocationTargetException invocationTargetException) {
                // Rethrowing the cause lets callers of the proxy see the target's own exception
                // instead of the reflection wrapper.
                throw invocationTargetException.getTargetException();
            } catch (ReflectiveOperationException e) {
                // Lookup or access failures surface as an unchecked exception naming the proxy
                // method.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
}
