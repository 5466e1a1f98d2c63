package com.yn.channel.infrastructure.util;

import java.beans.PropertyDescriptor;
import java.io.Serializable;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.SerializationUtils;

/**
 * Spring's copyProperties, which copies nulls too, and a deep variant of it.
 */
public abstract class BeanUtils extends org.springframework.beans.BeanUtils {

    /**
     * Copies like copyProperties, but the target gets its own copies of sets and values, so that
     * changing the target leaves the source as it was.
     */
    public static void deepClone(Object source, Object target) {
        copyProperties(source, target);
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(target);
        for (PropertyDescriptor descriptor : wrapper.getPropertyDescriptors()) {
            Object value = descriptor.getWriteMethod() == null ? null : wrapper.getPropertyValue(descriptor.getName());
            if (value instanceof Serializable) {
                wrapper.setPropertyValue(descriptor.getName(), SerializationUtils.deserialize(SerializationUtils.serialize(value)));
            }
        }
    }
}
