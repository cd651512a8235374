/*
 * Declares no state or behaviour beyond the Serializable marker.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class RadioStream implements Serializable {
}
