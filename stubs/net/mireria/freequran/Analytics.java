// Stand-in for the analytics service's switch, an outside service that is not rebuilt: analytics
// is always off.
package net.mireria.freequran;

final class Analytics {
    static boolean isEnabled() {
        return false;
    }
}
