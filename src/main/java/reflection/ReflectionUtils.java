package reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import util.Logger2;

/**
 * Finds and calls methods by name: the reader reaches its native core and optional modules this
 * way. A method that is not there gives null, and so does a call that fails; both are logged.
 */
public abstract class ReflectionUtils {

    public static Method findClassMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            Logger2.error("No method " + name + " in " + clazz.getName());
            return null;
        }
    }

    /**
     * target is the class itself for a static method, else the object whose class is searched.
     */
    public static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        if (target == null) {
            return null;
        }
        return findClassMethod(target instanceof Class ? (Class<?>) target : target.getClass(), name, parameterTypes);
    }

    public static Object invoke(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(method.getDeclaringClass().isInstance(target) ? target : null, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Logger2.logException(e);
            return null;
        }
    }
}
