/*
 * Empty marker class; its type alone signals a logout.
 */
package com.prireto.jaguar.app.models;

public class LogoutEvent {}
