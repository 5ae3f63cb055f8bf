/*
 * Empty abstract base class with only a no-argument constructor.
 */
package app.settings;

public abstract class BaseModel
{
	public BaseModel()
	{
	}
}
