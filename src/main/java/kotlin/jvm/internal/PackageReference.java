/*
 * Identifies a package by its Java class and a module name; equality uses only the class, so two
 * references that differ only in module name compare equal.
 */
package kotlin.jvm.internal;

public final class PackageReference implements ClassBasedDeclarationContainer {
    private final Class jClass;
    private final String moduleName;

    public PackageReference(Class jClass, String moduleName) {
        Intrinsics.checkNotNullParameter(jClass, "jClass");
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        this.jClass = jClass;
        this.moduleName = moduleName;
    }

    @Override // kotlin.jvm.internal.ClassBasedDeclarationContainer
    public Class getJClass() {
        return this.jClass;
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof PackageReference) && Intrinsics.areEqual(getJClass(), ((PackageReference) object).getJClass());
    }

    @Override
    public int hashCode() {
        // Hashes the class alone, which matches equals ignoring moduleName.
        return getJClass().hashCode();
    }

    @Override
    public String toString() {
        // The suffix marks that only the basic reflection support is in use.
        return getJClass().toString() + " (Kotlin reflection is not available)";
    }
}
