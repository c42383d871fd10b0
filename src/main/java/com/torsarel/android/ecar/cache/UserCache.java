/*
 * Stores the logged-in User as DES-encrypted fastjson JSON in user.bin under the main cache path.
 * saveUser serializes the user, encrypts the JSON with DESPlus and overwrites the file. getUser
 * reads the file, decrypts it, parses it, and fills in a missing token from SharedPreferences. If
 * encryption fails, the plain JSON is written instead. If decryption throws, the raw text is
 * parsed as it is. clear deletes the file.
 */
package com.torsarel.android.ecar.cache;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.DESPlus;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserCache {

    private static final String FILE_NAME = "/user.bin";
    /**
     * saveUser and getUser both use this key, so a file must be read back with the key it was
     * written with for the JSON parse to succeed.
     */
    private static final String DECRYPT_KEY = "YOUR_DES_KEY";

    public static void saveUser(User user) {
        String filePath = PathManager.getMainCachePath();
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            File userFile=new File(filePath + FILE_NAME);
            if (!userFile.exists()) {
                // write opens the file with append set to false, so each save replaces the whole
                // previous content.
                userFile.createNewFile();
            }
            String json = JSON.toJSONString(user);
            String result=json;
            try{
                DESPlus des = new DESPlus(DECRYPT_KEY);
                result=des.encrypt(json);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            write(result, userFile);
        } catch (IOException ex) {
            Logger.e(ex.getMessage());
        }
    }

    public static User getUser() {
        String data = read();
        User user = null;
        // A missing or empty file returns null without any decryption.
        if (!StringUtils.isNullOrEmpty(data)) {

            String result=data;
            try{
                DESPlus des = new DESPlus(DECRYPT_KEY);
                result=des.decrypt(data);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // If decryption threw, result still holds the raw file text, so a plain JSON file
            // written after an encryption failure still parses.
            if(result!=null) {
                try {
                    user = JSON.parseObject(result, User.class);

                    String token = SPUtils.getString(ContextHelper.getContext(), "token", null);
                    // The stored "token" preference is used only when the saved user has no token
                    // of its own and the preference exists.
                    if(StringUtils.isNullOrEmpty(user.getToken())&&token!=null){
                        user.setToken(token);
                    }
                } catch (Exception e) {
                    Logger.d("解析user错误");
                }
            }
        }
        return user;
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
     * Joins the file's lines with the line breaks dropped. Returns null when the file is missing
     * or reading fails.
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

    /**
     * Deletes only user.bin; other files under the main cache path are left alone.
     */
    public static void clear() {
        String filePath = PathManager.getMainCachePath();
        String fileName = filePath + FILE_NAME;
        File f = new File(fileName);
        if (f.exists()) {
            f.delete();
        }
    }
}
