/*
 * A SQLiteTemplate row mapper typed for ConferenceInfo2 whose mapRow returns null for every row.
 */
package app.store;

import android.database.Cursor;

import app.database.SQLiteTemplate;
import app.model2.ConferenceInfo2;

public class NoticeRowMapper implements SQLiteTemplate.RowMapper<ConferenceInfo2> {

    @Override
    public ConferenceInfo2 mapRow(Cursor cursor, int rowNum) {
        return null;
    }
}
