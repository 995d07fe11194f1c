package com.cyvovel.tf2.core.events;

/**
 * Posted when the vehicle's tariff settings changed.
 */
public class TariffSettingsEvent {
}
