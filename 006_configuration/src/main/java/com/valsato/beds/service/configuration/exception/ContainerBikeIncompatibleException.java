/*
 * Checked exception raised when a configuration container does not fit the connected bike. Besides
 * the message, it can carry an attribute value describing the mismatch and the name of the
 * component involved. Both extras are mutable through setters after construction.
 */
package com.valsato.beds.service.configuration.exception;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.ebike.common.configuration.ComponentType;

public class ContainerBikeIncompatibleException extends Exception {

    private Attribute.Value incompatibilityDetail;
    private String incompatibleComponent;

    /**
     * Leaves both the failure detail and the component name null, so callers reading them must
     * handle null.
     */
    public ContainerBikeIncompatibleException(String message) {
        super(message);
    }

    public ContainerBikeIncompatibleException(String message, Attribute.Value incompatibilityDetail) {
        super(message);
        this.incompatibilityDetail = incompatibilityDetail;
    }

    public ContainerBikeIncompatibleException(String message, Attribute.Value incompatibilityDetail,
                                              ComponentType component) {
        super(message);
        this.incompatibilityDetail = incompatibilityDetail;
        // Keeps only the component's product name, not the ComponentType itself. Passing a null
        // component throws NullPointerException here.
        this.incompatibleComponent = component.getProductName();
    }

    public ContainerBikeIncompatibleException(String message, Attribute.Value incompatibilityDetail,
                                              String component) {
        super(message);
        this.incompatibilityDetail = incompatibilityDetail;
        // Stores the component name as given, so null is accepted on this path.
        this.incompatibleComponent = component;
    }

    public Attribute.Value getFailureDetail() {
        return this.incompatibilityDetail;
    }

    public void setFailureDetail(Attribute.Value incompatibilityDetail) {
        this.incompatibilityDetail = incompatibilityDetail;
    }

    public String getIncompatibleComponent() {
        return this.incompatibleComponent;
    }

    public void setIncompatibleComponent(String incompatibleComponent) {
        this.incompatibleComponent = incompatibleComponent;
    }
}
