/*
 * Exposes an integer animation or position code from a seat part.
 */
package com.cyvovel.tf2.seat;

public interface AnimationSource {
    int getAnimation();
}
