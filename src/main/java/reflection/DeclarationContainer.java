/*
 * Marker for a container of declarations.
 */
package reflection;

public interface DeclarationContainer {
}
