/*
 * Property reference with no parameters: invoking it reads the property through get(), and its
 * reflected form comes from Reflection.d.
 */
package kotlin.jvm.internal;

public abstract class PropertyReference0 extends PropertyReference implements t7.f_2 {
    @Override // kotlin.jvm.internal.CallableReference
    protected t7.b_2 computeReflected() {
        return Reflection.d(this);
    }

    @Override
    public Object invoke() {
        return get();
    }

    public PropertyReference0() {
    }

    public PropertyReference0(Object obj, Class cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }
}
