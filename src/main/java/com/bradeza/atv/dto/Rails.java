/*
 * Declares no fields or methods; only the Serializable marker.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class Rails implements Serializable {
}
