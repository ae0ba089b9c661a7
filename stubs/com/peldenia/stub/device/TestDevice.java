package com.peldenia.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the virus test device (a Bluetooth LE peripheral, not rebuilt). It has the GATT
 * table the app looks for: a serial service (0000ffe0) with one characteristic (0000ffe1) that it
 * notifies on, and that characteristic's client configuration. Once its radio link to the app's
 * connection is made ({@link #link}) it sends the readings of a finished test: "DATA:n", then the
 * n bytes of its photo of the test strip in 20-byte packets. Its power button sends "KEY".
 * Under Robolectric the link is the connection the Bluetooth shadows hand the app and the
 * callback the app gave them.
 */
public class TestDevice {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET = 20;

    /** Its Bluetooth name, which its QR code also holds. */
    public final String name;
    public final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    /** The photo of a finished test, null before the test is run. */
    private final byte[] photo;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public TestDevice(String name, byte[] photo) {
        this.name = name;
        this.photo = photo;
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
    }

    /** Links the device to the app's connection; a finished test's readings go at once. */
    public void link(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        if (photo != null) {
            send(("DATA:" + photo.length).getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < photo.length; i += PACKET) {
                send(Arrays.copyOfRange(photo, i, Math.min(photo.length, i + PACKET)));
            }
        }
    }

    public void pressPower() {
        send("KEY".getBytes(StandardCharsets.UTF_8));
    }

    private void send(byte[] packet) {
        characteristic.setValue(packet);
        app.onCharacteristicChanged(gatt, characteristic);
    }
}
