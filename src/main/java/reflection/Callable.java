/*
 * Describes something invokable by positional arguments or an argument map, and exposes its
 * parameters, return type, type parameters, visibility and modifier flags.
 */
package reflection;

import java.util.List;
import java.util.Map;

public interface Callable extends Annotated {
    Object call(Object... args);

    Object callBy(Map map);

    List getParameters();

    Type getReturnType();

    List getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
