/*
 * Empty class with only a package-private constructor and no state.
 */
package net.mireria.freequran;

final class SecondaryEnumSwitchMaps {
    SecondaryEnumSwitchMaps() {
    }
}
