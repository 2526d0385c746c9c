/*
 * Exposes account and settings methods, each storing or reading one string under a fixed key in
 * DeviceActivity's preference file. It also generates guest credentials and returns a few values
 * taken from GameActivity and GameEnvironment. Getters return null for keys never written, and
 * every stored call needs DeviceActivity.init to have run.
 */
package com.selvavik.magicandkingship.game;

import java.util.UUID;

public class GameInterFace {
    private String uuid;
    /**
     *
     * android接口:设置游戏用户名
     * @param name 用户名称
     */

    public void setLastName(String name){
        DeviceActivity.setPre("bujianghuname", name);

    }
    public String getLastName(){
        return DeviceActivity.getPre("bujianghuname");
    }

    /**
     * android接口:设置游戏密码
     * @param pw 密码
     */
    public void setLastPw(String pw){
        DeviceActivity.setPre("bujianghpw",pw);

    }
    public String getLastPw(){
        return DeviceActivity.getPre("bujianghpw");
    }
    public void setUsernamePw(String pw){
        DeviceActivity.setPre("sanguoun",pw);

    }
    public String getUsernamePw(){
        return DeviceActivity.getPre("sanguoun");
    }
    public void setPasswordPw(String pw){
        DeviceActivity.setPre("sanguouserpw",pw);

    }
    public String getPasswordPw(){
        return DeviceActivity.getPre("sanguouserpw");
    }
    public void setChannelPw(String pw){
        DeviceActivity.setPre("sanguoch",pw);

    }
    public String getChannelPw(){
        return DeviceActivity.getPre("sanguoch");
    }
    public void setEntertypePw(String pw){
        DeviceActivity.setPre("sanguoet",pw);

    }
    public String getEntertypePw(){
        return DeviceActivity.getPre("sanguoet");
    }
    public void setServerPw(String pw){
        DeviceActivity.setPre("sanguoserver",pw);

    }
    public String getServerPw(){
        return DeviceActivity.getPre("sanguoserver");
    }
    public void setIsHi(String pw){
        DeviceActivity.setPre("bujianghuIsHi",pw);

    }
    public String getIsHi(){
        return DeviceActivity.getPre("bujianghuIsHi");
    }
    public void setIsIos(String pw){
        DeviceActivity.setPre("bujianghuIsIos",pw);

    }
    public String getIsIos(){
        return DeviceActivity.getPre("bujianghuIsIos");
    }


    /**
     *  android 接口：网易扫码返回游戏（空实现）
     */
    public void  goWyxBackGame(){

    }

    /**
     *  android 接口：获取游客的uuid
     */

    public String  getQuickUid(){
        // Takes the last 8 digits of the millisecond clock, e.g. "1234567890123" gives
        // "sg67890123", so two calls in the same millisecond return the same id.
        String uid2 = System.currentTimeMillis()+"";
        int length = uid2.length();
        int start = length - 8;
        uid2 = "sg"+uid2.substring(start,uid2.length());
        return uid2;
    }

    /**
     * android 接口：获取游客的密码
     */
    public String  getQuickPW(){
        // Seven hex characters from a random UUID with its dashes removed.
        return UUID.randomUUID().toString().replaceAll("-","").substring(0,7);
    }
    /**
     * andriod 接口：判断账号是否是游客的账号
     */
    public int isGuest(){
        String lastName = getLastName();
        // Matches exactly "sg" plus eight digits, the form getQuickUid produces, so a saved guest
        // id counts as a guest and a null name does not.
        if( lastName != null && lastName.matches("sg\\d{8}")){
            return 1;
        }
        return 0;
    }


    public void addRenRenutton(){

    }
    public void openwyx(){

    }

    public String getBrowser(){

        // Returns the empty string when the cache WebView has not been created;
        // GameActivity.instance itself must be set.
        return (GameActivity.instance.mCacheWebView != null )?GameActivity.instance.mCacheWebView.getUserAgentString():"";
    }
    public String getVersion(){
        return "3.0.0";
    }

    public void delta(String url,String playerid, int paytype ,int amounts,String cardno,String cardpass,int cardtype,int cardmianzhis, String des){
        // Shows a progress message and returns at once.
        GameActivity.instance.startProgress("获取订单中，请稍候");
    }

    /**
     * 获取设备的唯一id
     */
    public String  getDeviceUUID(){

        // Empty until another class stores the client id in GameEnvironment.
        return GameEnvironment.UserAccountInfoClientId;
    }
}
