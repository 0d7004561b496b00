/* Stand-in for the camera SDK's stream qualities. */
package com.tplink.smbcloudsdk.bean;

public enum Resolution {
    VGA(1), HD(2), THIRD(3);

    private final int value;

    Resolution(int value) { this.value = value; }

    public int getValue() { return value; }
}
