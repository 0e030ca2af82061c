package com.zalbezo.gp.ui;

/**
 * Puts the area chosen in AreaPickerDialog into BindPhoneDialog.
 */
class AreaSelectCallback {
    final BindPhoneDialog dialog;

    AreaSelectCallback(BindPhoneDialog dialog) {
        this.dialog = dialog;
    }

    void onSelect(String city, String code) {
        dialog.cityText.setText(city);
        dialog.areaText.setText(code);
    }
}
