/*
 * Hosts a WebViewFragment for one menu item inside a full-height bottom-sheet dialog that has a
 * title, a close button and a history button. newInstance stores the item in a static field, and
 * onCreateView later reads it to set the title and create the child fragment, so the item from the
 * most recent newInstance call is the one used. The history button is visible only while the
 * child's history manager reports an available URL. This is checked once during view creation and
 * again on each UpdateBackNavigationItemVisibility event, received on the main thread between
 * onCreate and onDestroy.
 */
package cz.brirotix.mobile.fragments.floatingWindowFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.events.UpdateBackNavigationItemVisibility;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingWebView extends BottomSheetDialogFragment implements View.OnClickListener {
    
    /**
     * Static, so it is shared by every instance and overwritten by each newInstance call.
     */
    static MenuItem menuItem;
    View view;
    /**
     * Created in onCreateView. Until then it is null, and updateBtnBackVisibility treats null as
     * no history.
     */
    WebViewFragment webViewFragment;
    
    ImageView btnHistoryImageView;
    public static FloatingWebView newInstance(MenuItem menuItem) {
        FloatingWebView floatingWebView = new FloatingWebView();
        FloatingWebView.menuItem = menuItem;
        return floatingWebView;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateBackNavigationItemVisibility message) {
        Log.i(getClass().getSimpleName(), "<<< [EVENT] " + getClass().getSimpleName() + " handle event " + message.getClass().getSimpleName() + " from sender " + message.sender);
        // Each event re-reads the history state; the event's content is used only for logging.
        updateBtnBackVisibility();
    }
    
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.floating_fragment_window, container, false);
        
        // On show, the sheet is expanded and made non-draggable, so only the buttons change its
        // state.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheetInternal).setDraggable(false);
            }
        });
        this.btnHistoryImageView = this.view.findViewById(R.id.btnHistoryImageView);
        this.btnHistoryImageView.setOnClickListener(this);
        ImageView btnCloseImageView = this.view.findViewById(R.id.btnCloseImageView);
        btnCloseImageView.setOnClickListener(this);
        TextView dialogTitle = this.view.findViewById(R.id.floatingWindowTitleTextView);
        // Falls back to a fixed title when the menu item or its name is null.
        dialogTitle.setText((FloatingWebView.menuItem != null && FloatingWebView.menuItem.name != null) ? FloatingWebView.menuItem.name : "Prohlížeč");
        webViewFragment =  WebViewFragment.newInstance(FloatingWebView.menuItem);
        updateBtnBackVisibility();
        // commit is asynchronous, so the child fragment is attached to fragmentContainer after
        // this method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, webViewFragment).commit();
        return view;
    }
    
    private void updateBtnBackVisibility(){
        // With history, the button is shown and enabled. Without it, the button is removed from
        // layout with GONE and also disabled, so it takes no space and ignores clicks.
        if (webViewFragment != null && webViewFragment.webViewHistoryManager.isAvailableHistoryUrl(getClass().getSimpleName())) {
            btnHistoryImageView.setVisibility(View.VISIBLE);
            btnHistoryImageView.setEnabled(true);
        }
        else{
            btnHistoryImageView.setVisibility(View.GONE);
            btnHistoryImageView.setEnabled(false);
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = view.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnHistoryImageView) {
            // Back navigation inside the floating window is delegated entirely to the child web
            // view fragment.
            webViewFragment.onBackBtnClick();
        } else if (id == R.id.btnCloseImageView) {
            this.dismiss();
        }
    }
}
