/*
 * Holds a java.lang.reflect.Type in Gson's canonical form with its raw class and cached hash. The
 * type comes either from a direct superclass's type argument or from a Class or Type given to of
 * or ofType.
 */
package app.typetoken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeCapture {
    final Type type;
    final Class rawType;
    final int hash;

    protected TypeCapture() {
        this.type = resolveSuperclassArg(getClass());
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    TypeCapture(Type type) {
        // Rejects null, then canonicalizes so that equal types built by different Type
        // implementations compare and hash alike.
        this.type = $Gson$Types.canonicalize((Type)$Gson$Preconditions.checkNotNull(type));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static TypeCapture of(Class type) {
        return new TypeCapture(type);
    }

    public static TypeCapture ofType(Type type) {
        return new TypeCapture(type);
    }

    // Reads the type argument given to this class by an anonymous subclass
    static Type resolveSuperclassArg(Class genericInterfaceType) {
        // Reads the first type argument of the given class's direct superclass; if that superclass
        // is a plain Class with no arguments, construction fails with "Missing type parameter."
        Type superclassGeneric = genericInterfaceType.getGenericSuperclass();
        if (superclassGeneric instanceof Class)
            throw new RuntimeException("Missing type parameter.");
        ParameterizedType parameterizedSuperclass = (ParameterizedType)superclassGeneric;
        return $Gson$Types.canonicalize(parameterizedSuperclass.getActualTypeArguments()[0]);
    }

    public final Class getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares canonical types structurally through $Gson$Types.equals; anything that isn't a
        // TypeCapture is unequal.
        return !(o instanceof TypeCapture) ? false : $Gson$Types.equals(this.type, ((TypeCapture)o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
