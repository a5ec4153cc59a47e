/*
 * Holds an owning handler and an arbitrary payload object for a contact context.
 */
package unnamed;

public final class Context {
	public Context(long id, String identifier, boolean subContact,
			String name, long duration, long phone, int tagColor,
			Handler owner) {
		this.owner = owner;
	}
	public Context() {
		
	}
	public Handler owner;
	public Object payload;
}
