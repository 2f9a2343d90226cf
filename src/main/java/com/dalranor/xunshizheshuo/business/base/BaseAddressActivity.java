/*
 * Reads the district list in assets/province_data.txt and turns it into lookup tables for a
 * province, city and district picker. initProvinceDatas must run before the array and maps are
 * read: it fills mProvinceDatas and the three maps, keeping the order in which each name first
 * appears in the file. For example, the lines "P1,C1,D1,z1" and "P1,C1,D2,z2" give mProvinceDatas
 * [P1], P1 → [C1] and C1 → [D1, D2]. The mCurrent* fields hold the picker's current choice for
 * subclasses; nothing here sets them.
 */
package com.dalranor.xunshizheshuo.business.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Province / city / district data of the delivery area for the address picker, read from
 * assets/province_data.txt (one line per district: province,city,district,zip code).
 */
public class BaseAddressActivity extends BaseFoodActivity {
    /**
     * 所有省
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 value - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * key - 区 value - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

    /**
     * Current picker choice, filled by subclasses; null until they set it.
     */
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName;
    protected String mCurrentZipCode;

    protected void initProvinceDatas() {
        // LinkedHashMap keeps the file's order, so the picker lists provinces, cities and
        // districts as they appear in the file.
        Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
        Map<String, List<String>> districts = new LinkedHashMap<String, List<String>>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("province_data.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] item = line.split(",");
                // Lines with fewer than four fields (e.g. a blank line) are skipped.
                if (item.length < 4) {
                    continue;
                }
                if (!cities.containsKey(item[0])) {
                    cities.put(item[0], new ArrayList<String>());
                }
                // A city is added to its province's list only when its name is first seen, so
                // later lines for that city add no duplicate.
                if (!districts.containsKey(item[1])) {
                    districts.put(item[1], new ArrayList<String>());
                    cities.get(item[0]).add(item[1]);
                }
                districts.get(item[1]).add(item[2]);
                // A later line with the same district name replaces its zip code.
                mZipcodeDatasMap.put(item[2], item[3]);
            }
            reader.close();
        } catch (IOException e) {
            // On a read error the tables are still built below from the lines read so far,
            // possibly none.
            e.printStackTrace();
        }
        // Built after the loop, so the arrays never change after this call.
        mProvinceDatas = cities.keySet().toArray(new String[0]);
        for (Map.Entry<String, List<String>> entry : cities.entrySet()) {
            mCitisDatasMap.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        for (Map.Entry<String, List<String>> entry : districts.entrySet()) {
            mDistrictDatasMap.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
    }
}
