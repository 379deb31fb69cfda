/*
 * Full-screen dialog that offers one button for each unmet Bluetooth requirement: Bluetooth
 * switched on, location switched on, and the scan permission granted. onCreateView inflates the
 * layout, localizes every text through DocumentReader, wires the three buttons to BluetoothHelper
 * or PermissionHelper requests, and sets their first visibility with updateButtons. The host
 * activity calls updateButtons again when results come back. onAttach takes the hosting activity
 * as the dismiss listener if it implements one, and onDetach drops it, so a dismissal reaches the
 * activity only while attached.
 */
package com.ralnevio.documentreader.api;

import app.camera.ColorRes;
import resources.StyleRes;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.permission.BluetoothHelper;
import app.permission.PermissionHelper;

import util.PermissionChecks;

/**
 * Dialog that asks for the Bluetooth and location permissions and settings if needed.
 *
 * @see DialogFragment
 */
public class BlePermissionDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Assigned in onCreateView, so updateButtons must not run before the view has been created.
     */
    private Button settingsButton, locationButton, permissionButton;

    private void openBluetoothSettings(View v) {
        BluetoothHelper.requestEnableBluetooth(getActivity());
    }

    /**
     * From API level 31 the request is for BLUETOOTH_SCAN. On older versions it is for
     * ACCESS_FINE_LOCATION, which BLE scanning required there.
     */
    private void requestBlePermission(View v) {
        FragmentActivity acitivity = getActivity();
        if (acitivity == null)
            return;

        if (Build.VERSION.SDK_INT >= 31)
            PermissionHelper.requestPermission(acitivity, Manifest.permission.BLUETOOTH_SCAN);
        else
            PermissionHelper.requestPermission(acitivity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void openLocationSettings(View v) {
        BluetoothHelper.requestEnableLocation(getActivity());
    }

    private void dismissDialog(View v) {
        // dismiss() goes through onDismiss below, so the host activity is notified the same way as
        // for any other close.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view == null) {
            return;
        }
        // Immersive sticky mode that hides both the status and navigation bars. It is set again on
        // each resume because the system can restore the bars while the dialog is away.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        view.setSystemUiVisibility(flags);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog parentDialog = getDialog();
        if (parentDialog == null) {
            return;
        }
        Window window = parentDialog.getWindow();
        if (window != null) {
            // The window is sized in onStart because that is when the dialog's window exists; here
            // the dialog is stretched over the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object target = getActivity();
        // Only a host that implements OnDismissListener, such as BleActivity, is recorded; any
        // other host gets no forwarding.
        if (target instanceof DialogInterface.OnDismissListener) {
            dismissListener = (DialogInterface.OnDismissListener) target;
        }

        if (DocumentReader.getInstance().getContextReference() != null) {
            DocumentReader.getInstance().getContextReference().get();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Forwards after the fragment's own dismiss handling, so the activity may end the scan
            // when permissions are still missing.
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleRes.dialogTheme);
    }

    /**
     * Puts a circle bullet of radius 10 and gap 20 on the first character by spanning index 0 to
     * 1. The text must therefore be non-empty, and it must be set before this call.
     */
    protected void applyStyle(TextView textView) {
        int bulletRadius = 10;
        int gapWidth = 20;
        int color = getContext().getResources().getColor(ColorRes.bullet);

        CircleBulletSpan span = new CircleBulletSpan(bulletRadius, gapWidth, color);
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
        builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Each button is visible only while its requirement is unmet, so with everything met all three
     * are hidden. Returns without change when getActivity() is null.
     */
    public void updateButtons() {
        // A detached fragment has no activity to query, so the call becomes a no-op.
        if (getActivity() == null)
            return;
        boolean btEnabled = BluetoothHelper.isBluetoothEnabled(getActivity());
        // Each button is visible only while its own check fails; for example, Bluetooth on but
        // location off leaves only the location button shown.
        settingsButton.setVisibility(btEnabled ? View.GONE : View.VISIBLE);
        boolean locEnabled = BluetoothHelper.isLocationEnabled(getActivity());
        locationButton.setVisibility(locEnabled ? View.GONE : View.VISIBLE);

        boolean granted;
        // Checks the same permission that requestBlePermission asks for on this API level, so the
        // button hides exactly when that request was granted.
        if (Build.VERSION.SDK_INT >= 31)
            granted = PermissionChecks.hasPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN);
        else
            granted = PermissionChecks.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        permissionButton.setVisibility(granted ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.blePermissionDialog, container);

        TextView setupTitle = (TextView) view.findViewById(ViewIds.setupTitle);
        TextView point1Text = (TextView) view.findViewById(ViewIds.pointOneText);
        TextView point2Text = (TextView) view.findViewById(ViewIds.pointTwoText);
        TextView point3Text = (TextView) view.findViewById(ViewIds.pointThreeText);

        settingsButton = (Button) view.findViewById(ViewIds.bluetoothButton);
        settingsButton.setText(DocumentReader.getInstance().getLocalizedString(view.getContext(), null, StringResIds.enableBluetooth));
        settingsButton.setOnClickListener(v -> openBluetoothSettings(v));

        permissionButton = (Button) view.findViewById(ViewIds.permissionButton);
        permissionButton.setText(DocumentReader.getInstance().getLocalizedString(view.getContext(), null, StringResIds.grantPermission));
        permissionButton.setOnClickListener(v -> requestBlePermission(v));

        locationButton = (Button) view.findViewById(ViewIds.locationButton);
        locationButton.setText(DocumentReader.getInstance().getLocalizedString(view.getContext(), null, StringResIds.enableLocation));
        locationButton.setOnClickListener(v -> openLocationSettings(v));

        // Called after all three buttons are assigned, since updateButtons touches each of them.
        updateButtons();

        ImageButton closeButton = (ImageButton) view.findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(v -> dismissDialog(v));

        setupTitle.setText(DocumentReader.getInstance().getLocalizedString(view.getContext(), null, StringResIds.bleSetupTitle));
        point1Text.setText(DocumentReader.getInstance().getLocalizedString(view.getContext(), null, StringResIds.blePointOne));
        // applyStyle wraps the text already on the view, so each call follows its setText.
        applyStyle(point1Text);
        point2Text.setText(DocumentReader.getInstance().getLocalizedString(view.getContext(), null, StringResIds.blePointTwo));
        applyStyle(point2Text);
        point3Text.setText(DocumentReader.getInstance().getLocalizedString(view.getContext(), null, StringResIds.blePointThree));
        applyStyle(point3Text);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a dismissal after detach reaches no activity.
        dismissListener = null;
    }
}
