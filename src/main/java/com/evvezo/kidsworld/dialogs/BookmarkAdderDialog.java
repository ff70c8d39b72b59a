/*
 * Collects a URL and a category for a new bookmark and passes both to a SelectionListener when
 * Done is tapped. The constructor stores the listener, inflates the layout, connects the Done
 * button in setupViews and shows the dialog at a fixed width.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.model.AppCategory;

public final class BookmarkAdderDialog extends BaseCharacterDialog implements android.view.View.OnClickListener {

    private SelectionListener listener;

    public BookmarkAdderDialog(Context context, SelectionListener listener) {
        super(context);
        try {
            this.listener = listener;
        } catch (ClassCastException classcastexception) {
            throw new ClassCastException((new StringBuilder()).append(context.toString())
                    .append(" must implement").append(listener.getClass().getSimpleName()).toString());
        }
        setContentView(R.layout.ep_bookmark_adder_dialog);
        setupViews();
        show();
        getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.bookmark_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected final void setupViews() {
        super.setupViews();
        findViewById(R.id.doneButton).setOnClickListener(this);
    }

    /**
     * The spinner text is lowercased to match an AppCategory constant, so "Education" becomes
     * AppCategory.education. Enum.valueOf throws IllegalArgumentException for text with no
     * matching constant. The dialog is dismissed before the listener runs, and any other click
     * only dismisses.
     */
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.doneButton:
                String url = ((EditText) findViewById(R.id.addBookmarkEditText)).getText().toString();
                AppCategory appcategory = AppCategory.valueOf(((String) ((Spinner) findViewById(R.id.categorySpinner))
                        .getSelectedItem()).toLowerCase());
                dismiss();
                listener.onSelected(url, appcategory);
                break;
        }
        dismiss();
    }
}
