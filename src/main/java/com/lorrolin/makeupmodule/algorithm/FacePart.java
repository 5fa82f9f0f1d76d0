/*
 * Names eight face regions, from eyebrow through skin, as enum constants.
 */
package com.lorrolin.makeupmodule.algorithm;

public enum FacePart {
    EYE_BROW, EYE_LASH, EYE_SHADOW, IRIS, BLUSH, NOSE, LIP, SKIN
}
