/*
 * Holds the most recent UserInfo taken from user state and replaces it only when isChanged reports
 * a difference in presence, userId or email; other fields never trigger a replacement.
 */
package cz.brirotix.mobile.menu.dataHolders;

import cz.brirotix.mobile.menu.VOs.UserInfo;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.utils.Log;

public class UserInfoDataManager {

    private static UserInfoDataManager singleton;

    public static UserInfoDataManager getInstance() {
        if (singleton == null) {
            singleton = new UserInfoDataManager();
        }
        return singleton;

    }

    public UserInfo userInfo;

    /**
     * userStateData must be non-null, as its userInfo is read directly; a null userInfo in it
     * clears a previously held one.
     */
    public void onUserStateData (UserStateData userStateData) {
        Log.d(getClass().getSimpleName(), "[UserInfoDataManager] [onUserStateData] start compare UserInfo from UserStateData");

        if (isChanged(userStateData.userInfo)) {

            Log.d(getClass().getSimpleName(), "[UserInfoDataManager] [onUserStateData] [CHANGED] ... continue to setup OneSignal sdk with userInfo settings");

            this.userInfo = userStateData.userInfo;

        } else {
            Log.d(getClass().getSimpleName(), "[UserInfoDataManager] [onUserStateData] [WITHOUT CHANGE] ... do nothing");
        }
    }

    /**
     * The three null checks cover every case with a null side, so both objects are non-null past
     * them.
     */
    private boolean isChanged(UserInfo newUserInfo) {
        if ((this.userInfo == null) && (newUserInfo != null)) {
            return true;
        }
        if ((this.userInfo != null) && (newUserInfo == null)) {
            return true;
        }
        if ((this.userInfo == null) && (newUserInfo == null)) {
            return false;
        }

        if (this.userInfo.userId != newUserInfo.userId) {
            return true;
        }

        // Null-safe email comparison: two null emails count as equal, one null and one set counts
        // as changed.
        if (this.userInfo.email == null ? newUserInfo.email != null : !this.userInfo.email.equals(newUserInfo.email)) {
            return true;

        }

        // no change detected
        return false;
    }

}
