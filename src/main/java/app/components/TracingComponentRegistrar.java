package app.components;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ComponentRegistrarProcessor} that wraps the factory of every named component, so that
 * creating the component runs inside a trace section named after the component.
 */
public class TracingComponentRegistrar implements ComponentRegistrarProcessor
{

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public List<Component<?>> processRegistrar(ComponentRegistrar registrar)
	{
		// The returned list keeps the registrar's component order, one entry per input component.
		List<Component<?>> components = new ArrayList<>();
		for (Component<?> component : registrar.getComponents())
		{
			String componentName = component.getName();
			// Components without a name keep their original factory and are not traced.
			if (componentName != null)
			{
				// The lambda needs an effectively final reference to the original component.
				final Component original = component;
				component =
						original.withFactory(componentContainer -> createTraced(
								componentName, original, componentContainer
						));
			}
			components.add(component);
		}
		return components;
	}

	/**
	 * Runs the original factory inside a trace section named after the component.
	 */
	private static Object createTraced(
			String componentName, Component component, ComponentContainer container
	)
	{
		// The section is ended in finally, so it closes even when the factory throws.
		try
		{
			Trace.beginSection(componentName);
			return component.getFactory().create(container);
		}
		finally
		{
			Trace.endSection();
		}
	}
}
