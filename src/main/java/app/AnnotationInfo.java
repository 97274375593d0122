package app;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * One annotated method of a type, as a TypeDescriptor lists it: the method and the annotation
 * found on it.
 */
public final class AnnotationInfo {
    public final Method method;
    public final Annotation annotation;

    public AnnotationInfo(Method method, Annotation annotation) {
        this.method = method;
        this.annotation = annotation;
    }
}
