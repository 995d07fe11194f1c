/*
 * Defines an empty class whose instances carry nothing but their type.
 */
package com.cyvovel.tf2.app.vehicle;

public class EventMarker {
}
