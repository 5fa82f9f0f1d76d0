package com.lorrolin.makeupmodule.state;

import com.lorrolin.makeupmodule.algorithm.FacePart;

public class FaceFeature {

	public FacePart part = null;
	public int x;
	public int y;
	public int type = 0;
	public int state = 0;
	public float score = 0;
	public int resourceId;
	public int color;
	public int resourceIndex;
	public int colorIndex;
	public float rate;
	
	/**
	 * Equality compares the part reference only; coordinates, type, state and score are ignored.
	 */
	@Override
	public boolean equals (Object obj) {		
		return (obj != null  && (obj instanceof FaceFeature)  && (((FaceFeature) obj).part == this.part));
	}

}
