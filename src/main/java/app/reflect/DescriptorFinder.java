/*
 * Lookup that maps a Java class to its TypeDescriptor.
 */
package app.reflect;

public interface DescriptorFinder {
    TypeDescriptor findDescriptor(Class<?> type);
}
