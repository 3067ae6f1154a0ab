package net.mireria.freequran;

/**
 * The owner a TrackInfo is made for; nothing reads it, so track info is made without one.
 */
final class Settings {
}
