/*
 * Re-filters the activity's list on every edit. After each change it reads the full current text
 * from the EditText and passes it to ApplicationFilteringActivity.applySearchFilter. The before
 * and on-change hooks are left empty, so filtering happens only once the edit is complete.
 */
package com.evvezo.kidsworld.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SearchTextWatcher implements TextWatcher {

    final ApplicationFilteringActivity activity;
    final EditText editText;

    SearchTextWatcher(final ApplicationFilteringActivity a, final EditText et) {
        activity = a;
        editText = et;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        String searchQuery = editText.getText().toString();
        ApplicationFilteringActivity.applySearchFilter(activity, searchQuery);
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

    }
}
