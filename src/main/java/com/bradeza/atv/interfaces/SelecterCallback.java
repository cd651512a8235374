/*
 * Single-method callback passing one boolean state to a listener.
 */
package com.bradeza.atv.interfaces;

public interface SelecterCallback {
    void onSelected(boolean value);
}
