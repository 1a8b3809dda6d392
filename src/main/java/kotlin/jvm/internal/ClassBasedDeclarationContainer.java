/*
 * Interface that adds one Class-returning method to the declaration container.
 */
package kotlin.jvm.internal;

public interface ClassBasedDeclarationContainer extends kotlin.reflect.KDeclarationContainer {
    Class getJClass();
}
