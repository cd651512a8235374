/*
 * Wraps a list of podcasts with an envelope; under Gson, which binds by field, the list comes from
 * the key programs even though the accessors say podcasts.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class Podcasts implements Serializable {

	private ArrayList<Podcast> programs;
	private Envelope envelope;
	
	public ArrayList<Podcast> getPodcasts() {
		return programs;
	}
	
	public void setPodcasts(ArrayList<Podcast> programs) {
		this.programs = programs;
	}
	
	public Envelope getEnvelope() {
		return envelope;
	}
	
	public void setEnvelope(Envelope envelope) {
		this.envelope = envelope;
	}
	
}
