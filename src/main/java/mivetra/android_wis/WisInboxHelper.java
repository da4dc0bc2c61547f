/*
 * Converts inbox messages between a parameter JSONObject, a push-data string map, and the stored
 * JSON string that WisInbox reads back into WisInboxMessage. Keys are the short "zbid" and
 * "wisibx" names. fromJson filters by the declared field names of a class, toMessageString copies
 * a fixed key list, and toMessageObject maps those keys onto setters.
 */
package mivetra.android_wis;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WisInboxHelper {
    /**
     * Keeps only keys of json that equal a declared field name of classOfT, with every value
     * converted through getString. Renaming a field therefore changes which keys are stored.
     * Returns "" when json is null or a read fails.
     */
    public static String fromJson(JSONObject json, Class<?> classOfT) {
        String res="";
        try{
            Map<String,String> map=new HashMap<>();
            List<String> fields= getFieldsFromObject(classOfT);
            for (String field:fields){
                if(!json.isNull(field))
                {
                    map.put(field,json.getString(field));
                }

            }
            res=new JSONObject(map).toString();


        }
        catch (NullPointerException e){
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  res;



    }
    /**
     * Missing or null keys leave the matching setter uncalled. Text that is not JSON returns a
     * fresh message with nothing set.
     */
    public static WisInboxMessage  toMessageObject(String json) {
        WisInboxMessage message =new WisInboxMessage();
        JSONObject object =null;
        try {

            object=new JSONObject(json);


            if(!object.isNull("zbid")){
                message.setId(object.getString("zbid"));
            }
            if(!object.isNull("wisibxttl")){
                // getInt throws on a non-numeric TTL, which skips every later field, so only the
                // id may be set.
                message.setTimeout(object.getInt("wisibxttl"));
            }
            if(!object.isNull("wisibxmt")){
                message.setCategory(object.getString("wisibxmt"));
            }
            if(!object.isNull("wisibxcap")){
                message.setTitle(object.getString("wisibxcap"));
            }
            if(!object.isNull("wisibxbody")){
                message.setMessage(object.getString("wisibxbody"));
            }
            if(!object.isNull("wisibxu")){
                message.setUrl(object.getString("wisibxu"));
            }
            if(!object.isNull("wisibximg")){
                message.setImageUrl(object.getString("wisibximg"));
            }
            if(!object.isNull("wisibxr")){
                message.setStatus(object.getString("wisibxr"));
            }
            if(!object.isNull("wisibxdate")){
                message.setDate(object.getString("wisibxdate"));
            }
            if(!object.isNull("wisibxchannel")){
                message.setChannel(object.getString("wisibxchannel"));
            }
            if(!object.isNull("wisibxzbid")){
                message.setUpdateId(object.getString("wisibxzbid"));
            }
            if(!object.isNull("wisibxtimeout")){
                message.setTimeoutDate(object.getString("wisibxtimeout"));
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  message;
    }
    /**
     * Copies only the twelve keys listed below, skipping null values; any other key in the push
     * data is dropped. A missing status becomes "2", which is unread.
     */
    public static String toMessageString(Map<String, String> pushMap) {
        String message="";
        Map<String,String > jsonMap=new HashMap<>();

        try{

            if(pushMap.get("zbid")!=null){
                jsonMap.put("zbid",pushMap.get("zbid"));
            }
            if(pushMap.get("wisibxttl")!=null){
                jsonMap.put("wisibxttl",pushMap.get("wisibxttl"));
            }
            if(pushMap.get("wisibxmt")!=null){
                jsonMap.put("wisibxmt",pushMap.get("wisibxmt"));
            }
            if(pushMap.get("wisibxcap")!=null){
                jsonMap.put("wisibxcap",pushMap.get("wisibxcap"));
            }
            if(pushMap.get("wisibxbody")!=null){
                jsonMap.put("wisibxbody",pushMap.get("wisibxbody"));
            }
            if(pushMap.get("wisibxu")!=null){
                jsonMap.put("wisibxu",pushMap.get("wisibxu"));
            }
            if(pushMap.get("wisibximg")!=null){
                jsonMap.put("wisibximg",pushMap.get("wisibximg"));
            }
            if(pushMap.get("wisibxr")!=null){
                jsonMap.put("wisibxr",pushMap.get("wisibxr"));
            }
            else {
                jsonMap.put("wisibxr","2");
            }
            if(pushMap.get("wisibxdate")!=null){
                jsonMap.put("wisibxdate",pushMap.get("wisibxdate"));
            }
            if(pushMap.get("wisibxchannel")!=null){
                jsonMap.put("wisibxchannel",pushMap.get("wisibxchannel"));
            }
            if(pushMap.get("wisibxzbid")!=null){
                jsonMap.put("wisibxzbid",pushMap.get("wisibxzbid"));
            }
            if(pushMap.get("wisibxtimeout")!=null){
                jsonMap.put("wisibxtimeout",pushMap.get("wisibxtimeout"));
            }

            message=new JSONObject(jsonMap).toString();

        }
        catch (Exception e){
            e.getMessage();
        }


        return message;




    }

    /**
     * getDeclaredFields lists private and static fields of the class itself, but not inherited
     * ones.
     */
    private  static List<String> getFieldsFromObject(Class<?> type) {
        List<String> fields=new ArrayList<String>();
        try{

            for(Field field: type.getDeclaredFields()){
                fields.add(field.getName());

            }

        }
        catch (Exception error)
        {
            error.getMessage();
        }
        return  fields;
    }

}
