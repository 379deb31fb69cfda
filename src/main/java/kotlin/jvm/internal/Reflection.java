/*
 * Static front that forwards every request to a single ReflectionFactory, chosen once when the
 * class loads, so each caller shares the same factory.
 */
package kotlin.jvm.internal;

public class Reflection {
    private static final ReflectionFactory factory;
    private static final t7.c_2[] b = new t7.c_2[0];

    static {
        ReflectionFactory reflectionFactory = null;

        try {
            // use the full reflection factory when it is on the classpath
            reflectionFactory = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // fall back to the basic factory below
        }

        // Any of the caught failures leaves reflectionFactory null, and null selects the basic
        // factory here.
        factory = reflectionFactory != null ? reflectionFactory : new ReflectionFactory();
    }

    public static t7.e_2 a(g_2 function) {
        return factory.a(function);
    }

    public static t7.c_2 getOrCreateKotlinClass(Class jClass) {
        return factory.getOrCreateKotlinClass(jClass);
    }

    public static t7.d_2 getOrCreateKotlinPackage(Class jClass) {
        return factory.getOrCreateKotlinPackage(jClass, "");
    }

    public static t7.f_2 d(PropertyReference0 property) {
        return factory.d(property);
    }

    public static String e(FunctionBase fn) {
        return factory.e(fn);
    }

    /**
     * Lambda.toString calls this to render a lambda.
     */
    public static String f(Lambda lambda) {
        return factory.f(lambda);
    }
}
