/*
 * Records when a verification code was last sent to each phone number, separately for login and
 * for registration, so callers can tell whether a number is still within
 * ConstData.VERIFY_TIME_MILLIS of its last send. The data lives in two HashMaps keyed by number.
 * The contains checks drop expired entries when they find them. saveVerifyPhone prunes expired
 * entries from both maps and writes the rest as one JSON object to verify_phone.json under the
 * main cache path. readVerifyPhone replaces both maps from that file. Only getInstance is
 * synchronized; the maps themselves have no locking.
 */
package com.torsarel.android.ecar.cache;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.VerifyPhoneCache;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VerifyPhoneCacheManager {

    private static final String FILE_NAME = "/verify_phone.json";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile VerifyPhoneCacheManager mInstance;

    private VerifyPhoneCacheManager() {
    }

    public static VerifyPhoneCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (VerifyPhoneCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new VerifyPhoneCacheManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Keyed by phone number. Each value also carries its number, which the from*List methods use
     * to rebuild the keys after loading.
     */
    private Map<String, VerifyPhoneCache> mLoginCache = new HashMap<>();
    private Map<String, VerifyPhoneCache> mRegisterCache = new HashMap<>();

    /**
     * A known number has its send time updated in place; a new number gets a new entry. Times are
     * compared with new Date().getTime(), so they must be epoch milliseconds.
     */
    public void addLoginPhone(String phoneNumber, long time) {
        if (mLoginCache.containsKey(phoneNumber)) {
            mLoginCache.get(phoneNumber).setSendTime(time);
        } else {
            mLoginCache.put(phoneNumber, new VerifyPhoneCache(phoneNumber, time));
        }
    }

    public void removeLoginPhone(String phoneNumber) {
        if (mLoginCache.containsKey(phoneNumber)) {
            mLoginCache.remove(phoneNumber);
        }
    }

    /**
     * A hit is still valid exactly VERIFY_TIME_MILLIS after the send, because isOvertime uses a
     * strict greater-than. One millisecond later, the entry is removed and the method returns
     * false.
     */
    public boolean isLoginContains(String phoneNumber) {
        if (mLoginCache.containsKey(phoneNumber)) {
            VerifyPhoneCache cache = mLoginCache.get(phoneNumber);
            if (isOvertime(cache.getSendTime())) {
                mLoginCache.remove(phoneNumber);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for an unknown number. Expiry is not checked here, so an expired entry still
     * reports its old send time until a contains check or a save removes it.
     */
    public long getLoginVerifyPhoneTime(String phoneNumber) {
        if (!mLoginCache.containsKey(phoneNumber)) {
            return -1;
        }
        return mLoginCache.get(phoneNumber).getSendTime();
    }

    /**
     * Same rules as addLoginPhone, applied to the registration map.
     */
    public void addRegisterPhone(String phoneNumber, long time) {
        if (mRegisterCache.containsKey(phoneNumber)) {
            mRegisterCache.get(phoneNumber).setSendTime(time);
        } else {
            mRegisterCache.put(phoneNumber, new VerifyPhoneCache(phoneNumber, time));
        }
    }

    public void removeRegisterPhone(String phoneNumber) {
        if (mRegisterCache.containsKey(phoneNumber)) {
            mRegisterCache.remove(phoneNumber);
        }
    }

    /**
     * Same expiry rule and lazy removal as isLoginContains.
     */
    public boolean isRegisterContains(String phoneNumber) {
        if (mRegisterCache.containsKey(phoneNumber)) {
            VerifyPhoneCache cache = mRegisterCache.get(phoneNumber);
            if (isOvertime(cache.getSendTime())) {
                mRegisterCache.remove(phoneNumber);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when absent. Expiry is not checked here either.
     */
    public long getRegisterVerifyPhoneTime(String phoneNumber) {
        if (!mRegisterCache.containsKey(phoneNumber)) {
            return -1;
        }
        return mRegisterCache.get(phoneNumber).getSendTime();
    }

    /**
     * Building the two lists also removes expired entries from the in-memory maps, so saving
     * changes state as well as writing it. The file is overwritten with one object holding a
     * logins list and a registers list.
     */
    public void saveVerifyPhone() {
        String filePath = PathManager.getMainCachePath();
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            File phoneFile = new File(filePath + FILE_NAME);
            if (!phoneFile.exists()) {
                phoneFile.createNewFile();
            }
            String json = JSON.toJSONString(new JSONPhone(toLoginList(), toRegisterList()));
            Logger.d("保存发送验证码手机号码和发送时间数据：" + json);
            write(json, phoneFile);
        } catch (IOException ex) {
            Logger.e(ex.getMessage());
        }
    }

    /**
     * A missing or empty file leaves both maps as they were. On a successful parse, both maps are
     * replaced, and anything added in memory since the last save is lost. Parse errors are only
     * logged. If building the register map fails, the login map has already been replaced.
     */
    public void readVerifyPhone() {
        String data = read();
        if (!StringUtils.isNullOrEmpty(data)) {
            try {
                JSONPhone phone = JSON.parseObject(data, JSONPhone.class);
                mLoginCache = fromLoginList(phone.getLogins());
                mRegisterCache = fromRegisterList(phone.getRegisters());
            } catch (Exception e) {
                Logger.d("解析user错误");
            }
        }
    }


    private static void write(String content, File file) {
        try {
            FileWriter fw = new FileWriter(file, false);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reading logic as UserCache.read: line breaks are dropped, and null is returned when the
     * file is missing or reading fails.
     */
    private static String read() {
        String content = null;

        String filePath = PathManager.getMainCachePath();
        File file = new File(filePath + FILE_NAME);
        if (file.exists()) {
            try {
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file)));
                StringBuffer sb = new StringBuffer();
                while (true) {
                    String input = bufReader.readLine();
                    if (input == null) {
                        break;
                    }
                    sb.append(input);
                }
                bufReader.close();
                return sb.toString();

            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("没有指定文件");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    private List<VerifyPhoneCache> toLoginList() {
        List<VerifyPhoneCache> result = new ArrayList<>();
        // The explicit iterator allows removal during traversal. Calling mLoginCache.remove inside
        // this loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, VerifyPhoneCache>> it = mLoginCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, VerifyPhoneCache> entry = it.next();
            VerifyPhoneCache cache = entry.getValue();
            if (isOvertime(cache.getSendTime())) {
                it.remove();
                Logger.d("移除验证手机号：" + entry.getKey());
            } else {
                result.add(cache);
            }
        }
        return result;
    }

    private List<VerifyPhoneCache> toRegisterList() {
        List<VerifyPhoneCache> result = new ArrayList<>();
        Iterator<Map.Entry<String, VerifyPhoneCache>> it = mRegisterCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, VerifyPhoneCache> entry = it.next();
            VerifyPhoneCache cache = entry.getValue();
            if (isOvertime(cache.getSendTime())) {
                it.remove();
                Logger.d("移除验证手机号：" + entry.getKey());
            } else {
                result.add(cache);
            }
        }
        return result;
    }

    /**
     * Entries loaded from the file are not checked for expiry here. A later contains check or save
     * drops the stale ones. If a number appears twice, the last entry wins.
     */
    private Map<String, VerifyPhoneCache> fromLoginList(List<VerifyPhoneCache> logins) {
        Map<String, VerifyPhoneCache> caches = new HashMap<>();
        for (VerifyPhoneCache cache : logins) {
            caches.put(cache.getPhoneNumber(), cache);
        }
        return caches;
    }

    private Map<String, VerifyPhoneCache> fromRegisterList(List<VerifyPhoneCache> registers) {
        Map<String, VerifyPhoneCache> caches = new HashMap<>();
        for (VerifyPhoneCache cache : registers) {
            caches.put(cache.getPhoneNumber(), cache);
        }
        return caches;
    }

    /**
     * A send time later than now gives a negative difference, so that entry counts as not expired.
     */
    private boolean isOvertime(long time) {
        long now = new Date().getTime();
        return now - time > ConstData.VERIFY_TIME_MILLIS;
    }

    /*静态内部类：反序列化时不需要外部实例。*/
    private static class JSONPhone {

        private List<VerifyPhoneCache> logins;
        private List<VerifyPhoneCache> registers;

        public JSONPhone(List<VerifyPhoneCache> logins, List<VerifyPhoneCache> registers) {
            this.logins = logins;
            this.registers = registers;
        }

        /**
         * The no-argument constructor and the setters let JSON.parseObject create and fill an
         * instance when readVerifyPhone loads the file.
         */
        public JSONPhone() {
        }

        public List<VerifyPhoneCache> getLogins() {
            return logins;
        }

        public void setLogins(List<VerifyPhoneCache> logins) {
            this.logins = logins;
        }

        public List<VerifyPhoneCache> getRegisters() {
            return registers;
        }

        public void setRegisters(List<VerifyPhoneCache> registers) {
            this.registers = registers;
        }
    }

}
