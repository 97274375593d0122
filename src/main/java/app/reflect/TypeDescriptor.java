/*
 * Describes a class: its type, parent descriptor and annotation info.
 */
package app.reflect;

import app.AnnotationInfo;

public interface TypeDescriptor {
    Class<?> getType();

    TypeDescriptor getParent();

    AnnotationInfo[] getAnnotations();
}
