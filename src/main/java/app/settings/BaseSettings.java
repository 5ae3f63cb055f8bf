/*
 * Empty abstract base with no members, used only as a supertype.
 */
package app.settings;

public abstract class BaseSettings {
}
