/*
 * Base class for moving locally stored account data from an older preferences file into the
 * current Utils storage. create builds a subclass by class name. update_1_0_0 opens the old and
 * new SharedPreferences and must run before protectAccount or saveNewestLogin, which read both
 * stores and throw while they are null. When both stores hold a value, the new store wins.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class BaseVersionControl {
    protected String DATA = ".3382743";
    protected String FILE_STORAGE_NEW = ".338273";
    protected String FILE_STORAGE_OLD = ".315f915464392a8c35b8a59b84166667";
    protected String NEWEST_LOGIN_CHANNEL = "THE_LASTEST_LOGIN_TYPE";
    protected String newCounter;
    protected SharedPreferences oldSP, newSP;

    private HashMap<String,String> mapCountry = new HashMap<String,String>(){
        {
            put("malaysia", "ML");
            put("singapore", "SG");
            put("thailand", "TH");
            put("vietnam", "VN");
            put("indo", "INDO");
            put("other", "OT");

        }
    };

    /**
     * Loads the named class and calls its public no-argument constructor; the class must extend
     * this one or the cast fails. Any failure goes to Utils.throwException, and null is returned
     * if that call returns.
     */
    public static BaseVersionControl create(String className){
        BaseVersionControl base = null;
        try {
            //use reflection
            //get the class from string classname
            Class<?> runclass = Class.forName(className);
            //get the constructor
            Constructor<?> con = runclass.getConstructor();
            con.setAccessible(true);
            //create object of the class using constructor
            base = (BaseVersionControl) con.newInstance();
        }catch (Exception ex){
            Utils.throwException(ex);
        }
        return base;
    };

    protected void update_1_0_0(Context mContext){
        oldSP = mContext.getSharedPreferences(FILE_STORAGE_OLD, Context.MODE_PRIVATE);
        newSP = mContext.getSharedPreferences(FILE_STORAGE_NEW, Context.MODE_PRIVATE);
    }

    protected void protectAccount(){
        final String COUNTER = "counter";
        // The counter is stored as a string, so a non-numeric value makes parseInt throw. When
        // neither store has a counter, nothing is saved.
        newCounter = newSP.getString(COUNTER,null);
        if(newCounter==null){
            String oldCounter = oldSP.getString(COUNTER,null);
            if(oldCounter!=null){
                Utils.saveInt(Integer.parseInt(oldCounter), Defines.KEY_COUNTER_GUEST_LOGIN);
            }
        }else {
            Utils.saveInt(Integer.parseInt(newCounter), Defines.KEY_COUNTER_GUEST_LOGIN);
        }
    }

    /**
     * Maps a lowercase country name to its short code, e.g. thailand to TH. Names that are not in
     * the map, including null, come back unchanged.
     */
    protected String getCountryCode(String country){
        if(mapCountry.get(country)!=null)
            return mapCountry.get(country);
        else
            return country;
    }
    /**
     * Saves the position of the last login channel within listType. Example: with listType {guest,
     * google} and a stored google, it saves 1. A stored name missing from the list saves -1, and
     * no stored name in either file saves 0.
     */
    protected void saveNewestLogin(String[] listType){
        String newL = newSP.getString(NEWEST_LOGIN_CHANNEL,null);
        if(newL==null){
            String oldL = oldSP.getString(NEWEST_LOGIN_CHANNEL, null);
            if(oldL!=null){
                Utils.saveInt(findIndexArray(listType,oldL), Defines.KEY_LAST_LOGIN_TYPE);
            }else {
                Utils.saveInt(0, Defines.KEY_LAST_LOGIN_TYPE);
            }
        }else {
            Utils.saveInt(findIndexArray(listType,newL), Defines.KEY_LAST_LOGIN_TYPE);

        }
    }

    /**
     * Linear search using equals; a null element in listType throws.
     */
    private int findIndexArray(String[] listType, String textFind){
        for(int i = 0; i<listType.length;i++){
            if(listType[i].equals(textFind)){
                return i;
            }
        }
        return -1;
    }

}
