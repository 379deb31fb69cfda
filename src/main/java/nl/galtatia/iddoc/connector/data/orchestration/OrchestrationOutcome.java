/*
 * Marker interface with no methods, so any class may implement it.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

public interface OrchestrationOutcome
{
}
