/*
 * Shows four app entries, each a TextView with a square icon drawn above its label. onCreateView
 * inflates the layout, initComponents finds the four views and attaches their icons, and
 * initActions then sets the click handlers, so initComponents has to run first or the handlers
 * would be set on null fields. Each click only shows a short toast naming the app that entry
 * stands for.
 */
package de.dallatia.postcard.other_apps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.dallatia.postcard.R;

public class FotopostAppsFragment extends Fragment {

    /**
     * Filled by initComponents and used again by initActions, which is why they are fields rather
     * than locals.
     */
    private TextView fotoservice;
    private TextView iFotobuch;
    private TextView photobook24;
    private TextView photocard;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fotopost_apps, container, false);

        initComponents(view);
        initActions();

        return view;
    }

    private void initComponents(View view) {
        // Converts 100 dp to pixels for the current screen, so every icon has the same physical
        // size; at a density of 2.0 this gives 200 px, at 1.5 it gives 150 px.
        int iconSizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());

        Drawable fotoserviceDrawable = getResources().getDrawable(R.drawable.dallatia_apps_fotoservice);
        Drawable iFotobuchDrawable = getResources().getDrawable(R.drawable.dallatia_apps_ifotobuch);
        Drawable photobook24Drawable = getResources().getDrawable(R.drawable.dallatia_apps_photobook24);
        Drawable photocardDrawable = getResources().getDrawable(R.drawable.dallatia_apps_photocard);

        fotoservice = view.findViewById(R.id.app_fotoservice);
        iFotobuch = view.findViewById(R.id.app_ifotobuch);
        photobook24 = view.findViewById(R.id.photobook24);
        photocard = view.findViewById(R.id.app_photocard);

        // setCompoundDrawables draws nothing unless the drawable already has bounds, so each icon
        // is first given an explicit square size. The null check skips an icon whose resource came
        // back null, leaving that label without an image instead of failing.
        if (fotoserviceDrawable != null) {
            fotoserviceDrawable.setBounds(0, 0, iconSizeInPx, iconSizeInPx);
            fotoservice.setCompoundDrawables(null, fotoserviceDrawable, null, null);
        }
        if (iFotobuchDrawable != null) {
            iFotobuchDrawable.setBounds(0, 0, iconSizeInPx, iconSizeInPx);
            iFotobuch.setCompoundDrawables(null, iFotobuchDrawable, null, null);
        }
        if (photobook24Drawable != null) {
            photobook24Drawable.setBounds(0, 0, iconSizeInPx, iconSizeInPx);
            photobook24.setCompoundDrawables(null, photobook24Drawable, null, null);
        }

        if (photocardDrawable != null) {
            photocardDrawable.setBounds(0, 0, iconSizeInPx, iconSizeInPx);
            photocard.setCompoundDrawables(null, photocardDrawable, null, null);
        }
    }

    private void initActions() {
        fotoservice.setOnClickListener(v -> Toast.makeText(this.getActivity(), "Link zu Fotoservice-App", Toast.LENGTH_SHORT).show());
        iFotobuch.setOnClickListener(v -> Toast.makeText(this.getActivity(), "Link zu iFotobuch-App", Toast.LENGTH_SHORT).show());
        photobook24.setOnClickListener(v -> Toast.makeText(this.getActivity(), "Link zu Photobook24-App", Toast.LENGTH_SHORT).show());
        photocard.setOnClickListener(v -> Toast.makeText(this.getActivity(), "Link zu Photocard-App", Toast.LENGTH_SHORT).show());
    }
}
