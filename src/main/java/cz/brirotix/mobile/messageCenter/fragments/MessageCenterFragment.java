/*
 * Shows the message list in a ListView through MessageCenterAdapter, with the empty TextView shown
 * whenever the adapter has no rows. The fragment is registered on the default EventBus from
 * onCreate to onDestroy, and each OnMessageCenterDataUpdateEvent sets the same adapter on the list
 * again so its rows are rebuilt. When the adapter reports an interaction URL, the fragment
 * registers it with SectionDeepLinkManager and posts an OnInteractionRequiredEvent for other
 * subscribers to act on.
 */
package cz.brirotix.mobile.messageCenter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.fragments.menuFragments.SectionFragment;
import cz.brirotix.mobile.managers.deeplinkManagers.SectionDeepLinkManager;
import cz.brirotix.mobile.managers.events.OnInteractionRequiredEvent;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.messageCenter.adapters.MessageCenterAdapter;
import cz.brirotix.mobile.messageCenter.dataHolders.events.OnMessageCenterDataUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message center section: the message list as FloatingMessageCenter shows it. A message's action
 * URL is opened in the app as a section deep link.
 */
public class MessageCenterFragment extends SectionFragment implements MessageCenterAdapter.MessageCenterAdapterDelegate {

    View view;
    ListView messageCenterListView;
    TextView empty;
    MessageCenterAdapter adapter;

    public static MessageCenterFragment newInstance(MenuItem menuItem) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        // menuItem is a field inherited from SectionFragment.
        fragment.menuItem = menuItem;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.message_center_fragment, container, false);
        messageCenterListView = view.findViewById(R.id.messageCenterListView);
        empty = view.findViewById(R.id.empty);
        // The fragment passes itself as the delegate, so the adapter's interaction URLs reach
        // onInteractionUrl.
        adapter = new MessageCenterAdapter(getLayoutInflater(), this);
        messageCenterListView.setAdapter(adapter);
        messageCenterListView.setEmptyView(empty);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnMessageCenterDataUpdateEvent event) {
        // An event can arrive after onCreate but before onCreateView, while the list is still
        // null, so the guard skips it; setting the adapter again makes the ListView query it
        // afresh.
        if (messageCenterListView != null) {
            messageCenterListView.setAdapter(adapter);
        }
    }

    @Override
    public void onInteractionUrl(String url) {
        // The link is registered before the event is posted, so it is already in place when
        // subscribers handle OnInteractionRequiredEvent.
        SectionDeepLinkManager.getInstance().registerDeepLink(url);
        EventBus.getDefault().post(new OnInteractionRequiredEvent());
    }
}
