/*
 * Holds a page of Item results with an envelope and a hasMore flag, offering three lists so one
 * class can receive responses keyed contentItems, programs or items.
 */
package com.bradeza.atv.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class Videos implements Serializable{

   private boolean hasMore;
   /**
    * Each list fills only from its own key and the others stay null, so callers must check which
    * one is set; no getter falls back to another list.
    */
   private ArrayList<Item> contentItems;
   private ArrayList<Item> programs;
   private ArrayList<Item> items;
   private Envelope envelope;

   public boolean isHasMore() {
      return hasMore;
   }

   public void setHasMore(boolean hasMore) {
      this.hasMore = hasMore;
   }

   public ArrayList<Item> getContentItems() {
      return contentItems;
   }

   public void setContentItems(ArrayList<Item> contentItems) {
      this.contentItems = contentItems;
   }

   public ArrayList<Item> getPrograms() {
      return programs;
   }

   public void setPrograms(ArrayList<Item> programs) {
      this.programs = programs;
   }

   public ArrayList<Item> getItems() {
      return items;
   }

   public void setItems(ArrayList<Item> items) {
      this.items = items;
   }

   public Envelope getEnvelope() {
      return envelope;
   }

   public void setEnvelope(Envelope envelope) {
      this.envelope = envelope;
   }
}
