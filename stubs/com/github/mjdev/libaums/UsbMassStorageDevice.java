/*
 * Stand-in for libaums (com.github.mjdev.libaums), which no registry here serves: only the members
 * that the app calls. A drive is a device and is not rebuilt: its files are the folder named
 * by the system property "libaums.drives" followed by the device name, e.g.
 * <drives>/dev/bus/usb/001/002.
 */
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbMassStorageDevice {
    private final UsbDevice usbDevice;
    private List<Partition> partitions = Collections.emptyList();

    private UsbMassStorageDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    /** One for each attached device that has a mass-storage interface. */
    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbMassStorageDevice> devices = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    devices.add(new UsbMassStorageDevice(device));
                    break;
                }
            }
        }
        return devices.toArray(new UsbMassStorageDevice[0]);
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    /** Opens the drive: its folder must exist. */
    public void init() throws IOException {
        String drives = System.getProperty("libaums.drives");
        File root = drives == null ? null : new File(drives, usbDevice.getDeviceName());
        if (root == null || !root.isDirectory()) {
            throw new IOException("no drive folder for " + usbDevice.getDeviceName());
        }
        partitions = Collections.singletonList(new Partition(new FileSystem(root)));
    }

    public List<Partition> getPartitions() {
        return partitions;
    }
}
