/*
 * Ranks the chooser's activities from the history. Every weight is reset to zero. The records are
 * then walked from newest to oldest, each adding a decaying share to the activity with the same
 * package. Finally the list is sorted in place.
 */
package net.mireria.freequran;

import java.util.Collections;
import java.util.List;

/**
 * Sorts the activities by their weight in the history: each record adds its weight to the activity
 * of the same package, the newest at full weight and each older one 0.95 times the next.
 */
final class DefaultListPairListener implements ListPairListener {
    final ChooserHistoryModel owner;

    DefaultListPairListener(ChooserHistoryModel owner, byte unused) {
        this.owner = owner;
    }

    @Override
    public void onListsReady(List activities, List historicalRecords) {
        for (Object activity : activities) {
            ((WeightedResolveInfo) activity).weight = 0.0f;
        }
        float recordWeight = 1.0f;
        for (int i = historicalRecords.size() - 1; i >= 0; i--) {
            HistoricalRecord record = (HistoricalRecord) historicalRecords.get(i);
            for (Object item : activities) {
                WeightedResolveInfo activity = (WeightedResolveInfo) item;
                if (activity.resolveInfo.activityInfo.packageName.equals(record.activity.getPackageName())) {
                    activity.weight += record.weight * recordWeight;
                    // The factor shrinks only after a record matched an activity, so records of
                    // packages not in the list cost nothing. With weights 1 and records A, B, A
                    // (newest last), A gets 1 + 0.9025 and B gets 0.95.
                    recordWeight *= 0.95f;
                    break;
                }
            }
        }
        // Uses WeightedResolveInfo's natural ordering and reorders the caller's list.
        Collections.sort(activities);
    }
}
