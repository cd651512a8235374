/*
 * Carries one page of episodes together with its envelope and a hasMore flag.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgramEpisodes implements Serializable {
	
	private ArrayList<Episode> contentItems;
	
	private Envelope envelope;
	/**
	 * Primitive, so it reads false when the payload omits it; callers cannot tell an omitted flag
	 * from an explicit false.
	 */
	private boolean hasMore;

	public ArrayList<Episode> getContentItems() {
		return contentItems;
	}

	public void setContentItems(ArrayList<Episode> contentItems) {
		this.contentItems = contentItems;
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	public void setEnvelope(Envelope envelope) {
		this.envelope = envelope;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
