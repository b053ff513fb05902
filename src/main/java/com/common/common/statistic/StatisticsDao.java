/*
 * Maps StatisticsBean objects to and from rows of the STATISTICS_BEAN SQLite table, ten columns
 * keyed by the text UUID. The constructor builds the column list whose order fixes getAllColumns
 * and the positions used by bindValues and readEntity, and createTable declares the same order, so
 * index i means the same column everywhere. StatisticsDbHelper builds its insert SQL from
 * getAllColumns, binds values from bindValues and reads query rows with readEntity.
 */
package com.common.common.statistic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class StatisticsDao {

    /**
     * Column order here is the row order: columnIndex equals list position, and every later array
     * or cursor index relies on it.
     */
    private ArrayList<ColumnProperty> propertis = new ArrayList<ColumnProperty>();

    /** Table name. */
    public static final String TABLENAME = "STATISTICS_BEAN";
    /**
     * One array reused by every bindValues call, sized to the column count (10) in the
     * constructor.
     */
    private Object[] beanValues;

    public StatisticsDao() {
        // 数据库列
        propertis.add(new ColumnProperty(0, String.class, "uuid", true, "UUID"));
        propertis.add(new ColumnProperty(1, String.class, "event", false, "EVENT"));
        propertis.add(new ColumnProperty(2, String.class, "label", false, "LABEL"));
        propertis.add(new ColumnProperty(3, Integer.class, "times", false, "TIMES"));
        propertis.add(new ColumnProperty(4, Long.class, "du", false, "DU"));
        propertis.add(new ColumnProperty(5, String.class, "date", false, "DATE"));
        propertis.add(new ColumnProperty(6, Long.class, "tstamp", false, "TSTAMP"));
        propertis.add(new ColumnProperty(7, Integer.class, "status", false, "STATUS"));
        propertis.add(new ColumnProperty(8, String.class, "upid", false, "UPID"));
        propertis.add(new ColumnProperty(9, String.class, "ver", false, "VER"));

        beanValues=new Object[propertis.size()];
    }

    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Fills and returns the shared beanValues array, not a new one, so a second call overwrites
     * the first result; callers must use the array, as execSQL does, before binding the next
     * entity. Null fields stay null and bind as SQL NULL.
     */
    protected Object[] bindValues(StatisticsBean entity) {
        Object[] beanValues1 = beanValues;
        String uuid = entity.getUuid();
        beanValues1[0] = uuid;
        String event = entity.getEvent();
        beanValues1[1] = event;
        String label = entity.getLabel();
        beanValues1[2] = label;
        Integer times = entity.getTimes();
        beanValues1[3] = times;
        Long du = entity.getDu();
        beanValues1[4] = du;
        String date = entity.getDate();
        beanValues1[5] = date;
        Long tstamp = entity.getTstamp();
        beanValues1[6] = tstamp;
        Integer status = entity.getStatus();
        beanValues1[7] = status;
        String upid = entity.getUpid();
        beanValues1[8] = upid;
        String ver = entity.getVer();
        beanValues1[9] = ver;
        return beanValues1;
    }

    public ArrayList<ColumnProperty> getPropertis() {
        return propertis;
    }

    /**
     * Gives ["UUID", "EVENT", "LABEL", "TIMES", "DU", "DATE", "TSTAMP", "STATUS", "UPID", "VER"],
     * in the same order bindValues fills its array.
     */
    public String[] getAllColumns() {
        String[] result = new String[propertis.size()];
        for (int i = 0; i < propertis.size(); ++i) {
            result[i] = propertis.get(i).columnName;
        }
        return result;
    }

    /**
     * Reads ten consecutive columns starting at offset, mapping SQL NULL to a null field; with
     * offset 0 on a select * row this lines up because the table's column order matches the list
     * above, also after an upgrade that appends UPID then VER.
     */
    public StatisticsBean readEntity(Cursor cursor, int offset) {
        StatisticsBean entity = new StatisticsBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), //uuid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // event
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), //label
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), //times
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), //du
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), //date
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), //tstamp
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), //status
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), //upid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) //ver
        );
        return entity;
    }

    public String getKey(StatisticsBean entity) {
        if (entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    /**
     * The key is the first column, so only offset + 0 is read.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Same mapping as the other readEntity, but writes into an existing bean; the
     * StatisticsDbHelper queries use this form with offset 0.
     */
    public void readEntity(Cursor cursor, StatisticsBean entity, int offset) {
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEvent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimes(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDu(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTstamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVer(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /**
     * The row id is ignored because the key is the text UUID, not the SQLite row id.
     */
    protected final String updateKeyAfterInsert(StatisticsBean entity, long rowId) {
        return entity.getUuid();
    }

    public String getKeyCloumName() {
        return "UUID";
    }

    /**
     * Needs a non-null entity; getKey instead accepts null and returns null.
     */
    public boolean hasKey(StatisticsBean entity) {
        return entity.getUuid() != null;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "STATISTICS_BEAN"
        // (...), so running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" ("
                + "\"UUID\" TEXT PRIMARY KEY NOT NULL ," // 0: uuid
                + "\"EVENT\" TEXT," // 1: event
                + "\"LABEL\" TEXT," // 2: label
                + "\"TIMES\" INTEGER," // 3: times
                + "\"DU\" INTEGER," // 4: du
                + "\"DATE\" TEXT," // 5: date
                + "\"TSTAMP\" INTEGER," // 6: tstamp
                + "\"STATUS\" INTEGER," // 7: status
                + "\"UPID\" TEXT," // 8: upid
                + "\"VER\" TEXT);"); // 9: ver
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // e.g. ifExists true gives DROP TABLE IF EXISTS "STATISTICS_BEAN".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

}
