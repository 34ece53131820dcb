/*
 * Holds three static members shared across the process: an int flag, a UserInfo list and a string
 * map.
 */
package salelist;

import java.util.ArrayList;
import java.util.HashMap;

import model.UserInfo;

public class BaseSale {
    public static int checkItem = 0;
    public static ArrayList<UserInfo> list = new ArrayList<>();
    public static HashMap<String,String> map=new HashMap<>();
}
