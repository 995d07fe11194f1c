/*
 * Declares no state or behaviour, so instances differ only by their class.
 */
package com.cyvovel.tf2.events;

public class BlankEvent {
}
