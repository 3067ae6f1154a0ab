/*
 * Callback interface whose single method hands over two lists in one call.
 */
package net.mireria.freequran;

import java.util.List;

public interface ListPairListener {
    void onListsReady(List firstList, List secondList);
}
