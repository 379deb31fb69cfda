/*
 * Checks that processRegistrar wraps the factory of a component that has a name and leaves an
 * unnamed component's factory as it was, with the list's size and order kept.
 */
package app.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {
    @Test
    public void namedComponentsAreCreatedInsideATraceSection() {
        ComponentFactory<Integer> plain = container -> 7;
        Component<String> named = Component.builder(String.class).name("greeting").factory(container -> "hello").build();
        Component<Integer> unnamed = Component.builder(Integer.class).factory(plain).build();

        List<Component<?>> processed = new TracingComponentRegistrar().processRegistrar(() -> Arrays.asList(named, unnamed));

        assertEquals(2, processed.size());
        // A different factory object shows the named component was wrapped. The next assertion
        // shows that the wrapper still returns the original value when called with a null
        // container.
        assertNotSame(named.getFactory(), processed.get(0).getFactory());
        assertEquals("hello", processed.get(0).getFactory().create(null));
        // This uses assertSame, not equality, because the unnamed component must keep the very
        // factory instance it was built with.
        assertSame(plain, processed.get(1).getFactory());
    }
}
