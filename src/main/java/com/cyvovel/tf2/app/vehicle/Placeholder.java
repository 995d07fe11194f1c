/*
 * Declares an empty class with no state or behaviour of its own.
 */
package com.cyvovel.tf2.app.vehicle;

public class Placeholder {
}
