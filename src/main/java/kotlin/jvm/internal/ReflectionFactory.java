/*
 * Basic reflection factory: it returns function and property objects unchanged, wraps classes and
 * packages in plain reference objects, and names functions from their generic interface.
 */
package kotlin.jvm.internal;

public class ReflectionFactory {
    public t7.e_2 a(g_2 function) {
        return function;
    }

    public t7.c_2 getOrCreateKotlinClass(Class jClass) {
        return new ClassReference(jClass);
    }

    public t7.d_2 getOrCreateKotlinPackage(Class jClass, String moduleName) {
        return new PackageReference(jClass, moduleName);
    }

    public t7.f_2 d(PropertyReference0 property) {
        return property;
    }

    public String e(FunctionBase fn) {
        // The class must directly implement at least one generic interface. Stripping the
        // 21-character package prefix turns kotlin.jvm.functions.Function1<...> into
        // Function1<...>.
        String str = fn.getClass().getGenericInterfaces()[0].toString();
        if (str.startsWith("kotlin.jvm.functions.")) {
            return str.substring(21);
        }
        return str;
    }

    public String f(Lambda lambda) {
        return e(lambda);
    }
}
