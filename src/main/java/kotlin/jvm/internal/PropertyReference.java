/*
 * Base for property references built on CallableReference: two references are equal when owner,
 * name, signature and bound receiver match, and comparison with another implementation of the same
 * interface falls back to the computed reflected object.
 */
package kotlin.jvm.internal;

public abstract class PropertyReference extends CallableReference implements t7.g_2 {
    public PropertyReference() {
    }

    public PropertyReference(Object obj, Class cls, String str, String str2, int i) {
        // Only the low bit of the flags becomes the final boolean, so i = 3 gives true and i = 2
        // gives false.
        super(obj, cls, str, str2, (i & 1) == 1);
    }

    @Override // kotlin.jvm.internal.CallableReference
    protected t7.g_2 getReflected() {
        return (t7.g_2) super.getReflected();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PropertyReference) {
            PropertyReference propertyReference = (PropertyReference) obj;
            return getOwner().equals(propertyReference.getOwner()) && getName().equals(propertyReference.getName()) && getSignature().equals(propertyReference.getSignature()) && Intrinsics.areEqual(getBoundReceiver(), propertyReference.getBoundReceiver());
        }
        if (obj instanceof t7.g_2) {
            return obj.equals(compute());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Leaves out the bound receiver, which still gives equal hashes to any two references that
        // equals accepts.
        return (((getOwner().hashCode() * 31) + getName().hashCode()) * 31) + getSignature().hashCode();
    }

    @Override
    public String toString() {
        t7.b_2 compute = compute();
        // compute() can return this object itself; in that case the fallback text is used instead
        // of recursing into toString.
        if (compute != this) {
            return compute.toString();
        }
        return "property " + getName() + " (Kotlin reflection is not available)";
    }
}
