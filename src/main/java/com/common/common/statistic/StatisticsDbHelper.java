/*
 * Opens statistic.db at schema version 3 and runs batched writes and status queries on the
 * STATISTICS_BEAN table, using StatisticsDao for column names, value binding and row reading.
 * setup must be called with a database and a dao before use; while database is null the write
 * methods do nothing and the queries return empty lists. Inserts and deletes each run as one
 * transaction, so a failure in any row is logged and the whole batch is rolled back.
 */
package com.common.common.statistic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.common.UserAppHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatisticsDbHelper extends SQLiteOpenHelper {

    /**
     * Null until setup; every operation below checks it first.
     */
    private SQLiteDatabase database;
    private StatisticsDao dao;

    public StatisticsDbHelper(Context context,SQLiteDatabase.CursorFactory factory) {
        // Version 3: SQLiteOpenHelper calls onCreate for a new file and onUpgrade when an existing
        // file has a lower version.
        super(context, "statistic.db", factory,3);
    }

    /**
     * 表升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the steps 1 to 3 and 2 to 3 are handled; other version pairs change nothing. A
        // version 2 table gets only VER, so it must already have UPID; columns are appended UPID
        // then VER, matching the dao order.
        if(oldVersion==1&&newVersion==3) {
            db.execSQL("alter table STATISTICS_BEAN add UPID TEXT");
            db.execSQL("alter table STATISTICS_BEAN add VER TEXT");
        }else if(oldVersion==2&&newVersion==3){
            db.execSQL("alter table STATISTICS_BEAN add VER TEXT");
        }
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        StatisticsDao.createTable(db,ifNotExists);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db,true);
    }

    public void setup(SQLiteDatabase database, StatisticsDao statisticsDao) {
        this.database = database;
        this.dao=statisticsDao;
    }

    /**
     * e.g. ("INSERT OR REPLACE INTO ", "STATISTICS_BEAN", ["UUID", "EVENT"]) gives INSERT OR
     * REPLACE INTO "STATISTICS_BEAN" ("UUID","EVENT") VALUES (?,?).
     */
    public static String buildInsertSql(String insertInto, String TABLENAME, String[] columns) {
        StringBuilder builder = new StringBuilder(insertInto);
        builder.append('"');
        builder.append(TABLENAME);
        builder.append('"');
        builder.append(" (");
        appendColumnNames(builder, columns);
        builder.append(") VALUES (");
        appendPlaceholders(builder, columns.length);
        builder.append(')');
        return builder.toString();
    }

    /** Appends the quoted column names separated by commas. */
    public static StringBuilder appendColumnNames(StringBuilder builder, String[] columns) {
        // Commas go only between names, so an empty array appends nothing.
        int length = columns.length;
        for (int i = 0; i < length; i++) {
            builder.append('"');
            builder.append(columns[i]);
            builder.append('"');
            if (i < length - 1) {
                builder.append(',');
            }
        }
        return builder;
    }

    /** Appends count "?" placeholders separated by commas. */
    public static StringBuilder appendPlaceholders(StringBuilder builder, int count) {
        // e.g. count 3 gives ?,?,? and count 0 appends nothing; the count must equal the number of
        // column names for the insert to bind.
        for (int i = 0; i < count; i++) {
            if (i < count - 1) {
                builder.append("?,");
            } else {
                builder.append('?');
            }
        }
        return builder;
    }

    public void insertOrReplaceBeans(Collection<StatisticsBean> entities) {
        if(database!=null){
            // INSERT OR REPLACE makes a bean whose UUID already exists overwrite that row instead
            // of failing on the primary key.
            String sqlStatement = buildInsertSql("INSERT OR REPLACE INTO ",StatisticsDao.TABLENAME, dao.getAllColumns());
            UserAppHelper.LogD("COM-StatisticsAgent", "插入和替换sq:" + sqlStatement);
            try{
                try{
                    database.beginTransaction();
                    // Locks on the database object around the loop, so other code synchronizing on
                    // it waits for the whole batch.
                    synchronized (database) {
                        for(StatisticsBean entity: entities){
                            // toBindArgs returns the dao's shared array; execSQL binds it before
                            // the next entity overwrites it.
                            database.execSQL(sqlStatement, toBindArgs(entity));
                        }
                    }
                    // Reached only if every row succeeded; when an exception skips it,
                    // endTransaction rolls back all rows of this call.
                    database.setTransactionSuccessful();
                }catch(Exception e){
                    UserAppHelper.LogD("COM-StatisticsAgent", "数据库操作失败insertOrReplaceInTx"+e.getMessage());
                }
            }finally{
                try{
                    database.endTransaction();
                }catch(Exception e){
                    UserAppHelper.LogD("COM-StatisticsAgent", "数据库操作失败insertOrReplaceInTx"+e.getMessage());
                }
            }
        }
    }

    private Object[] toBindArgs(StatisticsBean entity) {
        return dao.bindValues(entity);
    }

    public void deleteBeans(List<StatisticsBean> entities) {
        if(database!=null) {
            try {
                database.beginTransaction();
                synchronized (database) {
                    for(StatisticsBean entity: entities){
                        // Deletes by the UUID primary key, at most one row per bean; any failure
                        // rolls back all deletes of this call.
                        database.delete(StatisticsDao.TABLENAME, dao.getKeyCloumName() + " = ?",
                                new String[]{dao.getKey(entity)});
                    }
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                UserAppHelper.LogD("COM-StatisticsAgent", "数据库操作失败deleteInTx"+e.getMessage());
            } finally {
                try{
                    database.endTransaction();
                }catch(Exception e){
                    UserAppHelper.LogD("COM-StatisticsAgent", "数据库操作失败deleteInTx"+e.getMessage());
                }
            }
        }

    }

    /**
     * select * from table where status=? and ver is not null and ver <> ? limit ?
     */
    public List<StatisticsBean> queryByStatusAndVer(int status,int limit,String pkgVer){
        List<StatisticsBean> result=new ArrayList<StatisticsBean>();
        if(database!=null) {
            // All arguments are bound as strings: rows with NULL VER or VER equal to pkgVer are
            // left out, and a null pkgVer is bound as the text "null"; e.g. limit 50 returns at
            // most 50 rows.
            Cursor cursor=database.rawQuery(" select * from " + StatisticsDao.TABLENAME +
                    " where STATUS=? and VER is not NULL and VER <> ?  LIMIT ? ",
                    new String[]{"" + status,""+pkgVer, "" + limit});
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatisticsBean entity =new StatisticsBean();
                // Offset 0 works because select * returns columns in the table order the dao
                // expects.
                dao.readEntity(cursor,entity,0);
                result.add(entity);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * select * from table where status=?  limit ?
     */
    public List<StatisticsBean> queryByStatusWithLimit(int status,int limit){
        List<StatisticsBean> result=new ArrayList<StatisticsBean>();
        if(database!=null) {
            Cursor cursor=database.rawQuery(" select * from " + StatisticsDao.TABLENAME +
                    " where STATUS=? LIMIT ? ", new String[]{""+status,""+limit});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatisticsBean entity =new StatisticsBean();
                dao.readEntity(cursor,entity,0);
                result.add(entity);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * select * from table where status=? and upid is not null
     */
    public List<StatisticsBean> queryByStatusWithUpid(int status){
        List<StatisticsBean> result=new ArrayList<StatisticsBean>();
        if(database!=null) {
            // No LIMIT here: every row with this status and a non-null UPID is loaded.
            Cursor cursor=database.rawQuery(" select * from " + StatisticsDao.TABLENAME +
                    " where STATUS=? and UPID is not NULL", new String[]{""+status});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatisticsBean entity =new StatisticsBean();
                dao.readEntity(cursor,entity,0);
                result.add(entity);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }




}
