/*
 * Wraps one shared xUtils DbUtils handle over the "Dortano" database, which holds glucose readings
 * as SC_BloodSuger rows and the authentication credentials as one BaseInfo row.
 * createDateBaseIfNoExist must run first, since the other methods use the static handle it sets.
 * New readings are deduplicated, saved and handed to AuthenticateUtils.uploadDatas; a successful
 * upload calls back into updateDatas, which sets isCommitServer and uploadTime, and
 * getUnCommitedDatas returns up to 100 rows still waiting. Credential helpers read the first
 * BaseInfo row to decide token validity and Bluetooth support and to supply the token and session
 * key.
 */
package com.dortano.Dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SCDataBaseUtils {

    /**
     * Set only by createDateBaseIfNoExist and null until then.
     */
    private static DbUtils dbUtils;

    /**
     * 创建数据库，如果不存在
     * @param context
     */
    public static void createDateBaseIfNoExist(Context context){
        //创建数据库连接
        dbUtils = DbUtils.create(context,"Dortano");
        //关闭sql调试输出
        dbUtils.configDebug(false);
        // Only the readings table is created here; the BaseInfo table is created on first use by
        // saveInfo2DB.
        try {
            dbUtils.createTableIfNotExist(SC_BloodSuger.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static DbUtils getDbUtils(){
        // Turns transactions on for the shared handle before handing it out, as most methods here
        // do before their queries.
        dbUtils.configAllowTransaction(true);
        return dbUtils;
    }

    public static void addCurrentDataToDataBase(BloodSugarData data, boolean isHistory, Date date){
        // Old rows are trimmed before the new reading is written, keeping the table near 10000
        // rows.
        trimOldRecords();
        try {
            dbUtils.configAllowTransaction(true);

            // A duplicate is an exact match on creation time and the connected device's address;
            // it returns before saving and before any upload.
            Selector sel = Selector.from(SC_BloodSuger.class).where("creatTime", "=", data.getCreatTime()).and("macAddress","=",SN_Device.getDevice().getAddress());

            SC_BloodSuger exitdata = dbUtils.findFirst(sel);
            if (exitdata != null) {
                return ;
            }
        } catch (DbException e) {
            // A failed lookup is only printed and the reading is then saved as new.
            e.printStackTrace();
        }

        SC_BloodSuger sc_bloodSuger = new SC_BloodSuger();
        sc_bloodSuger.setMacAddress(SN_Device.getDevice().getAddress());
        sc_bloodSuger.setBloodSuger(String.valueOf(data.getBloodSugarValue()));
        sc_bloodSuger.setCreatTime(data.getCreatTime());
        sc_bloodSuger.setTempreture(String.valueOf(data.getTemperature()));
        if(isHistory){
            sc_bloodSuger.setIsHistory("1");
        }else {
            sc_bloodSuger.setIsHistory("-1");
        }

        long time = System.currentTimeMillis();

        Date creatDate = new Date(time);
        sc_bloodSuger.setAddTime(creatDate);
        // A non-null date means the reading was already uploaded at that time, so it is saved as
        // committed; either way it is still passed to uploadDatas below.
        if(date != null){
            sc_bloodSuger.setUploadTime(date);
            sc_bloodSuger.setCommitServer(true);
        }else {
            sc_bloodSuger.setCommitServer(false);
        }
        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.save(sc_bloodSuger);
        } catch (DbException e) {
            e.printStackTrace();
        }
        ArrayList<BloodSugarData> datas = new ArrayList<BloodSugarData>();
        datas.add(data);
        // The live reading is uploaded alone as a one-element list; updateDatas later finds its
        // row again by creatTime and device address.
        AuthenticateUtils.uploadDatas(datas);

    }

    /**
     * 更新历史数据
     * @param datas
     * @param isHisrory
     * @param date
     */
    public static void addHistoryToDataBase(ArrayList<BloodSugarData> datas,boolean isHisrory, Date date){

        // Trimming runs once per batch, before any row of the batch is written.
        trimOldRecords();
        ArrayList<BloodSugarData>  needUpload = new ArrayList<BloodSugarData>() ;
        for(int i=0;i<datas.size();i++){
            try {
                dbUtils.configAllowTransaction(true);

                // 同一分钟内已有记录则视为重复
                Date startTime = new Date(datas.get(i).getCreatTime().getTime());
                // Builds a one-minute window from the reading's minute: a reading at 10:15:42.000
                // is checked against stored rows from 10:15:00 up to, but not including, 10:16:00.
                startTime.setSeconds(0);
                Date endTime = new Date(startTime.getTime()+1000*60);

                Selector sel = Selector.from(SC_BloodSuger.class).where(WhereBuilder.b("creatTime",">=",startTime).and("creatTime","<",endTime)).and("macAddress","=",SN_Device.getDevice().getAddress());
                SC_BloodSuger exitdata = dbUtils.findFirst(sel);
                if (exitdata != null) {
                     continue;
                }else {
                    // Only stored rows are checked, so two readings of the same minute inside one
                    // batch are both kept.
                    needUpload.add(datas.get(i));
                }
            } catch (DbException e) {
                // A failed lookup is printed and that reading is neither saved nor uploaded.
                e.printStackTrace();
            }
        }

        for(int j=0;j <needUpload.size();j++){
            // Every reading here is saved as history and uncommitted before the upload starts, so
            // updateDatas can find each by creatTime.
            saveSugarRecord(needUpload.get(j), true);
        }

        // An empty batch is not sent, as uploadDatas reads the first element to choose how to
        // encode the list.
        if(needUpload.size()>0) {
            AuthenticateUtils.uploadDatas(needUpload);
        }
    }

    public static void findAllDatas(){
        dbUtils.configAllowTransaction(true);
        try {
            // Logs each stored reading's creation time and value.
            List<SC_BloodSuger> lists = dbUtils.findAll(Selector.from(SC_BloodSuger.class));
            for(int i=0;i<lists.size();i++){
                LogUtil.log("db",lists.get(i).getCreatTime().toLocaleString() +"值："+ lists.get(i).getBloodSuger());
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public static void test(){
        // Writes one hard-coded reading, tied to the connected device's address, ten times.
        SC_BloodSuger sc_bloodSuger = new SC_BloodSuger();
        sc_bloodSuger.setMacAddress(SN_Device.getDevice().getAddress());
        sc_bloodSuger.setBloodSuger("37.78");

        long time = System.currentTimeMillis();
        Date creatDate = new Date(time);
        sc_bloodSuger.setCreatTime(creatDate);
        sc_bloodSuger.setTempreture("12.12");
        sc_bloodSuger.setIsHistory("-1");
        sc_bloodSuger.setFoodStatus("午后");
        sc_bloodSuger.setLatitude("133.00");
        sc_bloodSuger.setLongitude("1233.00");
        sc_bloodSuger.setUnit("2");
        sc_bloodSuger.setUploadTime(creatDate);
        sc_bloodSuger.setCommitServer(false);
        dbUtils.configAllowTransaction(true);
        try {
            for(int i=0;i<10;i++){
                dbUtils.save(sc_bloodSuger);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }



    public static void deleteAll(){
        try {
            dbUtils.configAllowTransaction(true);
            // Removes every stored reading; the BaseInfo row is left in place.
            dbUtils.deleteAll(SC_BloodSuger.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same row layout as in addCurrentDataToDataBase, but always uncommitted and without an
     * uploadTime.
     */
    private static void saveSugarRecord(BloodSugarData data, boolean isHistory){
        SC_BloodSuger sc_bloodSuger = new SC_BloodSuger();
        sc_bloodSuger.setMacAddress(SN_Device.getDevice().getAddress());
        sc_bloodSuger.setBloodSuger(String.valueOf(data.getBloodSugarValue()));
        sc_bloodSuger.setCreatTime(data.getCreatTime());
        sc_bloodSuger.setTempreture(String.valueOf(data.getTemperature()));
        if(isHistory){
            sc_bloodSuger.setIsHistory("1");
        }else {
            sc_bloodSuger.setIsHistory("-1");
        }
        sc_bloodSuger.setCommitServer(false);

        long time = System.currentTimeMillis();

        Date creatDate = new Date(time);
        sc_bloodSuger.setAddTime(creatDate);
        try {
            dbUtils.save(sc_bloodSuger);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新数据库既是已经持久化到服务器
     * @param datas
     */
    public static <T> void updateDatas(ArrayList<T> datas) {

        for(int i=0;i<datas.size();i++){

            // The first element's type decides the branch for every item, so the list must hold
            // one type only.
            if(datas.get(0) instanceof BloodSugarData) {
                try {
                    dbUtils.configAllowTransaction(true);
                    BloodSugarData data = (BloodSugarData) datas.get(i);
                    // Live readings are matched to their row by exact creatTime and the connected
                    // device's address; an unmatched reading is skipped.
                    Selector sel = Selector.from(SC_BloodSuger.class).where("creatTime", "=", data.getCreatTime()).and("macAddress", "=", SN_Device.getDevice().getAddress());
                    SC_BloodSuger exitdata = dbUtils.findFirst(sel);
                    if (exitdata == null) {
                        continue;
                    }
                    exitdata.setCommitServer(true);
                    long time = System.currentTimeMillis();
                    Date creatDate = new Date(time);
                    exitdata.setUploadTime(creatDate);
                    // Only the two changed columns are written, leaving the rest of the row as
                    // saved.
                    dbUtils.update(exitdata, "isCommitServer", "uploadTime");
                } catch (DbException e) {
                    e.printStackTrace();
                }finally {
                    // The busy flag is cleared in finally after each item, so it is cleared even
                    // when the database update throws.
                    SN_MainHandler.isUploadBusy = false;
                }
            }else {
                // Stored rows already carry their id, so the passed entity is updated directly
                // without a lookup.
                SC_BloodSuger suger = (SC_BloodSuger)datas.get(i);
                try{
                    dbUtils.configAllowTransaction(true);
                    long time = System.currentTimeMillis();
                    Date creatDate = new Date(time);
                    suger.setUploadTime(creatDate);
                    suger.setCommitServer(true);
                    dbUtils.update(suger, "isCommitServer", "uploadTime");
                } catch (DbException e) {
                    e.printStackTrace();
                }finally {
                    SN_MainHandler.isUploadBusy = false;
                }
            }

        }

    }

    public static ArrayList<SC_BloodSuger> getUnCommitedDatas(){
        int size ;
        dbUtils.configAllowTransaction(true);
        // Rows whose isCommitServer is not true are the ones waiting for upload.
        Selector selector = Selector.from(SC_BloodSuger.class).where("isCommitServer", "!=", true);
        try {
            List<SC_BloodSuger> datas = dbUtils.findAll(selector);
            size  =datas.size();
            // At most 100 rows are returned per call, in the order the query yields them; e.g. 250
            // pending rows give 100 now and the rest on later calls once these are committed.
            if(size >100){
                size = 100;
            }
            ArrayList<SC_BloodSuger> unCommitDatas = new ArrayList<SC_BloodSuger>();
            for(int i=0; i<size;i++){
                unCommitDatas.add(datas.get(i));
            }
            return unCommitDatas;
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Returns null, not an empty list, when the query fails.
        return null;
    }
    /**
     * 记录数超过10000条时，按id删除旧记录
     */
    private static void trimOldRecords() {
        try{
            dbUtils.configAllowTransaction(true);
            long count = dbUtils.count(SC_BloodSuger.class);
            // orderBy with true sorts descending, so this is the row with the highest id; an empty
            // table returns early.
            SC_BloodSuger item = dbUtils.findFirst(Selector.from(SC_BloodSuger.class).orderBy("id", true));
            if (item == null) {
                return;
            }
            int id = item.getId();

            // Above 10000 rows, every id more than 9000 below the newest is deleted: with a newest
            // id of 12000 and 10500 rows, ids below 3000 go.
            if (count > 10000) {
                id -= 9000;
                dbUtils.delete(SC_BloodSuger.class, WhereBuilder.b("id", "<", id));
            }
        }catch (DbException e) {
            e.printStackTrace();
        }
    }



    /**
     * 保存基本信息
     * @param baseInfo 基本信息
     */
    public static void saveInfo2DB(BaseInfo baseInfo) {
        dbUtils.configDebug(false);
        try {
            // Creates the credentials table on first use, since createDateBaseIfNoExist creates
            // only the readings table.
            dbUtils.createTableIfNotExist(BaseInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            // Deleting before saving keeps a single credentials row, which each reader here
            // fetches with findFirst.
            dbUtils.deleteAll(BaseInfo.class);
            dbUtils.save(baseInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断数据库中的数据是否有效
     * @return
     */
    public static boolean isTokenValid() {
        dbUtils.configAllowTransaction(true);
        // Consts.mode 1 accepts without reading the database; mode 3 checks only that the stored
        // address matches the connected device; other modes also require the stored expiry to be
        // at or after now.
        if(Consts.mode == 1){
            return true;
        }
        try {
            BaseInfo baseInfo = dbUtils.findFirst(Selector.from(BaseInfo.class));
            if(baseInfo != null){
                String macAddress = baseInfo.getMacAddress();
                if(!macAddress.equals(SN_Device.getDevice().getAddress())){
                    return false;
                }
                if(Consts.mode == 3){
                    return true;
                }else {
                    // Expiry and now are both epoch seconds: an expiry of 500 against a now of 400
                    // passes, 399 against 400 fails.
                    long tokenExpire = Long.valueOf(baseInfo.getAccessTokenExpire());
                    long nowTime = System.currentTimeMillis() / 1000;
                    return tokenExpire >= nowTime;
                }
            }else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Also false when the lookup throws.
        return false;
    }

    /**
     * 判断设备是否支持蓝牙测试
     * @param confirmMacAddress 蓝牙mac地址
     * @return 是否支持蓝牙测试
     */
    public static boolean isSupportBleDevice(String confirmMacAddress){
        dbUtils.configAllowTransaction(true);
        try {
            BaseInfo baseInfo = dbUtils.findFirst(Selector.from(BaseInfo.class));
            // With no stored row, a failed lookup or a different address the answer is true; only
            // for the stored address does the saved flag decide.
            if(baseInfo != null){
                String macAddress = baseInfo.getMacAddress();
                if(!confirmMacAddress.equals(macAddress)){
                    return true;
                }else {
                    return baseInfo.isBleDevice();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     *升级蓝牙支持信息
     * @param oldAddress 要保存的MAC地址
     * @param isBle  是否是蓝牙测试
     * @return 是否更新成功
     */
    public static boolean upgradeBleDeviceInfo(String oldAddress, boolean isBle){
        dbUtils.configAllowTransaction(true);
        try {
            BaseInfo baseInfo = dbUtils.findFirst(Selector.from(BaseInfo.class));
            if(baseInfo != null){
                // Overwrites the address and flag on the one credentials row, which also changes
                // the device isTokenValid accepts the token for; false when no row exists or the
                // update fails.
                baseInfo.setMacAddress(oldAddress);
                baseInfo.setBleDevice(isBle);
                dbUtils.update(baseInfo,"macAddress","isBleDevice");
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取数据库中授权令牌和会话秘钥
     * @return string[0] access, string[1] sessionKey
     */
    public static String[] getTokenAndSession() {
        dbUtils.configAllowTransaction(true);
        String[] tokenAndsession = new String[2] ;
        try {
            BaseInfo baseInfo = dbUtils.findFirst(Selector.from(BaseInfo.class));
            // Null when no credentials row exists or the lookup fails, so indexing the result
            // needs a prior successful authentication.
            if(baseInfo != null){
                tokenAndsession[0] = baseInfo.getAccessToken();
                tokenAndsession[1] = baseInfo.getSessionKey();
                return tokenAndsession;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

}
