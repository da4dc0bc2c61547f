/*
 * Stores inbox messages as JSON strings in the "wis_messages" SharedPreferences file, keyed by
 * "zbid", and counts, lists, marks read and deletes them. Reads parse every stored value with
 * WisInboxHelper.toMessageObject; writes set "wisibxr" to "1", and status "2" is counted as
 * unread. setMessage keeps the store within a size limit read from "wis_defaults" by first
 * evicting the entry with the smallest timeout string through pop. It then reports per-category
 * counts to a callback. Every method reassigns the shared static wis_messages before using it, so
 * no call relies on a value left by another.
 */
package mivetra.android_wis;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class WisInbox {


    /**
     * Starts at 20 and is overwritten by each getAppInboxHistorySize call, so it holds the last
     * limit read.
     */
    protected static int max_hist_size = 20;
    /**
     * Starts at 10080 and is overwritten whenever getDefault_timeout reads
     * "_inbox_default_timeout".
     */
    protected static  int default_timeout = 10080;
    private static SharedPreferences wis_messages=null;
    /**
     * Registered through checkCallback and notified only by the two-argument setMessage.
     */
    private static  WisInboxSetMessageCallback messageCallback=null;

    /**
     * Counts raw keys, so entries that do not parse as messages are still included; returns 0 on
     * failure.
     */
    public static int getMessageCount(Context mtx) {
        int total_message_count = 0;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
             total_message_count = wis_messages.getAll().size();


        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  total_message_count;
    }

    /**
     * An exception on any entry, such as a message without a status, stops the loop, and the count
     * reached so far is returned.
     */
    public static  int getUnreadMessageCount(Context mtx) {
        int unread_count=0;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {
                WisInboxMessage message= WisInboxHelper.toMessageObject(entry.getValue().toString());
                if (message.getStatus().equals("2"))
                {
                    unread_count++;
                }
            }



        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  unread_count;
    }


    /**
     * Both category and status "2" must match; an exception returns the partial count.
     */
    public static  int getUnreadMessageCountByCategory(Context mtx,String category) {
        int unread_count=0;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {
                WisInboxMessage message= WisInboxHelper.toMessageObject(entry.getValue().toString());
                if (message.getCategory().equals(category)&&message.getStatus().equals("2"))
                {
                    unread_count++;
                }
            }



        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  unread_count;
    }

    /**
     * Builds category to status to count. For example, two unread "promo" messages and one read
     * "news" message give {"promo":{"2":2},"news":{"1":1}}. Returns null if any entry throws.
     */
    public static JSONObject getCounts(Context mtx) {
        Map<String,Map<String,Integer>> counts=new HashMap<>();
        JSONObject countsObject=null;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {
                WisInboxMessage wisInboxMessage= WisInboxHelper.toMessageObject(entry.getValue().toString());
                Map<String,Integer> stateMap=new HashMap<>();
                    int count=0;

                    // An existing category reuses its map and increments that status, starting
                    // from 0 when the status is new.
                    if(counts.get(wisInboxMessage.getCategory())!=null){
                        stateMap=counts.get(wisInboxMessage.getCategory());
                        if (stateMap.get(wisInboxMessage.getStatus())!=null){
                            count=stateMap.get(wisInboxMessage.getStatus());
                        }
                        count++;
                        stateMap.put(wisInboxMessage.getStatus(),count);
                    }
                    else {
                        count++;
                        stateMap.put(wisInboxMessage.getStatus(),count);
                    }

                    counts.put(wisInboxMessage.getCategory(),stateMap);

            }
            countsObject=new JSONObject(counts);


        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  countsObject;
    }

    /**
     * A flat status-to-count object for one category, for example {"2":2,"1":1}; the category
     * matches exactly and the result is null on failure.
     */
    public static JSONObject getCountsByCategory(Context mtx,String category) {
        Map<String,Integer> stateMap=new HashMap<>();
        JSONObject countsObject=null;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {
                WisInboxMessage wisInboxMessage= WisInboxHelper.toMessageObject(entry.getValue().toString());
                if(wisInboxMessage.getCategory().equals(category)) {
                    int count = 0;

                    if (stateMap.get(wisInboxMessage.getStatus()) != null) {
                        count = stateMap.get(wisInboxMessage.getStatus());
                    }
                    count++;
                    stateMap.put(wisInboxMessage.getStatus(), count);
                }

            }
            countsObject=new JSONObject(stateMap);


        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  countsObject;
    }


    /**
     * Order follows SharedPreferences.getAll and is not sorted. Exceptions are swallowed silently,
     * returning the messages parsed so far.
     */
    public  static List<WisInboxMessage>  getAllMessages(Context mtx) {
        List<WisInboxMessage> messages=new ArrayList<>();
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {
                WisInboxMessage message= WisInboxHelper.toMessageObject(entry.getValue().toString());
                messages.add(message);
            }



        }
        catch (Exception e)
        {

        }
        return  messages;
    }

    public   static List<WisInboxMessage> getMessagesByCategory(Context mtx,String category) {
        List<WisInboxMessage> messages=new ArrayList<>();
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {
                WisInboxMessage message= WisInboxHelper.toMessageObject(entry.getValue().toString());
                if(message.getCategory().equals(category))
                {
                    messages.add(message);
                }
            }



        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  messages;
    }

    /**
     * Returns true only when the id existed and the rewritten JSON was committed; the other fields
     * stay as stored.
     */
    public static boolean markReadMessage(Context mtx,String id) {

        boolean rs=false;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            if (wis_messages.getString(id,null)!=null)
            {
                JSONObject object =new JSONObject(wis_messages.getString(id,null));
                object.put("wisibxr","1");
                wis_messages.edit().putString(id,object.toString()).commit();
                rs=true;


            }




        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  rs;
    }
    /**
     * Unknown ids are skipped, and each update commits separately, so a failure part way keeps the
     * earlier updates.
     */
    public static  void markReadMessageByIdlist(Context mtx,List<String> idlist) {

        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (String id:idlist) {
                if (wis_messages.getString(id,null)!=null)
                {
                    JSONObject object =new JSONObject(wis_messages.getString(id,null));
                    object.put("wisibxr","1");
                    wis_messages.edit().putString(id,object.toString()).commit();

                }
            }



        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }
    /**
     * Matches the raw "wisibxmt" value and skips entries that have none. The return value is false
     * in every case, so callers cannot use it to detect success.
     */
    public static boolean markReadMessagesByCategory( Context mtx,String category) {
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {
                JSONObject object =new JSONObject(wis_messages.getString(entry.getKey(),""));
                if(!object.isNull("wisibxmt")){
                    if(object.getString("wisibxmt").equals(category)){
                        object.put("wisibxr","1");
                        wis_messages.edit().putString(entry.getKey(),object.toString()).commit();
                    }
                }


            }



        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  false;
    }
    /**
     * Rewrites every entry with "wisibxr" set to "1"; a value that is not JSON stops the loop with
     * earlier entries already updated. Returns false in every case.
     */
    public   static boolean markReadAllMessages(Context mtx) {
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {

                JSONObject object =new JSONObject(wis_messages.getString(entry.getKey(),""));
                object.put("wisibxr","1");
                wis_messages.edit().putString(entry.getKey(),object.toString()).commit();

            }



        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return  false;
    }
    /**
     * Returns true only when an entry under that id existed and was removed.
     */
    public   static  boolean deleteMessage(Context mtx,String id) {
        boolean res=false;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            if (wis_messages.getString(id,null)!=null)
            {
                wis_messages.edit().remove(id).commit();
                res=true;

            }
        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return  res;
    }
    /**
     * Ids with no stored entry are skipped; each removal commits on its own.
     */
    public   static void deleteMessagesByIdlist( Context mtx,List<String> idlist) {
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (String id:idlist) {
                if (wis_messages.getString(id,null)!=null)
                {
                    wis_messages.edit().remove(id).commit();
                }
            }




        }
        catch (Exception e)
        {
            e.getMessage();
        }

    }
    /**
     * Each entry is parsed to read its category; an exception stops the loop with earlier removals
     * kept.
     */
    public static  void deleteMessagesByCategory( Context mtx,String category) {
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : wis_messages.getAll().entrySet())
            {


                WisInboxMessage message= WisInboxHelper.toMessageObject(entry.getValue().toString());

                if(message.getCategory().equals(category))
                {
                    wis_messages.edit().remove(entry.getKey()).commit();

                }
            }



        }
        catch (Exception e)
        {
            e.getMessage();
        }

    }
    /**
     * Removes every stored message in one commit.
     */
    public static void deleteAllMessages(Context mtx)
    {
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            wis_messages.edit().clear().commit();

        }
        catch (Exception e)
        {
            e.getMessage();
        }

    }
    /**
     * When the store has reached the limit, one entry is evicted first, so 20 stored with a limit
     * of 20 stays at 20 after insertion. The eviction happens even when the new "zbid" already
     * exists, and a message without "zbid" throws only after that eviction, returning false. A
     * failed eviction also returns false, but the message is still written.
     */
    public static boolean setMessage(Context mtx,String message) {

       boolean res=true;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            JSONObject object =new JSONObject(message);
            if (wis_messages.getAll().size()>=getAppInboxHistorySize(mtx)){

                res=pop(mtx);
            }

            wis_messages.edit().putString(object.getString("zbid"),message).commit();
                if (messageCallback !=null){
                    messageCallback.onSuccess(getCounts(mtx));
                }



        }
        catch (Exception e)
        {
            e.getMessage();
            res=false;

        }

        return  res;
    }
    /**
     * onSuccess receives the getCounts result after a successful write; onError follows any
     * exception.
     */
    public  interface  WisInboxSetMessageCallback
    {
        void onSuccess(JSONObject counts);
        void onError();

    }
    /**
     * Same steps as setMessage(Context, String), but it reports to the given callback instead of
     * the registered one. The callback must not be null. If onSuccess throws, onError is called as
     * well.
     */
    public static boolean setMessage(Context mtx, String message, WisInboxSetMessageCallback callback) {

        boolean res=true;
        try{
            wis_messages = mtx.getSharedPreferences("wis_messages",Context.MODE_PRIVATE);
            JSONObject object =new JSONObject(message);
            if (wis_messages.getAll().size()>=getAppInboxHistorySize(mtx)){

                res=pop(mtx);
            }

            wis_messages.edit().putString(object.getString("zbid"),message).commit();

            callback.onSuccess(getCounts(mtx));


        }
        catch (Exception e)
        {
            e.getMessage();
            res=false;
            callback.onError();

        }

        return  res;
    }
    /**
     * A null context returns the cached limit. A missing setting keeps the current value, and a
     * non-numeric one throws, leaving the field unchanged.
     */
    private static int getAppInboxHistorySize(Context mtx){
        try{
            if (mtx==null){
                return max_hist_size;
            }
            SharedPreferences wissettings = mtx.getSharedPreferences("wis_defaults",Context.MODE_PRIVATE);
            max_hist_size=Integer.parseInt(wissettings.getString("_inbox_history_size",String.valueOf(max_hist_size)));

        }
        catch (Exception e){
            e.getMessage();
        }

        return  max_hist_size;
    }
    /**
     * Follows the same rules as getAppInboxHistorySize for "_inbox_default_timeout".
     */
    private static int getDefault_timeout(Context mtx){
        try{
            if (mtx==null){
                return default_timeout;
            }
            SharedPreferences wissettings = mtx.getSharedPreferences("wis_defaults",Context.MODE_PRIVATE);
            default_timeout=Integer.parseInt(wissettings.getString("_inbox_default_timeout",String.valueOf(default_timeout)));

        }
        catch (Exception e){
            e.getMessage();
        }

        return  default_timeout;
    }
    private static boolean pop(Context mtx){
        boolean rslt=false;
        try{
            Map<String,WisInboxMessage> unsorted=new HashMap<>();
            List<WisInboxMessage> messages=getAllMessages(mtx);
            // Messages sharing a timeout collapse to one map key, so only the last of them can be
            // chosen.
            for (WisInboxMessage m:messages){
                unsorted.put(m.getTimeoutDate(),m);
            }
            // Keys sort as strings, not numbers, so "1000" comes before "999".
            TreeMap<String,WisInboxMessage> mess=new TreeMap<String,WisInboxMessage>(unsorted);
            // The message with the earliest timeout goes. An empty store makes firstEntry null,
            // so pop returns false.
            rslt=deleteMessage(mtx,mess.firstEntry().getValue().getId());

        }
        catch (Exception e){
            e.getMessage();
        }

        return rslt;
    }
    /**
     * Deletes every message whose "wisibxtimeout" is earlier than Mivetra.current_time. A missing
     * or non-numeric timeout throws and ends the sweep for the remaining messages.
     */
    public static void checkMessages(Context mtx){
        try{
            List<WisInboxMessage> messages=getAllMessages(mtx);
            for (WisInboxMessage m:messages){
                if (Mivetra.current_time>Long.parseLong(m.getTimeoutDate()))
                deleteMessage(mtx,m.getId());
            }

        }
        catch (Exception e){
            e.getMessage();
        }


    }

    /**
     * Expired messages are removed before the callback is stored in the static field; the field is
     * shared by all instances.
     */
    public  void checkCallback(Context mtx,WisInboxSetMessageCallback callback){
        try{
            checkMessages(mtx);
            messageCallback=callback;
        }
        catch (Exception e){
        }
    }


}
