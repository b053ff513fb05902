/*
 * Maps statistics records to and from the STATISTICS_BEAN SQLite table. The constructor registers
 * ten column descriptors, and their order is the column order used everywhere. getAllColumns lists
 * the names in that order, bindValues fills an array of the same length at the same indices,
 * createTable declares the columns in that sequence, and both readEntity forms read cursor columns
 * offset+0 to offset+9 in that order. bindValues reuses one array held by the instance, so its
 * result stays valid only until the next call.
 */
package com.common.common.statistic2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * @des StatisticsDao
 **/
@Keep
public class StatisticsDao2 {
    /** TAB */
    public static final String TABLENAME = "STATISTICS_BEAN";

    /** Object Property */
    private ArrayList<StatisticsProperty2> propertis = new ArrayList<>();

    public StatisticsDao2(){
        // Only UUID is flagged as primary key, matching the TEXT PRIMARY KEY column in
        // createTable. Reordering these entries must be mirrored in bindValues, readEntity and the
        // CREATE statement.
        propertis.add(new StatisticsProperty2(0, String.class, "uuid", true, "UUID"));
        propertis.add(new StatisticsProperty2(1, String.class, "event", false, "EVENT"));
        propertis.add(new StatisticsProperty2(2, String.class, "label", false, "LABEL"));
        propertis.add(new StatisticsProperty2(3, Integer.class, "times", false, "TIMES"));
        propertis.add(new StatisticsProperty2(4, Long.class, "du", false, "DU"));
        propertis.add(new StatisticsProperty2(5, String.class, "date", false, "DATE"));
        propertis.add(new StatisticsProperty2(6, Long.class, "tstamp", false, "TSTAMP"));
        propertis.add(new StatisticsProperty2(7, Integer.class, "status", false, "STATUS"));
        propertis.add(new StatisticsProperty2(8, String.class, "upid", false, "UPID"));
        propertis.add(new StatisticsProperty2(9, String.class, "ver", false, "VER"));

        // Allocated after the list is filled, so its length equals the column count of 10. That
        // count also sets the number of '?' placeholders in insert SQL built from getAllColumns.
        beanValues = new Object[propertis.size()];
    }


    private Object[] beanValues;

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the statement does nothing when the table is absent; with false,
        // execSQL throws if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * The key is the entity's own uuid, not the SQLite row id, so rowId plays no part.
     */
    protected final String updateKeyAfterInsert(StatisticsBean2 entity, long rowId) {
        return entity.getUuid();
    }

    public boolean hasKey(StatisticsBean2 entity) {
        // Only a null uuid means no key; an empty string still counts as a key.
        return entity.getUuid() != null;
    }


    /**
     * Copies the ten fields into the shared array at their column indices. Null fields stay null,
     * so the bound SQL value is NULL. The caller must finish with the returned array before
     * calling again, because the next call overwrites it.
     */
    protected Object[] bindValues(StatisticsBean2 entity) {
        String uuid = entity.getUuid();
        beanValues[0] = uuid;
 
        String event = entity.getEvent();
        beanValues[1] = event;
 
        String label = entity.getLabel();
        beanValues[2] = label;
 
        Integer times = entity.getTimes();
        beanValues[3] = times;
 
        Long du = entity.getDu();
        beanValues[4] = du;
 
        String date = entity.getDate();
        beanValues[5] = date;
 
        Long tstamp = entity.getTstamp();
        beanValues[6] = tstamp;
 
        Integer status = entity.getStatus();
        beanValues[7] = status;
 
        String upid = entity.getUpid();
        beanValues[8] = upid;
 
        String ver = entity.getVer();
        beanValues[9] = ver;

        return beanValues;
    }

    /**  This private Key's name*/
    public String getKeyCloumName(){
        // Must equal the column name of the primary-key descriptor registered in the constructor;
        // it forms the WHERE clause for deletes.
        return "UUID";
    }
    
    /**
     * Reads the primary key
     *
     * @param cursor cursor
     * @param offset offset
     * @return the uuid key
     */
    public String readKey(Cursor cursor, int offset) {
        // Returns null for a SQL NULL instead of whatever getString would give.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public StatisticsBean2 readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a missing INTEGER value becomes a null
        // wrapper rather than 0 from getInt or getLong.
        StatisticsBean2 entity = new StatisticsBean2( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // event
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // times
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // du
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // date
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // tstamp
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // upid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // ver
        );
        return entity;
    }

    /**
     * Fills an existing entity in place instead of allocating a new one. offset is the cursor
     * index of the UUID column, so 0 for a SELECT * on this table.
     */
    public void readEntity(Cursor cursor, StatisticsBean2 entity, int offset) {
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

    /** @return String[] */
    public String[] getAllColumns() {
        // Gives UUID, EVENT, ..., VER in descriptor order, the same order bindValues uses for its
        // array.
        String[] columns= new String[propertis.size()];
        for (int i = 0; i < propertis.size(); i++) {
            columns[i]=propertis.get(i).columnName;
        }
        return columns;
    }

    /** @return String  */
    public String getKey(StatisticsBean2 bean) {
        return bean !=null ? bean.getUuid() : null;
    }

    /** 
     * Create
     * @param  db 
     * @param  ifNotExists 如果不存在true:创建
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" + //
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"EVENT\" TEXT," + // 1: event
                "\"LABEL\" TEXT," + // 2: label
                "\"TIMES\" INTEGER," + // 3: times
                "\"DU\" INTEGER," + // 4: du
                "\"DATE\" TEXT," + // 5: date
                "\"TSTAMP\" INTEGER," + // 6: tstamp
                "\"STATUS\" INTEGER," + // 7: status
                "\"UPID\" TEXT," + // 8: upid
                "\"VER\" TEXT);"); // 9: ver
    }

    public ArrayList<StatisticsProperty2> getPropertis() {
        // Returns the instance's own list, not a copy, so getAllColumns reflects any change a
        // caller makes to it.
        return propertis;
    }
}
