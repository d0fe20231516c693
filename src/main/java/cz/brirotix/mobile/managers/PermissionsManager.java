/*
 * Checks a fixed list of Android permissions and reports the result through a delegate, with a
 * request message built from the missing ones grouped by feature. An instance builds its list in
 * the constructor, then answers a full check or a single-permission check with exactly one
 * delegate call. The static helpers keep a granted flag and a postpone timestamp in their own
 * preferences file; checkPermissionsIfRequired consults them and runs a full check only when
 * permissions are not marked granted and no 24-hour postponement is active. Callers record the
 * user's outcome through markPermissionsGranted or markPermissionsPostponed.
 */
package cz.brirotix.mobile.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import cz.brirotix.mobile.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsManager {

    /**
     * Each checkPermissions or checkPermission call fires exactly one of these; the message
     * arguments come from getPermissionRequestMessage.
     */
    public interface PermissionsManagerDelegate {
        void allRequiredPermissionsGranted(ArrayList<PermissionHolder> requiredPermissions);
        void someRequiredPermissionsNotGranted(ArrayList<PermissionHolder> requiredPermissions, String requestMessage);
        void requestedPermissionNotGranted(PermissionHolder permission, String requestMessage);
        void requestedPermissionGranted(PermissionHolder permissionHolder);
    }

    /**
     * key links a holder to its group through groupKey; description is inserted after "Pro " in
     * that group's line of the request message.
     */
    public enum PermissionGroup {
        DOCUMENTS("documents", "zdravotní dokumentace"),
        CALENDAR("calendar", "zdravotní prohlídky"),
        NOTIFICATIONS("notifications", "upomínky užívání léků a prohlídky"),
        VERIFICATION("verification", "Sken ereceptů a ověřování dokladů"),
        NETWORK("network", "Synchronizaci dat"),
        COMMUNICATION("communication", "kontaktování lékaře"),
        OTHER("other", "další funkce aplikace");

        public final String key;
        public final String description;

        PermissionGroup(String key, String description) {
            this.key = key;
            this.description = description;
        }
    }

    /**
     * Inner, non-static class, so instances are created through a manager instance; the
     * two-argument constructor files the permission under OTHER.
     */
    public class PermissionHolder {
        public String permission;
        public String description;
        public String groupKey;

        public PermissionHolder(String permission, String description, String groupKey) {
            this.permission = permission;
            this.description = description;
            this.groupKey = groupKey;
        }

        public PermissionHolder(String permission, String description) {
            this(permission, description, PermissionGroup.OTHER.key);
        }
    }

    private final PermissionsManagerDelegate delegate;
    /**
     * Filled once by initData and passed whole to allRequiredPermissionsGranted.
     */
    private ArrayList<PermissionHolder> appPermissions = new ArrayList<>();

    // SharedPreferences konstanty pro persistenci
    private static final String PREFS_NAME = "MOJE_EUC_PERMISSIONS_PREFS";
    private static final String KEY_PERMISSIONS_CHECK_REQUIRED = "PERMISSIONS_CHECK_REQUIRED";
    private static final String KEY_PERMISSIONS_GRANTED = "PERMISSIONS_GRANTED";
    private static final String KEY_LAST_REQUEST_TIMESTAMP = "LAST_REQUEST_TIMESTAMP";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which stays within int range before widening to long.
     */
    private static final long POSTPONE_DURATION_MS = 24 * 60 * 60 * 1000; // 24 hodin

    public PermissionsManager(PermissionsManagerDelegate delegate) {
        this.delegate = delegate;
        this.initData();
    }

    private void initData() {
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "ukládání dokumentů", PermissionGroup.DOCUMENTS.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.READ_EXTERNAL_STORAGE, "čtení dokumentů", PermissionGroup.DOCUMENTS.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.WRITE_CALENDAR, "zápis do kalendáře", PermissionGroup.CALENDAR.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.READ_CALENDAR, "čtení kalendáře", PermissionGroup.CALENDAR.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.CAMERA, "fotoaparát", PermissionGroup.VERIFICATION.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.RECORD_AUDIO, "mikrofon", PermissionGroup.VERIFICATION.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.MODIFY_AUDIO_SETTINGS, "nastavení zvuku", PermissionGroup.VERIFICATION.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.CALL_PHONE, "přímé volání", PermissionGroup.COMMUNICATION.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.READ_PHONE_STATE, "stav telefonu", PermissionGroup.NETWORK.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.ACCESS_NETWORK_STATE, "stav sítě", PermissionGroup.NETWORK.key));
        this.appPermissions.add(new PermissionHolder(android.Manifest.permission.ACCESS_WIFI_STATE, "stav WiFi", PermissionGroup.NETWORK.key));
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is listed only there;
        // older devices get eleven entries, newer ones twelve.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.appPermissions.add(new PermissionHolder(android.Manifest.permission.POST_NOTIFICATIONS, "zobrazování upozornění", PermissionGroup.NOTIFICATIONS.key));
        }
    }

    public String getPermissionRequestMessage(ArrayList<PermissionHolder> unactivePermissions) {
        // Group permissions by group
        Map<String, List<PermissionHolder>> groupedPerms = new HashMap<>();
        // Permissions keep their input order inside a group, but groups come out in HashMap
        // iteration order, so the order of lines in the message is not fixed.
        for (PermissionHolder p : unactivePermissions) {
            if (!groupedPerms.containsKey(p.groupKey)) {
                groupedPerms.put(p.groupKey, new ArrayList<>());
            }
            groupedPerms.get(p.groupKey).add(p);
        }

        StringBuilder message = new StringBuilder();
        message.append("Aplikace mojeEUC potřebuje následující oprávnění:\n\n");

        for (Map.Entry<String, List<PermissionHolder>> entry : groupedPerms.entrySet()) {
            String groupKey = entry.getKey();
            List<PermissionHolder> perms = entry.getValue();

            // Find group description
            String groupDescription = "plnou funkčnost aplikace"; // default
            // A groupKey matching no enum key keeps the default phrase instead of failing.
            for (PermissionGroup group : PermissionGroup.values()) {
                if (group.key.equals(groupKey)) {
                    groupDescription = group.description;
                    break;
                }
            }

            // Each group yields one line; missing CAMERA and RECORD_AUDIO give "• Pro Sken
            // ereceptů a ověřování dokladů: fotoaparát, mikrofon", with commas only between items.
            message.append("• Pro ").append(groupDescription).append(": ");
            for (int i = 0; i < perms.size(); i++) {
                message.append(perms.get(i).description);
                if (i < perms.size() - 1) {
                    message.append(", ");
                }
            }
            message.append("\n");
        }

        message.append("\nBez těchto oprávnění nemusí některé funkce fungovat správně.");
        return message.toString();
    }

    public void checkPermissions(Context context) {
        ArrayList<PermissionHolder> unactivePermissions = new ArrayList<PermissionHolder>();
        // Every listed permission is checked; a failure does not stop the loop.
        for(PermissionHolder p : this.appPermissions) {
            if (ContextCompat.checkSelfPermission(context, p.permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e(this.getClass().getSimpleName(), "PERMISSION ERROR ::: nepovolene opravneni "+p.permission);
                unactivePermissions.add(p);
            }else {
                Log.i(this.getClass().getSimpleName(), "PERMISSION CHECK OK ::: "+p.permission);
            }
        }

        Log.i(this.getClass().getSimpleName(), "PERMISSIONS NEEDED COUNTER ::: "+unactivePermissions.size());
        // Only the missing entries go to someRequiredPermissionsNotGranted, while the success path
        // receives the full list.
        if(unactivePermissions.size() > 0) {
            this.delegate.someRequiredPermissionsNotGranted(unactivePermissions, this.getPermissionRequestMessage(unactivePermissions));
        } else {
            this.delegate.allRequiredPermissionsGranted(appPermissions);
        }
    }

    public void checkPermission(Context context, PermissionHolder singlePermission) {
        if (ContextCompat.checkSelfPermission(context, singlePermission.permission) != PackageManager.PERMISSION_GRANTED) {
            Log.e(this.getClass().getSimpleName(), "PERMISSION NEEDED ERROR ::: nepovolene opravneni "+singlePermission.permission);
            ArrayList<PermissionHolder> unactivePermissions = new ArrayList<PermissionHolder>();
            unactivePermissions.add(singlePermission);
            // The message is built from a one-element list, so it holds a single bullet line.
            this.delegate.requestedPermissionNotGranted(singlePermission, this.getPermissionRequestMessage(unactivePermissions));
            return;
        }
        this.delegate.requestedPermissionGranted(singlePermission);
    }

    // ==================== STATIC HELPER METHODS ====================

    /**
     * Vrátí SharedPreferences pro permissions
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Zjistí, zda se mají kontrolovat oprávnění
     * true = kontrola potřebná, false = vynechat kontrolu
     */
    private static boolean isCheckRequired(Context context) {
        SharedPreferences prefs = getPrefs(context);

        // Pokud jsou oprávnění zaručena, kontrola není potřebná
        if (prefs.getBoolean(KEY_PERMISSIONS_GRANTED, false)) {
            // The granted flag wins over any stored timestamp.
            return false;
        }

        // Zkontroluj zda není během posunu (24h)
        long lastRequestTimestamp = prefs.getLong(KEY_LAST_REQUEST_TIMESTAMP, 0);
        // Zero means never postponed, either because the key is absent or because
        // markPermissionsGranted reset it.
        if (lastRequestTimestamp > 0) {
            long currentTime = System.currentTimeMillis();
            long timeSinceLastRequest = currentTime - lastRequestTimestamp;

            // Example: a postponement made 6 hours ago gives 21,600,000 ms elapsed, below
            // 86,400,000, so the check is skipped with 1,080 minutes remaining.
            if (timeSinceLastRequest < POSTPONE_DURATION_MS) {
                long remainingMs = POSTPONE_DURATION_MS - timeSinceLastRequest;
                Log.d("PermissionsManager", "Permissions postponed - remaining time: " + (remainingMs / 1000 / 60) + " minutes");
                return false;
            }
        }

        // Reached when permissions are not marked granted and either no postponement exists or the
        // last one is at least 24 hours old.
        return true;
    }

    /**
     * Hlavní metoda - kontroluje oprávnění se správnými podmínkami
     */
    public static void checkPermissionsIfRequired(Context context, PermissionsManagerDelegate delegate) {
        if (isCheckRequired(context)) {
            Log.d("PermissionsManager", "[PERMISSIONS] Check required - initiating permissions check");
            // A new manager, with a freshly built permission list, is created for each check.
            PermissionsManager manager = new PermissionsManager(delegate);
            manager.checkPermissions(context);
        } else {
            Log.d("PermissionsManager", "[PERMISSIONS] Check not required - skipping");
        }
    }

    /**
     * Markuje oprávnění jako zaručena
     * Zavolejte po úspěšném udělení oprávnění
     */
    public static void markPermissionsGranted(Context context) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // immediate isCheckRequired already sees the change.
        getPrefs(context).edit()
                .putBoolean(KEY_PERMISSIONS_GRANTED, true)
                .putLong(KEY_LAST_REQUEST_TIMESTAMP, 0)  // Resetuj timestamp
                .apply();
    }

    /**
     * Posunuj kontrolu - nastaví timestamp aktuálního času
     * Platnost 24 hodin se pak automaticky zkontroluje
     */
    public static void markPermissionsPostponed(Context context) {
        // Clearing the granted flag means a full check runs again once the 24 hours have passed.
        getPrefs(context).edit()
                .putBoolean(KEY_PERMISSIONS_GRANTED, false)
                .putLong(KEY_LAST_REQUEST_TIMESTAMP, System.currentTimeMillis())
                .apply();
    }

    /**
     * Resetuj všechna nastavení
     */
    public static void resetPermissionsSettings(Context context) {
        // With every key removed, the next isCheckRequired returns true.
        getPrefs(context).edit().clear().apply();
    }
}
