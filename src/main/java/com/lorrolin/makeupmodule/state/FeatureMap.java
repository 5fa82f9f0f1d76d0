/*
 * Holds face features keyed by face part in insertion order. Adding a feature for a part already
 * present replaces that feature but keeps the part's original position.
 */
package com.lorrolin.makeupmodule.state;

import com.lorrolin.makeupmodule.algorithm.FacePart;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FeatureMap {

	Map<FacePart, FaceFeature> features;

	public FeatureMap() {
		this.features = new LinkedHashMap<FacePart, FaceFeature>();

	}

	public void addFeature(FacePart key, FaceFeature ff) {

		this.features.put(key, ff);
	}

	public FaceFeature getFeature(FacePart key) {

		return this.features.get(key);
	}

	public Collection<FaceFeature> getFeatures() {

		return this.features.values();
	}

	public void removeFeature(FacePart key) {
		this.features.remove(key);
	}
	
	/**
	 * Removes the part inserted first among those still held last, i.e. the newest key; re-adding
	 * an existing part does not move it. An empty map is left unchanged.
	 */
	public void removeLastFeature() {
		Set<FacePart> fp = features.keySet();
		if (fp.size() >= 1)
		{
			features.remove(fp.toArray()[fp.size()-1]);
		}
	}
}
