/*
 * Creates the app's local SQLite database, version 1, and builds its tables the first time the
 * file is made. onCreate runs six CREATE TABLE statements, and each one comes from a create method
 * that joins a table name from Constant to a fixed column list. Every statement carries "if not
 * exists", so running it against a table that already exists leaves that table and its rows
 * untouched. The builders only return SQL text, so nothing reaches the database until it is passed
 * to execSQL.
 */
package wxga.lanroren.cn.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper
{

    public DataBaseOpenHelper(Context context)
    {
        // The null factory selects the default cursor, and SQLiteOpenHelper compares the version 1
        // here with the version stored in the file to decide whether onCreate runs.
        super(context, "WXGAhealth.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // onCreate runs once, when the database file does not exist yet, and SQLiteOpenHelper
        // wraps it in a transaction, so an error in any statement leaves none of these tables
        // created; the order does not matter because no table refers to another.
        sqLiteDatabase.execSQL(createDevice());
        sqLiteDatabase.execSQL(createTheme());
        sqLiteDatabase.execSQL(createConversation());
        sqLiteDatabase.execSQL(createChat());
        sqLiteDatabase.execSQL(createCJSSCF());
        sqLiteDatabase.execSQL(createAdvert());

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
    {

    }

    /**
     * ID is INTEGER PRIMARY KEY AUTOINCREMENT, so inserts can leave it out and SQLite never reuses
     * the id of a deleted row.
     */
    public String createCJSSCF()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" CREATE TABLE if not exists ");
        stringBuffer.append(Constant.TABLE_CJSSCF);
        stringBuffer.append(" ( \n ID INTEGER PRIMARY KEY AUTOINCREMENT,\n");
        stringBuffer.append(" SSID int,\n");
        stringBuffer.append(" SSMC varchar(25),\n");
        stringBuffer.append(" RLXS float,\n");
        stringBuffer.append(" MID varchar(32),\n");
        stringBuffer.append(" SLDW varchar(10));\n");
        return  stringBuffer.toString();
    }
    /**
     * This table has no primary key, so the schema allows several rows with the same Address;
     * SQLite also does not enforce varchar lengths such as 30.
     */
    public String createDevice()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" CREATE TABLE if not exists ");
        stringBuffer.append(Constant.TABLE_DEVICE);
        stringBuffer.append(" ( \n nickName varchar(30),\n");
        stringBuffer.append(" standardName varchar(30),\n");
        stringBuffer.append(" Address varchar(30),\n");
        stringBuffer.append(" picName varchar(50),\n");
        stringBuffer.append(" category varchar(10),\n");
        stringBuffer.append(" bindDate varchar(30));\n");
        return  stringBuffer.toString();
    }

    /**
     * This only builds the DROP statement; the caller must pass it to execSQL for the table to be
     * removed.
     */
    public String dropDevice()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" DROP TABLE IF EXISTS ");
        stringBuffer.append(Constant.TABLE_DEVICE);
        return  stringBuffer.toString();
    }

    /**
     * Theme has no key either, so duplicate rows for the same MID are allowed.
     */
    public String createTheme()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" CREATE TABLE if not exists ");
        stringBuffer.append(Constant.TABLE_THEME);
        stringBuffer.append(" ( \n ZTLX int,\n");
        stringBuffer.append(" KSRQ varchar(19),\n");
        stringBuffer.append(" JSRQ varchar(19),\n");
        stringBuffer.append(" ZTCS varchar(19),\n");
        stringBuffer.append(" MID varchar(32));\n");
        return  stringBuffer.toString();
    }

    /**
     * UID is the primary key, so there is one row per UID; a plain insert of an existing UID fails
     * with a constraint error unless the caller chooses a replace or update path.
     */
    public String createConversation()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" CREATE TABLE if not exists ");
        stringBuffer.append(Constant.TABLE_CONVERSATION);
        stringBuffer.append(" ( \n UID varchar(14) PRIMARY KEY,\n");
        stringBuffer.append(" KHNC varchar(16),\n");
        stringBuffer.append(" KHXB varchar(1),\n");
        stringBuffer.append(" PHOTO varchar(32),\n");
        stringBuffer.append(" ZHSJ varchar(19),\n");
        stringBuffer.append(" ZHNR varchar(200),\n");
        stringBuffer.append(" WDSL int);\n");
        return  stringBuffer.toString();
    }

    /**
     * MSGID is declared as int rather than INTEGER, so SQLite makes it a unique key but not an
     * alias of the rowid; a repeated MSGID is rejected.
     */
    public String createChat()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" CREATE TABLE if not exists ");
        stringBuffer.append(Constant.TABLE_CHAT);
        stringBuffer.append(" ( \n UID varchar(14),\n");
        stringBuffer.append(" MSGID int PRIMARY KEY,\n");
        stringBuffer.append(" SFBZ varchar(5),\n");
        stringBuffer.append(" TZLX int,\n");
        stringBuffer.append(" TZNR varchar(200),\n");
        stringBuffer.append(" TZCS varchar(50),\n");
        stringBuffer.append(" TZSJ varchar(19))\n");

        return  stringBuffer.toString();
    }

    /**
     * ADID is a unique int key like MSGID, so storing the same advert twice needs a replace or
     * update rather than a plain insert.
     */
    public String createAdvert()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" CREATE TABLE if not exists ");
        stringBuffer.append(Constant.TABLE_ADVERT);
        stringBuffer.append(" ( \n ADID int PRIMARY KEY,\n");
        stringBuffer.append(" ADLX int,\n");
        stringBuffer.append(" KSSJ varchar(19),\n");
        stringBuffer.append(" JSSJ varchar(19),\n");
        stringBuffer.append(" XSQZ int,\n");
        stringBuffer.append(" ACT varchar(200),\n");
        stringBuffer.append(" MID varchar(32));\n");

        return  stringBuffer.toString();
    }

}
