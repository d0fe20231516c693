package cz.brirotix.mobile.fragments.menuFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.brirotix.mobile.BuildConfig;
import cz.brirotix.mobile.R;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;

public class UnknownSectionFragment extends SectionFragment  {

    View view;

    public static UnknownSectionFragment newInstance(MenuItem menuItem) {

        UnknownSectionFragment fragment = new UnknownSectionFragment();
        fragment.menuItem = menuItem;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.unknown_section_fragment, container, false);

        Button button = view.findViewById(R.id.playStoreBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = BuildConfig.APPLICATION_ID;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                try {
                    // startActivity throws ActivityNotFoundException when nothing can handle the
                    // market scheme, which the catch below reports with a toast.
                    UnknownSectionFragment.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Nepodařilo se otevřít obchod s aplikacemi.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }


}
