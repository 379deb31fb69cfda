/*
 * Abstract base that builds an OrchestrationResult with all three constructor arguments set to
 * null.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

public abstract class AbstractOrchestrationResult
    extends OrchestrationResult
{

  protected AbstractOrchestrationResult() {
    super(null, null, null);
  }
}
