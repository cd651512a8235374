/*
 * Declares an empty Serializable type with no fields or behaviour.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;

public class Envelope implements Serializable {
}
