/*
 * Holds app-wide state for the Android process in public fields with matching getters and setters,
 * and makes sure a saved favourites set exists at startup. The platform creates this Application
 * object before any screen, so every component reading it shares the same values. Only the
 * favourites set is persisted: onCreate writes an empty set into the default shared preferences
 * when none is stored yet.
 */
package esso.solar.GlobalValues;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The fields live only in memory, so they reset to their initial values whenever the process is
 * restarted.
 */
public class GlobalValues extends Application {
    public boolean isGes;
    /**
     * Fields are public as well as wrapped by accessors, so code can change them directly without
     * going through a setter.
     */
    public String GroupId,stationId,date,currentStationName,user_name,companyID;
    public ArrayList<String> isRoofList;
    public ArrayList<String> stationnames,istasyonidlist;
    public int position,showmoney;
    public String gunluktarih, aylikTarih,yillikTarih;

    public String getAccess_Token() {
        return Access_Token;
    }

    public void setAccess_Token(String access_Token) {
        Access_Token = access_Token;
    }

    public String Access_Token;
    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }



    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<String> getStationnames() {
        return stationnames;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show up
     * here; the other list setters behave the same way.
     */
    public void setStationnames(ArrayList<String> stationnames) {
        this.stationnames = stationnames;
    }

    public ArrayList<String> getIsRoofList() {
        return isRoofList;
    }

    public void setIsRoofList(ArrayList<String> isRoofList) {
        this.isRoofList = isRoofList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getIstasyonidlist() {
        return istasyonidlist;
    }

    public void setIstasyonidlist(ArrayList<String> istasyonidlist) {
        this.istasyonidlist = istasyonidlist;
    }

    public String getGunluktarih() {
        return gunluktarih;
    }

    public void setGunluktarih(String gunluktarih) {
        this.gunluktarih = gunluktarih;
    }

    public String getAylikTarih() {
        return aylikTarih;
    }

    public void setAylikTarih(String aylikTarih) {
        this.aylikTarih = aylikTarih;
    }

    public String getYillikTarih() {
        return yillikTarih;
    }

    public void setYillikTarih(String yillikTarih) {
        this.yillikTarih = yillikTarih;
    }

    /**
     * Only date gets a starting value; the other strings and lists stay null, the ints 0 and isGes
     * false until something sets them.
     */
    public GlobalValues() {
        date="19.04.2018";
    }

    public String getCurrentStationName() {
        return currentStationName;
    }

    public void setCurrentStationName(String currentStationName) {
        this.currentStationName = currentStationName;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getShowmoney() {
        return showmoney;
    }

    public void setShowmoney(int showmoney) {
        this.showmoney = showmoney;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public boolean isGes() {
        return isGes;
    }

    public void setGes(boolean ges) {
        isGes = ges;
    }

    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final SharedPreferences.Editor preferenceEditor = preferences.edit();

        // The null default comes back only when the key is absent, so an existing favourites set
        // is never overwritten.
        if(preferences.getStringSet("FavouritesList",null)==null){
            preferenceEditor.putStringSet("FavouritesList",new HashSet<String>());
            // commit writes synchronously before onCreate returns, so later reads find the key
            // already present.
            preferenceEditor.commit();
        }
    }

}
