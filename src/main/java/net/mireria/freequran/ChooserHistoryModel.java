package net.mireria.freequran;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Model for counting the number of activity "clicks" and model update.
 *
 * <p>
 * The model provides access to a list of activities queried based
 * on a given intent. The client can also provide a {@link ChoiceFilter}
 * for intercepting an activity selection.
 * </p>
 */
class ChooserHistoryModel extends DataSetObservable {

    /** Log tag. */
    static final String TAG = ChooserHistoryModel.class.getSimpleName();

    /** Object for synchronizing access to the {@link #instances}. */
    private static final Object LOCK = new Object();

    /** Map of file names to active ChooserHistoryModel instances. */
    private static final Map instances = new HashMap<String, ChooserHistoryModel>();

    /** Executor for history persistence. */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /** Object for synchronizing access to model internals. */
    final Object dataLock = new Object();

    /** Context for which this model instance is defined. */
    final Context context;

    /** Filter that may intercept an activity choice. */
    private ChoiceFilter filter;

    /** Activity collection. */
    private final List activities = new ArrayList();

    /** Historical record changes. */
    final List historicalRecords = new ArrayList();

    /** Listener receiving the activities and the historical records. */
    private ListPairListener historyListener = new DefaultListPairListener(this, (byte) 0);

    /** {@link Intent} for which we are choosing an activity. */
    private Intent intent;

    /** Historical record file name. */
    final String historyFileName;

    /** Maximum historical record count. */
    private int historySize = 50;

    /** Flag for tracking need to load. */
    private boolean needsRead = true;

    /** Flag for tracking history loaded. */
    private boolean historyLoaded = false;

    /** Flag for tracking when we should persist changes. */
    boolean historyChanged = true;

    /** Handler for for interacting with the UI thread. */
    final Handler handler = new Handler();

    /**
     * The application context is kept so the shared instance does not hold on to an activity. A
     * name without .xml gets it appended, so "share" becomes "share.xml"; an empty or null name is
     * kept as is.
     */
    private ChooserHistoryModel(final Context context, final String historyFileName) {
        this.context = context.getApplicationContext();
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }

    /**
     * Gets the data model backed by the history file.
     *
     * @param context The application environment.
     * @param historyFileName The history file name.
     * @return The model.
     */
    public static ChooserHistoryModel getInstance(final Context context, final String historyFileName) {
        // There is one instance per file name. The key is the name as passed, before .xml is
        // added, so "a" and "a.xml" give two models on the same file.
        synchronized (LOCK) {
            ChooserHistoryModel dataModel;
            dataModel = (ChooserHistoryModel)instances.get(historyFileName);
            if (dataModel == null) {
                dataModel = new ChooserHistoryModel(context, historyFileName);
                instances.put(historyFileName, dataModel);
            }
            synchronized (dataModel.dataLock) {
                // dispatch history load request if no change exists
                if (dataModel.needsRead && dataModel.historyChanged) {
                    dataModel.needsRead = false;
                    dataModel.historyLoaded = true;
                    if (!TextUtils.isEmpty(dataModel.historyFileName)) {
                        executor.execute(new HistoryLoadTask(dataModel, (byte) 0));
                    }
                }
            }
            return dataModel;
        }
    }

    /**
     * Adds a historical record and persists the history.
     *
     * @param record The historical record to add.
     * @return True if the record was added.
     */
    private boolean addHistoricalRecord(final HistoricalRecord record) {
        synchronized (dataLock) {
            // ArrayList.add returns true for every record, duplicates included.
            final boolean added = historicalRecords.add(record);
            if (added) {
                // dispatch changes
                historyChanged = true;
                // Trimming runs before the persist request, so the saved history holds at most
                // historySize records.
                trimHistory();
                // persist history
                synchronized (dataLock) {
                    // Throws if getInstance never queued a load for this model.
                    if (!historyLoaded) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    } else if (historyChanged) {
                        historyChanged = false;
                        // A later getInstance reloads the file only after historyChanged is set
                        // again, for example by markHistoryChanged.
                        needsRead = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            // The executor has a single thread, so loads and writes run one at a
                            // time in the order they were queued.
                            executor.execute(new HistoryPersistTask(this, (byte) 0));
                        }
                    }
                }
                // notify data model changed
                dispatchChanged();
                return true;
            }
            return false;
        }
    }

    /**
     * The listener and observers hear nothing while no activity is resolved. The listener is
     * called with dataLock held.
     */
    final void dispatchChanged() {
        synchronized (dataLock) {
            if (historyListener != null && !activities.isEmpty()) {
                final ListPairListener listener = historyListener;
                listener.onListsReady(activities, Collections.unmodifiableList(historicalRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Trims down the history to the allowable size.
     */
    final void trimHistory() {
        // Removes the oldest records first; for example, 53 records with historySize 50 drop the
        // first 3.
        final List rec = historicalRecords;
        final int pruneCount = rec.size() - historySize;
        if (pruneCount > 0) {
            historyChanged = true;
            for (int i = 0; i < pruneCount; i++) {
                rec.remove(0);
            }
        }
    }

    /** Marks the history as changed. */
    static boolean markHistoryChanged(final ChooserHistoryModel model) {
        model.historyChanged = true;
        return true;
    }

    /**
     * Returns an {@link Intent} for launching the activity chosen by
     * the specified index if such should be chosen.
     *
     * @param index The selected activity index.
     * @return The intent for starting the chosen activity if the
     *         activity should be chosen.
     */
    public final Intent chooseActivity(final int index) {
        final WeightedResolveInfo chosen = (WeightedResolveInfo)activities.get(index);
        final ComponentName chosenName = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
        // The stored intent is copied, so setting the component does not change it.
        final Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(chosenName);
        if (filter != null) {
            // When the filter handles the choice, null is returned and no record is added.
            // Otherwise each choice adds a record of weight 1.0.
            final boolean handled = filter.isChoiceHandled();
            if (handled) {
                return null;
            }
        }
        final HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0f);
        addHistoricalRecord(historicalRecord);
        return choiceIntent;
    }

    /**
     * Gets the default activity, The default activity is defined as the one
     * with highest rank i.e. the first one in the list of activities that can handle
     * the intent.
     *
     * @return The default activity, <code>null</code> id not activities.
     *
     * @see #getActivity(int)
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (dataLock) {
            // return first from list if exists
            if (!activities.isEmpty()) {
                return ((WeightedResolveInfo)activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    /**
     * Sets the default activity. The default activity is defined as the one
     * with highest rank i.e. the first one in the list of activities that can handle
     * the intent. In order to set the default activity we calculate a
     * rank for the provided activity rank which is greater than the current
     * rank of the first activity (the one with the highest rank) in the list.
     *
     * @param index The index of the new default activity.
     */
    public final void setDefaultActivity(final int index) {
        final WeightedResolveInfo newDefaultActivities = (WeightedResolveInfo)activities.get(index);
        final WeightedResolveInfo oldDefaultActivities = (WeightedResolveInfo)activities.get(0);
        final float weight;
        if (oldDefaultActivities != null) {
            // The weight lifts the chosen activity 5 above the current first. For example, a first
            // at 8.0 and a chosen activity at 3.0 give a record of 10.0, and 3.0 + 10.0 = 13.0.
            weight = (oldDefaultActivities.weight - newDefaultActivities.weight) + 5.0f;
        } else {
            weight = 1.0f;
        }
        final ComponentName defaultName = new ComponentName(newDefaultActivities.resolveInfo.activityInfo.packageName, newDefaultActivities.resolveInfo.activityInfo.name);
        final HistoricalRecord historicalRecord = new HistoricalRecord(defaultName, System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }

    public final int getActivityCount() {
        synchronized (dataLock) {
            return activities.size();
        }
    }

    /**
     * Matches by identity, so only a ResolveInfo taken from this model finds its index; an equal
     * copy gives -1.
     */
    public final int getActivityIndex(final ResolveInfo resolveInfo) {
        final List activities = this.activities;
        for (int i = 0, count = activities.size(); i < count; i++) {
            final WeightedResolveInfo activity = (WeightedResolveInfo)activities.get(i);
            if (activity.resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the activity at the given index.
     *
     * @param index The index.
     * @return The activity.
     * @see #getActivityCount()
     */
    public final ResolveInfo getActivity(final int index) {
        synchronized (dataLock) {
            return ((WeightedResolveInfo)activities.get(index)).resolveInfo;
        }
    }

    /**
     * Sets the intent for which an activity will be chosen.
     *
     * @param newIntent The initializing intent.
     */
    public final void setIntent(final Intent newIntent) {
        synchronized (dataLock) {
            // Passing the same instance again does nothing, while an equal but distinct intent
            // queries the package manager again.
            if (intent != newIntent) {
                intent = newIntent;
                activities.clear();
                // A null intent clears the activities and notifies observers without calling the
                // history listener.
                if (intent != null) {
                    final List resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
                    final int resolveInfoCount = resolveInfos.size();
                    for (int i = 0; i < resolveInfoCount; i++) {
                        final ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
                        activities.add(new WeightedResolveInfo(this, resolveInfo));
                    }
                    dispatchChanged();
                    if (activities.isEmpty())
                        notifyChanged();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setFilter(final ChoiceFilter filter) {
        this.filter = filter;
    }
}
