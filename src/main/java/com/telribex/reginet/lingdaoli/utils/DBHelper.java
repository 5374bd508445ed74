/*
 * Stores LianxuEntity.DataBean records in a local SQLite database with two tables of identical
 * columns, mydatas and mydatas2. Each insert, query or delete method opens the writable database,
 * runs one statement and closes it again, keeping the last opened handle in db so close can
 * release it. Rows are written column by column from the bean's getters and read back by column
 * position, so the column order in the CREATE statements and in the readers must stay the same.
 * Lookup by cid or url and deletion by cid work on mydatas only; mydatas2 has just insert2, query2
 * and deleteAll2.
 */
package com.telribex.reginet.lingdaoli.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; onUpgrade runs only when this number rises above the one stored
     * in the file, and it changes no tables.
     */
    private static final int VERSION = 1;//版本
    private static final String DB_NAME = "lingdaoli.db";//数据库的名称
    private static final String TABLE_NAME = "mydatas";//表格的名字
    private static final String TABLE_NAME2 = "mydatas2";//表格的名字
    //创建表格
    private static final String CREATE_TBL = "create table " + TABLE_NAME + "(" +
            "userID text, " +
            "time text, " +
            "size text, " +
            "name text, " +
            "url text, " +
            "path text," +
            "pic text," +
            "zan text," +
            "content text," +
            "author_pic text," +
            "author text," +
            "updateTime text," +
            "person_image_url text," +
            "cid Integer" +
            ")";
    /**
     * Same fourteen columns in the same order as CREATE_TBL, so the same positional readers work
     * on both tables; every column is text except cid.
     */
    private static final String CREATE_TBL2 = "create table " + TABLE_NAME2 + "(" +
            "userID text, " +
            "time text, " +
            "size text, " +
            "name text, " +
            "url text, " +
            "path text," +
            "pic text," +
            "zan text," +
            "content text," +
            "author_pic text," +
            "author text," +
            "updateTime text," +
            "person_image_url text," +
            "cid Integer" +
            ")";

    /**
     * Holds the handle from the most recent getWritableDatabase call or from onCreate; each data
     * method closes it before returning, so it is normally already closed when read again.
     */
    private SQLiteDatabase db;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
    }


    public DBHelper(Context context, String name, int version) {

        this(context, name, null, version);
    }

    /**
     * Uses the fixed database name and version with the default cursor factory; the other
     * constructors let a caller pick another file name or version.
     */
    public DBHelper(Context context) {
        this(context, DB_NAME, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, during the first
        // getWritableDatabase call, and creates both tables together.
        this.db = db;
        System.out.println("Create Database");
        db.execSQL(CREATE_TBL);
        db.execSQL(CREATE_TBL2);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Leaves both tables as they are when the version number increases.
        System.out.println("update Database");
    }

    /**
     * Writes one bean as a new row of mydatas; userID and cid both receive getCid(), and no column
     * is declared unique, so inserting the same bean twice gives two rows with the same cid.
     */
    public void insert(LianxuEntity.DataBean dataBean) {

        db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userID", dataBean.getCid());
        cv.put("time", dataBean.getAudio_time());
        cv.put("size", dataBean.getAudio_size());
        cv.put("name", dataBean.getTitle());
        cv.put("url", dataBean.getAudio_url());
        cv.put("path", dataBean.getPath());
        cv.put("pic", dataBean.getImg_url());
        cv.put("zan", dataBean.getFalse_zan());
        cv.put("content", dataBean.getText());
        cv.put("author_pic", dataBean.getAuthor_img_url());
        cv.put("author", dataBean.getAuthor());
        cv.put("updateTime", dataBean.getUpdate_time());
        cv.put("person_image_url", dataBean.getPerson_image_url());
        cv.put("cid", dataBean.getCid());
        db.insert(TABLE_NAME, null, cv);
        Log.e("插入成功", "id" + dataBean.getCid());
        db.close();
    }

    /**
     * Same column mapping as insert, written into mydatas2 instead.
     */
    public void insert2(LianxuEntity.DataBean dataBean) {

        db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userID", dataBean.getCid());
        cv.put("time", dataBean.getAudio_time());
        cv.put("size", dataBean.getAudio_size());
        cv.put("name", dataBean.getTitle());
        cv.put("url", dataBean.getAudio_url());
        cv.put("path", dataBean.getPath());
        cv.put("pic", dataBean.getImg_url());
        cv.put("zan", dataBean.getFalse_zan());
        cv.put("content", dataBean.getText());
        cv.put("author_pic", dataBean.getAuthor_img_url());
        cv.put("author", dataBean.getAuthor());
        cv.put("updateTime", dataBean.getUpdate_time());
        cv.put("person_image_url", dataBean.getPerson_image_url());
        cv.put("cid", dataBean.getCid());
        db.insert(TABLE_NAME2, null, cv);
        Log.e("插入成功", "id" + dataBean.getCid());
        db.close();
    }

    /* 查询出所有的记录 */
    public List<LianxuEntity.DataBean> query() {
        // Returns every row of mydatas, or an empty list when the table is empty. Column 0
        // (userID) is parsed into sid, so sid comes back equal to the stored cid; columns 0, 1, 2
        // and 7 go through Integer.parseInt, so each must hold integer text or the read throws
        // NumberFormatException.
        db = getWritableDatabase();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<LianxuEntity.DataBean> list = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext visits each row once and returns
        // false after the last.
        while (c.moveToNext()) {
            LianxuEntity.DataBean dataBean = new LianxuEntity.DataBean();
            dataBean.setSid(Integer.parseInt(c.getString(0)));
            dataBean.setAudio_time(Integer.parseInt(c.getString(1)));
            dataBean.setAudio_size(Integer.parseInt(c.getString(2)));
            dataBean.setTitle(c.getString(3));
            dataBean.setAudio_url(c.getString(4));
            dataBean.setPath(c.getString(5));
            dataBean.setImg_url(c.getString(6));
            dataBean.setFalse_zan(Integer.parseInt(c.getString(7)));
            dataBean.setText(c.getString(8));
            dataBean.setAuthor_img_url(c.getString(9));
            dataBean.setAuthor(c.getString(10));
            dataBean.setUpdate_time(c.getString(11));
            dataBean.setPerson_image_url(c.getString(12));
            dataBean.setCid(c.getInt(13));
            list.add(dataBean);
        }
        c.close();
        db.close();
        return list;
    }

    /* 查询出所有的记录 */
    public List<LianxuEntity.DataBean> query2() {
        // Same positional mapping and parsing rules as query, read from mydatas2.
        db = getWritableDatabase();
        Cursor c = db.query(TABLE_NAME2, null, null, null, null, null, null);
        List<LianxuEntity.DataBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            LianxuEntity.DataBean dataBean = new LianxuEntity.DataBean();
            dataBean.setSid(Integer.parseInt(c.getString(0)));
            dataBean.setAudio_time(Integer.parseInt(c.getString(1)));
            dataBean.setAudio_size(Integer.parseInt(c.getString(2)));
            dataBean.setTitle(c.getString(3));
            dataBean.setAudio_url(c.getString(4));
            dataBean.setPath(c.getString(5));
            dataBean.setImg_url(c.getString(6));
            dataBean.setFalse_zan(Integer.parseInt(c.getString(7)));
            dataBean.setText(c.getString(8));
            dataBean.setAuthor_img_url(c.getString(9));
            dataBean.setAuthor(c.getString(10));
            dataBean.setUpdate_time(c.getString(11));
            dataBean.setPerson_image_url(c.getString(12));
            dataBean.setCid(c.getInt(13));
            list.add(dataBean);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * 查询指定id（cid）的记录
     */
    public LianxuEntity.DataBean rawQuery(int id) {
        // Matches cid by binding id as text; the loop overwrites dataBean for each match, so with
        // duplicates the last row SQLite returns wins, and null comes back when nothing matches.
        // Example: two rows with cid 7 yield one bean built from the second.
        db = getWritableDatabase();
        Cursor c = db.query(TABLE_NAME, null, "cid=?", new String[]{id + ""}, null, null, null);
        LianxuEntity.DataBean dataBean = null;
        while (c.moveToNext()) {
            dataBean = new LianxuEntity.DataBean();
            dataBean.setSid(Integer.parseInt(c.getString(0)));
            dataBean.setAudio_time(Integer.parseInt(c.getString(1)));
            dataBean.setAudio_size(Integer.parseInt(c.getString(2)));
            dataBean.setTitle(c.getString(3));
            dataBean.setAudio_url(c.getString(4));
            dataBean.setPath(c.getString(5));
            dataBean.setImg_url(c.getString(6));
            dataBean.setFalse_zan(Integer.parseInt(c.getString(7)));
            dataBean.setText(c.getString(8));
            dataBean.setAuthor_img_url(c.getString(9));
            dataBean.setAuthor(c.getString(10));
            dataBean.setUpdate_time(c.getString(11));
            dataBean.setPerson_image_url(c.getString(12));
            dataBean.setCid(c.getInt(13));
        }
        c.close();
        db.close();
        return dataBean;
    }

    /**
     * 查询指定url的记录
     */
    public LianxuEntity.DataBean rawQueryUrl(String url) {
        // Same as rawQuery but matches the url column, which insert fills from getAudio_url();
        // appending an empty string turns a null url into the text "null", which then matches only
        // rows storing that text.
        db = getWritableDatabase();
        Cursor c = db.query(TABLE_NAME, null, "url=?", new String[]{url + ""}, null, null, null);
        LianxuEntity.DataBean dataBean = null;
        while (c.moveToNext()) {
            dataBean = new LianxuEntity.DataBean();
            dataBean.setSid(Integer.parseInt(c.getString(0)));
            dataBean.setAudio_time(Integer.parseInt(c.getString(1)));
            dataBean.setAudio_size(Integer.parseInt(c.getString(2)));
            dataBean.setTitle(c.getString(3));
            dataBean.setAudio_url(c.getString(4));
            dataBean.setPath(c.getString(5));
            dataBean.setImg_url(c.getString(6));
            dataBean.setFalse_zan(Integer.parseInt(c.getString(7)));
            dataBean.setText(c.getString(8));
            dataBean.setAuthor_img_url(c.getString(9));
            dataBean.setAuthor(c.getString(10));
            dataBean.setUpdate_time(c.getString(11));
            dataBean.setPerson_image_url(c.getString(12));
            dataBean.setCid(c.getInt(13));
        }
        c.close();
        db.close();
        return dataBean;
    }


    /**
     * 删除指定id（cid）的记录
     */

    public void del(int id) {
        // Removes every mydatas row whose cid equals id; mydatas2 is not touched.
        db = getWritableDatabase();
        db.delete(TABLE_NAME, "cid=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * 关闭数据库
     */

    public void close() {
        // Closes only the handle last stored in db, which the data methods have normally closed
        // already; the null check covers a helper whose database was never opened.
        if (db != null) {
            db.close();
        }
    }

    /**
     * 删除所有记录
     */

    public void deleteAll() {
        // A null where clause deletes all rows of mydatas while keeping the table itself.
        db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }
    /**
     * 删除所有记录
     */

    public void deleteAll2() {
        // Same as deleteAll, applied to mydatas2.
        db = getWritableDatabase();
        db.delete(TABLE_NAME2, null, null);
        db.close();
    }
}
