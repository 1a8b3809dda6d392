/*
 * Interface that adds one Class-returning method to the declaration container.
 */
package kotlin.jvm.internal;

public interface c_2 extends reflection.DeclarationContainer {
    Class a();
}
