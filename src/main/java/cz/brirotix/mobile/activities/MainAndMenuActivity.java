/*
 * Runs the signed-in main screen. It builds a bottom tab bar and toolbar buttons from the
 * user-filtered menu items and shows section fragments in one container. Tabs, toolbar buttons,
 * the middle button, event-bus messages and deep links all lead to showSection. That method either
 * opens a floating web view or places a fragment with SWITCH, which resets the back stack, or
 * GOTO, which stacks on top. The activity keeps the shown fragment in currentSectionFragment and
 * its own stack depth in fmCount, and back handling, back-arrow visibility and tab highlighting
 * all read them. After most changes, updateNavigationAndMenuVisibility redraws the middle button,
 * toolbar badges and back arrow.
 */
package cz.brirotix.mobile.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.events.UpdateBackNavigationItemVisibility;
import cz.brirotix.mobile.fragments.floatingWindowFragments.FloatingMessageCenter;
import cz.brirotix.mobile.fragments.floatingWindowFragments.FloatingWebView;
import cz.brirotix.mobile.fragments.menuFragments.SectionFragment;
import cz.brirotix.mobile.fragments.menuFragments.TableViewMenuFragment;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.managers.deeplinkManagers.SectionDeepLinkManager;
import cz.brirotix.mobile.managers.events.OnInteractionRequiredEvent;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.IconsetManager;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.menu.dataHolders.events.OnMenuConfigDataUpdateEvent;
import cz.brirotix.mobile.menu.dataHolders.events.OnShowFloatingWebView;
import cz.brirotix.mobile.menu.dataHolders.events.OnUserStateDataGroupsChangedEvent;
import cz.brirotix.mobile.messageCenter.dataHolders.events.OnMessageCenterDataUpdateEvent;
import cz.brirotix.mobile.utils.Log;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives bottom tab selections through onNavigationItemSelected and view clicks through onClick.
 * onClick reacts only to the middle button.
 */
public class MainAndMenuActivity extends AppCompatActivity implements
        NavigationBarView.OnItemSelectedListener, View.OnClickListener {


    /**
     * Bound in onCreate right after setContentView and read by nearly every other method, so none
     * of them may run before onCreate.
     */
    MaterialToolbar topAppBar;
    BottomAppBar bottomTabBar;
    TextView sectionTitleTextView;
    FrameLayout sectionContainer;
    BottomNavigationView bottomNavigationView;
    AppCompatImageView middleButton;

    /**
     * SWITCH empties the back stack, replaces the container content, sets fmCount to 1 and makes
     * the section the highlighted main tab. GOTO adds the fragment over the current one, raises
     * fmCount and keeps the previous tab highlighted.
     */
    public enum TransactionType {
        SWITCH,
        GOTO
    }

    /**
     * Used for every section transaction and also as the host for the floating dialogs.
     */
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Item of the last section shown with SWITCH. showSection matches its uid against the tab list
     * to choose the checked tab, so GOTO sections leave the highlight where it was.
     */
    MenuItem mainSectionSelectedMenuItem;

    /**
     * Menu config fingerprint from the last time generateMenuTabs got its filtered list. It stays
     * null until then, and while null, checkAppMenuIsValid never regenerates the tabs.
     */
    private String menuGeneratedOnMenuFingerprint = null;
    /**
     * Stack depth as counted here: SWITCH sets it to 1, GOTO adds 1 and a back pop subtracts 1. A
     * pop is done and the back arrow is shown only while it is above 1.
     */
    int fmCount = 0;

    /**
     * Parallel to navActionViews: index i of one belongs to index i of the other. Both are filled
     * together in onPrepareOptionsMenu, and click routing and badge refresh depend on that
     * pairing.
     */
    public ArrayList<MenuItem> navMenuItems = new ArrayList<>();
    public ArrayList<View> navActionViews =  new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("EdgeToEdge", "API Level: " + Build.VERSION.SDK_INT);

        // Resize mode shrinks the window when the soft keyboard opens, so input fields in section
        // content stay above it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.menu_tab_bar_activity);
        // Views
        topAppBar = findViewById(R.id.topAppBar);
        bottomTabBar = findViewById(R.id.bottomTabBar);
        sectionTitleTextView = findViewById(R.id.sectionTitleTextView);
        // Making the toolbar the action bar is what routes its buttons through
        // onPrepareOptionsMenu and onOptionsItemSelected.
        setSupportActionBar(topAppBar);
        sectionContainer = findViewById(R.id.sectionContainer);
        bottomNavigationView =  findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setBackground(null);
        bottomNavigationView.setOnItemSelectedListener(this);
        middleButton = findViewById(R.id.middleButton);
        // A middle button tap goes to onClick, which selects the tab that carries the middle icon.
        middleButton.setOnClickListener(this);


        // Insets are set up after sectionContainer is bound, because the listener is attached to
        // that view.
        setupEdgeToEdgeInsets();

        // Register on eventBus
        EventBus.getDefault().register(this);

        // Generate main menu
        generateMenuTabs();
        // Update bottom navigation variable visibility
        updateNavigationAndMenuVisibility();
    }

    /**
     * On API 30 and above, content is drawn behind the system bars by turning off decor fitting.
     * Below that, the layout-stable, fullscreen and hide-navigation flags give the same layout.
     * Both paths make the status and navigation bars transparent.
     */
    private void enableEdgeToEdge() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        } else {
            // Polyfill - systémové UI flags pro starší API
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    private void setupEdgeToEdgeInsets() {
        // Pads only the sides. Each side takes the larger of the system bar and cutout inset, for
        // example a left bar inset of 0 and a cutout of 88 give a left padding of 88. Top and
        // bottom are set to 0, and nothing is applied below API 29.
        ViewCompat.setOnApplyWindowInsetsListener(sectionContainer, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout()); // navíc pro notch/cutout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29+
                v.setPadding(Math.max(systemBars.left, cutout.left),
                        0,
                        Math.max(systemBars.right, cutout.right),
                        0); // Bottom neaplikujeme na sectionContainer
            }
            // The insets are returned unconsumed, so views below the container still receive them.
            return insets;
        });

        setupScrollableContentInsets();
    }

    private void setupScrollableContentInsets() {
        // Sem můžes přidat listenery pro konkrétní scroll views/fragments
    }

    /**
     * The toolbar up arrow runs the same back logic as the system back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // process IconArrow from toolbar
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // #webViewBack
        try {
            // A true return means the fragment handled back itself, so the section stack is left
            // alone.
            if (currentSectionFragment != null && currentSectionFragment.onBackNavigationItemPressed()) {
                Log.d(this.getClass().getSimpleName(), "[LIFECYCLE] >>> " + "onBackPressed() #webViewBack [FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] [BACK] - proveden back v ramci webView fragmentu");
                updateNavigationAndMenuVisibility();
                return;
            }
        }
        catch (Exception e) {
            // A failure in the fragment's own check is only printed, and the stack pop below still
            // runs.
            e.printStackTrace();
        }

        // #fragmentBack
        try {
            if (fmCount > 1) {
                fm.popBackStack();
                Log.d(this.getClass().getSimpleName(), "[LIFECYCLE] >>> " + "onBackPressed() #fragmentBack [FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] [BACK] - provede se nativni back v ramci fragment manageru");
                fmCount--;
                // The new current fragment is read by position from the manager's list. For
                // example, fmCount 3 becomes 2 and the fragment at index 1 is taken.
                currentSectionFragment = (SectionFragment) fm.getFragments().get(fmCount - 1);
            }
            else {
                Log.d(this.getClass().getSimpleName(), "[LIFECYCLE] >>> " + "onBackPressed() #noBack [FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] [BACK] - zadny back nebyl mozny");
            }

            updateNavigationAndMenuVisibility();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs again outside the try, so the arrow and badges still refresh if the pop above threw
        // before reaching its own refresh.
        try {
            updateNavigationAndMenuVisibility();
        }
        catch (Exception ignored) {

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // You can add/remove/modify menu items here before showing the menu
        menu.clear(); // Clear existing items to regenerate them

        navActionViews.clear();

        navMenuItems = UserStateDataManager.getInstance().userStateData.getNavItemsFilteredByUserStateData();

        for (int i = 0; i < navMenuItems.size(); i++) {

            // Item i gets group i and id i + 1. It has no title, because its icon and badge live
            // in a custom action view.
            menu.add(i, i + 1, Menu.NONE, null);

            menu.findItem(i + 1).setActionView(R.layout.top_nav_bar_button);

            menu.findItem(i + 1).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS); // Show this item with icon in the toolbar

            android.view.MenuItem androidNavMenuItem = menu.findItem(i + 1);

            View menuItemActionView = androidNavMenuItem.getActionView();

            AppCompatImageView itemIcon = menuItemActionView.findViewById(R.id.navBarIconImageView);
            TextView itemButtonBadge = menuItemActionView.findViewById(R.id.navBarBadgeTextView);

            // Clicks on a custom action view do not reach the menu's own item-click path. This
            // listener forwards them to onOptionsItemSelected and then redraws the toolbar.
            menuItemActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainAndMenuActivity.this.onOptionsItemSelected(androidNavMenuItem);
                    updateNavigationAndMenuVisibility();
                }
            });


            MenuItem vo = navMenuItems.get(i);

            updateVisibilityNavMenuItem(itemIcon, itemButtonBadge, vo);

            navActionViews.add(menuItemActionView);
        }


        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Redraws badges and icons on the buttons already built, without rebuilding the menu. It
     * returns early before the first onPrepareOptionsMenu, while either list is empty.
     */
    private void updateVisibilityNavMenuItems() {

        if ( navMenuItems == null || navMenuItems.size() == 0 || navActionViews == null || navActionViews.size() == 0) {
            return;
        }


        // Walks by the number of built views and takes the nav item at the same index.
        for (int i = 0; i < navActionViews.size(); i++) {
            MenuItem vo = navMenuItems.get(i);
            View menuItemActionView =  navActionViews.get(i);
            AppCompatImageView itemIcon = menuItemActionView.findViewById(R.id.navBarIconImageView);
            TextView itemButtonBadge = menuItemActionView.findViewById(R.id.navBarBadgeTextView);

            updateVisibilityNavMenuItem(itemIcon, itemButtonBadge, vo);


        }

    }

    /**
     * Gets the badge count from the user-state manager and treats a failed lookup as 0. A count of
     * 0 hides the badge. A positive count is shown capped at 99, so 150 shows "99" and 7 shows
     * "7". Visibility is written only when it differs, and the icon is set on every call.
     */
    private void updateVisibilityNavMenuItem(AppCompatImageView itemIcon, TextView itemButtonBadge, MenuItem vo) {
        int count = 0;

        try {
            count = UserStateDataManager.getInstance().getCount(vo);
        }
        catch (Exception ignored) {

        }

        if (itemButtonBadge != null) {
            if (count == 0) {
                if (itemButtonBadge.getVisibility() != View.GONE) {
                    itemButtonBadge.setVisibility(View.GONE);

                }
            }
            else {
                itemButtonBadge.setText(String.valueOf(Math.min(count, 99)));
                if (itemButtonBadge.getVisibility() != View.VISIBLE) {
                    itemButtonBadge.setVisibility(View.VISIBLE);

                }
            }
        }

        if (itemIcon != null) {
            IconsetManager.getInstance().setEucIcon(itemIcon, vo.icon);
        }
    }

    /**
     * The toolbar button is found by comparing its action view by identity with navActionViews.
     * The index then gives the nav item, which opens with GOTO on top of the current section. A
     * view with no match opens nothing here.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // ActionBar menu item clicks are routed here as well

        Log.d(getClass().getSimpleName(), "DEV TODO open item with id " + item.getItemId() + " | " + item.getActionView().getId() );

        for (int i = 0; i < navActionViews.size(); i++) {
            View itemView =  navActionViews.get(i);
            if (item.getActionView() == itemView) {
                MenuItem vo = navMenuItems.get(i);

                showSection(vo, TransactionType.GOTO, "#onOptionsItemSelected");

                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void showFloatingMessageCenter() {
        FloatingMessageCenter.newInstance().show(fm,"floating_message_center");
    }

    /**
     * If a deep link is registered and its URL equals this item's uid, it is cleaned first so the
     * same link is not opened again later. Errors in that check are ignored, so the floating web
     * view still opens.
     */
    private void showFloatingWebView(MenuItem menuItem) {

        try {
            // nejdrive osetrime jestli je zaregistrovany deeplink
            if (SectionDeepLinkManager.getInstance().hasRegisteredDeepLink()) {
                // osetrime jestli registrovany deeplink je stejny jako ten co chceme otevrit
                if (SectionDeepLinkManager.getInstance().getRegisteredDeepLinkUrl().equals(menuItem.uid)) {
                    // pokud ano, vycistime registrovany deeplink
                    SectionDeepLinkManager.getInstance().clean();
                }
            }

        }
        catch (Exception ignored) {

        }

        FloatingWebView.newInstance(menuItem).show(fm,"floating_web_view");
    }

    /**
     * Redraws all navigation chrome: the middle button background, the toolbar buttons, then the
     * back arrow. Any exception is ignored, so lifecycle and event callers never fail through it.
     */
    private void updateNavigationAndMenuVisibility() {
        try {
            String shortFragInfo = "[FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] ";
            Log.d(this.getClass().getSimpleName(), shortFragInfo + "debug updateNavigationAndMenuVisibility() **************************************************************************");

            // Middle button visibility recognition
            Drawable middleButtonDrawable;
            // The middle button shows its selected background when the selected tab is the one
            // generateMenuTabs puts on it.
            boolean middleAsSelected = isMiddleTab(bottomNavigationView.getSelectedItemId(), bottomNavigationView.getMenu().size());

            if (middleAsSelected) {
                middleButtonDrawable = getDrawable(R.drawable.middle_button_layout_selected);
            }
            else {
                middleButtonDrawable = getDrawable(R.drawable.middle_button_layout_normal);
            }

            middleButton.setBackground(middleButtonDrawable);


            // Top menu visibility recognition
            updateVisibilityNavMenuItems();


            // The arrow is always installed. When back is unavailable, it is tinted transparent
            // and marked invisible instead of being removed.
            Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(
                    getApplicationContext(), R.drawable.arrow_small_back));

            Boolean isBackNavigationAvailable = isBackNavigationAvailable();
            int arrowColorTint = isBackNavigationAvailable ? Color.BLACK : Color.TRANSPARENT;

            DrawableCompat.setTint(
                    drawable,
                    arrowColorTint
            );

            // Set icon back visibility
            drawable.setVisible(isBackNavigationAvailable, false);
            topAppBar.setNavigationIcon(drawable);

            // The arrow click goes through onBackPressed, the same path as the system back button.
            topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainAndMenuActivity.this.onBackPressed();
                }
            });

            Log.i(this.getClass().getSimpleName(), shortFragInfo + "updated back visibility : " + isBackNavigationAvailable);

        } catch (Exception ignored) {

        }
    }

    /**
     * Leaves for the login screen as soon as the user state reports no sign-in.
     */
    private void checkIsSignedIn() {
        boolean isUserSignedIn = UserStateDataManager.getInstance().isUserSignedIn();

        if (!isUserSignedIn) {
            goToUnsignedActivity();
        }
    }

    public void goToUnsignedActivity() {
        Log.d(this.getClass().getSimpleName(), "[LIFECYCLE] !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! GOING TO UNSIGNED STATE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Intent goToUnsignedState = new Intent(this, LoadingAndLoginActivity.class);
        // The new-task and clear-top flags together with finish() keep this activity from
        // remaining under the login screen.
        goToUnsignedState.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToUnsignedState);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception ignored) {

        }

        // Controll deepLinks
        try {
            // Events posted while paused are not delivered, so the deep-link and menu-fingerprint
            // checks those events would trigger are rerun here.
            controllSectionDeepLinks();
        }
        catch (Exception e) {
            Log.d(this.getClass().getSimpleName(), "TODO DEV resit tuto chybu : " + e.toString());
            e.printStackTrace();
        }


        try {
            checkAppMenuIsValid();

        } catch (Exception ignored) {

        }

        updateNavigationAndMenuVisibility();
    }

    @Override
    protected void onPause() {
        try {
            // From here until onResume, no bus events reach this activity.
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {

        }
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnMenuConfigDataUpdateEvent event) {
        Log.i(this.getClass().getSimpleName(), "<<< [EVENT] " + this.getClass().getSimpleName() + " handle event " + event.getClass().getSimpleName());
        checkIsSignedIn();
        generateMenuTabs();
        updateNavigationAndMenuVisibility();


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnUserStateDataGroupsChangedEvent event) {
        Log.i(this.getClass().getSimpleName(), "<<< [EVENT] " + this.getClass().getSimpleName() + " handle event " + event.getClass().getSimpleName());
        checkIsSignedIn();
        updateNavigationAndMenuVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserStateData event) {
        Log.i(this.getClass().getSimpleName(), "<<< [EVENT] " + this.getClass().getSimpleName() + " handle event " + event.getClass().getSimpleName());
        if (!event.isSignedIn()) checkIsSignedIn();
        checkAppMenuIsValid();
    }

    /**
     * Rebuilds the tabs only when a stored fingerprint differs from the current one, for example
     * stored "A" and current "B". With nothing stored it only refreshes the chrome, and any error
     * is ignored.
     */
    public void checkAppMenuIsValid() {
        try {
            if (menuGeneratedOnMenuFingerprint != null) {
                if (!menuGeneratedOnMenuFingerprint.equals(MenuConfigDataManager.getInstance().menuFingerprint)) {
                    generateMenuTabs();
                }
            }
            updateNavigationAndMenuVisibility();
        }
        catch (Exception ignored) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnShowFloatingWebView event) {
        Log.i(this.getClass().getSimpleName(), "<<< [EVENT] " + this.getClass().getSimpleName() + " handle event " + event.getClass().getSimpleName());
        showFloatingWebView(event.menuItem);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnMessageCenterDataUpdateEvent event) {
        Log.i(this.getClass().getSimpleName(), "<<< [EVENT] " + this.getClass().getSimpleName() + " handle event " + event.getClass().getSimpleName());
        // Update bottom navigation variable visibility
        updateNavigationAndMenuVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateBackNavigationItemVisibility event) {
        Log.i(this.getClass().getSimpleName(), "<<< [EVENT] " + this.getClass().getSimpleName() + " handle event " + event.getClass().getSimpleName() + " from sender " + event.sender);
        // Update back navigation visibility
        updateNavigationAndMenuVisibility();
    }


    // Fragment logic

    SectionFragment currentSectionFragment;

    /**
     * Clears the bottom menu and adds one tab per filtered menu item, with the tab id equal to the
     * item's list position. The tab chosen by isMiddleTab gets no icon in the bar; its icon is
     * drawn on middleButton instead. Afterwards the current section is committed again with
     * SWITCH, or the first item is shown if none is current.
     */
    public void generateMenuTabs() {
        Log.i(this.getClass().getSimpleName(), "[LIFECYCLE] " + "generateMenuTabs() - Start generating menu tab bars");
        Menu bottomNavigationViewMenu =  bottomNavigationView.getMenu();
        bottomNavigationViewMenu.clear();


        try {
            ArrayList<MenuItem> menuItems =  UserStateDataManager.getInstance().userStateData.getMenuItemsFilteredByUserStateData();
            // Stored before the tabs are added, so checkAppMenuIsValid compares against this menu
            // version from now on.
            menuGeneratedOnMenuFingerprint = MenuConfigDataManager.getInstance().menuFingerprint;

            for (MenuItem item: menuItems) {
                // The position doubles as the tab id, which onNavigationItemSelected and
                // showSection rely on when they map ids back to list indexes.
                Integer navId = menuItems.indexOf(item);

                // prostredni polozka ma ikonu na middleButton
                if (isMiddleTab(navId, menuItems.size())) {

                    android.view.MenuItem middleMenuItem = bottomNavigationViewMenu.add(Menu.NONE, navId, Menu.NONE, item.name);
                    middleMenuItem.setIcon(null);
                    IconsetManager.getInstance().setEucIcon(middleButton, item.icon);
                }
                else {
                    Bitmap icon = IconsetManager.getInstance().getEucIcon(item.icon);
                    android.view.MenuItem menuItem = bottomNavigationViewMenu.add(Menu.NONE, navId, Menu.NONE, item.name);
                    menuItem.setIcon(new BitmapDrawable(getResources(), icon));
                }
            }

            // display at first fragment for first menu item tab

            if (this.currentSectionFragment != null) {

                Log.i(this.getClass().getSimpleName(), "[FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] [Init] Zname aktualne zobrazenou sekci kde menuItem uid je : " + this.currentSectionFragment.menuItem.uid);
                // SWITCH on the existing fragment resets the back stack to that one section and
                // sets fmCount back to 1.
                showSection(this.currentSectionFragment, TransactionType.SWITCH, "#generateMenuTabs(1)");
            }
            else {
                try {
                    Log.i(this.getClass().getSimpleName(), "[FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] " + "[Init] zatim neni zobrazena zadna sekce. Zkusime doptat fragment pro prvni polozku dolniho menu ");

                    ArrayList<MenuItem> items =  UserStateDataManager.getInstance().userStateData.getMenuItemsFilteredByUserStateData();
                    // With an empty filtered list, get(0) throws and the error is only logged,
                    // leaving the container as it was.
                    showSection(items.get(0), TransactionType.SWITCH, "#generateMenuTabs(2)");
                }
                catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "[FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] " + "[Error] nemuzeme priradit prvni fragment protoze nejsou zatim znami sekce z userStateDataManageru");
                }
            }
        }
        catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[LIFECYCLE] " + "[ERROR] chyba pri generovani menu... zadna data pro menu : " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * The tab whose icon sits on the middle button: id 2 with five or more tabs, id 1 with three.
     */
    private boolean isMiddleTab(int tabId, int tabCount) {
        // Five tabs give ids 0 to 4 with id 2 in the middle, and three tabs give id 1. Four, two
        // or one tabs match no id.
        return ((tabId == 2) && tabCount >= 5) || ((tabId == 1) && tabCount == 3);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull android.view.MenuItem item) {
        Log.i(this.getClass().getSimpleName(), "onNavigationItemSelected at item id " + item.getItemId());
        MenuItem clickedMenuItem = UserStateDataManager.getInstance().userStateData.getMenuItemsFilteredByUserStateData().get(item.getItemId());
        showSection(clickedMenuItem, TransactionType.SWITCH, "#onNavigationItemSelected");
        return false;
    }

    /**
     * Opens the tab at menu position 1, or 2 when there are five or more tabs. For example, with
     * five tabs it selects the tab at position 2 and opens its section.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id != R.id.middleButton) {
            return;
        }

        Integer menuItemsSize = bottomNavigationView.getMenu().size();

        int targetIndex = 1;


        if (menuItemsSize >= 5) {
            targetIndex = 2;
        }

        android.view.MenuItem targetMenuItem =  bottomNavigationView.getMenu().getItem(targetIndex);
        int targetId = targetMenuItem.getItemId();

        bottomNavigationView.setSelectedItemId(targetId);
        onNavigationItemSelected(targetMenuItem);

    }


    /**
     * For an EXTLINK item the second clause is always true, since EXTLINK is not URL. So EXTLINK
     * items, and only those, open in the floating web view. Every other type gets a fragment from
     * getFragmentForMenuItem and is placed with the given transaction type.
     */
    public void showSection(MenuItem menuItem, TransactionType transactionType, String actor) {
        Log.d(this.getClass().getSimpleName(), "[LIFECYCLE] " + "showSection-menuItem (actor:" + actor + ") : menuItem.uid : " + menuItem.uid  + " | transactionType : " + transactionType.toString());
        // TODO for external url
        if ((menuItem.type == ItemType.EXTLINK) && ((menuItem.type != ItemType.URL) || menuItem.uid.contains(EndpointsDataManager.getInstance().getEndpointUrl()))) {

            Log.d(this.getClass().getSimpleName(),  "[FRAGMENT] " + "[name:" + menuItem.name +  "|type:" + menuItem.type.toString() + "] " + "[LIFECYCLE] - showSection(menuItem:" + actor + ") ignore transaction type " + transactionType.toString() + " and showing floating webView");
            showFloatingWebView(menuItem);
        }
        else {

            Log.d(this.getClass().getSimpleName(),  "[FRAGMENT] " + "[name:" + menuItem.name +  "|type:" + menuItem.type.toString() + "] " + "[LIFECYCLE] - showSection(menuItem:" + actor + ") with transaction type : " + transactionType.toString());
            SectionFragment currentSectionFragment = getFragmentForMenuItem(menuItem);
            showSection(currentSectionFragment, transactionType, "#showSection(menuItem:" + actor + ")");
        }

    }

    /**
     * Stores the fragment as current, updates the main item on SWITCH, checks the matching tab and
     * sets both titles. It then commits the transaction and redraws the navigation chrome. The
     * actor string is only used in logs.
     */
    public void showSection(SectionFragment currentSectionFragment, TransactionType transactionType, String actor) {
        Log.d(this.getClass().getSimpleName(), "[LIFECYCLE] " + "showSection-sectionFragment (actor:" + actor + ") : menuItem.uid : " + currentSectionFragment.menuItem.uid  + " | transactionType : " + transactionType.toString());
        Log.i(this.getClass().getSimpleName(), "[FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] " + "[LIFECYCLE] showSection(fragment:" + actor + ") with transaction type " + transactionType.toString() + " processing section fragment for menuItem uid : " + currentSectionFragment.menuItem.uid);

        if (currentSectionFragment == null) {


            return;
        }

        this.currentSectionFragment = currentSectionFragment;

        if (transactionType == TransactionType.SWITCH) {

            mainSectionSelectedMenuItem = currentSectionFragment.menuItem;

        }


        // Select highlighted tab: its id is the index of the main section's item in the filtered
        // list, as generateMenuTabs numbers the tabs.
        try {
            // Tab ids equal list indexes, so the index of the item whose uid matches is the id
            // passed to findItem.
            ArrayList<MenuItem> tabItems = UserStateDataManager.getInstance().userStateData.getMenuItemsFilteredByUserStateData();
            for (int selectedIndex = 0; selectedIndex < tabItems.size(); selectedIndex++) {
                if (tabItems.get(selectedIndex).uid.equals(mainSectionSelectedMenuItem.uid)) {
                    bottomNavigationView.getMenu().findItem(selectedIndex).setChecked(true);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "TODO ERROR : " + e.toString());
            e.printStackTrace();
        }

        // Set textual identification menu item
        try {
            // When isEucPlusMember() is true, a fixed prefix and a middle dot are placed before
            // the item name.
            topAppBar.setTitle(
                    (UserStateDataManager.getInstance().isEucPlusMember() ? "EUC Plus" + " \u00B7 " : "") + this.currentSectionFragment.menuItem.name
            );
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "TODO ERROR : " + e.toString());
            e.printStackTrace();
        }

        // Set textual identification menu item
        try {
            sectionTitleTextView.setText(this.currentSectionFragment.menuItem.name);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "TODO ERROR : " + e.toString());
            e.printStackTrace();
        }

        FragmentTransaction transaction= fm.beginTransaction();
        switch (transactionType) {
            case SWITCH: {
                // Clear previous fragment back stack
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                transaction.replace(R.id.sectionContainer, currentSectionFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                this.fmCount = 1;
                break;
            }
            case GOTO: {

                // add keeps the previous fragment underneath. For example, fmCount goes from 1 to
                // 2, which makes the back arrow visible.
                transaction.add(R.id.sectionContainer, currentSectionFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                this.fmCount++;

                break;
            }
        }

        Log.i(this.getClass().getSimpleName(), "[FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] " + "SHOWED : " + this.currentSectionFragment.menuItem.name);

        // Update bottom navigation variable visibility
        updateNavigationAndMenuVisibility();
    }

    /**
     * URL items become web view fragments and ITEMGROUP items become table menus. Every other type
     * goes to the SectionFragment factory.
     */
    private SectionFragment getFragmentForMenuItem(MenuItem menuItem) {
        switch (menuItem.type) {
            case URL: {
                return WebViewFragment.newInstance(menuItem);
            }

            case ITEMGROUP: {
                return TableViewMenuFragment.newInstance(menuItem);
            }
            default: {
                return SectionFragment.getSectionFragmentRepresentedMenuItem(menuItem);
            }
        }

    }

    /**
     * A URL section offers back if its web history has an entry for the section name, or if
     * fmCount is above 1. Other sections offer back only when fmCount is above 1. For example, a
     * native section with fmCount 1 gives false. Any exception, such as no current fragment, also
     * gives false.
     */
    private boolean isBackNavigationAvailable() {
        try {
            String shortFragInfo = "[FRAGMENT " + fm.getBackStackEntryCount() + "|" + fmCount + "] ";
            Log.d(this.getClass().getSimpleName(), shortFragInfo +  "[BACK VISIBILITY] start checking for : " + currentSectionFragment.menuItem.name );

            switch (currentSectionFragment.menuItem.type) {
                case URL: {
                    // The cast holds because getFragmentForMenuItem creates a WebViewFragment for
                    // URL items.
                    if (((WebViewFragment)currentSectionFragment).webViewHistoryManager.isAvailableHistoryUrl(currentSectionFragment.menuItem.name)) {
                        Log.d(this.getClass().getSimpleName(),  shortFragInfo + "[BACK VISIBILITY] A true"  );
                        return true;
                    }
                    else {

                        if (fmCount > 1) {
                            Log.d(this.getClass().getSimpleName(),  shortFragInfo + "[BACK VISIBILITY] B true"  );
                            return true;
                        }
                    }
                    break;
                }
                default: {
                    if (fmCount > 1) {
                        Log.d(this.getClass().getSimpleName(),  shortFragInfo + "[BACK VISIBILITY] C true"  );
                        return true;
                    }
                    break;
                }
            }
            Log.d(this.getClass().getSimpleName(), shortFragInfo + "[BACK VISIBILITY] D false"  );
            return false;
        }
        catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[FRAGMENT] [BACK VISIBILITY] [ERROR] chyba pri zjistovani dostupnosti backbuttonu : " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnInteractionRequiredEvent event) {
        controllSectionDeepLinks();
    }

    // deeplink resolvers

    private void controllSectionDeepLinks() {
        // Runs only with an active session; otherwise the link stays registered for a later call.
        // The same uid as the shown section loads the target in place in a web section; a native or
        // group section is left as it is. With no section shown yet, or another one, a top-level
        // URL, NATIVE or ITEMGROUP item outside the endpoint opens as SWITCH, and anything else
        // as GOTO.
        Log.d(this.getClass().getSimpleName(), "[DEEPLINK] [controllSectionDeepLinks] [START] -  start control if is registered some deeplink : " +  SectionDeepLinkManager.getInstance().hasRegisteredDeepLink());

        // Returning here keeps the registered link, so a later resume or event can still open it.
        if (!UserStateDataManager.getInstance().isSessionActive()) {
            Log.d(this.getClass().getSimpleName(), "[DEEPLINK] [controllSectionDeepLinks] [CANCEL] - session is not active");
            return;
        }

        // A null holder means no deep link is registered, which leads to case 3.
        SectionDeepLinkManager.DeepLinkHolder deepLinkHolder = SectionDeepLinkManager.getInstance().getDeepLinkHolder();

        if (deepLinkHolder != null) {
            // nastava uz otevrena sekce s danou webview sekci kde se lisi pouze targetUrl
            if (this.currentSectionFragment != null && deepLinkHolder.menuItem.uid.equals(this.currentSectionFragment.menuItem.uid)) {
                // #case 1
                Log.d(this.getClass().getSimpleName(), "[DEEPLINK] [controllSectionDeepLinks] [CONTINUE] - case #1 OnInteractionRequiredEvent ... jedna se o stejny menuItem takze nacitame v nem");

                // reset deeplink holder data
                SectionDeepLinkManager.getInstance().clean();

                // target vede do menu itemu vyse ktere ma jiz zobrazeno
                // The holder was cleaned before loading, so this link is handled once. A native or
                // group section is already what the link shows.
                if (currentSectionFragment instanceof WebViewFragment) {
                    WebViewFragment webViewFragment = (WebViewFragment)currentSectionFragment;
                    // Loads the link's target URL inside the web section already shown, without
                    // any fragment transaction.
                    webViewFragment.loadUrl(deepLinkHolder.targetUrl, "#controllSectionDeeplinks");
                }
            }
            // nastava pokud otevrena sekce je jina
            else {
                // #case 2
                // uid mimo endpoint, typ URL/NATIVE/ITEMGROUP a polozka hlavni navigace -> otevirame formou SWITCH
                if ((!deepLinkHolder.menuItem.uid.contains(EndpointsDataManager.getInstance().getEndpointUrl()))
                            && ((deepLinkHolder.menuItem.type == ItemType.URL
                                || deepLinkHolder.menuItem.type == ItemType.NATIVE
                                || deepLinkHolder.menuItem.type == ItemType.ITEMGROUP)
                            && MenuConfigDataManager.getInstance().isTopLevelNavigationMenuItem(deepLinkHolder.menuItem))) {

                    Log.d(this.getClass().getSimpleName(), "[DEEPLINK] [controllSectionDeepLinks] [CONTINUE] - case #2A unhandled OnInteractionRequiredEvent ... otevirame nove okno section formou SWITCH pro menuItem uid : " + deepLinkHolder.menuItem.uid );

                    // SWITCH resets the stack to this section and makes it the highlighted main
                    // tab.
                    showSection(deepLinkHolder.menuItem, TransactionType.SWITCH, "#controllSectionDeepLinks-switch");
                }
                // jinak otevirame formou GOTO
                else {

                    Log.d(this.getClass().getSimpleName(), "[DEEPLINK] [controllSectionDeepLinks] [CONTINUE] - case #2B unhandled OnInteractionRequiredEvent ... otevirame nove okno section formou GOTO pro menuItem uid : " + deepLinkHolder.menuItem.uid );
                    // GOTO stacks the section over the current one, so back returns to it.
                    showSection(deepLinkHolder.menuItem, TransactionType.GOTO, "#controllSectionDeepLinks-goto");
                }

                // Only a URL section clears the link itself (SectionFragment.onResume), so any
                // other one is cleaned here and shown once.
                if (deepLinkHolder.menuItem.type != ItemType.URL) {
                    SectionDeepLinkManager.getInstance().clean();
                }
            }
        }
        else {
            // #case 3
            Log.d(this.getClass().getSimpleName(), "[DEEPLINK] [controllSectionDeepLinks] [CONTINUE] - case #3 no section deep links");

        }
    }
}
