/*
 * Base event type whose single abstract method reports isSuccessful.
 */
package ee.valmero.model.event;

public abstract class ActionEvent
{
	public abstract boolean isSuccessful();
}
