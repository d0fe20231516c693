/*
 * Renders the sub-items of one menu item as a list with a contact-and-version footer, and opens
 * the tapped item as a section through MainAndMenuActivity. The inner adapter takes the sub-items
 * filtered by the current user state once, when it is built. It builds each row from the item's
 * icon name, name, description, badge count and optional style colors and divider. The row layout
 * depends on whether the item has a description, which gives two view types.
 */
package cz.brirotix.mobile.fragments.menuFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TableViewMenuFragment extends SectionFragment implements AdapterView.OnItemClickListener {
    View view;
    ListView menuListView;
    MenuListViewAdapter menuListAdapter;

    /**
     * Sets the inherited menuItem. The adapter reads it in onCreateView, so it must be set before
     * the view is created.
     */
    public static TableViewMenuFragment newInstance(MenuItem menuItem) {
        TableViewMenuFragment fragment = new TableViewMenuFragment();
        fragment.menuItem = menuItem;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.menu_list_view_fragment, container, false);
        menuListView = view.findViewById(R.id.menuListView);
        menuListAdapter = new MenuListViewAdapter(this);
        menuListView.setAdapter(menuListAdapter);

        // Inflated with the list as parent only for layout parameters. It is attached later
        // through addFooterView.
        ViewGroup footerView  = (ViewGroup) getLayoutInflater().inflate(R.layout.euc_support_list_view_footer, menuListView, false);
        TextView messageTextView  = footerView.findViewById(R.id.messageTextView);
        TextView appVersionTextView  = footerView.findViewById(R.id.appVersionTextView);
        messageTextView.setText(HtmlCompat.fromHtml( "V případě dotazu nebo jakékoliv připomínky nás neváhejte kontaktovat na <font color=#0672b8>support@company.example</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        // A tap opens the mail app. When no app handles mailto, a toast is shown instead.
        messageTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@company.example"));
                try{
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    Toast.makeText(getActivity(),"Nepodařilo se otevřít emailového klienta.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shows the app version name and the version code, both taken from AppData.
        appVersionTextView.setText("mojeEUC " + AppData.getInstance().getAppVersion() + " vc " +  AppData.getInstance().getAppVersionCode());

        // With isSelectable false, the footer is not reported to onItemClick. Every clicked
        // position therefore indexes filteredItems directly, since no header views are added.
        menuListView.addFooterView(footerView, null, false);
        // Zero divider height removes the list's own separators; rows show their own dividers as
        // styled in getView.
        menuListView.setDividerHeight(0);
        menuListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainAndMenuActivity mainAndMenuActivity = (MainAndMenuActivity) getActivity();
        // Opens the chosen sub-item as a GOTO section transaction. The tag names the caller for
        // the activity's logging.
        mainAndMenuActivity.showSection(menuListAdapter.filteredItems.get(position), MainAndMenuActivity.TransactionType.GOTO, "#onItemClick");
    }

    /**
     * Implements ListAdapter directly. Observer registration is ignored, so the list is never
     * notified of data changes and keeps the items loaded at construction.
     */
    private class MenuListViewAdapter implements ListAdapter {
        MenuItem menuItem;
        ArrayList<MenuItem> filteredItems;
        public MenuListViewAdapter(TableViewMenuFragment tvmf) {
            this.menuItem = tvmf.menuItem;
            // A snapshot of sub-items filtered by the user state at the time the adapter is built.
            filteredItems = UserStateDataManager.getInstance().getUserStateData().getSubMenuItemsFilteredByUserStateData(this.menuItem);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) { }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) { }

        @Override
        public int getCount() {
            try {
                // A null list makes size() throw, and the catch turns that into zero rows.
                return filteredItems.size();
            }catch (Exception e){
                return 0;
            }
        }

        @Override
        public MenuItem getItem(int position) {
            return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, and hasStableIds reports false accordingly.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem mi = this.getItem(position);
            // The badge number comes from MenuConfigDataManager for this item.
            Integer count = MenuConfigDataManager.getInstance().getCountForMenuItem(mi);
            // A new row is inflated on every call and convertView is not reused. The layout is
            // type 0 or type 1, chosen by getItemViewType.
            convertView = getLayoutInflater().inflate((this.getItemViewType(position) == 0 ? R.layout.menu_list_item_view_type_0 : R.layout.menu_list_item_view_type_1), parent, false);
            ImageView menuItemIcon =  convertView.findViewById(R.id.menuItemIcon);
            TextView menuItemName =  convertView.findViewById(R.id.menuItemName);
            TextView menuItemCount =  convertView.findViewById(R.id.menuItemCount);
            View topDivider =  convertView.findViewById(R.id.topDivider);
            View bottomDivider =  convertView.findViewById(R.id.bottomDivider);
            View roundedBackground =  convertView.findViewById(R.id.roundedBackground);
            // the description view may be missing in the inflated layout
            try{
                TextView menuItemDescription = convertView.findViewById(R.id.menuItemDescription);
                menuItemDescription .setText(mi.desc);
            }catch (Exception e) {}
            // The icon is resolved by name from R.drawable through getResId, falling back to the
            // drawable named "logo".
            menuItemIcon.setImageResource(getResId(mi.icon, R.drawable.class));
            // A count of zero hides the badge, but its text is still set.
            if(count == 0)
                menuItemCount.setVisibility(View.GONE);
            else
                menuItemCount.setVisibility(View.VISIBLE);
            // The badge text is the count as a decimal string, set whether or not the badge is
            // visible.
            menuItemCount.setText(String.valueOf(count));
            // Dividers change only when a style divider is given. "top" shows the top line,
            // "bottom" shows the bottom one, and any other value hides both. A null divider leaves
            // the layout's defaults.
            if(mi.style != null &&  mi.style.divider != null) {
                switch (mi.style.divider) {
                    case "top":
                        topDivider.setVisibility(View.VISIBLE);
                        bottomDivider.setVisibility(View.GONE);
                        break;
                    case "bottom":
                        topDivider.setVisibility(View.GONE);
                        bottomDivider.setVisibility(View.VISIBLE);
                        break;
                    default:
                        topDivider.setVisibility(View.GONE);
                        bottomDivider.setVisibility(View.GONE);
                        break;
                }
            }
            
            if(mi.style != null &&  mi.style.bgColor != null) {
                // The rounded drawable is set first so its background can be cast to
                // GradientDrawable and recolored. Color.parseColor accepts forms such as "#0672b8"
                // or "#AARRGGBB" and throws IllegalArgumentException on text it cannot parse.
                roundedBackground.setBackgroundResource(R.drawable._bg_rounded);
                GradientDrawable drawable = (GradientDrawable) roundedBackground.getBackground();
                drawable.setColor(Color.parseColor(mi.style.bgColor));
                roundedBackground.setVisibility(View.VISIBLE);
            }else {
                roundedBackground.setVisibility(View.GONE);
            }
            
            menuItemName.setText(mi.name);
            if(mi.style != null &&  mi.style.textColor != null) {
                // The icon tint and the name color follow the style's text color. Without one,
                // both are black.
                menuItemIcon.getDrawable().setTint( Color.parseColor(mi.style.textColor));
                menuItemName.setTextColor(Color.parseColor(mi.style.textColor));
            }else {
                menuItemIcon.getDrawable().setTint(ContextCompat.getColor(getActivity(), R.color.black));
                menuItemName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }
            
            return convertView;
        }

        /**
         * Reads the static int field with the given name from the class by reflection; getInt
         * ignores its argument for a static field. For example, an icon "home" yields
         * R.drawable.home if that field exists. A missing field or a null name throws, and the
         * lookup is retried with "logo".
         */
        public int getResId(String resName, Class<?> c) {
            try {
                Field idField = c.getDeclaredField(resName);
                return idField.getInt(idField);
            } catch (Exception e) {
                return getResId("logo" , R.drawable.class) ;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Items with a description use view type 1, which maps to menu_list_item_view_type_1
            // in getView.
            if (filteredItems.get(position).desc != null)
                return  1;
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns, here 0 and 1.
            return 2;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when there are no items.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }
}
