/*
 * Opens the statistic2.db database and runs batch writes, filtered reads and batch deletes on the
 * statistics table, using a StatisticsDao2 for column order and value mapping. onCreate creates
 * the table on first open. The handle and mapper used by the other instance methods come from
 * initialize; until it is called with a non-null database, those methods do nothing or return an
 * empty list. Inserts and deletes run the whole batch in one transaction while holding the
 * database object's monitor. A failure part-way through is logged, and every row in the batch is
 * rolled back.
 */
package com.common.common.statistic2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.common.UserAppHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatisticsDbHelper2 extends SQLiteOpenHelper {
    private StatisticsDao2 statisticsDao;
    private SQLiteDatabase database;

   public StatisticsDbHelper2(Context context, SQLiteDatabase.CursorFactory factory) {
        // Database file statistic2.db at schema version 1.
        super(context, "statistic2.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The IF NOT EXISTS form keeps creation from failing when the table is already in the
        // file.
        StatisticsDbHelper2.createTable(sqLiteDatabase, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /** INSERT INTO  */
    public static String buildInsertSql(String type, String tablename, String[] allColumns){
        // type supplies the verb with its trailing space. For columns A,B and table T the result
        // is INSERT OR REPLACE INTO "T" ("A","B") VALUES (?,?).
        StringBuilder builder = new StringBuilder(type); // insert or replace
        builder.append('"').append(tablename).append('"').append(" (");
        appendColumnNames(builder, allColumns);
        builder.append(") VALUES (");
        appendPlaceholders(builder,allColumns.length);
        builder.append(')');
        return builder.toString();
    }

    public static StringBuilder appendColumnNames(StringBuilder stringBuilder, String[] allColumns){
        // Quotes each name and puts a comma between names but not after the last; an empty array
        // appends nothing.
        for (int i = 0,length = allColumns.length; i < length; i++) {
            stringBuilder.append('"').append(allColumns[i]).append('"');
            if (i < length-1){
                stringBuilder.append(',');
            }
        }
        return stringBuilder;
    }

    public static StringBuilder appendPlaceholders(StringBuilder stringBuilder, int allColumnLen) {
        // Emits allColumnLen placeholders separated by commas, so 3 gives ?,?,? and zero gives
        // nothing.
        for (int i = 0;i< allColumnLen;i++){
            if (i<allColumnLen-1){
                stringBuilder.append("?,");
            }else{
                stringBuilder.append('?');
            }
        }
        return stringBuilder;
    }

    private Object[] toBindValues(StatisticsBean2 bean){
        return statisticsDao.bindValues(bean);
    }

    public void insertOrReplaceAll(Collection<StatisticsBean2> beans){
        if (database != null){
            // Built once per batch; its placeholder count equals the column count, which matches
            // the length of the array from bindValues.
            String sql = buildInsertSql("INSERT OR REPLACE INTO ", StatisticsDao2.TABLENAME, statisticsDao.getAllColumns());
            UserAppHelper.LogD("COM-Statistics2", "插入和替换sq:" + sql);
            try {
                // Begun before the loop so the batch commits as one unit. With INSERT OR REPLACE,
                // a bean whose uuid already exists replaces that row.
                database.beginTransaction();
                synchronized (database) {
                    for (StatisticsBean2 bean : beans) {
                        // execSQL consumes the shared array before the next bean's bindValues call
                        // overwrites it, so binding and executing must stay in this order.
                        database.execSQL(sql,toBindValues(bean));
                    }
                }
                // Reached only if every statement succeeded; otherwise endTransaction in the
                // finally block rolls the batch back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                UserAppHelper.LogD("COM-Statistics2", "数据库操作失败insertOrReplaceInTx" + e.getMessage());
            }finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    UserAppHelper.LogD("COM-Statistics2", "数据库操作失败insertOrReplaceInTx" + e.getMessage());
                }
            }
        }
    }

    public List<StatisticsBean2> queryByStatusWithUpid(int status){
        ArrayList<StatisticsBean2> beans =  new ArrayList<>();
        if(database != null){
            // status is bound as text. Rows whose UPID is NULL are skipped, and with no LIMIT
            // every match is returned.
            Cursor rawQuery = database.rawQuery(" select * from STATISTICS_BEAN where STATUS=? and UPID is not NULL",new String[]{status+""});
            // On an empty result the cursor reports isAfterLast at once, so the loop does not run.
            rawQuery.moveToFirst();
            while (!rawQuery.isAfterLast()){
                StatisticsBean2 statistics = new StatisticsBean2();
                // read data
                statisticsDao.readEntity(rawQuery,statistics,0);
                beans.add(statistics);
                rawQuery.moveToNext();
            }
            rawQuery.close();
        }
        return beans;
    }

    public List<StatisticsBean2> queryPendingExcludingVersion(int status, int pageSize, String versionName){
        ArrayList<StatisticsBean2> beans =  new ArrayList<>();
        if(database != null){
            // Returns at most pageSize rows with the given status whose VER is set and differs
            // from versionName. Rows with a NULL VER never match.
            Cursor rawQuery = database.rawQuery(" select * from STATISTICS_BEAN where STATUS=? and VER is not NULL and VER <> ?  LIMIT ? ",new String[]{status+"",versionName+"",pageSize+""});
            rawQuery.moveToFirst();
            while (!rawQuery.isAfterLast()){
                StatisticsBean2 statistics = new StatisticsBean2();
                // read data
                statisticsDao.readEntity(rawQuery,statistics,0);
                beans.add(statistics);
                rawQuery.moveToNext();
            }
            rawQuery.close();
        }
        return beans;
    }

    public List<StatisticsBean2> queryByStatusWithLimit(int status, int pagesize){
        ArrayList<StatisticsBean2> beans =  new ArrayList<>();
        if(database != null){
            // At most pagesize rows with the given status. There is no ORDER BY, so this query
            // does not fix which rows come first.
            Cursor rawQuery = database.rawQuery(" select * from STATISTICS_BEAN where STATUS=? LIMIT ? ",new String[]{status+"",pagesize+""});
            rawQuery.moveToFirst();
            while (!rawQuery.isAfterLast()){
                StatisticsBean2 statistics = new StatisticsBean2();
                // read data
                statisticsDao.readEntity(rawQuery,statistics,0);
                beans.add(statistics);
                rawQuery.moveToNext();
            }
            rawQuery.close();
        }
        return beans;
    }

    public void deleteAll(List<StatisticsBean2> uploadBeans){
        if(database != null){
            try {
                database.beginTransaction();
                synchronized (database) {
                    for (StatisticsBean2 bean : uploadBeans) {
                        // Each bean's row is deleted by its uuid through a parameterized WHERE on
                        // the key column.
                        database.delete(StatisticsDao2.TABLENAME,statisticsDao.getKeyCloumName() + " = ?",new String[]{statisticsDao.getKey(bean)});
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                UserAppHelper.LogD("COM-Statistics2", "数据库操作失败deleteInTx" + e.getMessage());
            }finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    UserAppHelper.LogD("COM-Statistics2", "数据库操作失败deleteInTx" + e.getMessage());
                }
            }
        }
    }

    /** Creates the underlying database table */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists){
        // Delegates to the DAO so the schema is defined in one place.
        StatisticsDao2.createTable(db, ifNotExists);
    }

    public void initialize(SQLiteDatabase database,StatisticsDao2 statisticsDao){
        this.database = database;
        this.statisticsDao = statisticsDao;
    }
}
