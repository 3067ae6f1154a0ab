/*
 * Runs off the main thread. It parses every historical-record element into a local list and merges
 * that list under the model's dataLock. It then posts trimming and the change notice to the
 * model's handler. The file's records go in front, so DefaultListPairListener, walking from the
 * end, treats them as older.
 */
package net.mireria.freequran;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file that HistoryPersistTask writes and puts its records before those added
 * since, then trims and re-sorts on the model's handler. A missing or unreadable file loads nothing.
 */
final class HistoryLoadTask implements Runnable {
    final ChooserHistoryModel model;

    HistoryLoadTask(ChooserHistoryModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        // Collected locally, so the lock is held only for the merge and not during file I/O.
        List<HistoricalRecord> records = new ArrayList<HistoricalRecord>();
        try (InputStream in = model.context.openFileInput(model.historyFileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Elements with other names, such as the historical-records root, are skipped.
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    records.add(new HistoricalRecord(ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // On a read or parse error nothing is merged, not even the records parsed before the
            // error.
            return;
        }
        synchronized (model.dataLock) {
            // Index 0 puts the file's records before any added in memory since, which keeps the
            // list oldest first.
            model.historicalRecords.addAll(0, records);
            ChooserHistoryModel.markHistoryChanged(model);
        }
        // Trimming and dispatch run on the handler's thread, and trimHistory is again called under
        // dataLock.
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (model.dataLock) {
                    model.trimHistory();
                }
                model.dispatchChanged();
            }
        });
    }
}
