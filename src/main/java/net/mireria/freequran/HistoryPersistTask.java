/*
 * Copies the model's records under dataLock and writes them as an XML document to the app-private
 * history file. The layout, a historical-records root with one element per record carrying
 * activity, time and weight attributes, is the one HistoryLoadTask reads.
 */
package net.mireria.freequran;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Writes the model's history to its file: one historical-record element per record. */
final class HistoryPersistTask implements Runnable {
    final ChooserHistoryModel model;

    HistoryPersistTask(ChooserHistoryModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        List records;
        synchronized (model.dataLock) {
            // The copy lets the write run without holding the lock. Choices added meanwhile wait
            // for the next write.
            records = new ArrayList(model.historicalRecords);
        }
        // MODE_PRIVATE replaces the file's previous contents.
        try (OutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (Object item : records) {
                HistoricalRecord record = (HistoricalRecord) item;
                serializer.startTag(null, "historical-record");
                // flattenToString gives the package/class form that
                // ComponentName.unflattenFromString reads back.
                serializer.attribute(null, "activity", record.activity.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            // The history is kept in memory only.
        }
    }
}
