package com.calrovia.ble.gatt;

import java.util.UUID;

/**
 * One characteristic of a discovered service, with its GATT properties, as the enable, disable
 * and read queues hold it.
 */
public class CharacteristicTask {
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final int properties;

    public CharacteristicTask(UUID serviceUuid, UUID characteristicUuid, int properties) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.properties = properties;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public int getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "CharacteristicTask [service=" + serviceUuid + ", characteristic=" + characteristicUuid + ", properties="
                + properties + "]";
    }
}
