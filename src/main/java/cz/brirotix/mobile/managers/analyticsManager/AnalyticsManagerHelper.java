/*
 * String helpers that turn URLs into the slash-separated UIDs used to match analytics sections.
 */
package cz.brirotix.mobile.managers.analyticsManager;

public class AnalyticsManagerHelper {
    public static String removeURLScheme(String string) {
        if (string != null) {
            return string.replace("https://","").replace("http://","");
        }
        return string;
    }

    public static String cleanUpUID(String uid) {
        String result = uid;
        while (!result.isEmpty() && Character.toString(result.charAt(0)).equals("/")) {
            result = result.substring(1);
        }
        while (!result.isEmpty() && Character.toString(result.charAt(result.length()-1)).equals("/")) {
            result = result.substring(0,result.length()-1);
        }
        while (result.contains("//")) {
            result = result.replace("//","/");
        }
        while (result.contains("/*")) {
            result = result.replace("/*","");
        }
        return result;
    }
}
