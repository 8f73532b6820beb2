/*
 * Reads on/off feature flags from vendor INI files through IniFile. The P variant opens one fixed
 * CustomizationFunc.ini path. The R variant resolves the path in steps: readProjectID gets the
 * project ID, the ID fills the dataIndex pattern, and parseDataIndex reads the real file path from
 * that index. parseDataIndex also stores that path in customeFunc_path. In both variants a flag
 * counts as enabled only when its value equals "1", ignoring case; fileIsExists is a separate
 * existence check.
 */
package com.selrevik.aipont.channel.util;

import android.util.Log;

import com.selrevik.aipont.channel.IniFile;

import java.util.Map;

public class File {

    public static final String TAG = "screenlock";
    /**
     * The "*" is replaced with the project ID; for example, ID 12 gives
     * /vendor/cusdata/config/dataIndex/dataIndex_12.ini.
     */
    private static final String DATA_INDEX_PATH = "/vendor/cusdata/config/dataIndex/dataIndex_*.ini";
    private static final String PROJECTID_PATH = "/vendor/project_id/project_id.ini";
    private static final String CUSTOME_FUNC_SECTION = "Misc";
    private static final String CUSTOME_FUNC_KEY = "m_pCustomizationFunc_File";
    /**
     * Stays null until getCustomizationFuncDataAndroidR has run parseDataIndex, and each such call
     * overwrites it with the latest resolved path.
     */
    public static String customeFunc_path;

    /**
     * A missing section makes sc null, and the NullPointerException from sc.getValues(), like any
     * other Exception in the try, is caught and turned into false.
     */
    public static boolean getCustomizationFuncDataAndroidP(String section, String keyName){
        try{
            IniFile iniFile = new IniFile(new java.io.File("/vendor/tvconfig/apollo/CustomizationFunc.ini"));
            Map<String, IniFile.Section> sections = iniFile.getSections();
            IniFile.Section sc = sections.get(section);
            Map<String,String> values = sc.getValues();

            boolean isEnabled = false;
            // "1".equalsIgnoreCase(null) is false, so a missing key reads as disabled instead of
            // throwing.
            if("1".equalsIgnoreCase(values.get(keyName))){
                isEnabled =  true;
            }

            Log.i("cfgdbg","can go here"+ "PPP" + isEnabled);
            return isEnabled;
        }catch (Exception e){
            Log.i("cfgdbg","catch"+e);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Path resolution runs before the try, so a missing section or key in project_id.ini or the
     * dataIndex file throws out of this method. Inside the try only NullPointerException is
     * caught.
     */
    public static boolean getCustomizationFuncDataAndroidR(String section, String keyName){
        String proID = readProjectID();
        // replace swaps every "*", and the pattern has exactly one, so project ID 12 selects
        // dataIndex_12.ini.
        String path = DATA_INDEX_PATH.replace("*", proID);
        String configFilePath = parseDataIndex(path);
        Log.i(TAG, "configFilePath:"+configFilePath);
        //读取CustomizationFunc.ini文件
        try{
            IniFile iniFile = new IniFile(new java.io.File(configFilePath));
            Map<String, IniFile.Section> sections = iniFile.getSections();
            IniFile.Section sc = sections.get(section);
            Map<String,String> values = sc.getValues();

            boolean isEnabled = "1".equalsIgnoreCase(values.get(keyName));
            Log.d(TAG, keyName + " = " + values.get(keyName));
            return isEnabled;
        } catch (NullPointerException e){
            Log.d(TAG,  section + " - " + keyName + " read failed");
            e.printStackTrace();
            return false;
        }
    }



    /**
     * 获取ProjectID
     * @return
     */
    private static String readProjectID() {
        String projectID = "";
        String section = "model";
        String keyName = "gProjectID";
        IniFile iniFile = new IniFile(new java.io.File(PROJECTID_PATH));
        Map<String, IniFile.Section> sections = iniFile.getSections();
        IniFile.Section sc = sections.get(section);
        Map<String,String> values = sc.getValues();
        // Strips every double quote, so a stored value of "12" with quotes becomes 12; a missing
        // model section or gProjectID key throws NullPointerException to the caller.
        projectID= values.get(keyName).replace("\"", "");
        return projectID;

    }

    /**
     * 解析dataIndex文件，获取CustomizationFunc.ini文件路径
     * @return
     */
    private static String parseDataIndex(String dataIndexPath) {
        java.io.File file = new java.io.File(dataIndexPath);
        IniFile iniFile = new IniFile(file);
        Map<String, IniFile.Section> sections = iniFile.getSections();
        IniFile.Section sc = sections.get(CUSTOME_FUNC_SECTION);
        Map<String,String> values = sc.getValues();
        // A missing Misc section or m_pCustomizationFunc_File key throws NullPointerException here
        // or at the quote stripping below, and nothing in this method catches it.
        String path = values.get(CUSTOME_FUNC_KEY);
        //字符串去除引号
        path = path.replace("\"", "");


        // Set before returning, so the static field always holds the last path this method
        // resolved.
        customeFunc_path = path;

        return path;
    }

    /**
     * Returns false when the path does not exist and also when anything in the try throws, such as
     * a NullPointerException from new java.io.File(null).
     */
    public static boolean fileIsExists(String strFile) {
        try {
            java.io.File f = new java.io.File(strFile);
            if(!f.exists()) {
                return false;
            }

        }
        catch (Exception e) {
            Log.d(TAG, "catch Exception" + e);
            return false;
        }
        return true;
    }

}
