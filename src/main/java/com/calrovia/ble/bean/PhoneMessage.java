/*
 * Collects five facts about the host phone as a plain bean; each setter stores its value unchanged
 * and toString joins all five on one line.
 */
package com.calrovia.ble.bean;

/**
 * The phone this SDK runs on, for logs.
 */
public class PhoneMessage {
    private String brand;
    private String osVersion;
    /**
     * Unlike osVersion, which is free text, this is an int, so a version test such as sdkVersion
     * >= 21 can be done on it directly.
     */
    private int sdkVersion;
    private String model;
    private String product;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return "PhoneMessage [brand=" + brand + ", osVersion=" + osVersion + ", sdkVersion=" + sdkVersion + ", model=" + model + ", product=" + product + "]";
    }
}
