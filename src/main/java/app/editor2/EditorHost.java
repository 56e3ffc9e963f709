/*
 * Empty interface: implementing it adds no methods to a class.
 */
package app.editor2;

public interface EditorHost {
}
