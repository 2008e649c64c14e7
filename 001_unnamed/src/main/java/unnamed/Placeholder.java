/*
 * Empty class whose byte-argument constructor just delegates to the default one.
 */
package unnamed;

public final class Placeholder {
	public Placeholder()
	{

	}

	public Placeholder(byte b)
	{
		this();
	}
}
