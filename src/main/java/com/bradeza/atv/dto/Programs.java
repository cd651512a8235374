/*
 * Wraps a list of Program; getPrograms hands back the held list itself, or null if it was never
 * set.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class Programs implements Serializable {
    private ArrayList<Program> programs;

    public ArrayList<Program> getPrograms() {
        return programs;
    }
}
