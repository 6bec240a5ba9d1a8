/*
 * Shows a bottom sheet built from sheet_battery with two buttons: OK asks the system to exempt the
 * app from battery optimisation and then closes the sheet, while Cancel only closes it.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util2.PermissionUtils;
import mp3.music.download.player.music.search.R;

/**
 * Bottom sheet that asks to let the app play in the background (leave battery optimisation).
 * Once closed, the first-start question ("first_time_battery_per") is not asked again.
 */
public class ModalSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sheet_battery, container, false);
        // The click can only happen while the sheet is shown, so requireContext has a context to
        // return here.
        v.findViewById(R.id.btn_ok).setOnClickListener(view -> {
            PermissionUtils.requestIgnoreBatteryOptimizations(requireContext());
            dismiss();
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> dismiss());
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getContext is null once the fragment is detached, so the flag is written only while
        // attached.
        if (getContext() != null) {
            getContext().getSharedPreferences("localpref", Context.MODE_PRIVATE).edit().putBoolean("first_time_battery_per", true).apply();
        }
    }
}
