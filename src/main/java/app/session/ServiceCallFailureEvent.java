package app.session;

/**
 * Posted on the journey's event bus when a service call fails outright; the MRZ and document
 * screens that subscribe to it leave their wait state so the user can try again.
 */
public class ServiceCallFailureEvent {
}
