package com.veldatro.plugins.pushnotification;

/**
 * Marker shared by the push classes; they read no constant from it.
 */
public interface KeyConstants
{
}
