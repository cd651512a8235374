/*
 * Holds one podcast or radio program as a plain mutable bean that a JSON mapper fills and callers
 * read back through getters and setters, which store and return each value with no checks or
 * conversion. Schedule data (position, day, two zone names and their times) stays as raw strings,
 * so any parsing is left to callers.
 */
package com.bradeza.atv.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Podcast implements Serializable {

	/**
	 * Date taken as-is from the mapper; stays null when the payload has no revision.
	 */
	private Date revision;

	private String id;
	private String title;
	private String nameId;
	private String description;
	
	/**
	 * Position, day and the two timezone/time pairs are plain strings; nothing here checks their
	 * format or keeps a zone and its time consistent.
	 */
	private String position;
	private String timezone1;
	private String timezone2;
	private String timezone1Time;
	private String timezone2Time;
	private String day;
 	
	/**
	 * Three separate asset slots; each getter returns only its own field, with no fallback from
	 * one to another, so callers choose which asset to use.
	 */
	private MediaAsset radioProgramMediaAsset;
	private MediaAsset podcastMediaAsset;

	
	
	/**
	 * Gson reads this from either listing_image or listingImage and writes it back as
	 * listingImage.
	 */
	@SerializedName(alternate = "listing_image", value = "listingImage")
	private MediaAsset listingImage;
	private MediaAsset mediaAsset;

	/**
	 * Primitive, so a payload without an episode count leaves 0 rather than null.
	 */
	private int episodeCount;

	
	
	public int getEpisodeCount() {
		return episodeCount;
	}

	public void setEpisodeCount(int episodeCount) {
		this.episodeCount = episodeCount;
	}

	public MediaAsset getPodcastMediaAsset() {
		return podcastMediaAsset;
	}

	public void setPodcastMediaAsset(MediaAsset podcastMediaAsset) {
		this.podcastMediaAsset = podcastMediaAsset;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getRevision() {
		return revision;
	}

	public void setRevision(Date revision) {
		this.revision = revision;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	 
	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTimezone1() {
		return timezone1;
	}

	public void setTimezone1(String timezone1) {
		this.timezone1 = timezone1;
	}

	public String getTimezone2() {
		return timezone2;
	}

	public void setTimezone2(String timezone2) {
		this.timezone2 = timezone2;
	}

	public String getTimezone1Time() {
		return timezone1Time;
	}

	public void setTimezone1Time(String timezone1Time) {
		this.timezone1Time = timezone1Time;
	}

	public String getTimezone2Time() {
		return timezone2Time;
	}

	public void setTimezone2Time(String timezone2Time) {
		this.timezone2Time = timezone2Time;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public MediaAsset getRadioProgramMediaAsset() {
		return radioProgramMediaAsset;
	}

	public void setRadioProgramMediaAsset(MediaAsset radioProgramMediaAsset) {
		this.radioProgramMediaAsset = radioProgramMediaAsset;
	}

	public MediaAsset getListingImage() {
		return listingImage;
	}

	public void setListingImage(MediaAsset listingImage) {
		this.listingImage = listingImage;
	}
	
	public MediaAsset getMediaAsset() {
		return mediaAsset;
	}

	public void setMediaAsset(MediaAsset mediaAsset) {
		this.mediaAsset = mediaAsset;
	}
}
